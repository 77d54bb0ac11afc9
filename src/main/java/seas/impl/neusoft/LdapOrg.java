/*
 * Implements the organization interface on top of an LDAP directory. Persons come from directory
 * searches, units are built from the fixed definitions in LdapResource, and roles are not
 * supported, so role lookups return null. initialize must run first: it builds the built-in admin
 * and manager persons and opens the LdapUtil connection, and uninitialize closes that connection.
 * Person lookups check the two built-in persons before searching, then turn each search result
 * into an LdapPerson whose unit is matched by its ou value. IDs carry a type prefix, "p_" for
 * persons and "u_" for units, and getObjectType and the lookups rely on it.
 */
package seas.impl.neusoft;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

import seas.api.IOrg;
import seas.api.IPerson;
import seas.api.IRole;
import seas.api.IUnit;

/**
 *  Title: Ldap组织结构接口实现
 *  Description:
 *  通过Ldap获取人员账号信息, 从LdapResource中读取单位定义
 *  目前没有获取角色信息
 */
public class LdapOrg implements IOrg {
     static Logger logger = Logger.getLogger(LdapOrg.class.getName());

     /**
      * 定义增加前缀标识
      */
     final static String PREFIX_PERSON = "p_";
     /**
      * A unit ID is the resource record ID with this prefix, so the record "root" becomes
      * "u_root".
      */
     final static String PREFIX_UNIT = "u_";

     /**
      * Ldap底层操作类
      */
     LdapUtil m_ldap = null;

     /**
      * 管理员和管理用户
      */
     IPerson m_managerPerson;
     /**
      * Both persons are built from LdapResource by initialize. getPerson and getPersonByAccount
      * answer these two accounts before any directory search, so they resolve even when the
      * directory holds no such entry.
      */
     IPerson m_adminPerson;

    public LdapOrg() {
    }

