/*
 * Stand-in for the SEAS object manager context (com.neusoft.seas.core.object.CObjectManagerContext),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

/**
 * Which server, object type and user an object manager works for, and in which mode.
 */
public class CObjectManagerContext {

  String serverId;

  int objectTypeId;

  String userId;

  String mode;

  public CObjectManagerContext(String serverId, int objectTypeId, String userId) {
    this(serverId, objectTypeId, userId, null);
  }

  public CObjectManagerContext(String serverId, int objectTypeId, String userId, String mode) {
    this.serverId = serverId;
    this.objectTypeId = objectTypeId;
    this.userId = userId;
    this.mode = mode;
  }

  public int getObjectTypeId() {
    return objectTypeId;
  }
}
