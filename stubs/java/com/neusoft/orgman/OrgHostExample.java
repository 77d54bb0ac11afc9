/*
 * Stand-in for the org-management host's use of a UNOrg plug-in, written from the UNOrg/UNUnit/UNRole/UNPerson
 * members the plug-ins here implement: loads the UNOrg class by name, initializes it, reads units, roles
 * and persons, finds a person by account and checks a password. Not the host's code.
 */
package com.neusoft.orgman;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Usage: OrgHostExample &lt;properties file&gt; [account password]
 * <p>
 * The file names the plug-in (orgClass=seas.org.OrgAdapter, ...) and holds the properties it is
 * initialized with; check.account and check.password name the person to find and the password to
 * check unless given as arguments.
 */
public class OrgHostExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: OrgHostExample <properties file> [account password]");
      System.exit(1);
    }
    Properties props = new Properties();
    InputStream in = new FileInputStream(args[0]);
    try {
      props.load(in);
    } finally {
      in.close();
    }

    UNOrg org = (UNOrg) Class.forName(props.getProperty("orgClass")).newInstance();
    org.initialize(props);
    System.out.println(props.getProperty("orgClass") + " avail: " + org.avail());

    // the tree: from the root unit a plug-in gives for an empty name, else from the units whose parent
    // is not among the units
    List roots = list(org.openUnitListByName(""));
    List units = list(org.openUnitList());
    Set ids = new HashSet();
    for (Iterator it = units.iterator(); it.hasNext();)
      ids.add(((UNUnit) it.next()).getID());
    for (Iterator it = (roots.isEmpty() ? units : roots).iterator(); it.hasNext();) {
      UNUnit unit = (UNUnit) it.next();
      if (!roots.isEmpty() || unit.getParentUnitID() == null || !ids.contains(unit.getParentUnitID()))
        printUnit(unit, "");
    }

    String account = args.length > 2 ? args[1] : props.getProperty("check.account");
    String password = args.length > 2 ? args[2] : props.getProperty("check.password");
    UNPerson person = org.getPersonByAccounts(account);
    if (person == null) {
      System.out.println("no person with account " + account);
    } else {
      UNUnit parent = person.getParentUnit();
      System.out.println("person " + account + ": " + person.getName() + " [" + person.getID() + "] in "
          + (parent == null ? "-" : parent.getName()) + ", password "
          + (person.validatePassword(password) ? "valid" : "invalid"));
    }
    org.uninitialize();
  }

  static void printUnit(UNUnit unit, String indent) {
    System.out.println(indent + "unit " + unit.getName() + " [" + unit.getID() + "]");
    for (Iterator it = list(unit.openRoleList()).iterator(); it.hasNext();) {
      UNRole role = (UNRole) it.next();
      System.out.println(indent + "  role " + role.getName() + " [" + role.getID() + "]");
    }
    for (Iterator it = list(unit.openPersonList()).iterator(); it.hasNext();) {
      UNPerson person = (UNPerson) it.next();
      System.out.println(indent + "  person " + person.getName() + " (" + person.getAccounts() + ")");
    }
    for (Iterator it = list(unit.openChildUnitList()).iterator(); it.hasNext();)
      printUnit((UNUnit) it.next(), indent + "  ");
  }

  static List list(List l) {
    return l == null ? Collections.EMPTY_LIST : l;
  }
}
