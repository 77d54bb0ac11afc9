/*
 * Stand-in for a SEAS object (com.neusoft.seas.core.object.CObjectBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import com.neusoft.seas.core.persistence.CBean;
import com.neusoft.seas.core.util.CTools;

/**
 * An object: its type and its record, whose internal fields IOBJECT and IPARENT hold its id and parent id.
 */
public class CObjectBean {

  CBean bean;

  int objectTypeId;

  public CObjectBean(CBean bean) {
    this.bean = bean;
  }

  public CBean getBean() {
    return bean;
  }

  public int getObjectId() {
    return CTools.parseInt(bean.get("IOBJECT"));
  }

  public int getParentId() {
    return CTools.parseInt(bean.get("IPARENT"));
  }

  public void setParentId(int parentId) {
    bean.set("IPARENT", new Integer(parentId));
  }

  public int getObjectTypeId() {
    return objectTypeId;
  }

  public void setObjectTypeId(int objectTypeId) {
    this.objectTypeId = objectTypeId;
  }

  /**
   * @return a copy with its own values
   */
  public CObjectBean copy() {
    CObjectBean object = new CObjectBean(bean.copy());
    object.objectTypeId = objectTypeId;
    return object;
  }
}
