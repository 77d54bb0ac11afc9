/*
 * Stand-in for the org-management host's interface com.neusoft.orgman.UNPerson,
 * written from its callers in this project: the implementors in seas.org. Not the host's code.
 */
package com.neusoft.orgman;

import java.util.List;
import java.util.Vector;

/**
 * A person of the organization: account, details, belonging units and roles, password check.
 */
public interface UNPerson {

  String getID();
  String getAccounts();
  String getName();
  String getDisplayName();
  int getSex();
  String getEmail();
  String getDepartment();
  String getOfficeAddress();
  String getOfficePhone();
  String getFax();
  String getHomePhone();
  String getMobilePhone();
  String getPager();
  String getHomeAddress();
  String getPostalCode();
  String getDescription();
  boolean isActive();
  boolean isHidden();
  boolean isLocked();
  boolean isUnchangeable();
  void setAccounts(String accounts);
  void setPassword(String password);
  void setName(String name);
  void setDisplayName(String displayName);
  void setEmail(String mail);
  void setSex(int sex);
  void setDepartment(String department);
  void setOfficePhone(String telephone);
  void setOfficeAddress(String officeAddress);
  void setFax(String fax);
  void setHomePhone(String homePhone);
  void setMobilePhone(String mobile);
  void setPager(String pager);
  void setHomeAddress(String address);
  void setPostalCode(String postalCode);
  void setLockedStatus(boolean lockedStatus);
  void setHiddenStatus(boolean hiddenStatus);
  void setUnchangeableStatus(boolean unchangeableState);
  void setActiveStatus(boolean activeStatus);
  void setDescription(String remark);
  UNUnit getParentUnit();
  Vector openBelongUnitIDList();
  List openBelongUnitIDList(String unitType);
  Vector openBelongRoleIDList();
  Vector openBelongUnitList();
  List openBelongUnitList(String unitType);
  Vector openBelongRoleList();
  List openChargeUnitIDList();
  List openChargeUnitList();
  boolean update();
  boolean validatePassword(String password);
  String getPassword();
  String getCreateKeyTime();
  String getIpMacAddress();
  String getKey();
  String getLastModifyTime();
  void setCreateKeyTime(String createKeyTime);
  void setIpMacAddress(String ipMacAddress);
  void setKey(String key);
  void setLastModifyTime(String lastModifyTime);
}
