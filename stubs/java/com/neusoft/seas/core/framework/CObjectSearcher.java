/*
 * Stand-in for the SEAS object searcher (com.neusoft.seas.core.framework.CObjectSearcher),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.framework;

import java.util.List;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.session.CSession;

/**
 * Searches the objects of one type.
 */
public class CObjectSearcher {

  int objectTypeId;

  public static CObjectSearcher instance(CSession session, int objectTypeId) {
    CObjectSearcher searcher = new CObjectSearcher();
    searcher.objectTypeId = objectTypeId;
    return searcher;
  }

  /**
   * @param filter a condition (see com.neusoft.seas.core.CCondition), empty or null for all
   * @param orderBy "field [desc], ...", null for the stored order
   * @return at most count objects from position start
   */
  public List search(String filter, int start, int count, String orderBy) {
    return CObjectLoader.range(CStore.get().search(objectTypeId, filter, orderBy), start, count);
  }
}
