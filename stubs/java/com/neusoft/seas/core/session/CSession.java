/*
 * Stand-in for the SEAS session (com.neusoft.seas.core.session.CSession),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.session;

/**
 * A user logged in to a server.
 */
public class CSession {

  String server;

  CUser user;

  public CSession(String server, CUser user) {
    this.server = server;
    this.user = user;
  }

  public CUser getUser() {
    return user;
  }

  public String getServer() {
    return server;
  }
}
