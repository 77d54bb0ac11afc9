/*
 * Stand-in for the SEAS object type manager (com.neusoft.seas.core.object.objecttype.CObjectTypeManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.objecttype;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.exception.CNsException;

/**
 * Reads object types from the store.
 */
public class CObjectTypeManager {

  public CObjectTypeManager(String serverId) {
  }

  public CObjectTypeBean get(int objectTypeId) throws CNsException {
    CObjectTypeBean type = CStore.get().getType(objectTypeId);
    if (type == null)
      throw new CNsException("no object type " + objectTypeId);
    return type;
  }
}
