/*
 * Reads roles and their links from the database through configured table descriptions. The "role"
 * description covers role rows, ROLE_ROLE covers role-to-role links, UNIT_ROLE covers unit-to-role
 * links and ROLE_PERSON covers role-to-person links. Static loaders turn a list of ids into an OR
 * condition, run one query and build an instance per row. Instance methods query a link table with
 * this role's id as child or parent, then load the linked objects. Each query borrows its own
 * pooled connection and closes it in finally, and any exception is logged and yields an empty or
 * partial result instead of propagating.
 */
package seas.impl.seas;

import com.neusoft.seas.core.persistence.CConnection;
import com.neusoft.seas.core.persistence.CDBPool;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seas.api.IRole;
import seas.api.IUnit;

public class SeasDBRole implements IRole {
  private static final Logger logger = Logger.getLogger(SeasDBRole.class);
  /**
   * Role key read from the id column; every parent and child lookup below uses it as the
   * link-table value.
   */
  private String id = null;

  private String name = "";

  private String description = "";

  /**
   * Every instance built by the constructor reports true here; getParentID and getParentType test
   * it on the parents they load.
   */
  private boolean exist = false;
  
  /**
   * Delegates to the list loader with a one-element list and keeps the first row. Returns null
   * when the role table is not configured, no row matches or the query fails.
   */
  public static SeasDBRole loadRole(String roleId) {
    SeasDBRole role = null;
    List roleIds = new ArrayList();
    roleIds.add(roleId);
    List roles = loadRoles(roleIds);
    if(roles != null && roles.size() > 0) {
      role = (SeasDBRole)roles.get(0);
    }
    return role;
  }
  
  /**
   * Builds a condition such as <id column> = <literal x> or <id column> = <literal y>, using the
   * id field's column name and whatever getFieldSQLString produces for each value, then runs it
   * through loadRoles(String). A null or empty list, or a missing role configuration, returns an
   * empty list without touching the database, so callers never get null.
   */
  public static List loadRoles(List roleIds) {
    List roles = new ArrayList();
    StringBuffer condition = new StringBuffer();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("role");
    if (orgBean != null && roleIds != null && roleIds.size()>0) {
      SeasFieldBean idFieldBean = orgBean.findFieldBean("id");
      int size = roleIds.size();
      for(int i=0; i<size; i++) {
        if(i>0) {
          condition.append(" or ");
        }
        condition.append(idFieldBean.getName());
        condition.append(" = ");
        condition.append(SeasOrgUtil.getFieldSQLString(idFieldBean, (String)roleIds.get(i)));
      }
      roles = loadRoles(condition.toString());
    }
    return roles;
  }
  
  public static List loadRoles(String condition) {
    List roles = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("role");
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
        String sql = orgBean.getQuerySQL(condition);

        con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
        sta = con.createStatement();
        res = sta.executeQuery(sql);
        while (res.next()) {
          String id = "";
          String name = "";
          String description = "";
          // Columns are read by the fixed labels id, name and description, not by the field beans'
          // column names. A field the configuration lacks, or a SQL NULL, leaves the empty-string
          // default.
          if (orgBean.findFieldBean("id") != null && res.getString("id") != null) {
            id = res.getString("id");
          }

          if (orgBean.findFieldBean("name") != null && res.getString("name") != null) {
            name = res.getString("name");
          }

          if (orgBean.findFieldBean("description") != null && res.getString("description") != null) {
            description = res.getString("description");
          }

          SeasDBRole role = new SeasDBRole(id, name, description);
          roles.add(role);
        }
      } catch (Exception e) {
    	// Errors are logged, not thrown, so rows read before a failure stay in the returned list.
    	logger.error("SeasDBRole Exception", e);
      } finally {
        // Closes in reverse order of opening: result set, then statement, then connection.
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return roles;
  }

  /**
   * Used for every row the loaders read, and marks the role as existing.
   */
  public SeasDBRole(String id, String name, String description) {
    this.id = id;
    this.name = name;
    this.description = description;
    exist = true;
  }
  
  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return Returns the id.
   */
  public String getID() {
    return id;
  }
  
  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return Returns the exist.
   */
  public boolean isExist() {
    return exist;
  }
  
