/*
 * Stand-in for the SEAS core SQL helper (com.neusoft.seas.core.persistence.CDBHelper),
 * written from its callers in this project: SeasOrgUtil.getFieldSQLString. Not the SEAS product code.
 */
package com.neusoft.seas.core.persistence;

import com.neusoft.seas.core.object.objecttype.CDataType;

/**
 * SQL literals for values by their CDataType code.
 */
public class CDBHelper {

  /**
   * A value as an SQL literal: int, long, float and double bare (null when empty),
   * others quoted with ' doubled.
   */
  public String getSQLString(int type, String value) {
    CDataType t = new CDataType(type);
    String alias = t.getAlias();
    if ("int".equals(alias) || "long".equals(alias) || "float".equals(alias) || "double".equals(alias))
      return value == null || value.length() == 0 ? "null" : value;
    return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
  }
}
