/*
 * Stand-in for the SEAS relation type helpers (com.neusoft.seas.core.module.modules.relation.CRelationTypeUtil),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.module.modules.relation;

import java.util.List;

import com.neusoft.seas.core.CStore;

/**
 * Relation type look-ups.
 */
public class CRelationTypeUtil {

  /**
   * @param scope "all" (the only scope used here)
   * @return the CRelationTypeBeans
   */
  public static List getAllType(String serverId, String scope) {
    return CStore.get().getRelationTypes();
  }
}