    /**
     * Availability means only that initialize finished and uninitialize has not run since. The
     * connection itself is not tested.
     */
    public boolean avail() {
        if (m_ldap != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The type is decided by the ID prefix alone: "p_abc" gives "person" and "u_product" gives
     * "unit". Any other ID, role IDs included, gives null.
     */
    public String getObjectType(String objectID) {
        if (logger.isDebugEnabled()) {
            logger.debug("getObjectType() called,objectID=" + objectID);
        }

        if (objectID == null || objectID.length() == 0) {
            return null;
        }
        if (objectID.startsWith(PREFIX_PERSON)) {
            return IOrg.PERSON_TYPE_STRING;
        }

        if (objectID.startsWith(PREFIX_UNIT)) {
            return IOrg.UNIT_TYPE_STRING;
        }

        return null;
    }

    /**
     * Expects a prefixed ID. It strips "p_" and looks up the rest as an account, so "p_abc"
     * searches for account "abc". Unprefixed IDs return null. The built-in persons must already be
     * set by initialize, because their IDs are read here.
     */
    public IPerson getPerson(String personID) {
        if (personID == null || !personID.startsWith(PREFIX_PERSON)) {
            return null;
        } else {
            if (personID.equals(m_managerPerson.getID()) == true)
                return m_managerPerson;
            if (personID.equals(m_adminPerson.getID()) == true)
                return m_adminPerson;

            return getPersonByAccount(personID.substring(PREFIX_PERSON.length()));
        }
    }

    /**
     * A directory person is returned only when exactly one entry matches. Zero or several matches
     * give null, and so does a search that yields a null list.
     */
    public IPerson getPersonByAccount(String account) {
        if (account == null || account.length() == 0) {
            return null;
        }

        if (account.equals(m_managerPerson.getAccount()) == true)
            return m_managerPerson;
        if (account.equals(m_adminPerson.getAccount()) == true)
            return m_adminPerson;

        //不进行通配符查询，安全性考虑
        if (account.indexOf('*') >= 0) {
            return null;
        }

        // The account is escaped so that a backslash, a parenthesis or a NUL cannot change the
        // structure of the filter. For example, "a(b" becomes "uid=a\28b".
        List personList = openPersonList("uid=" + escapeFilterValue(account));
        if (personList == null || personList.size() != 1) {
            return null;
        }

        return (IPerson) personList.get(0);
    }

    /**
     * 转义Ldap过滤器值中的特殊字符
     */
    private static String escapeFilterValue(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each special character becomes a backslash followed by its two hex digits. '*' is
            // not handled here because getPersonByAccount rejects it before this call.
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public IRole getRole(String roleID) {
        // This implementation keeps no roles, so every role ID yields null.
        return null;
    }

    public IUnit getUnit(String unitID) {
        return getUnitByID(unitID);
    }

    public void initialize() {
        initialize(null);
    }
    public void initialize(Hashtable property) {
        try {
            // The built-in persons are created before the connection. m_ldap is assigned only
            // after init succeeds, so a failed init leaves avail() false.
            m_adminPerson = getAdminPerson();
            m_managerPerson = getManagerPerson();

            LdapUtil ldap = new LdapUtil();
            ldap.init(property);

            m_ldap = ldap;

        } catch (Throwable t) {
            // Checked exceptions are rethrown as a RuntimeException that carries only the message.
            // The full cause is kept only in this log entry.
            logger.error("Exception while initialize LdapOrg:" + t.getMessage(), t);
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            else
                throw new RuntimeException(t.getMessage());
        }
    }

    public List openPersonList() {
        // "All persons" means every entry matching any leaf unit's pattern, combined by
        // getResourcePersonFilter.
        return openPersonList(getResourcePersonFilter());
    }

    public List openRoleList() {
        if (logger.isDebugEnabled()) {
            logger.debug("openRoleList() called,return null");
        }

        return null;
    }

    public List openRoleListByName(String name) {
        if (logger.isDebugEnabled()) {
            logger.debug("openRoleListByName() called,name=" + name + ", return null");
        }

        return null;
    }

    public List openUnitList() {
        if (logger.isDebugEnabled()) {
            logger.debug("openUnitList() called, forward call to OpenResourceUnitList()");
        }
        return openResourceUnitList();
    }

    public List openUnitListByName(String unitName) {
        if (logger.isDebugEnabled()) {
            logger.debug("openUnitListByName() called,unitName=" + unitName + ".");
        }

        Vector okList = new Vector();
        // A null or empty name yields a one-element list holding the root unit, which openUnitList
        // never contains.
        if (unitName == null || unitName.length() == 0) {
            okList.add(getRootUnit());
            return okList;
        }

        List unitList = openUnitList();
        // Only the leaf units from LdapResource.units are compared, ignoring case. When nothing
        // matches, the result is an empty list, not null.
        for (int i = 0; i < unitList.size(); i++) {
            IUnit unit = (IUnit) unitList.get(i);
            if (unit.getName().equalsIgnoreCase(unitName) == true) {
                okList.add(unit);
            }
        }
        return okList;
    }

    public void uninitialize() {
        // Clearing m_ldap makes avail() false, and a second call does nothing.
        if (m_ldap != null) {
            m_ldap.close();
            m_ldap = null;
        }
    }

    /**
     * Copies the admin record into a new LdapPerson whose ID is "p_" plus its account, giving
     * "p_admin". This matches the ID form used for directory persons.
     */
    protected IPerson getAdminPerson() {
        LdapPerson person = new LdapPerson();
        person.setID(PREFIX_PERSON + LdapResource.adminPerson.getAccount());
        person.setAccount(LdapResource.adminPerson.getAccount());
        person.setPassword(LdapResource.adminPerson.getPassword());
        person.setName(LdapResource.adminPerson.getName());
        person.setEmail(LdapResource.adminPerson.getEmail());
        person.setMobilePhone(LdapResource.adminPerson.getMobilePhone());
        return person;
    }

    /**
     * Uses the same mapping as getAdminPerson for the manager record, which gives the ID
     * "p_manager".
     */
    protected IPerson getManagerPerson() {
        LdapPerson person = new LdapPerson();
        person.setID(PREFIX_PERSON + LdapResource.managerPerson.getAccount());
        person.setAccount(LdapResource.managerPerson.getAccount());
        person.setPassword(LdapResource.managerPerson.getPassword());
        person.setName(LdapResource.managerPerson.getName());
        person.setEmail(LdapResource.managerPerson.getEmail());
        person.setMobilePhone(LdapResource.managerPerson.getMobilePhone());
        return person;
    }

    /**
     * Each call builds a new root unit with ID "u_root", marked non-leaf. Its person filter is the
     * root record's pattern, which LdapResource sets to null.
     */
    protected IUnit getRootUnit() {
        LdapUnit unit = new LdapUnit(this);
        unit.setID(PREFIX_UNIT + LdapResource.rootUnit.getID());
        unit.setName(LdapResource.rootUnit.getName());
        unit.setPersonFilter(LdapResource.rootUnit.getPattern());
        unit.setLeaf(false);
        return unit;
    }

    /**
     * Builds new LdapUnit objects on every call, one per LdapResource.units entry, all marked
     * leaf. Callers therefore compare units by name or ID, never by identity.
     */
    protected List openResourceUnitList() {
        Vector unitList = new Vector();
        for (int i=0; i<LdapResource.units.length; i++) {
            LdapUnit unit = new LdapUnit(this);
            unit.setID(PREFIX_UNIT + LdapResource.units[i].getID());
            unit.setName(LdapResource.units[i].getName());
            unit.setPersonFilter(LdapResource.units[i].getPattern());
            unit.setLeaf(true);
            unitList.add(unit);
        }
        return unitList;
    }

    /**
     * Folds the unit patterns into one OR filter, nesting them pair by pair. Patterns A and B give
     * "(|(A)(B))", and a third pattern C would give "(|(|(A)(B))(C))". At least one unit is
     * assumed, and with exactly one the result is "(A)".
     */
    protected String getResourcePersonFilter() {
        String filter = LdapResource.units[0].getPattern();
        for (int i=1; i<LdapResource.units.length; i++) {
            filter = "|("+filter+")("+LdapResource.units[i].getPattern()+")";
        }
        return "(" +filter + ")";
    }

    /**
     * 根据组织结构定义的filter，建立查找对象列表
     */
    protected List openPersonList(String filter) {
        // A null filter returns null rather than running a search.
        if (filter == null) {
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("open person list by: " + filter);
        }

        // Needs a completed initialize. A null enumeration from the search is passed on as a null
        // list, which getPersonByAccount treats as no match.
        Enumeration ep = m_ldap.search(filter);
        if (ep == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Search result is null, something maybe wrong.");
            }
            return null;
        }

        Vector v = new Vector();
        while (ep.hasMoreElements()) {
            SearchResult sr = (SearchResult) ep.nextElement();

            // Entries without the account attribute are skipped, so the list can be shorter than
            // the search result.
            String account = LdapUtil.get(sr, LdapResource.ATTR_PERSON_ACCOUNT);

            if (account != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("create person instance for: " + account);
                }

                LdapPerson p = new LdapPerson();
                p.setID(PREFIX_PERSON + account);
                p.setAccount(account);
                p.setPassword(LdapUtil.get(sr, LdapResource.ATTR_PERSON_PASSWORD));
                p.setName(LdapUtil.get(sr, LdapResource.ATTR_PERSON_NAME));
                p.setEmail(LdapUtil.get(sr, LdapResource.ATTR_PERSON_EMAIL));
                p.setMobilePhone(LdapUtil.get(sr, LdapResource.ATTR_PERSON_MOBILEPHONE));
                // The unit is resolved by name from the entry's ou value, and each person gets its
                // own unit object.
                p.setUnit(getUnitByName(LdapUtil.get(sr, LdapResource.ATTR_PERSON_UNIT)));

                v.add(p);
                if (logger.isDebugEnabled()) {
                    logger.debug("person infomation: " + p.toString());
                }
            } else {
                // can't get account, without account, can't do anything
                if (logger.isInfoEnabled()) {
                    logger.info("can't get account from " + sr.toString());
                }
            }
        }
        return v;
    }

    /**
     * Falls back to the root unit for a null or empty name and when nothing matches, so every
     * person receives a non-null unit.
     */
    protected IUnit getUnitByName(String unitName) {
        if (unitName == null || unitName.length() == 0) {
            return getRootUnit();
        }

        List unitList = openUnitList();
        // Units are checked in array order. The first one that matches exactly (ignoring case), or
        // where either name is a prefix of the other, is returned. The empty-name check above is
        // needed because every name starts with the empty string.
        for (int i = 0; i < unitList.size(); i++) {
            IUnit unit = (IUnit) unitList.get(i);
            if (unit.getName().equalsIgnoreCase(unitName) == true) {
                return unit;
            }

            //如果单位名称不一致，但是名称有一定的包含关系，则作为该单位的人员
            if (unit.getName().startsWith(unitName) == true
                    || unitName.startsWith(unit.getName()) == true) {
                return unit;
            }
        }

        //如果没有获取到单位，则设置为根单位
        return getRootUnit();
    }

    protected IUnit getUnitByID(String unitID) {
        // The root unit matches a null or empty ID, or its own prefixed ID ignoring case, because
        // it is not in openUnitList. Other IDs must carry the "u_" prefix, for example
        // "u_product".
        if (unitID == null || unitID.length() == 0 || unitID.equalsIgnoreCase(PREFIX_UNIT + LdapResource.rootUnit.getID())) {
            return getRootUnit();
        }

        List unitList = openUnitList();
        for (int i = 0; i < unitList.size(); i++) {
            IUnit unit = (IUnit) unitList.get(i);
            if (unit.getID().equalsIgnoreCase(unitID) == true) {
                return unit;
            }
        }

        // An unknown ID gives null here, whereas getUnitByName falls back to the root unit.
        return null;
    }
}
