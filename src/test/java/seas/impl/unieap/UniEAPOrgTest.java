/*
 * Tests UniEAPOrg against an org XML written to a temporary file named by the unieap.org.file
 * property, opened through OrgAdapter or directly. The roles of that file serve as units,
 * parentroleid builds the tree, and member elements place persons in roles. The tests read the
 * unit tree and the persons, follow a person's units up the parent chain, and check that answers
 * lost while the server delegate fails are fetched again once it works.
 */
package seas.impl.unieap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.neusoft.orgman.UNOrg;
import com.neusoft.orgman.UNPerson;
import com.neusoft.unieap.service.toollistener.client.ServerDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import seas.api.IPerson;
import seas.api.IUnit;
import seas.org.OrgAdapter;

public class UniEAPOrgTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void writeOrgData() throws Exception {
    File file = folder.newFile("org.xml");
    // r1 and r5 have an empty parentroleid and are top-level, r2 and r4 hang under r1, and r3
    // hangs under r2. R&amp;D checks that the escaped name reads back as R&D.
    Files.write(file.toPath(), ("<org>"
        + "<role id='r1' name='Head' parentroleid='' description='company'/>"
        + "<role id='r2' name='Sales' parentroleid='r1' description=''/>"
        + "<role id='r3' name='East' parentroleid='r2' description=''/>"
        + "<role id='r4' name='R&amp;D' parentroleid='r1' description=''/>"
        + "<role id='r5' name='Board' parentroleid='' description=''/>"
        + "<person id='p0' account='admin' fullname='Admin' password='secret' sex='0'/>"
        + "<person id='p1' account='alice' fullname='Alice' password='a1' sex='1'/>"
        + "<person id='p2' account='bob' fullname='Bob' password='b1' sex='0'/>"
        + "<member person='p0' role='r5'/><member person='p1' role='r3'/>"
        + "<member person='p2' role='r2'/><member person='p2' role='r4'/>"
        + "</org>").getBytes("UTF-8"));
    // Set before each test and cleared after it, so each test reads its own file.
    System.setProperty("unieap.org.file", file.getPath());
  }

  @After
  public void clearSetting() {
    System.clearProperty("unieap.org.file");
  }

  /**
   * In these tests only 'secret' gives an available org, and 'wrong' does not.
   */
  private static Hashtable props(String password) {
    Hashtable props = new Hashtable();
    props.put("adaptedClassName", UniEAPOrg.class.getName());
    props.put("unieap_host", "localhost");
    props.put("unieap_user", "admin");
    props.put("unieap_password", password);
    return props;
  }

  private UNOrg open(String password) {
    UNOrg org = new OrgAdapter();
    org.initialize(props(password));
    return org;
  }

  private static List ids(List objects) {
    List ids = new Vector();
    for (Iterator i = objects.iterator(); i.hasNext();) {
      ids.add(((UNPerson) i.next()).getID());
    }
    return ids;
  }

  @Test
  public void readsUnitsAndPersonsThroughOrgAdapter() {
    UNOrg org = open("secret");
    assertTrue(org.avail());
    // Direct children come in file order. The full list goes level by level: r1 and r5, then r2
    // and r4, then r3.
    assertEquals(Arrays.asList("r1", "r5"), org.getUnit(null).openChildUnitIDList());
    assertEquals(Arrays.asList("r1", "r5", "r2", "r4", "r3"), org.getUnit(null).openAllChildUnitIDList());
    // Only direct members count: p1 belongs to r3, not r2.
    assertEquals(Arrays.asList("p2"), org.getUnit("r2").openPersonIDList());
    assertEquals(Arrays.asList("p0", "p1", "p2"), ids(org.openPersonList()));
    assertEquals("R&D", ((com.neusoft.orgman.UNUnit) org.openUnitListByName("R&D").get(0)).getName());
    assertEquals("unit", org.getObjectType("r3"));
    assertEquals("person", org.getObjectType("p1"));
    assertEquals("neither uint nor person", org.getObjectType("nobody"));
  }

  @Test
  public void personBelongsToItsUnitsUpTheParentChain() {
    UNPerson alice = open("secret").getPersonByAccounts("alice");
    assertEquals("Alice", alice.getName());
    assertEquals("r3", alice.getParentUnit().getID());
    // alice is a member of r3 only, yet belongs to r3, r2 and r1 by following parentroleid upward.
    assertEquals(Arrays.asList("r3", "r2", "r1"), alice.openBelongUnitIDList());
    assertTrue(alice.validatePassword("a1"));
    // Each person is checked against its own password, not the admin's.
    assertFalse(alice.validatePassword("secret"));
  }

  @Test
  public void aFailedServerRequestIsAskedAgainLater() {
    UniEAPOrg org = new UniEAPOrg();
    org.initialize(props("secret"));
    // The units and the person are fetched before the delegate is swapped, so only the requests
    // they make afterwards hit the failing server.
    IUnit head = org.getUnit("r1"), sales = org.getUnit("r2");
    IPerson alice = org.getPersonByAccount("alice");
    final ServerDelegate server = org.delegate;
    final boolean[] down = { true };
    // Replaces the delegate with one that throws while down[0] is true and otherwise forwards to
    // the original.
    org.delegate = new ServerDelegate("localhost", "", "") {
      public Object request(String service, byte[] request) throws Exception {
        if (down[0])
          throw new IOException("server down");
        return server.request(service, request);
      }
    };
    // While the server is down, each query gives an empty list or null instead of throwing.
    assertEquals(0, head.openChildUnitList().size());
    assertEquals(0, sales.openPersonList().size());
    assertNull(sales.getParentUnit());
    assertNull(alice.getParentUnit());
    assertEquals(0, alice.openBelongUnitList().size());
    down[0] = false;
    // The same objects answer fully once the server is back, so the failed answers were not kept.
    assertEquals(2, head.openChildUnitList().size());
    assertEquals("p2", ((IPerson) sales.openPersonList().get(0)).getID());
    assertEquals("r1", sales.getParentUnit().getID());
    assertEquals("r3", alice.getParentUnit().getID());
    assertEquals(3, alice.openBelongUnitList().size());
  }

  @Test
  public void wrongUniEAPPasswordLeavesOrgUnavailable() {
    assertFalse(open("wrong").avail());
  }
}
