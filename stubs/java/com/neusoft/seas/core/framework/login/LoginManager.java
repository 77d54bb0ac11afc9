/*
 * Stand-in for the SEAS login (com.neusoft.seas.core.framework.login.LoginManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.framework.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.session.CSession;
import com.neusoft.seas.core.session.CSessionManager;
import com.neusoft.seas.core.session.CUser;

/**
 * Logs users in against the store's users.
 */
public class LoginManager {

  /**
   * @return 0 logged in (the session is kept in the request's HTTP session), 1 no such user on the server,
   *         2 wrong password
   */
  public static int regUser(HttpServletRequest request, HttpServletResponse response, String user,
      String password, String serverId) {
    int flag = CStore.get().login(serverId, user, password);
    if (flag == 0)
      request.getSession(true).setAttribute(CSessionManager.SESSION_KEY, new CSession(serverId, new CUser(user)));
    return flag;
  }
}
