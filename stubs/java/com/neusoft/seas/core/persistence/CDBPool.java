/*
 * Stand-in for the SEAS core connection pools (com.neusoft.seas.core.persistence.CDBPool),
 * written from its callers in this project: SeasDBOrg, SeasDBUnit, SeasDBRole, SeasDBPerson.
 * Not the SEAS product code.
 */
package com.neusoft.seas.core.persistence;

import com.neusoft.seas.core.system.server.CDatabaseBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Named databases: each getConnection opens a JDBC connection from the registered bean's
 * driver, url, user and password; closing it closes the JDBC connection.
 */
public class CDBPool {

  static final Map POOLS = new HashMap();

  public static synchronized void registerPool(String name, CDatabaseBean db) {
    POOLS.put(name, db);
  }

  public static CConnection getConnection(String name) throws Exception {
    CDatabaseBean db;
    synchronized (CDBPool.class) {
      db = (CDatabaseBean) POOLS.get(name);
    }
    if (db == null)
      throw new IllegalArgumentException("no database pool named " + name);
    Class.forName(db.getDriver());
    final Connection con = DriverManager.getConnection(db.getUrl(), db.getUserName(), db.getPassword());
    return (CConnection) Proxy.newProxyInstance(CConnection.class.getClassLoader(),
        new Class[] { CConnection.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
              return method.invoke(con, args);
            } catch (InvocationTargetException e) {
              throw e.getCause();
            }
          }
        });
  }
}
