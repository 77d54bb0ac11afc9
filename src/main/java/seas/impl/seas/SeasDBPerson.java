/*
 * Reads persons from the database table that the "person" SeasOrgBean describes, over the
 * connection pool named by SeasDBOrg.DBPOOL_NAME. The static loaders turn a list of IDs into an
 * OR-joined WHERE condition, run the bean's query and map each row to a new object. The instance
 * methods follow the unit_person and role_person mappings: they match this person's id in the
 * child column and load the units or roles named in the parent column with a second query. Each
 * query closes its result set, statement and connection in a finally block, and on failure it logs
 * and returns what it has, an empty list or null.
 */
package seas.impl.seas;

import seas.util.PasswordHandler;
import com.neusoft.seas.core.persistence.CConnection;
import com.neusoft.seas.core.persistence.CDBPool;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seas.api.IPerson;
import seas.api.IUnit;

public class SeasDBPerson implements IPerson {

	private static final Logger logger = Logger.getLogger(SeasDBPerson.class);

	private String id = null;
	private String name = "";
	private String account = "";
	private String password = "";
	private String description = "";
	private String email = "";
	private String mobilephone = "";
	private int sex = 0;
	
	/**
	 * Only the constructor sets this, always to true, so objects built from a row report
	 * themselves as existing.
	 */
	private boolean exist = false;
	
	/**
	 * Returns the first loaded row, or null when nothing matched or the query failed.
	 */
	public static SeasDBPerson loadPerson(String personId) {
		SeasDBPerson person = null;
		List personIds = new ArrayList();
		personIds.add(personId);
		List persons = loadPersons(personIds);
		if (persons != null && persons.size() > 0) {
			person = (SeasDBPerson) persons.get(0);
		}
		return person;
	}
	
	public static List loadPersons(List personIds) {
		List persons = new ArrayList();
		StringBuffer condition = new StringBuffer();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("person");
		// No bean, or no IDs, yields an empty list without any query.
		if (orgBean == null || personIds == null || personIds.size() <= 0) {
			return persons;
		}
		SeasFieldBean idFieldBean = orgBean.findFieldBean("id");
		int size = personIds.size();
		// Example: IDs a and b, with the id field mapped to column PID, give "PID = <literal a> or
		// PID = <literal b>", each literal formatted by getFieldSQLString.
		for (int i=0; i<size; i++) {
			if (i > 0) {
				condition.append(" or ");
			}
			condition.append(idFieldBean.getName());
			condition.append(" = ");
			condition.append(SeasOrgUtil.getFieldSQLString(idFieldBean, (String)personIds.get(i)));
		}
		persons = loadPersons(condition.toString());
		return persons;
	}
	
	public static List loadPersons(String condition) {
		List persons = new ArrayList();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("person");
		if (orgBean == null) {
			return persons;
		}
		CConnection con = null;
		Statement sta = null;
		ResultSet res = null;
		try{
			String sql = orgBean.getQuerySQL(condition);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			// Columns are read by the logical field names, so the bean's query must return them
			// under those labels. A field the bean does not map, or a NULL value, keeps the
			// default of "" or 0.
			while (res.next()) {
				String id = "";
				String name = "";
				String account = "";
				String password = "";
				String description = "";
				String email = "";
				String mobilephone = "";
				int sex = 0;
				if (orgBean.findFieldBean("id") != null && res.getString("id") != null) {
					id = res.getString("id");
				}
				if (orgBean.findFieldBean("name") != null && res.getString("name") != null) {
					name = res.getString("name");
				}
				if (orgBean.findFieldBean("account") != null && res.getString("account") != null) {
					account = res.getString("account");
				}
				if (orgBean.findFieldBean("password") != null && res.getString("password") != null) {
					password = res.getString("password");
				}
				if (orgBean.findFieldBean("description") != null && res.getString("description") != null) {
					description = res.getString("description");
				}
				if (orgBean.findFieldBean("email") != null && res.getString("email") != null) {
					email = res.getString("email");
				}
				if (orgBean.findFieldBean("mobilephone") != null && res.getString("mobilephone") != null) {
					mobilephone = res.getString("mobilephone");
				}
				if (orgBean.findFieldBean("sex") != null && res.getString("sex") != null) {
					sex = res.getInt("sex");
				}
				persons.add(new SeasDBPerson(id, name, account, password, description, email, mobilephone, sex));
			}
		} catch (Exception e) {
			// A failure part way through still returns the persons mapped before it, since the
			// list is returned after logging.
			logger.error("SeasDBPerson Exception", e);
			
		} finally {
			SeasOrgUtil.close(res);
			SeasOrgUtil.close(sta);
			SeasOrgUtil.close(con);
			
		}
		return persons;
	}
	
