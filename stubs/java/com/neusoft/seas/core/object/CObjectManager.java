/*
 * Stand-in for the SEAS object manager (com.neusoft.seas.core.object.CObjectManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import java.util.List;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.object.objecttype.CObjectTypeBean;

/**
 * Lists, loads, adds, updates and deletes the objects of one type in the store.
 */
public class CObjectManager implements IContainer {

  CObjectManagerContext context;

  public CObjectManager(CObjectManagerContext context) {
    this.context = context;
  }

  public CObjectTypeBean getObjectTypeBean() {
    return CStore.get().getType(context.getObjectTypeId());
  }

  /**
   * @return all objects of the type
   */
  public List list() {
    return CStore.get().search(context.getObjectTypeId(), null, null);
  }

  /**
   * @return the object, null if none
   */
  public CObjectBean load(int objectId) {
    return CStore.get().getObject(objectId);
  }

  /**
   * @return the new object's id
   */
  public int add(CObjectBean object) {
    object.setObjectTypeId(context.getObjectTypeId());
    return CStore.get().addObject(object);
  }

  public void update(CObjectBean object) {
    object.setObjectTypeId(context.getObjectTypeId());
    CStore.get().updateObject(object);
  }

  /**
   * Deletes the objects (Integer ids) and the objects under them.
   */
  public void delete(List idList) {
    for (int i = 0; i < idList.size(); i++)
      CStore.get().deleteObject(((Integer) idList.get(i)).intValue());
  }

  public List getSubObjectTypes(int containerId) {
    return CStore.get().getSubTypes(containerId);
  }
}
