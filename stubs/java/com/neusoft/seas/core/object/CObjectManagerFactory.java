/*
 * Stand-in for the SEAS object manager factory (com.neusoft.seas.core.object.CObjectManagerFactory),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import com.neusoft.seas.core.CStore;

/**
 * Gives the object manager of a context's object type.
 */
public class CObjectManagerFactory {

  /**
   * @return the manager, null for an unknown type
   */
  public static CObjectManager load(CObjectManagerContext context) {
    if (CStore.get().getType(context.getObjectTypeId()) == null)
      return null;
    return new CObjectManager(context);
  }

  /**
   * @return the manager used for saving, null for an unknown type
   */
  public static CObjectManager getShadow(CObjectManagerContext context) {
    return load(context);
  }
}
