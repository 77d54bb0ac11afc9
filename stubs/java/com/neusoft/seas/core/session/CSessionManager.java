/*
 * Stand-in for the SEAS session manager (com.neusoft.seas.core.session.CSessionManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the SEAS session kept in the request's HTTP session.
 */
public class CSessionManager {

  /** HTTP session attribute holding the CSession. */
  public static final String SESSION_KEY = "seas.session";

  static final CSessionManager manager = new CSessionManager();

  public static CSessionManager getSessionManager() {
    return manager;
  }

  /**
   * @return the session kept by LoginManager.regUser, null when not logged in or without a request
   */
  public CSession getSession(HttpServletRequest request) {
    HttpSession httpSession = request == null ? null : request.getSession(false);
    return httpSession == null ? null : (CSession) httpSession.getAttribute(SESSION_KEY);
  }
}
