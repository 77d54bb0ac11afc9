/*
 * Stand-in for the SEAS core data type (com.neusoft.seas.core.object.objecttype.CDataType),
 * written from its callers in this project: SeasLocal and SeasOrgUtil. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.objecttype;

/**
 * A field's data type: a code and its alias.
 * 1 string, 2 date, 3 int, 4 float, 5 double, 6 text, 7 long, 8 blob.
 */
public class CDataType {

  static final String[] ALIASES = { "", "string", "date", "int", "float", "double", "text", "long", "blob" };

  int type = 1;

  public CDataType() {
  }

  public CDataType(int type) {
    this.type = type;
  }

  public int get() {
    return type;
  }

  public void set(int type) {
    this.type = type;
  }

  public String getAlias() {
    return type > 0 && type < ALIASES.length ? ALIASES[type] : ALIASES[1];
  }

  /**
   * Sets the type by its alias; "integer" and "number" are taken as int and double, an unknown alias as string.
   */
  public void setAlias(String alias) {
    type = 1;
    if ("integer".equals(alias))
      alias = "int";
    else if ("number".equals(alias))
      alias = "double";
    for (int i = 1; i < ALIASES.length; i++)
      if (ALIASES[i].equals(alias))
        type = i;
  }
}
