/*
 * Stand-in for a SEAS field's edit type (the result of CFieldBean.getEditType()),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.objecttype;

import com.neusoft.seas.core.object.enumtable.CEnumTableBean;

/**
 * How a field is edited: here only the enumeration table it picks from, if any.
 */
public class CEditTypeBean {

  CEnumTableBean enumTable;

  public CEditTypeBean(CEnumTableBean enumTable) {
    this.enumTable = enumTable;
  }

  /**
   * @return the enumeration table, null for a free field
   */
  public CEnumTableBean getEnumTableBean() {
    return enumTable;
  }
}
