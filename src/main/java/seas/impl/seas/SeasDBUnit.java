/*
 * Reads organisational units, and what hangs under them, from the database. The "unit" description
 * covers unit rows, UNIT_UNIT covers unit nesting, UNIT_PERSON covers unit-to-person links and
 * UNIT_ROLE covers unit-to-role links. Loaders turn ids into an OR condition and build one
 * instance per row. Instance methods query a link table with this unit's id as parent or child,
 * then load the linked records through this class, SeasDBRole or SeasDBPerson. The openAll methods
 * walk the whole subtree by recursing through openChildUnitList, so their query count grows with
 * the number of descendant units.
 */
package seas.impl.seas;

import com.neusoft.seas.core.persistence.CConnection;
import com.neusoft.seas.core.persistence.CDBPool;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import seas.api.IUnit;

public class SeasDBUnit implements IUnit {
  private static final Logger logger = Logger.getLogger(SeasDBUnit.class);

  /**
   * Unit key; every link-table query below uses it as the parent or child value.
   */
  private String id = null;

  private String name = "";

  private String description = "";

  /**
   * Every instance built by the constructor, including the in-memory root, reports true here.
   */
  private boolean exist = false;
  
  /**
   * A null, empty or root id short-circuits to a root unit built in memory with empty name and
   * description, so the root needs no row in the unit table. Any other id loads through loadUnits
   * and returns the first match, or null when nothing is found.
   */
  public static SeasDBUnit loadUnit(String unitId) {
    if(unitId == null || "".equals(unitId) || SeasDBOrg.UNIT_ROOT_ID.equals(unitId)) {
      return new SeasDBUnit(SeasDBOrg.UNIT_ROOT_ID, "", "");
    }
    SeasDBUnit unit = null;
    List unitIds = new ArrayList();
    unitIds.add(unitId);
    List units = loadUnits(unitIds);
    if(units!=null && units.size()>0) {
      unit = (SeasDBUnit)(units.get(0));
    }
    return unit;
  }

  /**
   * Uses the same scheme as SeasDBRole.loadRoles: for ids u1 and u2 the condition becomes <id
   * column> = <literal u1> or <id column> = <literal u2>. A null or empty list returns an empty
   * list with no query. The root id gets no special handling here, so a root id with no matching
   * row yields nothing.
   */
  public static List loadUnits(List unitIds) {
    List units = new ArrayList();
    StringBuffer condition = new StringBuffer();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("unit");
    if (orgBean != null && unitIds != null && unitIds.size()>0) {
      SeasFieldBean idFieldBean = orgBean.findFieldBean("id");
      int size = unitIds.size();
      for(int i=0; i<size; i++) {
        if(i>0) {
          condition.append(" or ");
        }
        condition.append(idFieldBean.getName());
        condition.append(" = ");
        condition.append(SeasOrgUtil.getFieldSQLString(idFieldBean, (String)unitIds.get(i)));
      }
      units = loadUnits(condition.toString());
    }
    return units;
  }

