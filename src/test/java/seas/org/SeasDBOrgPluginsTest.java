/*
 * Runs the three org plug-ins as their host does: each is built by class name, initialized with
 * one Hashtable, then read through units, roles and persons. createTables fills one named
 * in-memory H2 database once for the class, and every plug-in is pointed at that URL, so
 * checkOrg's shared expectations hold for each. Each test then adds checks of its own wrapper.
 */
package seas.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import com.neusoft.orgman.UNOrg;
import com.neusoft.orgman.UNPerson;
import com.neusoft.orgman.UNRole;
import com.neusoft.orgman.UNUnit;

/**
 * The host's path (class by name, initialize(Hashtable), units, roles, persons) through OrgAdapter,
 * DelegatedOrg and CompositeOrg over SeasDBOrg on H2 tables made by org.sql.
 */
public class SeasDBOrgPluginsTest {
  /**
   * Named in-memory database shared by every connection to this URL; DB_CLOSE_DELAY=-1 keeps it
   * until the JVM exits.
   */
  static final String URL = "jdbc:h2:mem:seasdborg;DB_CLOSE_DELAY=-1";
  static Connection keep;

  @BeforeClass
  public static void createTables() throws Exception {
    keep = DriverManager.getConnection(URL, "sa", "");
    // The INSERTs below list no columns, so their values follow the column order of org.sql; a
    // change to that script must be matched here.
    RunScript.execute(keep, new InputStreamReader(SeasDBOrgPluginsTest.class.getResourceAsStream("/seas/impl/seas/org.sql")));
    Statement st = keep.createStatement();
    // u5 is linked to nothing below, which gives checkOrg its empty person list.
    st.execute("INSERT INTO ORG_UNIT VALUES ('u1', 'Top', NULL), ('u2', 'Sales', NULL), ('u3', 'North', NULL), ('u4', 'Lab', NULL), ('u5', 'Empty', NULL)");
    // Rows are parent then child: root -> u1 -> {u2 -> u3, u4}, giving u1 the direct children [u2,
    // u4] and the descendants [u2, u3, u4].
    st.execute("INSERT INTO ORG_UNIT_UNIT VALUES ('root', 'u1'), ('u1', 'u2'), ('u2', 'u3'), ('u1', 'u4')");
    st.execute("INSERT INTO ORG_ROLE VALUES ('r1', 'Boss', NULL), ('r2', 'Seller', NULL), ('r3', 'Senior', NULL)");
    st.execute("INSERT INTO ORG_UNIT_ROLE VALUES ('u1', 'r1'), ('u2', 'r2')");
    st.execute("INSERT INTO ORG_ROLE_ROLE VALUES ('r2', 'r3')");
    // pw: plain "ann1"; {SHA} of "bob123"
    st.execute("INSERT INTO ORG_PERSON VALUES ('p1', 'Ann', 'ann', 'ann1', NULL, NULL, NULL, 1),"
        + " ('p2', 'Bob', 'bob', '{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ=', NULL, NULL, NULL, 0),"
        + " ('p3', 'Cy', 'o''cy', 'cy', NULL, NULL, NULL, 0), ('p4', 'Di', 'di', 'di', NULL, NULL, NULL, 1)");
    st.execute("INSERT INTO ORG_UNIT_PERSON VALUES ('u1', 'p1'), ('u2', 'p2'), ('u3', 'p3'), ('u4', 'p4')");
    st.execute("INSERT INTO ORG_ROLE_PERSON VALUES ('r1', 'p1'), ('r2', 'p2'), ('r3', 'p2'), ('r2', 'p3')");
    st.close();
  }

  /**
   * Mirrors the host: the class is instantiated by name through its no-argument constructor and
   * gets every setting in one Hashtable, with key naming the wrapped implementation. Anything
   * initialize throws passes out unchanged, which adaptedClassNamingNoClass relies on.
   */
  static UNOrg host(String orgClass, String key, String value) throws Exception {
    Hashtable p = new Hashtable();
    p.put(key, value);
    p.put("driverClassName", "org.h2.Driver");
    p.put("url", URL);
    p.put("username", "sa");
    p.put("password", "");
    UNOrg org = (UNOrg) Class.forName(orgClass).newInstance();
    org.initialize(p);
    return org;
  }

  /**
   * Sorts the list in place so the plug-in's order does not matter, then prints it, e.g. [u2, u4].
   */
  static String ids(List ids) {
    Collections.sort(ids);
    return ids.toString();
  }

