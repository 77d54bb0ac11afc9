/*
 * Adapts an IOrg implementation to the UNOrg interface so code written against UNOrg can read
 * organization data from it. The delegate is either passed to the package-private constructor or
 * created reflectively from the class named under "delegatedClass". The three- and four-argument
 * initialize overloads both end in initialize(Hashtable). Read queries forward to the delegate and
 * pass each returned unit, role or person through the static delegate* helpers. Those helpers wrap
 * IUnit, IRole and IPerson values in DelegatedUnit, DelegatedRole and DelegatedPerson, and the
 * wrappers reuse the same helpers. Create, delete and membership changes throw instead.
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

public class DelegatedOrg implements UNOrg{
	public final static String MSG_NOT_SUPPORT="Not supported.";
	/**
	 * Used when initialize cannot obtain an IOrg; the failing class name is appended.
	 */
	public final static String MSG_INVALID_IMPL="No valid implement supplied.";
	/**
	 * Target of every forwarded call; null until initialize(Hashtable) or the IOrg constructor
	 * sets it, and query methods dereference it without a check, so one of those must run first.
	 */
	protected IOrg delegated=null;
	
	
	
	/**
	 * Leaves the delegate unset, so initialize must load it from the "delegatedClass" property.
	 */
	public DelegatedOrg(){
		delegated=null;
	}
	
	/**
	 * Lets same-package code supply the delegate directly; a later initialize(Hashtable) keeps it
	 * and skips the reflective lookup.
	 */
	DelegatedOrg(IOrg org){
		delegated=org;
	}
	
	@Override
	public void initialize(String connectString, String user, String password) {
		initialize(connectString,user,password,null);
	}

	@Override
	public void initialize(String connectString, String user, String password, Properties prop) {
		
		// A fresh Hashtable has no "delegatedClass" key, so this path succeeds only when a
		// delegate is already set.
		if(prop==null) {
			Hashtable p=new Hashtable();
			p.put("username", user);
			p.put("password", password);
			p.put("url", connectString);
			initialize(p);
		}else {
			// The caller's Properties object is changed in place, overwriting any username,
			// password and url entries. Because Properties extends Hashtable, the call below
			// reaches initialize(Hashtable).
			prop.put("username", user);
			prop.put("password", password);
			prop.put("url", connectString);
			initialize(prop);
		}
	}

	@Override
	public void initialize(Hashtable props) {
		// A delegate is created only once; an existing instance is kept and only reinitialized
		// with props.
		if(delegated==null) {
			String className=null;
			// A missing key (Class.forName(null) throws), an unknown class, a class without an
			// accessible no-argument constructor, or one not implementing IOrg
			// (ClassCastException) all surface as one RuntimeException naming the class.
			try {
				className=(String)props.get("delegatedClass");
				delegated=(IOrg)Class.forName(className).newInstance();
			}catch(Throwable t) {
				throw new RuntimeException(DelegatedOrg.MSG_INVALID_IMPL+": "+className);
			}
		}
		
		if(delegated!=null) {
			delegated.initialize(props);
		}else {
			throw new RuntimeException(DelegatedOrg.MSG_INVALID_IMPL);
		}
	}

	@Override
	public void initialize() {
		if(delegated!=null) {
			delegated.initialize();
		}else {
			initialize(null);
		}
	}

	@Override
	public void uninitialize() {
		// Does nothing when no delegate was ever set. The field is not cleared, so a later
		// initialize reuses the same instance.
		if(delegated!=null) {
			delegated.uninitialize();
		}
	}

	@Override
	public boolean avail() {
		
		// Reports false instead of failing when no delegate is set.
		if(delegated!=null && delegated.avail()) {
			return true;
		}
		return false;
	}

	@Override
	public UNUnit getUnit(String unitID) {
		// Null from the delegate stays null. An IUnit is wrapped, and an object that is already a
		// UNUnit is returned as is.
		return delegateUnit(delegated.getUnit(unitID));
	}

	@Override
	public UNRole getRole(String roleID) {
		return delegateRole(delegated.getRole(roleID));
	}

	@Override
	public UNPerson getPerson(String personID) {
		return delegatePerson(delegated.getPerson(personID));
	}

	@Override
	public UNPerson getPersonByAccounts(String accounts) {
		return delegatePerson(delegated.getPersonByAccount(accounts));
	}

	/**
	 * Every create, delete, add, remove and move method below throws the not-supported message, so
	 * the organization is read-only through this adapter.
	 */
	@Override
	public UNUnit createUnit(String parentUnitID, String unitName) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public UNRole createRole(String parentID, String roleName) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public UNPerson createPerson(String parentUnitID, String userAccounts, String password) throws Exception {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean delUnit(String unitID) {
		
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long delUnits(Vector unitIDs) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean delRole(String roleID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long delRoles(Vector roleIDs) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean delPerson(String personID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long delPersons(Vector personIDs) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean addPerson(String unitID, String personID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long addPersons(String unitID, Vector personIDs) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean removePerson(String unitID, String personID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long removePersons(String unitID, Vector personIDs) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean movePerson(String unitID, String personID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public long movePersons(String unitID, Vector personIDs) throws Exception {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getObjectType(String objectID) {
		return delegated.getObjectType(objectID);
	}

	@Override
	public long getPersonNum() {
		return 1;
	}

	@Override
	public Vector openPersonList() {
		// If the delegate already returned a Vector holding only UNPerson objects, that same
		// instance is returned rather than a copy.
		return list2vector(delegatePersonList(delegated.openPersonList()));
	}

	@Override
	public Vector openRoleList() {
		return list2vector(delegateRoleList(delegated.openRoleList()));
	}

	/**
	 * Unlike openRoleList, the result is not converted to a Vector, so the delegate's list type
	 * survives when no element needs wrapping.
	 */
	@Override
	public List openRoleListByName(String name) {
		return delegateRoleList(delegated.openRoleListByName(name));
	}

	@Override
	public Vector openUnitList() {
		return list2vector(delegateUnitList(delegated.openUnitList())) ;
	}

	@Override
	public List openUnitList(String type) {		
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public List openUnitListByName(String name) {
		return delegateUnitList(delegated.openUnitListByName(name));
	}

	@Override
	public PersonSearcher getPersonSeacher() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}
	
	
	/**
	 * Null and Vector inputs are returned themselves, so callers may share the delegate's list.
	 * Any other list is copied in iteration order into a new Vector.
	 */
	protected static Vector list2vector (List lst) {
		if(lst==null||lst instanceof Vector) return (Vector)lst;
		
		Vector v=new Vector();
		v.addAll(lst);
		return v;
		
	}

	/**
	 * Checking UNUnit first returns an object implementing both interfaces unwrapped instead of
	 * wrapping it. Anything else, such as a String, throws with its class name.
	 */
	protected static UNUnit delegateUnit (Object obj){
		if(obj==null) return null;
		if(obj instanceof UNUnit) return (UNUnit)obj;
		if(obj instanceof IUnit) return new DelegatedUnit((IUnit)obj);
		throw new RuntimeException("can't delegate UNUnit from: "+obj.getClass().getName());
	}
	
	protected static UNRole delegateRole (Object obj){
		if(obj==null) return null;
		if(obj instanceof UNRole) return (UNRole)obj;
		if(obj instanceof IRole) return new DelegatedRole((IRole)obj);
		throw new RuntimeException("can't delegate UNRole from: "+obj.getClass().getName());
	}

	protected static UNPerson delegatePerson (Object obj){
		if(obj==null) return null;
		if(obj instanceof UNPerson) return (UNPerson)obj;
		if(obj instanceof IPerson) return new DelegatedPerson((IPerson)obj);
		throw new RuntimeException("can't delegate UNPerson from: "+obj.getClass().getName());
	}

	/**
	 * The first pass stops at the first element that is not a UNUnit, null included; if none is
	 * found, the original list is returned untouched. Otherwise a new Vector is built with nulls
	 * dropped and IUnit elements wrapped, so [unitA, iunitB, null] becomes [unitA, wrap(iunitB)],
	 * size 2. Null and empty lists come back as given.
	 */
	protected static List delegateUnitList(List lst){
		if(lst==null||lst.size()==0) return lst;

		Iterator ir=lst.iterator();
		boolean needDelegated=false;
		while(ir.hasNext()) {
			if(!(ir.next() instanceof UNUnit)) {
				needDelegated=true;
				break;
			}
		}

		if(needDelegated) {
			List newLst=new Vector(lst.size());
			for(ir=lst.iterator();ir.hasNext();) {
				UNUnit u=delegateUnit(ir.next());
				if (u!=null) newLst.add(u);
			}
			return newLst;
		}else {
			return lst;
		}
	}

	/**
	 * Same two-pass scheme as delegateUnitList, applied to persons.
	 */
	protected static List delegatePersonList(List lst){
		if(lst==null||lst.size()==0) return lst;

		Iterator ir=lst.iterator();
		boolean needDelegated=false;
		while(ir.hasNext()) {
			if(!(ir.next() instanceof UNPerson)) {
				needDelegated=true;
				break;
			}
		}

		if(needDelegated) {
			List newLst=new Vector(lst.size());
			for(ir=lst.iterator();ir.hasNext();) {
				UNPerson p=delegatePerson(ir.next());
				if (p!=null) newLst.add(p);
			}
			return newLst;
		}else {
			return lst;
		}
	}

	/**
	 * Same two-pass scheme as delegateUnitList, applied to roles.
	 */
	protected static List delegateRoleList(List lst){		
		if(lst==null||lst.size()==0) return lst;

		Iterator ir=lst.iterator();
		boolean needDelegated=false;
		while(ir.hasNext()) {
			if(!(ir.next() instanceof UNRole)) {
				needDelegated=true;
				break;
			}
		}

		if(needDelegated) {
			List newLst=new Vector(lst.size());
			for(ir=lst.iterator();ir.hasNext();) {
				UNRole r=delegateRole(ir.next());
				if (r!=null) newLst.add(r);
			}
			return newLst;
		}else {
			return lst;
		}

	}

	/**
	 * Wraps each element, then takes its ID, skipping nulls. A null list gives null, while an
	 * empty list gives an empty Vector.
	 */
	protected static Vector unitList2IdList(List unitList){
		if(unitList==null) return null;
		
		Vector idList=new Vector();
		for(Iterator ir=unitList.iterator();ir.hasNext();) {
			UNUnit u=delegateUnit(ir.next());
			if(u!=null) {
				idList.add(u.getID());
			}
		}
		return idList;
	}

	protected static Vector roleList2IdList(List roleList){
		if(roleList==null) return null;

		Vector idList=new Vector();
		for(Iterator ir=roleList.iterator();ir.hasNext();) {
			UNRole role=delegateRole(ir.next());
			if(role!=null) {
				idList.add(role.getID());
			}
		}
		return idList;
	}

	protected static Vector personList2IdList(List personList){
		if(personList==null) return null;

		Vector idList=new Vector();
		for(Iterator ir=personList.iterator();ir.hasNext();) {
			UNPerson person=delegatePerson(ir.next());
			if(person!=null) {
				idList.add(person.getID());
			}
		}
		return idList;
	}

}
