/*
 * Implements the UNOrg interface by forwarding to an IOrg implementation that is loaded by class
 * name and kept in the delegated field. An initialize call must come first: the overloads all
 * funnel into initialize(Hashtable), which creates the class named by the adaptedClassName key
 * once and then passes the parameters on to it. Lookups and list queries go to the delegate, and
 * each result goes through the static delegateUnit, delegateRole and delegatePerson helpers. Those
 * helpers wrap IUnit, IRole and IPerson objects in UnitAdapter, RoleAdapter and PersonAdapter.
 * Every create, delete, add, remove and move operation throws MSG_NOT_SUPPORT, and the static list
 * helpers are shared with the three adapter classes.
 */
package seas.org;

import com.neusoft.orgman.UNOrg;
import com.neusoft.orgman.UNPerson;
import com.neusoft.orgman.UNRole;
import com.neusoft.orgman.UNUnit;
import com.neusoft.orgman.search.PersonSearcher;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import seas.api.IOrg;
import seas.api.IPerson;
import seas.api.IRole;
import seas.api.IUnit;

/**
 * 
 * A adapter for delegate existing IOrg implements. So developer can transparent
 * to each others without changing source code.
 * 
 */
public class OrgAdapter implements UNOrg {

  /**
   * Message of the RuntimeException thrown by the unsupported operations here and in the person,
   * role and unit adapters.
   */
  public static final String MSG_NOT_SUPPORT = "Not supported.";
  /**
   * Message used when no IOrg implementation could be loaded; the failing class name is appended
   * after a colon when the load was attempted.
   */
  public static final String MSG_INVALID_IMPL = "No valid implement supplied.";

  /**
   * Set by initialize(Hashtable) and then kept; until it is set, forwarding methods that
   * dereference it fail with a NullPointerException, while avail and uninitialize tolerate null.
   */
  protected IOrg delegated = null;

  /**
   * {@inheritDoc}
   */
  public void initialize(String connectString, String user, String password) {
    // Passes null properties, so the parameters go into a fresh Hashtable in the overload below.
    initialize(connectString, user, password, null);
  }

  /**
   * {@inheritDoc}
   */
  public void initialize(String connectString, String user, String password,
      Properties prop) {

    // Only a non-null prop can carry adaptedClassName into initialize(Hashtable); the table built
    // here holds just the three connection keys, so this branch succeeds only when an earlier call
    // already created the delegate.
    if (prop == null) {
      Hashtable p = new Hashtable();
      p.put("username", user);
      p.put("password", password);
      p.put("url", connectString);
      this.initialize(p);
    } else {
      // The connection values are written into the caller's Properties object itself, overwriting
      // any existing username, password or url entries; Properties is a Hashtable, so it goes
      // straight to the overload below.
      prop.put("username", user);
      prop.put("password", password);
      prop.put("url", connectString);
      this.initialize(prop);
    }
  }

  /**
   * initialize the Org System with params supplied. The special param
   * "adaptedClassName" is the full class name of the IOrg implementation to be
   * delegated.
   * {@inheritDoc}
   */

  public void initialize(Hashtable props) {
    // The delegate is created only on the first call; later calls skip loading and just initialize
    // the existing instance again with the new parameters.
    if (delegated == null) {

      String className = null;
      try {
        // The key must name a class that implements IOrg and has an accessible no-argument
        // constructor, since newInstance is used and the result is cast.
        className = (String) props.get("adaptedClassName");

        Class implClass = Class.forName(className);
        delegated = (IOrg) implClass.newInstance();

      } catch (Throwable t) {

        // Every failure ends up here, whether a missing key (Class.forName on null), an unknown
        // class, a failed construction or a failed cast; the original throwable is not attached,
        // only the class name, which reads null when the key was absent.
        throw new RuntimeException(MSG_INVALID_IMPL + ": " + className);
      }
    }

    if (delegated != null) {
      // The whole parameter table, including adaptedClassName and the connection keys, is handed
      // to the delegate.
      delegated.initialize(props);
    } else {
      throw new RuntimeException(MSG_INVALID_IMPL);
    }

  }

  /**
   * initialize the Org System with params supplied.
   */
  public void initialize() {

    // Without a delegate this falls back to initialize(Hashtable) with null, where reading
    // adaptedClassName fails and MSG_INVALID_IMPL is thrown, so a parameterised initialize must
    // have run first.
    if (delegated != null) {
      delegated.initialize();
    } else {
      this.initialize(null);
    }

  }