  public static List loadUnits(String condition) {
    List units = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("unit");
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
          // Values come from the fixed column labels id, name and description. Missing
          // configuration or a SQL NULL leaves empty strings.
          if (orgBean.findFieldBean("id") != null && res.getString("id") != null) {
            id = res.getString("id");
          }

          if (orgBean.findFieldBean("name") != null && res.getString("name") != null) {
            name = res.getString("name");
          }

          if (orgBean.findFieldBean("description") != null && res.getString("description") != null) {
            description = res.getString("description");
          }

          SeasDBUnit unit = new SeasDBUnit(id, name, description);
          units.add(unit);
        }
      } catch (Exception e) {
        // Logged, not thrown: units read before a failure stay in the returned list.
        logger.error("SeasDBUnit Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return units;
  }

  public SeasDBUnit(String id, String name, String description) {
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

  /* (non-Javadoc)
   * @see seas.api.IUnit#getParentUnit()
   */
  public IUnit getParentUnit() {
    SeasDBUnit unit = null;
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_UNIT);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      	// Only the first UNIT_UNIT row whose child is this unit counts. A parent value equal to
      	// the root id, or empty, returns the in-memory root.
      	String sql = orgBean.getQuerySQL("child", id);
		con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
		sta = con.createStatement();
		res = sta.executeQuery(sql);
		if(res.next()) {
		  if (orgBean.findFieldBean("parent") != null 
		      && res.getString("parent") != null) {
		    unit = loadUnit(res.getString("parent"));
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
  
  /**
   * @param objectTypes unit/role/person
   * @return true if this unit has a child of any of the given types
   */
  public boolean hasChildObject(List objectTypes) {
    boolean result = false;
    if(objectTypes != null) {
      Iterator it = objectTypes.iterator();
      String type = null;
      // Stops at the first type that has at least one child. Type names are matched without regard
      // to case, and any name other than unit, role or person is skipped. A null list gives false.
      while(it.hasNext() && !result) {
        type = (String)it.next();
        List childIds = null;
        if(type.equalsIgnoreCase("unit")) {
          childIds = openChildUnitIdList();
        }
        else if(type.equalsIgnoreCase("role")) {
          childIds = openRoleIdList();
        }
        else if(type.equalsIgnoreCase("person")) {
          childIds = openPersonIdList();
        }
        if(childIds != null && childIds.size()>0) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Checks persons, then child units, then roles. hasChildObject stops querying as soon as one
   * type has children, so a unit with people costs a single query.
   */
  public boolean isLeaf() {
    List types = new ArrayList();
    types.add("person");
    types.add("unit");
    types.add("role");
    if(hasChildObject(types)) {
      return false;
    }
    return true;
  }

  /**
   * Walks depth-first: the result starts with the direct children, and each child's full
   * descendant list is appended after them. For A with children B and C, where B has D, the list
   * becomes B, C, D. The unit links must not form a cycle, or the recursion does not end.
   */
  public List openAllChildUnitList() {
    List childUnit = openChildUnitList();
    if(childUnit != null && childUnit.size() != 0) {
      // only the direct children are expanded; their descendants are already in tmp
      int size = childUnit.size();
      for(int i=0;i<size;i++) {
        List tmp = ((SeasDBUnit)childUnit.get(i)).openAllChildUnitList();
        if(tmp != null && tmp.size() > 0) {
          childUnit.addAll(tmp);
        }
      }
      return childUnit;
    }
    return childUnit;
  }

  /**
   * Gathers the person ids linked to this unit or any descendant in a single query, then loads
   * them in one call.
   */
  public List openAllPersonList() {
    List personList = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_PERSON);
    if (orgBean != null) {
      SeasOrgBean unitBean = SeasOrgUtil.getOrgBean("unit");
      List childUnit = openAllChildUnitList();
      // The parent column name comes from the UNIT_PERSON description, while each literal is
      // formatted with the unit table's id field. For A with descendants B and C the condition
      // reads <parent> = A or <parent> = B or <parent> = C.
      SeasFieldBean parentFieldBean = orgBean.findFieldBean("parent");
      SeasFieldBean unitIdFieldBean = unitBean.findFieldBean("id");
      StringBuffer cond = new StringBuffer();
      cond.append(parentFieldBean.getName());
      cond.append(" = ");
      cond.append(SeasOrgUtil.getFieldSQLString(unitIdFieldBean, id));
      if(childUnit != null) {
        int size = childUnit.size();
        for(int i=0; i<size; i++) {
          cond.append(" or ");
          cond.append(parentFieldBean.getName());
          cond.append(" = ");
          cond.append(SeasOrgUtil.getFieldSQLString(unitIdFieldBean, ((SeasDBUnit)childUnit.get(i)).getID()));
        }
      }
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
        String sql = orgBean.getQuerySQL(cond.toString());
        con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
        sta = con.createStatement();
        res = sta.executeQuery(sql);
        List personIds = new ArrayList();

        // A person linked to several of these units is added once per link.
        while (res.next()) {
          if (orgBean.findFieldBean("child") != null && res.getString("child") != null) {
            personIds.add(res.getString("child"));
          }
        }
        // With no ids, loadPersons is skipped and the empty list is returned.
        if(personIds != null && personIds.size()>0) {
          personList = SeasDBPerson.loadPersons(personIds);
        }
      } catch (Exception e) {
        logger.error("SeasDBUnit Exception", e);
      } finally {
        SeasOrgUtil.close(res);
        SeasOrgUtil.close(sta);
        SeasOrgUtil.close(con);
      }
    }
    return personList;
  }

  public List openAllRoleList() {
    // Collects this unit's own roles first, then, child by child, the full role list of each child
    // subtree, gathered recursively.
    List childRole = openRoleList();
    List childUnit = openChildUnitList();
    if(childUnit != null && childUnit.size() != 0) {
      for(int i=0;i<childUnit.size();i++) {
        List tmp = ((SeasDBUnit)childUnit.get(i)).openAllRoleList();
        if(tmp != null && tmp.size() > 0) {
          childRole.addAll(tmp);
        }
      }
      return childRole;
    }
    return childRole;
  }

  public List openChildUnitList() {
    List childIdList = openChildUnitIdList();
    // An empty id list gives an empty result without running a query.
    return loadUnits(childIdList);
  }

  public List openChildUnitIdList() {
    List childIdList = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_UNIT);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Reads UNIT_UNIT rows whose parent is this unit; getParentUnit reads the same table
      		// by child.
      		String sql = orgBean.getQuerySQL("parent", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			while(res.next()) {
			  if (orgBean.findFieldBean("child") != null 
			      && res.getString("child") != null) {
			    String unitId = res.getString("child");
			    childIdList.add(unitId);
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
    return childIdList;
  }

  /**
   * Builds the id condition itself, each person id becoming <id column> = <literal> joined by or,
   * and calls the string overload of loadPersons. With no ids it returns the empty list without
   * loading.
   */
  public List openPersonList() {
    List personList = new ArrayList();
    List personIdList = openPersonIdList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean("person");
    SeasFieldBean idFieldBean = orgBean.findFieldBean("id");
    if(personIdList != null && personIdList.size() > 0) {
      StringBuffer condition = new StringBuffer();
      int size = personIdList.size();
      for(int i=0; i<size; i++) {
        if(i>0) {
          condition.append(" or ");
        }
        condition.append(idFieldBean.getName());
        condition.append(" = ");
        condition.append(SeasOrgUtil.getFieldSQLString(idFieldBean, (String)personIdList.get(i)));
      }
      personList = SeasDBPerson.loadPersons(condition.toString());
    }
    return personList;
  }

  public List openPersonIdList() {
    List personIdList = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_PERSON);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Covers direct person links only; openAllPersonList covers the descendants.
      		String sql = orgBean.getQuerySQL("parent", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			while(res.next()) {
			  if (orgBean.findFieldBean("child") != null 
			      && res.getString("child") != null) {
			    String personId = res.getString("child");
			    personIdList.add(personId);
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
    return personIdList;
  }

  public List openRoleList() {
    List roleIdList = openRoleIdList();
    // SeasDBRole.loadRoles returns an empty list when there are no ids.
    return SeasDBRole.loadRoles(roleIdList);
  }

  public List openRoleIdList() {
    List roleIdList = new ArrayList();
    SeasOrgBean orgBean = SeasOrgUtil.getOrgBean(SeasDBOrg.UNIT_ROLE);
    if (orgBean != null) {
      CConnection con = null;
      Statement sta = null;
      ResultSet res = null;
      try {
      		// Reads UNIT_ROLE rows whose parent is this unit; SeasDBRole.getParentUnit reads the
      		// same table by child.
      		String sql = orgBean.getQuerySQL("parent", id);
			con = CDBPool.getConnection(SeasDBOrg.DBPOOL_NAME);
			sta = con.createStatement();
			res = sta.executeQuery(sql);
			while(res.next()) {
			  if (orgBean.findFieldBean("child") != null 
			      && res.getString("child") != null) {
			    String roleId = res.getString("child");
			    roleIdList.add(roleId);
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
    return roleIdList;
  }
}
