/*
 * Stand-in for the SEAS child object loader (com.neusoft.seas.core.framework.CObjectLoader),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.framework;

import java.util.ArrayList;
import java.util.List;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.session.CSession;

/**
 * Loads the children of an object, filtered and ordered.
 */
public class CObjectLoader {

  int parentId;

  String filter;

  String orderBy;

  /**
   * @param filter a condition (see com.neusoft.seas.core.CCondition), empty or null for all
   * @param fields not used by the stand-in (SeasLocal passes null)
   * @param orderBy "field [desc], ...", null for the stored order
   */
  public static CObjectLoader instance(CSession session, int parentId, String filter, String fields, String orderBy) {
    CObjectLoader loader = new CObjectLoader();
    loader.parentId = parentId;
    loader.filter = filter;
    loader.orderBy = orderBy;
    return loader;
  }

  /**
   * @param objectTypeId 0 for children of any type
   */
  public int getObjectCount(int objectTypeId) {
    return CStore.get().children(parentId, objectTypeId, filter, orderBy).size();
  }

  public List getObjectList(int objectTypeId, int start, int count) {
    return range(CStore.get().children(parentId, objectTypeId, filter, orderBy), start, count);
  }

  public List getObjectList(int start, int count) {
    return getObjectList(0, start, count);
  }

  static List range(List list, int start, int count) {
    int from = Math.max(0, Math.min(start, list.size()));
    int to = (int) Math.min((long) from + Math.max(count, 0), list.size());
    return new ArrayList(list.subList(from, to));
  }
}
