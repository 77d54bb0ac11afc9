/*
 * Stand-in for a SEAS enumeration table (com.neusoft.seas.core.object.enumtable.CEnumTableBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.enumtable;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a field may take.
 */
public class CEnumTableBean {

  int id;

  int levelLength;

  List valueList = new ArrayList();

  public CEnumTableBean(int id, int levelLength) {
    this.id = id;
    this.levelLength = levelLength;
  }

  public int getId() {
    return id;
  }

  public int getLevelLength() {
    return levelLength;
  }

  /**
   * @return the CEnumValueBeans
   */
  public List getValueList() {
    return valueList;
  }
}
