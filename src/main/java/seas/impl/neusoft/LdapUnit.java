/*
 * Models one organisational unit backed by an LdapOrg. Its fields are filled through the setters
 * after construction, and the leaf flag defaults to true. A leaf unit has no children and fetches
 * its persons from the org using its person filter. A non-leaf unit treats the org's whole unit
 * list as its children and offers the org's admin and manager persons as its own. Parent units and
 * roles come back as null.
 */
package seas.impl.neusoft;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import seas.api.IUnit;

public class LdapUnit implements IUnit {
	
	String m_id;
	String m_name;
	String m_description;
	String m_personFilter;
	boolean m_isLeaf;
	LdapOrg m_org;

	public LdapUnit(LdapOrg org){
		m_org = org;
		m_personFilter = null;
		m_id = null;
		m_name = null;
		m_description = null;
		m_isLeaf = true;
	}
	

	public String getDescription() { return m_description; }

	public String getID() { return m_id; }

	public String getName() { return m_name; }

	public IUnit getParentUnit() { return null; }

	public String getPersonFilter() { return m_personFilter; }

	/**
	 * Only the "person" type is checked, and each call runs a full person query; any other
	 * requested type gives false.
	 */
	public boolean hasChildObject(List objectTypes) {
		if (objectTypes.contains("person")) {
			List personList = openPersonList();
			if (personList != null && personList.size() > 0)
				return true;
			else 
				return false;
		}
		return false;
	}

	public boolean isLeaf() { 
		return m_isLeaf; 
	}

	public List openAllChildUnitList() {
		return openChildUnitList();
	}

	/**
	 * Recurses through children. A non-leaf unit gathers every child's full person list, while a
	 * leaf, which has no child list, returns its filtered persons. When a non-leaf unit has
	 * children, its own admin and manager are not added here.
	 */
	public List openAllPersonList() {
		List unitList = openChildUnitList();
		if (unitList == null || unitList.size() == 0) return openPersonList();
		Iterator unitIr = unitList.iterator();
		
		Vector personList = new Vector();
		while (unitIr.hasNext()) {
			IUnit unit = (IUnit) unitIr.next();
			List l = unit.openAllPersonList();
			if (l != null && l.size() > 0) {
				personList.addAll(l);
			}
			
		}
		return personList;
	}

	public List openAllRoleList() { return null; }

	public List openChildUnitList() {
		// Leaves return null rather than an empty list, and callers here test for both.
		if (isLeaf()) return null;
		return (m_org.openUnitList());
	}

	/**
	 * A non-leaf unit lists the admin and manager persons; a leaf unit
	 * lists the persons matching its person filter.
	 */
	public List openPersonList() { 
		if (!isLeaf()) {
			Vector v = new Vector(2);
			v.add(m_org.getAdminPerson());
			v.add(m_org.getManagerPerson());
			return v;
		}
		
		return m_org.openPersonList(getPersonFilter());
	}

	public List openRoleList() { return null; }

	public void setDescription(String description) { m_description = description; }

	public void setID(String id) { m_id = id; }

	public void setLeaf(boolean isLeaf) { m_isLeaf = isLeaf; }

	public void setName(String name) { m_name = name; }

	public void setPersonFilter(String personFilter) { m_personFilter = personFilter; }
	
	/**
	 * Only id, name and description are printed; the filter and the leaf flag are left out.
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("LdapUnit:{id=").append(this.getID());
	    sb.append(",name=").append(this.getName());
	    sb.append(",description=").append(this.getDescription());
	    sb.append('}');	    
		return sb.toString();
	}
}
