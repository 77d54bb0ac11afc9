/*
 * Stand-in for the SEAS relation query (com.neusoft.seas.core.module.modules.relation.CObjectRelationQueryManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.module.modules.relation;

import java.util.List;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.exception.CNsException;
import com.neusoft.seas.core.session.CSession;

/**
 * Finds the objects related to an object (see CStore.related).
 */
public class CObjectRelationQueryManager {

  public CObjectRelationQueryManager(CSession session) {
  }

  public int count(int objectId, int[] relationTypeIds) throws CNsException {
    return CStore.get().related(objectId, relationTypeIds).size();
  }

  /**
   * @param flag not used by the stand-in (SeasLocal passes 0)
   * @return at most count related objects from position start
   */
  public List query(int objectId, int[] relationTypeIds, int flag, int start, int count) throws CNsException {
    List related = CStore.get().related(objectId, relationTypeIds);
    return related.subList(Math.min(start, related.size()), Math.min(start + Math.max(count, 0), related.size()));
  }
}
