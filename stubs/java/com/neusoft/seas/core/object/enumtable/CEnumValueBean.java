/*
 * Stand-in for a SEAS enumeration value (com.neusoft.seas.core.object.enumtable.CEnumValueBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.enumtable;

/**
 * A code and its name.
 */
public class CEnumValueBean {

  String code;

  String name;

  public CEnumValueBean(String code, String name) {
    this.code = code;
    this.name = name;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }
}
