/*
 * Stand-in for the SEAS container interface (com.neusoft.seas.core.object.IContainer),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import java.util.List;

/**
 * An object manager whose objects hold other objects.
 */
public interface IContainer {

  /**
   * @return the type ids (Integers) an object may hold
   */
  List getSubObjectTypes(int containerId);
}
