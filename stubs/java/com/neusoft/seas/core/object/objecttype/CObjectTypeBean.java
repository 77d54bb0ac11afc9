/*
 * Stand-in for a SEAS object type (com.neusoft.seas.core.object.objecttype.CObjectTypeBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.objecttype;

import java.util.List;

/**
 * An object type: its id, name and fields (the internal IOBJECT and IPARENT first).
 */
public class CObjectTypeBean {

  int id;

  String name;

  List fieldList;

  public CObjectTypeBean(int id, String name, List fieldList) {
    this.id = id;
    this.name = name;
    this.fieldList = fieldList;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * @return the CFieldBeans
   */
  public List getFieldList() {
    return fieldList;
  }
}
