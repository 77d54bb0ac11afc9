/*
 * Stand-in for the org-management host's interface com.neusoft.orgman.UNOrg,
 * written from its callers in this project: the implementors in seas.org. Not the host's code.
 */
package com.neusoft.orgman;

import com.neusoft.orgman.search.PersonSearcher;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * An organization the host loads by class name and initializes with initialize(Hashtable).
 */
public interface UNOrg {

  void initialize(String connectString, String user, String password);
  void initialize(String connectString, String user, String password, Properties prop);
  void initialize(Hashtable props);
  void initialize();
  void uninitialize();
  boolean avail();
  UNUnit getUnit(String unitID);
  UNRole getRole(String roleID);
  UNPerson getPerson(String personID);
  UNPerson getPersonByAccounts(String accounts);
  UNUnit createUnit(String parentUnitID, String unitName);
  UNRole createRole(String parentID, String roleName);
  UNPerson createPerson(String parentUnitID, String userAccounts, String password) throws Exception;
  boolean delUnit(String unitID);
  long delUnits(Vector unitIDs);
  boolean delRole(String roleID);
  long delRoles(Vector roleIDs);
  boolean delPerson(String personID);
  long delPersons(Vector personIDs);
  boolean addPerson(String unitID, String personID);
  long addPersons(String unitID, Vector personIDs);
  boolean removePerson(String unitID, String personID);
  long removePersons(String unitID, Vector personIDs);
  boolean movePerson(String unitID, String personID);
  long movePersons(String unitID, Vector personIDs) throws Exception;
  String getObjectType(String objectID);
  long getPersonNum();
  Vector openPersonList();
  Vector openRoleList();
  List openRoleListByName(String name);
  Vector openUnitList();
  List openUnitList(String type);
  List openUnitListByName(String name);
  PersonSearcher getPersonSeacher();
}
