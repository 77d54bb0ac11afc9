/*
 * Stand-in for a SEAS relation type (com.neusoft.seas.core.module.modules.relation.CRelationTypeBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.module.modules.relation;

/**
 * A relation type: its id and name.
 */
public class CRelationTypeBean {

  int relationId;

  String name;

  public CRelationTypeBean(int relationId, String name) {
    this.relationId = relationId;
    this.name = name;
  }

  public int getRelationId() {
    return relationId;
  }

  public String getName() {
    return name;
  }
}
