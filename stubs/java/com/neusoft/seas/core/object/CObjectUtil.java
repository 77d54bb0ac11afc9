/*
 * Stand-in for the SEAS object helpers (com.neusoft.seas.core.object.CObjectUtil),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.object.objecttype.CObjectTypeBean;

/**
 * Object and type look-ups.
 */
public class CObjectUtil {

  public static CObjectUtil instance(String serverId) {
    return new CObjectUtil();
  }

  /**
   * @return the object's type id (10 for a type definition, 11 for a library), 0 if no such object
   */
  public int getObjectTypeId(int objectId) {
    return CStore.get().getTypeId(objectId);
  }

  /**
   * @return the object, null if none
   */
  public CObjectBean getObject(int objectId) {
    return CStore.get().getObject(objectId);
  }

  public static int getObjectTypeId(String serverId, int objectId) {
    return CStore.get().getTypeId(objectId);
  }

  /**
   * @return the library holding the type, 0 if none
   */
  public static int getObjectTypeContainerId(String serverId, int objectTypeId) {
    return CStore.get().getLibrary(objectTypeId);
  }

  /**
   * @return the type's name, null if no such type
   */
  public static String getName(String serverId, int objectTypeId) {
    CObjectTypeBean type = CStore.get().getType(objectTypeId);
    return type == null ? null : type.getName();
  }
}
