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

	List orgs = null;

	public boolean addPerson(String arg0, String arg1) {
		return defaultOrg().addPerson(arg0, arg1);
	}

	public long addPersons(String arg0, Vector arg1) {
		return defaultOrg().addPersons(arg0, arg1);
	}

	public boolean avail() {
		if (orgs == null || orgs.size() == 0)
			return false;

		final BoolData result = new BoolData();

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

	public UNPerson createPerson(String arg0, String arg1, String arg2)
			throws Exception {
		return defaultOrg().createPerson(arg0, arg1, arg2);
	}

	public UNRole createRole(String arg0, String arg1) {
		return defaultOrg().createRole(arg0, arg1);
	}

	public UNUnit createUnit(String arg0, String arg1) {
		return defaultOrg().createUnit(arg0, arg1);
	}

	public boolean delPerson(String arg0) {
		return defaultOrg().delPerson(arg0);
	}

	public long delPersons(Vector arg0) {
		return defaultOrg().delPersons(arg0);
	}

	public boolean delRole(String arg0) {
		return defaultOrg().delRole(arg0);
	}

	public long delRoles(Vector arg0) {
		return defaultOrg().delRoles(arg0);
	}

	public boolean delUnit(String arg0) {
		return defaultOrg().delUnit(arg0);
	}

	public long delUnits(Vector arg0) {
		return defaultOrg().delUnits(arg0);
	}

	public String getObjectType(final String id) {
		final ObjectData result = new ObjectData();

		run(new OrgAction() {
			public boolean execute(OrgInfo info, Object data) {
				String message = info.org.getObjectType(id);
				if (message != null && message.length() > 0) {
					((ObjectData) data).value = message;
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
		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				org.org.initialize();
				return false;
			}
		}, null);
	}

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
		String compositeClassNames = (String) props.get("composite.items");
		String[] sa = compositeClassNames.split(",");
		orgs = new Vector(sa.length);
		for (int i = 0; i < sa.length; i++) {
			sa[i] = sa[i].trim();
			if (sa[i].length() == 0)
				continue;

			String prefix = new StringBuffer("composite.").append(sa[i])
					.toString();
			String name = (String) props.get(new StringBuffer(prefix).append(
					".name").toString());
			String compositeClassName = (String) props.get(new StringBuffer(
					prefix).append(".class").toString());

			if (name == null || compositeClassName == null)
				continue;

			name = name.trim();
			compositeClassName = compositeClassName.trim();

			if (compositeClassName.length() == 0)
				continue;

			if (name.length() == 0)
				name = sa[i];

			Hashtable initParams = new Hashtable();
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (key.startsWith(prefix)) {
					String nKey = key.substring(key.indexOf(prefix)
							+ prefix.length() + 1);

					initParams.put(nKey, props.get(key));
				}
			}

			try {
				UNOrg org = (UNOrg) Class.forName(compositeClassName)
						.newInstance();
				org.initialize(initParams);

				OrgInfo info = new OrgInfo();
				info.org = org;
				info.id = sa[i];
				info.name = name;

				orgs.add(info);
			} catch (Throwable t) {
				logger.error(new StringBuffer("Failed to instance ").append(
						compositeClassName).toString(), t);
			}
		}

		if (orgs.size() == 0)
			throw new RuntimeException(new StringBuffer(
					"No UNOrg class can be instanced: ").append(
					(String) props.get("compositeClassNames")).toString());
	}

	public void initialize(final String orgType, final String orgPath,
			final String orgSetting) {
		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				org.org.initialize(orgType, orgPath, orgSetting);
				return false;
			}
		}, null);
	}

	public void initialize(final String orgType, final String orgPath,
			final String orgSetting, final Properties orgProps) {
		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				org.org.initialize(orgType, orgPath, orgSetting, orgProps);
				return false;
			}
		}, null);
	}

	public boolean movePerson(String arg0, String arg1) {
		return defaultOrg().movePerson(arg0, arg1);
	}

	public long movePersons(String arg0, Vector arg1) throws Exception {
		return defaultOrg().movePersons(arg0, arg1);
	}

	public Vector openPersonList() {
		final Vector result = new Vector();

		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openPersonList();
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
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openRoleList();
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
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openRoleListByName(name);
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
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openUnitList();
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public List openUnitList(final String unitID) {
		final Vector result = new Vector();
		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openUnitList(unitID);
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
			public boolean execute(OrgInfo org, Object data) {
				List l = org.org.openUnitListByName(name);
				if (l != null && l.size() > 0)
					((Vector) data).addAll(l);

				return false;
			}
		}, result);

		return result;
	}

	public boolean removePerson(String arg0, String arg1) {
		return defaultOrg().removePerson(arg0, arg1);
	}

	public long removePersons(String arg0, Vector arg1) {
		return defaultOrg().removePersons(arg0, arg1);
	}

	public void uninitialize() {
		run(new OrgAction() {
			public boolean execute(OrgInfo org, Object data) {
				org.org.uninitialize();
				return false;
			}
		}, null);
	}

	protected UNOrg defaultOrg() {
		return ((OrgInfo) orgs.get(0)).org;
	}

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
				if (orgInfo.org != null && orgInfo.org.avail()
						&& action.execute(orgInfo, data))
					break;
			} catch (Throwable t) {
			}
		}
	}

	interface OrgAction {
		boolean execute(OrgInfo org, Object data);
	}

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

		public boolean hasChildObject(Vector arg0) {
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

		public void setAddress(String arg0) {
		}

		public void setAdministratorID(List arg0) {
		}

		public void setDeputyLeaderID(List arg0) {
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setHiddenStatus(boolean arg0) {
		}

		public void setLeaderID(List arg0) {
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPostalCode(String arg0) {
		}

		public void setReserve1(String arg0) {
		}

		public void setReserve2(String arg0) {
		}

		public void setSuperLeaderID(List arg0) {
		}

		public void setType(String arg0) {
		}

		public void setViewerID(List arg0) {
		}

		public boolean update() {
			throw new RuntimeException(MSG_NOT_SUPPORT);
		}

	}

	static class MyUnit extends RootUnit {

		UNOrg unorg;

		public MyUnit(OrgInfo org) {
			super(null);
			this.name = org.name;
			this.id = org.id;
			this.unorg = org.org;
		}

	}

}
