/*
 * Serves organisation data (units, roles and persons) from a relational database reached through a
 * CDBPool connection pool. init turns a configuration table into a CDatabaseBean and registers it
 * under a pool name kept in the static DBPOOL_NAME. Lookups here and the SeasDBPerson loaders read
 * that name to get connections, so initialize must run before any lookup. Lookups hand off to the
 * static loaders of SeasDBUnit, SeasDBRole and SeasDBPerson, building SQL conditions from the
 * field mappings that SeasOrgUtil.getOrgBean returns for each object type. Because the pool name
 * and config path are static, every instance shares them and the last init wins.
 */
package seas.impl.seas;

import com.neusoft.seas.core.persistence.CConnection;
import com.neusoft.seas.core.persistence.CDBPool;
import com.neusoft.seas.core.system.server.CDatabaseBean;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import seas.api.IOrg;
import seas.api.IPerson;
import seas.api.IRole;
import seas.api.IUnit;

public class SeasDBOrg  implements IOrg{

	private static final Logger logger = Logger.getLogger(SeasDBOrg.class);

	// config_path是配置组织机构的XML文件的路径
	public static String CONFIG_PATH = null;
	// 定义连接数据库的连接池名称
	public static String DBPOOL_NAME = null;
	
	/**
	 * Keys passed to SeasOrgUtil.getOrgBean for the relationship mappings; SeasDBPerson looks up
	 * unit and role membership through UNIT_PERSON and ROLE_PERSON.
	 */
	public static String UNIT_UNIT = "unit_unit";
	public static String UNIT_ROLE = "unit_role";
	public static String UNIT_PERSON = "unit_person";
	public static String ROLE_ROLE = "role_role";
	public static String  ROLE_PERSON = "role_person";
	
	public static String UNIT_ROOT_ID = "";
	
	public SeasDBOrg(){
		
	}

	public void initialize(Hashtable properties) {
		init(properties);
	}
	
	public void initialize() {
		try{
			Properties props = new Properties();
			// The leading slash resolves the file from the classpath root. A missing file throws,
			// while a read error is only logged and leaves the pool unregistered.
			InputStream istream = getClass().getResourceAsStream("/configuration.properties");
			if ( istream == null) throw new RuntimeException("no default properties file define for SeasDBOrg.");
			try {
				props.load(istream);
			} finally {
				istream.close();
			}
			init(props);
		}catch(IOException e){
			logger.error("Exception while initialize SeasDBOrg", e);
		}
	}
	private void init(Hashtable config) {
		// With a non-null config, this rebuilds and re-registers the pool on every call.
		if (DBPOOL_NAME == null || config != null) {
			CDatabaseBean db = new CDatabaseBean();
			// Required keys go through String.valueOf, so a missing key becomes the text "null";
			// the optional keys below are applied only when present and non-empty.
			db.setDriver(String.valueOf(config.get("driverClassName")));
			db.setPassword(String.valueOf(config.get("password")));
			db.setUrl(String.valueOf(config.get("url")));
			db.setUserName(String.valueOf(config.get("username")));
			String charSet=(String) config.get("charSet");
			String maxConn=(String) config.get("max_connection");
			String maxIdle=(String) config.get("max_idle");
			String waitTime=(String) config.get("max_wait_time");
			String poolname=(String) config.get("pool_name");
			String configpath=(String) config.get("config_path");
			if (charSet!=null && !charSet.equals("")) {
				db.setCharSet(charSet);
			}
			if (maxConn!=null && !maxConn.equals("")) {
				db.setMaxConnections(maxConn);
			}
			if (maxIdle!=null && !maxIdle.equals("")) {
				db.setMaxIdle(maxIdle);
			}
			if (waitTime!=null && !waitTime.equals("")) {
				db.setWaitTime(waitTime);
			}
			if (configpath!=null && !configpath.equals("")) {
				SeasDBOrg.CONFIG_PATH = configpath;
			}
			// Example: with no pool_name key the pool is registered as "seasdborg".
			if (poolname!=null && !poolname.equals("")) {
				SeasDBOrg.DBPOOL_NAME = poolname;
			} else {
				SeasDBOrg.DBPOOL_NAME = "seasdborg";
			}
			CDBPool.registerPool(SeasDBOrg.DBPOOL_NAME, db);
		}
	}
	