  // tree, members, object types, accounts and passwords as the host reads them
  static void checkOrg(UNOrg org) {
    assertTrue(org.avail());
    UNUnit top = org.getUnit("u1");
    assertEquals("Top", top.getName());
    assertEquals("[u2, u4]", ids(top.openChildUnitIDList()));
    assertEquals("[r1]", ids(top.openRoleIDList()));
    assertEquals("[p1]", ids(top.openPersonIDList()));
    // The all-children list walks the subtree, so u3, reached through u2, appears here but not in
    // the direct list.
    assertEquals("[u2, u3, u4]", ids(top.openAllChildUnitIDList()));
    assertEquals("[p1, p2, p3, p4]", ids(top.openAllPersonIDList()));
    assertEquals("[]", ids(org.getUnit("u5").openPersonIDList()));
    assertEquals("u2", org.getUnit("u3").getParentUnitID());
    UNRole seller = org.getRole("r2");
    assertEquals("[p2, p3]", ids(seller.getMemberIDList()));
    assertEquals("Senior", ((UNRole) seller.openChildRoleList().get(0)).getName());
    assertEquals("u2", seller.getParentUnit().getID());
    assertEquals("r2", org.getRole("r3").getParentRole().getID());

    assertEquals("unit", org.getObjectType("u3"));
    assertEquals("role", org.getObjectType("r3"));
    assertEquals("person", org.getObjectType("p4"));
    assertNull(org.getObjectType("nothing"));

    UNPerson bob = org.getPersonByAccounts("bob");
    assertEquals("Bob", bob.getName());
    assertEquals("u2", bob.getParentUnit().getID());
    assertEquals("[r2, r3]", ids(bob.openBelongRoleIDList()));
    assertTrue(bob.validatePassword("bob123"));
    assertFalse(bob.validatePassword("bob12"));
    assertFalse(bob.validatePassword("{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ="));
    UNPerson ann = org.getPersonByAccounts("ann");
    assertTrue(ann.validatePassword("ann1"));
    assertFalse(ann.validatePassword("ann2"));
    // The account holds a single quote, written doubled in the insert, so the lookup must cope
    // with a quote inside the value.
    assertEquals("p3", org.getPersonByAccounts("o'cy").getID());
    assertNull(org.getPersonByAccounts("nobody"));
    assertEquals("r1", ((UNRole) org.openRoleListByName("Boss").get(0)).getID());
  }

  @Test
  public void orgAdapter() throws Exception {
    UNOrg org = host("seas.org.OrgAdapter", "adaptedClassName", "seas.impl.seas.SeasDBOrg");
    checkOrg(org);
    assertEquals("[p1, p2, p3, p4]", ids(OrgAdapter.personList2IdList(org.openPersonList())));
    assertEquals("[u2]", ids(OrgAdapter.unitList2IdList(org.openUnitListByName("Sales"))));
  }

  @Test
  public void delegatedOrgHandsOutUNTypes() throws Exception {
    // DelegatedOrg reads the wrapped class from delegatedClass; its full lists must hold only
    // UNPerson and UNRole instances.
    UNOrg org = host("seas.org.DelegatedOrg", "delegatedClass", "seas.impl.seas.SeasDBOrg");
    checkOrg(org);
    Vector persons = org.openPersonList();
    Vector roles = org.openRoleList();
    assertEquals(4, persons.size());
    assertEquals(3, roles.size());
    for (Iterator it = persons.iterator(); it.hasNext();)
      assertTrue(it.next() instanceof UNPerson);
    for (Iterator it = roles.iterator(); it.hasNext();)
      assertTrue(it.next() instanceof UNRole);
  }

  @Test
  public void compositeOrgJoinsItemsAndSkipsOneThatFails() throws Exception {
    Hashtable p = new Hashtable();
    // Items are listed by id, comma and space between; each item's own settings sit under
    // composite.<id>., its name being the upper-cased id.
    p.put("composite.items", "a, bad, d");
    String[][] items = { { "a", "seas.org.OrgAdapter", "adaptedClassName" }, { "bad", "seas.org.OrgAdapter", "adaptedClassName" },
        { "d", "seas.org.DelegatedOrg", "delegatedClass" } };
    for (int i = 0; i < items.length; i++) {
      String prefix = "composite." + items[i][0] + ".";
      p.put(prefix + "name", items[i][0].toUpperCase());
      p.put(prefix + "class", items[i][1]);
      // Only item bad names a class that does not exist, so its initialization fails.
      p.put(prefix + items[i][2], i == 1 ? "no.such.Org" : "seas.impl.seas.SeasDBOrg");
      p.put(prefix + "driverClassName", "org.h2.Driver");
      p.put(prefix + "url", URL);
      p.put(prefix + "username", "sa");
      p.put(prefix + "password", "");
    }
    CompositeOrg org = new CompositeOrg();
    org.initialize(p);
    // orgs is read directly: the failing item is dropped and initialize goes on with a and d.
    assertEquals(2, org.orgs.size());
    checkOrg(org);
    // Both items read the same database, so their lists are joined, not merged: 5 units and 4
    // persons twice give 10 and 8.
    assertEquals(10, org.openUnitList().size());
    assertEquals(8, org.openPersonList().size());
  }

  @Test
  public void adaptedClassNamingNoClass() throws Exception {
    try {
      host("seas.org.OrgAdapter", "adaptedClassName", "no.such.Org");
      fail();
    } catch (RuntimeException e) {
      // The message is the fixed text, ': ' and the class name.
      assertEquals(OrgAdapter.MSG_INVALID_IMPL + ": no.such.Org", e.getMessage());
      assertEquals("No valid implement supplied.", OrgAdapter.MSG_INVALID_IMPL);
    }
  }
}