  /**
   * Returns the parent unit's id when a unit link exists, else the parent role's id, else null. A
   * unit parent wins even if a role link also exists. Each branch runs a link query plus a load,
   * so one call can cost up to four queries.
   */
  public String getParentID() {
    // The cast holds because getParentUnit returns only a SeasDBUnit or null.
    SeasDBUnit unit = (SeasDBUnit) getParentUnit();
    if (unit != null && unit.isExist()) {
      return unit.getID();
    }
    SeasDBRole role = (SeasDBRole) getParentRole();
    if (role != null && role.isExist()) {
      return role.getID();
    }
    return null;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#getParentRole()
   */
  public IRole getParentRole() {
    SeasDBRole role = null;
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.ROLE_ROLE);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Reads ROLE_ROLE rows whose child column equals this role's id. Only the first row is
      		// used, so with several parents the one the database returns first wins.
      		String sql = orgBean.getQuerySQL("child", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			if(res.next()) {
			  if (orgBean.findFieldBean("parent") != null 
			      && res.getString("parent") != null) {
			    role = loadRole(res.getString("parent"));
			  }
			}
      } catch (Exception e) {
        logger.error("SeasDBUnit Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return role;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#getParentType()
   */
  public String getParentType() {
    // Same precedence as getParentID: unit before role. A role whose unit parent value is empty or
    // the root id counts as having a unit parent, because loadUnit builds that root without a
    // query.
    SeasDBUnit unit = (SeasDBUnit) getParentUnit();
    if (unit != null && unit.isExist()) {
      return "unit";
    }
    SeasDBRole role = (SeasDBRole) getParentRole();
    if (role != null && role.isExist()) {
      return "role";
    }
    return null;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#getParentUnit()
   */
  public IUnit getParentUnit() {
    SeasDBUnit unit = null;
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_ROLE);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Reads the UNIT_ROLE row whose child is this role; SeasDBUnit.openRoleIdList reads
      		// the same table from the parent side.
      		String sql = orgBean.getQuerySQL("child", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			if(res.next()) {
			  if (orgBean.findFieldBean("parent") != null 
			      && res.getString("parent") != null) {
			    // A parent value equal to the root id, or empty, returns a root unit built in
			    // memory with exist set to true.
			    unit = SeasDBUnit.loadUnit(res.getString("parent"));
			  }
			}
      } catch (Exception e) {
    	logger.error("SeasDBUnit Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return unit;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#getPersonList()
   */
  public List getPersonList() {
    // Works in two steps: ids come from ROLE_PERSON, then SeasDBPerson.loadPersons fetches the
    // records.
    List personIdList = getPersonIdList();
    return SeasDBPerson.loadPersons(personIdList);
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#getPersonIdList()
   */
  public List getPersonIdList() {
    List personIds = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.ROLE_PERSON);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Selects rows whose parent column is this role's id; each non-null child value is
      		// taken as a person id.
      		String sql = orgBean.getQuerySQL("parent", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			while(res.next()) {
			  if (orgBean.findFieldBean("child") != null 
			      && res.getString("child") != null) {
			    String personId = res.getString("child");
			    personIds.add(personId);
			  }
			}
      } catch (Exception e) {
        logger.error("SeasDBRole Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return personIds;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#isLeaf()
   */
  public boolean isLeaf() {
    // if have persons or childRoles then isLeaf = false
    List tmp = getPersonIdList();
    // Person links are checked first, and the child-role query runs only when there are none.
    if(tmp!=null && tmp.size()>0) {
      return false;
    }
    tmp = openChildRoleIdList();
    if(tmp!=null && tmp.size()>0) {
      return false;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#openChildRoleList()
   */
  public List openChildRoleList() {
    // An empty id list makes loadRoles return an empty list without running a query.
    List roleIdList = openChildRoleIdList();
    return loadRoles(roleIdList);
  }

  /* (non-Javadoc)
   * @see seas.api.IRole#openChildRoleIdList()
   */
  public List openChildRoleIdList() {
    List roleIds = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.ROLE_ROLE);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Queries the same ROLE_ROLE table that getParentRole reads, but by parent instead of
      		// child.
      		String sql = orgBean.getQuerySQL("parent", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			while(res.next()) {
			  if (orgBean.findFieldBean("child") != null 
			      && res.getString("child") != null) {
			    String roleId = res.getString("child");
			    roleIds.add(roleId);
			  }
			}
      } catch (Exception e) {
        logger.error("SeasDBRole Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return roleIds;
  }
}
