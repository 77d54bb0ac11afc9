/*
 * Merges several UNOrg back ends into one UNOrg, each back end built from properties by
 * initialize(Hashtable), which must run first because orgs is null until then. Writes (create,
 * delete, add, move, remove) go only to the first configured org. Reads go through run, which
 * visits orgs in configuration order, skips any that are null or not available, and stops as soon
 * as an action returns true. Lookups stop at the first hit, while list and count queries return
 * false so that every available org contributes. Results come back through small mutable holders,
 * because the anonymous actions can only capture final locals.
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

import org.apache.log4j.Logger;

public class CompositeOrg implements UNOrg {

	static Logger logger = Logger.getLogger(CompositeOrg.class.getName());

	/**
	 * Holds OrgInfo entries in configuration order. Index 0 is the default org for every write and
	 * for the person searcher.
	 */
	List orgs = null;

	/**
	 * Like the other write methods, this reaches only the first org; the remaining orgs never see
	 * the change.
	 */
	public boolean addPerson(String unitID, String personID) {
		return defaultOrg().addPerson(unitID, personID);
	}

	public long addPersons(String unitID, Vector personIDs) {
		return defaultOrg().addPersons(unitID, personIDs);
	}

	public boolean avail() {
		// With no orgs configured there is nothing to ask, so the result is false without calling
		// run.
		if (orgs == null || orgs.size() == 0)
			return false;

		final BoolData result = new BoolData();

		// run checks avail() before calling the action, so the first org it reaches that is
		// available sets the flag and stops the loop.
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				if (info.org.avail()) {
					((BoolData) data).value = true;
					return true;
				}

				return false;
			}
		}, result);

		return result.value;

	}

	public UNPerson createPerson(String parentUnitID, String userAccounts, String password)
			throws Exception {
		return defaultOrg().createPerson(parentUnitID, userAccounts, password);
	}

	public UNRole createRole(String parentID, String roleName) {
		return defaultOrg().createRole(parentID, roleName);
	}

	public UNUnit createUnit(String parentUnitID, String unitName) {
		return defaultOrg().createUnit(parentUnitID, unitName);
	}

	public boolean delPerson(String personID) {
		return defaultOrg().delPerson(personID);
	}

	public long delPersons(Vector personIDs) {
		return defaultOrg().delPersons(personIDs);
	}

	public boolean delRole(String roleID) {
		return defaultOrg().delRole(roleID);
	}

	public long delRoles(Vector roleIDs) {
		return defaultOrg().delRoles(roleIDs);
	}

	public boolean delUnit(String unitID) {
		return defaultOrg().delUnit(unitID);
	}

	public long delUnits(Vector unitIDs) {
		return defaultOrg().delUnits(unitIDs);
	}

	public String getObjectType(final String id) {
		final ObjectData result = new ObjectData();

		// A null or empty type counts as a miss, so the next org is asked; if no org matches, the
		// result stays null.
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				String objectType = info.org.getObjectType(id);
				if (objectType != null && objectType.length() > 0) {
					((ObjectData) data).value = objectType;
					return true;
				}
				return false;
			}
		}, result);

		return (String) result.value;
	}

	public UNPerson getPerson(final String personID) {
		final ObjectData result = new ObjectData();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				// A person with null or empty accounts counts as a miss, which lets a later org
				// supply a complete record.
				UNPerson person = info.org.getPerson(personID);
				if (person != null && person.getAccounts() != null
						&& !"".equals(person.getAccounts())) {
					((ObjectData) data).value = person;
					return true;
				}

				return false;
			}
		}, result);

		return (UNPerson) result.value;
	}

	public UNPerson getPersonByAccounts(final String accounts) {
		final ObjectData result = new ObjectData();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				UNPerson person = info.org.getPersonByAccounts(accounts);
				if (person != null && person.getAccounts() != null
						&& !"".equals(person.getAccounts())) {
					((ObjectData) data).value = person;
					return true;
				}

				return false;
			}
		}, result);

		return (UNPerson) result.value;
	}

	public long getPersonNum() {
		final LongData result = new LongData();

		// Each action returns false, so every available org adds its count; for example, orgs with
		// 10 and 5 persons give 15. An org that throws adds nothing.
		result.value = 0;

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				((LongData) data).value += info.org.getPersonNum();
				return false;
			}
		}, result);

		return result.value;
	}

	public PersonSearcher getPersonSeacher() {
		// Uses the first org directly, without the null and availability checks that run applies.
		return ((OrgInfo) orgs.get(0)).org.getPersonSeacher();
	}

	public UNRole getRole(final String roleID) {
		final ObjectData result = new ObjectData();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				UNRole role = info.org.getRole(roleID);
				if (role != null) {
					((ObjectData) data).value = role;
					return true;
				}

				return false;
			}
		}, result);

		return (UNRole) result.value;
	}

	public UNUnit getUnit(final String unitID) {
		final ObjectData result = new ObjectData();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				UNUnit unit = info.org.getUnit(unitID);
				if (unit != null) {
					((ObjectData) data).value = unit;
					return true;
				}

				return false;
			}
		}, result);

		return (UNUnit) result.value;
	}

	public void initialize() {
		// Returning false keeps run going, so every org whose avail() is already true receives the
		// call; an org that throws is skipped without notice.
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				info.org.initialize();
				return false;
			}
		}, null);
	}

	/**
	 * Mutable holders that let anonymous OrgAction instances hand a result back through the data
	 * argument of run.
	 */
	static class BoolData {
		boolean value;
	}

	static class ObjectData {
		Object value;
	}

	static class LongData {
		long value;
	}

	public void initialize(Hashtable props) {
		// composite.items is a comma-separated list of item ids such as "a, b". Each id is then
		// looked up through the composite.<id>.name and composite.<id>.class keys.
		String items = (String) props.get("composite.items");
		String[] itemIds = items.split(",");
		orgs = new Vector(itemIds.length);
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = itemIds[i].trim();
			// Blank entries, such as those from "a,,b" or a trailing comma, are skipped.
			if (itemIds[i].length() == 0)
				continue;

			String prefix = new StringBuffer("composite.").append(itemIds[i])
					.toString();
			String name = (String) props.get(new StringBuffer(prefix).append(
					".name").toString());
			String compositeClassName = (String) props.get(new StringBuffer(
					prefix).append(".class").toString());

			// An item is skipped if it lacks a name or class key or if its class is blank; a blank
			// name falls back to the item id.
			if (name == null || compositeClassName == null)
				continue;

			name = name.trim();
			compositeClassName = compositeClassName.trim();

			if (compositeClassName.length() == 0)
				continue;

			if (name.length() == 0)
				name = itemIds[i];

			Hashtable initParams = new Hashtable();
			// Copies every composite.<id>.* property with the prefix removed, so composite.a.url
			// becomes url; the name and class keys are passed along too.
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (key.startsWith(prefix + ".")) {
					String itemKey = key.substring(key.indexOf(prefix)
							+ prefix.length() + 1);

					initParams.put(itemKey, props.get(key));
				}
			}

			try {
				// The class needs a public no-argument constructor. Any failure to load, create or
				// initialize it is logged and that item is dropped, so the other items still load.
				UNOrg org = (UNOrg) Class.forName(compositeClassName)
						.newInstance();
				org.initialize(initParams);

				OrgInfo info = new OrgInfo();
				info.org = org;
				info.id = itemIds[i];
				info.name = name;

				orgs.add(info);
			} catch (Throwable t) {
				logger.error(new StringBuffer("Failed to instance ").append(
						compositeClassName).toString(), t);
			}
		}

		// Throws only when no item produced an org, so a partly valid configuration still starts.
		if (orgs.size() == 0)
			throw new RuntimeException(new StringBuffer(
					"No UNOrg class can be instanced: ").append(
					items).toString());
	}

	public void initialize(final String connectString, final String user,
			final String password) {
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				info.org.initialize(connectString, user, password);
				return false;
			}
		}, null);
	}

	public void initialize(final String connectString, final String user,
			final String password, final Properties prop) {
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				info.org.initialize(connectString, user, password, prop);
				return false;
			}
		}, null);
	}

	public boolean movePerson(String unitID, String personID) {
		return defaultOrg().movePerson(unitID, personID);
	}

	public long movePersons(String unitID, Vector personIDs) throws Exception {
		return defaultOrg().movePersons(unitID, personIDs);
	}

	public Vector openPersonList() {
		// Each list action returns false, so the results of all available orgs are concatenated in
		// configuration order, without removing duplicates.
		final Vector result = new Vector();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openPersonList();
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public Vector openRoleList() {
		final Vector result = new Vector();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openRoleList();
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public List openRoleListByName(final String name) {
		final Vector result = new Vector();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openRoleListByName(name);
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public Vector openUnitList() {
		final Vector result = new Vector();
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openUnitList();
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public List openUnitList(final String type) {
		final Vector result = new Vector();
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openUnitList(type);
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public List openUnitListByName(final String name) {
		final Vector result = new Vector();
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				List l = info.org.openUnitListByName(name);
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public boolean removePerson(String unitID, String personID) {
		return defaultOrg().removePerson(unitID, personID);
	}

	public long removePersons(String unitID, Vector personIDs) {
		return defaultOrg().removePersons(unitID, personIDs);
	}

	public void uninitialize() {
		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				info.org.uninitialize();
				return false;
			}
		}, null);
	}

	/**
	 * The write target. After initialize(Hashtable) succeeds, orgs holds at least one entry, so
	 * index 0 exists.
	 */
	protected UNOrg defaultOrg() {
		return ((OrgInfo) orgs.get(0)).org;
	}

	/**
	 * Binds a configured item id and its name to the UNOrg built for it.
	 */
	static class OrgInfo {
		String id;

		String name;

		UNOrg org;
	}

	// Applies the action to each available org until one returns true;
	// errors from a single org are ignored.
	protected void run(OrgAction action, Object data) {
		OrgInfo orgInfo;
		for (int i = 0; i < orgs.size(); i++) {
			orgInfo = (OrgInfo) orgs.get(i);
			try {
				// avail() is checked before each action, so an org that stops being available
				// between calls is passed over. Because throws are swallowed, a failing org looks
				// to the caller the same as a miss.
				if (orgInfo.org != null && orgInfo.org.avail()
						&& action.execute(orgInfo, data))
					break;
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Callback for run: it returns true to stop at this org or false to go on to the next, and
	 * data is the holder or list passed to run.
	 */
	interface OrgAction {
		boolean execute(OrgInfo info, Object data);
	}

	/**
	 * A placeholder unit for the composite root with the fixed id c_rt. Most getters return null,
	 * and the setters other than those for name, display name and description do nothing.
	 */
	public static class RootUnit implements UNUnit {

		public static final String MSG_NOT_SUPPORT = "Not supported.";

		CompositeOrg org;

		String displayName;

		String description;

		String id;

		String name;

		RootUnit(CompositeOrg org) {
			this.org = org;
			this.id = "c_rt";
			this.name = "";
			this.displayName = "";
			this.description = "";
		}

		public String getAddress() {
			return null;
		}

		public List getAdministratorID() {
			return null;
		}

		public List getDeputyLeaderID() {
			return null;
		}

		public String getDescription() {
			return description;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getID() {
			return id;
		}

		public List getLeaderID() {
			return null;
		}

		public String getName() {
			return name;
		}

		public UNUnit getParentUnit() {
			return null;
		}

		public String getParentUnitID() {
			return null;
		}

		public String getPostalCode() {
			return null;
		}

		public String getReserve1() {
			return null;
		}

		public String getReserve2() {
			return null;
		}

		public List getSuperLeaderID() {
			return null;
		}

		public String getType() {
			return null;
		}

		public List getViewerID() {
			return null;
		}

		public boolean hasChildObject(Vector objectTypes) {
			return false;
		}

		public boolean isHidden() {
			return false;
		}

		public boolean isLeaf() {
			return false;
		}

		public Vector openAllChildUnitIDList() {
			return null;
		}

		public Vector openAllChildUnitList() {
			return null;
		}

		public Vector openAllPersonIDList() {
			return null;
		}

		public Vector openAllPersonList() {
			return null;
		}

		public Vector openAllRoleIDList() {
			return null;
		}

		public Vector openAllRoleList() {
			return null;
		}

		/**
		 * Lists the configured item ids as the root's children, one per org in configuration
		 * order, by reading org.orgs directly.
		 */
		public Vector openChildUnitIDList() {
			Vector lst = new Vector();
			for (int i = 0; i < org.orgs.size(); i++)
				lst.add(((OrgInfo) org.orgs.get(i)).id);

			return lst;
		}

		public Vector openChildUnitList() {
			return null;
		}

		public Vector openPersonIDList() {
			return null;
		}

		public Vector openPersonList() {
			return null;
		}

		public Vector openRefPersonIDList() {
			return null;
		}

		public Vector openRefPersonList() {
			return null;
		}

		public Vector openRoleIDList() {
			return null;
		}

		public Vector openRoleList() {
			return null;
		}

		public void setAddress(String address) {
		}

		public void setAdministratorID(List managerID) {
		}

		public void setDeputyLeaderID(List deputyLeaderID) {
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setHiddenStatus(boolean hiddenStatus) {
		}

		public void setLeaderID(List leaderID) {
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPostalCode(String postalCode) {
		}

		public void setReserve1(String reserve1) {
		}

		public void setReserve2(String reserve2) {
		}

		public void setSuperLeaderID(List superLeaderID) {
		}

		public void setType(String type) {
		}

		public void setViewerID(List viewerID) {
		}

		/**
		 * Saving is rejected with MSG_NOT_SUPPORT.
		 */
		public boolean update() {
			throw new RuntimeException(MSG_NOT_SUPPORT);
		}

	}

	/**
	 * A unit standing for one configured item; it takes its id and name from the OrgInfo and keeps
	 * that item's UNOrg.
	 */
	static class MyUnit extends RootUnit {

		UNOrg unorg;

		public MyUnit(OrgInfo info) {
			// super receives null, so the inherited org field stays null for this unit.
			super(null);
			this.name = info.name;
			this.id = info.id;
			this.unorg = info.org;
		}

	}

}
