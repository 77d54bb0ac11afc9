/*
 * Stand-in for the SEAS core database settings bean (com.neusoft.seas.core.system.server.CDatabaseBean),
 * written from its callers in this project: SeasDBOrg and the CDBPool stand-in. Not the SEAS product code.
 */
package com.neusoft.seas.core.system.server;

/**
 * The settings of a database pool: JDBC driver, url, user and password, and pool sizes.
 */
public class CDatabaseBean {

  String driver;
  String url;
  String userName;
  String password;
  String charSet;
  String maxConnections;
  String maxIdle;
  String waitTime;

  public String getDriver() {
    return driver;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setCharSet(String charSet) {
    this.charSet = charSet;
  }

  public void setMaxConnections(String maxConnections) {
    this.maxConnections = maxConnections;
  }

  public void setMaxIdle(String maxIdle) {
    this.maxIdle = maxIdle;
  }

  public void setWaitTime(String waitTime) {
    this.waitTime = waitTime;
  }
}
