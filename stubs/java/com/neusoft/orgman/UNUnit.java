/*
 * Stand-in for the org-management host's interface com.neusoft.orgman.UNUnit,
 * written from its callers in this project: the implementors in seas.org. Not the host's code.
 */
package com.neusoft.orgman;

import java.util.List;
import java.util.Vector;

/**
 * A unit of the organization: child units, roles and persons.
 */
public interface UNUnit {

  String getID();
  List getAdministratorID();
  void setAdministratorID(List managerID);
  List getViewerID();
  void setViewerID(List viewerID);
  List getSuperLeaderID();
  void setSuperLeaderID(List superLeaderID);
  List getLeaderID();
  void setLeaderID(List leaderID);
  List getDeputyLeaderID();
  void setDeputyLeaderID(List deputyLeaderID);
  String getAddress();
  void setAddress(String address);
  String getPostalCode();
  void setPostalCode(String postalCode);
  boolean isHidden();
  void setHiddenStatus(boolean hiddenStatus);
  String getDescription();
  void setDescription(String description);
  String getName();
  void setName(String name);
  String getDisplayName();
  void setDisplayName(String displayName);
  String getType();
  void setType(String type);
  String getReserve1();
  void setReserve1(String param);
  String getReserve2();
  void setReserve2(String param);
  Vector openChildUnitIDList();
  Vector openChildUnitList();
  Vector openAllChildUnitIDList();
  Vector openAllChildUnitList();
  Vector openRoleIDList();
  Vector openRoleList();
  Vector openAllRoleIDList();
  Vector openAllRoleList();
  Vector openRefPersonIDList();
  Vector openRefPersonList();
  Vector openPersonIDList();
  Vector openPersonList();
  Vector openAllPersonIDList();
  Vector openAllPersonList();
  String getParentUnitID();
  UNUnit getParentUnit();
  boolean isLeaf();
  boolean hasChildObject(Vector objectTypes);
  boolean update();
}