	public void uninitialize() {
	}
	
	/**
	 * Reports only that a pool name has been set, not that the database can be reached.
	 */
	public boolean avail() {
		if (DBPOOL_NAME != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getObjectType(String objectID) {
		// Tried in the order unit, role, person, so an ID present in more than one table is
		// reported by the first match; the result is null when none exists.
		SeasDBUnit unit = SeasDBUnit.loadUnit(objectID);
		if (unit != null && unit.isExist()) {
			return "unit";
		}
		SeasDBRole role = SeasDBRole.loadRole(objectID);
		if (role != null && role.isExist()) {
			return "role";
		}
		SeasDBPerson person = SeasDBPerson.loadPerson(objectID);
		if (person != null && person.isExist()) {
			return "person";
		}
		return null;
	}
	
	public IPerson getPerson(String personID) {
		return SeasDBPerson.loadPerson(personID);
	}
	
	public IPerson getPersonByAccount(String account) {
		SeasDBPerson person = null;
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("person");
		SeasFieldBean accountFieldBean = orgBean.findFieldBean("account");
		// The condition compares the mapped account column with the literal from
		// getFieldSQLString; when several rows match, only the first is returned.
		String condition = accountFieldBean.getName()+" = "+SeasOrgUtil.getFieldSQLString(accountFieldBean, account);
		List persons = SeasDBPerson.loadPersons(condition);
		if (persons != null && persons.size() > 0) {
			person = (SeasDBPerson) persons.get(0);
		}
		return person;
	}
	
	public IRole getRole(String roleID) {
		return SeasDBRole.loadRole(roleID);
	}
	
	public IUnit getUnit(String unitID) {
		return SeasDBUnit.loadUnit(unitID);
	}
	
	public List openPersonList() {
		// A typed null selects the String overload of loadPersons, where a bare null literal would
		// be ambiguous with the List overload.
		String condition = null;
		return SeasDBPerson.loadPersons(condition);
		
	}
	
	public List openRoleList() {
		String condition = null;
		return SeasDBRole.loadRoles(condition);
	}
	
	public List openRoleListByName(String name) {
		List roles = new ArrayList();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("role");
		// With no role mapping or no name field, the empty list is returned without touching the
		// database.
		if (orgBean == null || orgBean.findFieldBean("name") == null) {
			return roles;
		}
		SeasFieldBean nameFieldBean = orgBean.findFieldBean("name");
		StringBuffer condition = new StringBuffer();
		condition.append(nameFieldBean.getName());
		condition.append(" = ");
		condition.append(SeasOrgUtil.getFieldSQLString(nameFieldBean, name));
		roles = SeasDBRole.loadRoles(condition.toString());
		return roles;
	}
	
	public List openUnitList() {
		String condition = null;
		return SeasDBUnit.loadUnits(condition);
	}
	
	public List openUnitListByName(String unitName) {
		List units = new ArrayList();
		SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("unit");
		if (orgBean == null || orgBean.findFieldBean("name") == null) {
			return units;
		}
		CConnection con = null;
		Statement sta = null;
		ResultSet res = null;
		try{
			// Unlike the role lookup, this runs the bean's own name query, collects the id column
			// of each row and then loads those units in a second query.
			String sql = orgBean.getQuerySQL("name", unitName);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			List unitIds = new ArrayList();
			while (res.next()) {
				if (orgBean.findFieldBean("id") != null && res.getString("id") != null) {
					unitIds.add(res.getString("id"));
				}
			}
			if (unitIds != null && unitIds.size() > 0) {
				units = SeasDBUnit.loadUnits(unitIds);
			}
		} catch (Exception e) {
			logger.error("SeasDBOrg Exception", e);
		} finally {
			SeasOrgUtil.close(res);
			SeasOrgUtil.close(sta);
			SeasOrgUtil.close(con);
		}
		return units;
	}
	
}