  /**
   * reclaim resource if needed.
   */
  public void uninitialize() {

    // Does nothing when no delegate was ever created.
    if (delegated != null) {
      delegated.uninitialize();
    }
  }

  /**
   * {@inheritDoc}
   */

  public boolean avail() {
    // Reports false instead of failing when initialize has not run.
    if (delegated != null) {
      if (delegated.avail()) {
        return true;
      }
    }

    return false;

  }

  /**
   * {@inheritDoc}
   */
  public UNUnit getUnit(String unitID) {
    // The delegate's result may be null, an object already implementing UNUnit, or an IUnit that
    // gets wrapped; see delegateUnit.
    return delegateUnit(delegated.getUnit(unitID));
  }

  /**
   * {@inheritDoc}
   */
  public UNRole getRole(String roleID) {
    return delegateRole(delegated.getRole(roleID));
  }

  /**
   * {@inheritDoc}
   */
  public UNPerson getPerson(String personID) {
    return delegatePerson(delegated.getPerson(personID));
  }

  /**
   * {@inheritDoc}
   */
  public UNPerson getPersonByAccounts(String accounts) {
    // Maps to the delegate's singular getPersonByAccount.
    return delegatePerson(delegated.getPersonByAccount(accounts));
  }

  /**
   * {@inheritDoc}
   */
  public UNUnit createUnit(String parentUnitID, String unitName) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public UNRole createRole(String parentID, String roleName) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public UNPerson createPerson(String parentUnitID, String userAccounts,
      String password) throws Exception {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  public boolean delUnit(String unitID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public long delUnits(Vector unitIDs) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  public boolean delRole(String roleID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  public long delRoles(Vector roleIDs) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  public boolean delPerson(String personID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  public long delPersons(Vector personIDs) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * 
   * {@inheritDoc}
   */
  public boolean addPerson(String unitID, String personID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public long addPersons(String unitID, Vector personIDs) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public boolean removePerson(String unitID, String personID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * remove the persons to the unit(unitID)
   * 
   * {@inheritDoc}
   */
  public long removePersons(String unitID, Vector personIDs) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public boolean movePerson(String unitID, String personID) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * 
   * {@inheritDoc}
   */
  public long movePersons(String unitID, Vector personIDs) throws Exception {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getObjectType(String objectID) {
    return delegated.getObjectType(objectID);
  }

  /**
   * {@inheritDoc}
   */
  public long getPersonNum() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  public Vector openPersonList() {
    // Elements are wrapped first, then the list is turned into a Vector, copying only when the
    // wrapping step did not already give one.
    return list2vector(delegatePersonList(delegated.openPersonList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openRoleList() {
    return list2vector(delegateRoleList(delegated.openRoleList()));
  }

  /**
   * {@inheritDoc}
   */
  public List openRoleListByName(String name) {
    // Unlike openRoleList, the result stays a List and may be the delegate's own list when no
    // element needed wrapping.
    return delegateRoleList(delegated.openRoleListByName(name));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openUnitList() {
    return list2vector(delegateUnitList(delegated.openUnitList()));
  }

  /**
   * {@inheritDoc}
   */
  public List openUnitList(String type) {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public List openUnitListByName(String name) {
    return delegateUnitList(delegated.openUnitListByName(name));
  }

  /**
   * {@inheritDoc}
   */
  public PersonSearcher getPersonSeacher() {
    throw new RuntimeException(MSG_NOT_SUPPORT);
  }

  /**
   * Returns null for null and the same instance when lst is already a Vector; any other List, for
   * example an ArrayList of three items, is copied into a new Vector holding those three items in
   * iteration order.
   */
  protected static Vector list2vector(List lst) {
    if (lst != null && !(lst instanceof Vector)) {
      Vector v = new Vector();
      v.addAll(lst);
      return v;
    }

    return (Vector) lst;
  }

  /**
   * UNUnit is checked before IUnit, so an object implementing both is returned unwrapped; anything
   * else, such as a String, raises a RuntimeException naming its class.
   */
  protected static UNUnit delegateUnit(Object obj) {

    if (obj == null) {
      return null;
    }
    if (obj instanceof UNUnit) {
      return (UNUnit) obj;
    }

    if (obj instanceof IUnit) {
      return new UnitAdapter((IUnit) obj);
    }

    throw new RuntimeException(
        "can't delegate UNUnit from: " + obj.getClass().getName());
  }

  protected static UNRole delegateRole(Object obj) {

    if (obj == null) {
      return null;
    }
    if (obj instanceof UNRole) {
      return (UNRole) obj;
    }
    if (obj instanceof IRole) {
      return new RoleAdapter((IRole) obj);
    }

    throw new RuntimeException(
        "can't delegate UNRole from: " + obj.getClass().getName());
  }

  protected static UNPerson delegatePerson(Object obj) {
    if (obj == null) {
      return null;
    }

    if (obj instanceof UNPerson) {
      return (UNPerson) obj;
    }

    if (obj instanceof IPerson) {
      return new PersonAdapter((IPerson) obj);
    }

    throw new RuntimeException(
        "can't delegate UNPerson from: " + obj.getClass().getName());
  }

  /**
   * The first pass only looks for an element that is not yet a UNUnit, so a list made entirely of
   * UNUnit objects comes back as the same instance; null and empty lists pass through too.
   */
  protected static List delegateUnitList(List lst) {
    if (lst == null || lst.size() == 0) {
      return lst;
    }
    Iterator ir = lst.iterator();
    boolean needDelegated = false;

    while (ir.hasNext()) {
      // A null element also fails this test, which forces the rebuild below.
      if (!(ir.next() instanceof UNUnit)) {
        needDelegated = true;
        break;
      }
    }

    if (needDelegated) {
      // The rebuilt list drops null elements: [unitA, iunitB, null], with unitA a UNUnit and
      // iunitB an IUnit, becomes [unitA, UnitAdapter(iunitB)], two items; an element of any other
      // type makes delegateUnit throw.
      List newLst = new Vector(lst.size());
      ir = lst.iterator();
      while (ir.hasNext()) {
        UNUnit u = OrgAdapter.delegateUnit(ir.next());
        if (u != null) {
          newLst.add(u);
        }
      }

      return newLst;
    }

    return lst;
  }

  /**
   * Same two-pass scheme as delegateUnitList, applied to persons through delegatePerson.
   */
  protected static List delegatePersonList(List lst) {
    if (lst == null || lst.size() == 0) {
      return lst;
    }
    Iterator ir = lst.iterator();
    boolean needDelegated = false;

    while (ir.hasNext()) {
      if (!(ir.next() instanceof UNPerson)) {
        needDelegated = true;
        break;
      }
    }

    if (needDelegated) {
      List newLst = new Vector(lst.size());
      ir = lst.iterator();
      while (ir.hasNext()) {
        UNPerson p = OrgAdapter.delegatePerson(ir.next());
        if (p != null) {
          newLst.add(p);
        }
      }

      return newLst;
    }

    return lst;
  }

  /**
   * Same two-pass scheme as delegateUnitList, applied to roles through delegateRole.
   */
  protected static List delegateRoleList(List lst) {
    if (lst == null || lst.size() == 0) {
      return lst;
    }
    Iterator ir = lst.iterator();
    boolean needDelegated = false;

    while (ir.hasNext()) {
      if (!(ir.next() instanceof UNRole)) {
        needDelegated = true;
        break;
      }
    }

    if (needDelegated) {
      List newLst = new Vector(lst.size());
      ir = lst.iterator();
      while (ir.hasNext()) {
        UNRole r = delegateRole(ir.next());
        if (r != null) {
          newLst.add(r);
        }
      }

      return newLst;
    }

    return lst;
  }

  /**
   * Gives null for a null list, otherwise a new Vector of IDs in list order; each element is
   * wrapped if needed, null elements are skipped, and an element of an unrelated type throws.
   */
  protected static Vector unitList2IdList(List unitList) {
    if (unitList == null) {
      return null;
    }

    Vector idList = new Vector();
    Iterator ir = unitList.iterator();
    while (ir.hasNext()) {
      UNUnit u = delegateUnit(ir.next());
      if (u != null) {
        idList.add(u.getID());
      }
    }

    return idList;
  }

  /**
   * Same as unitList2IdList but reads role IDs.
   */
  protected static Vector roleList2IdList(List roleList) {
    if (roleList == null) {
      return null;
    }

    Vector idList = new Vector();
    Iterator ir = roleList.iterator();
    while (ir.hasNext()) {
      UNRole role = delegateRole(ir.next());
      if (role != null) {
        idList.add(role.getID());
      }
    }

    return idList;
  }

  /**
   * Same as unitList2IdList but reads person IDs.
   */
  protected static Vector personList2IdList(List personList) {
    if (personList == null) {
      return null;
    }

    Vector idList = new Vector();
    Iterator ir = personList.iterator();
    while (ir.hasNext()) {
      UNPerson person = delegatePerson(ir.next());
      if (person != null) {
        idList.add(person.getID());
      }
    }

    return idList;
  }

}