	public SeasDBPerson(String id, String name, String account, String password, String description, String email, String mobilephone, int sex) {
		this.id = id;
		this.name = name;
		this.account = account;
		this.password = password;
		this.description = description;
		this.email = email;
		this.mobilephone = mobilephone;
		this.sex = sex;
		this.exist = true;
	}
	
	public boolean isExist() {
		return this.exist;
	}
	
	public String getAccount() {
		return this.account;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getID() {
		return this.id;
	}
	
	public String getMobilePhone() {
		return this.mobilephone;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getSex() {
		return this.sex;
	}
	
	public IUnit getParentUnit() {
		SeasDBUnit unit = null;
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_PERSON);
		if (orgBean == null) {
			return unit;
		}
		CConnection con = null;
		Statement sta = null;
		ResultSet res = null;
		try{
			// Asks the mapping for rows whose child column holds this person's id.
			String sql = orgBean.getQuerySQL("child", this.id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			// Only the first matching row is used, so a person in several units gets the unit from
			// that row; the result is null when no row matches.
			if (res.next() && orgBean.findFieldBean("parent") != null && res.getString("parent") != null) {
				unit = SeasDBUnit.loadUnit(res.getString("parent"));
			}
		} catch (Exception e) {
			logger.error("SeasDBPerson Exception", e);
		} finally {
			SeasOrgUtil.close(res);
			SeasOrgUtil.close(sta);
			SeasOrgUtil.close(con);
		}
		return unit;
	}
	
	public List openBelongRoleList() {
		List roles = new ArrayList();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.ROLE_PERSON);
		if (orgBean == null) {
			return roles;
		}
		CConnection con = null;
		Statement sta = null;
		ResultSet res = null;
		try{
			String sql = orgBean.getQuerySQL("child", this.id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			List roleIds = new ArrayList();
			// All parent role IDs are gathered first and then passed together to a single
			// loadRoles call.
			while (res.next()) {
				if (orgBean.findFieldBean("parent") != null && res.getString("parent") != null) {
					roleIds.add(res.getString("parent"));
				}
			}
			if (roleIds != null && roleIds.size() > 0) {
				roles = SeasDBRole.loadRoles(roleIds);
			}
		} catch (Exception e) {
			logger.error("SeasDBPerson Exception", e);
		} finally {
			SeasOrgUtil.close(res);
			SeasOrgUtil.close(sta);
			SeasOrgUtil.close(con);
		}
		return roles;
	}
	
	public List openBelongUnitList() {
		List units = new ArrayList();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_PERSON);
		if (orgBean == null) {
			return units;
		}
		CConnection con = null;
		Statement sta = null;
		ResultSet res = null;
		try{
			String sql = orgBean.getQuerySQL("child", this.id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			List unitIds = new ArrayList();
			while (res.next()) {
				if (orgBean.findFieldBean("parent") != null && res.getString("parent") != null) {
					unitIds.add(res.getString("parent"));
				}
			}
			if (unitIds != null && unitIds.size() > 0) {
				units = SeasDBUnit.loadUnits(unitIds);
			}
		} catch (Exception e) {
			logger.error("SeasDBPerson Exception", e);
		} finally {
			SeasOrgUtil.close(res);
			SeasOrgUtil.close(sta);
			SeasOrgUtil.close(con);
		}
		return units;
	}
	
	public boolean validatePassword(String pwd) {
		boolean result = false;
		if (this.password == null) { // 如果未保存密码，则直接认为验证成功
			result = true;
		} else if (this.password.equals(pwd) && !PasswordHandler.isHashed(this.password)) {
			result = true;
		} else if (PasswordHandler.verifyPassword(this.password, pwd)) {
			result = true;
		}
		return result;
	}
	
}
