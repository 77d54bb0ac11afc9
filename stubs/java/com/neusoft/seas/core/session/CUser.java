/*
 * Stand-in for the user of a SEAS session (CSession.getUser()), written from its callers in this project:
 * SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.session;

/**
 * A logged in user.
 */
public class CUser {

  String id;

  public CUser(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }
}
