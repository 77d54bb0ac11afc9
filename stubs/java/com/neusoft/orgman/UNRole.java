/*
 * Stand-in for the org-management host's interface com.neusoft.orgman.UNRole,
 * written from its callers in this project: the implementors in seas.org. Not the host's code.
 */
package com.neusoft.orgman;

import java.util.List;
import java.util.Vector;

/**
 * A role of the organization: its members and child roles.
 */
public interface UNRole {

  String getID();
  String getName();
  void setName(String name);
  String getDisplayName();
  void setDisplayName(String displayName);
  String getDescription();
  void setDescription(String description);
  List getMemberIDList();
  void setMemberIDList(List roleMemberIDList);
  Vector getMemberList();
  Vector getAllMemberIDList();
  Vector openChildRoleList();
  String getParentType();
  String getParentID();
  UNRole getParentRole();
  UNUnit getParentUnit();
  boolean isLeaf();
  boolean update();
}
