/*
 * Fixed configuration for LdapOrg. It holds the leaf units with their directory search patterns,
 * the root unit, the two built-in accounts, and the attribute names LdapOrg reads from each person
 * entry. All values are set when the class loads and are shared by every LdapOrg instance.
 */
package seas.impl.neusoft;

/**
 *  Title: Ldap组织资源定义
 *  Description:
 *  定义Ldap中每个单位的名称和查找表达式
 */
public class LdapResource {
    /**
     * 目前只定义直属单位和根单位的信息
     */
    public final static UnitRecord units[] = {
        new UnitRecord("product", "软件产品中心", "ou=软件产品中心*") ,
        new UnitRecord("neteye",  "网络安全事业部", "ou=网络安全事业部*")
    };

    /**
     * The root has a null pattern and is kept apart from units. It therefore never enters the
     * combined person filter, and LdapOrg gives it the ID "u_root".
     */
    public final static UnitRecord rootUnit = new UnitRecord("root", "示例集团", null);

    /**
     * 定义系统管理员用户
     */
    public final static PersonRecord adminPerson = new PersonRecord("admin", "{SHA}ADMIN_PASSWORD_HASH_PLACEHOLDER", "系统管理员", "", "");

    /**
     * 定义管理员用户
     */
    public final static PersonRecord managerPerson = new PersonRecord("manager", "{SHA}MANAGER_PASSWORD_HASH_PLACEHOLDER", "管理员", "", "");

    /**
     * 定义人员信息在Ldap中所对应的属性名
     */

    public final static String ATTR_PERSON_ACCOUNT = "uid";
    public final static String ATTR_PERSON_PASSWORD = "userPassword";
    public final static String ATTR_PERSON_NAME = "cn";
    public final static String ATTR_PERSON_EMAIL = "mail";
    public final static String ATTR_PERSON_MOBILEPHONE = "mobile";
    /**
     * A person's unit is found by matching this attribute's value against unit names in
     * LdapOrg.getUnitByName, not against the patterns.
     */
    public final static String ATTR_PERSON_UNIT = "ou";

    /**
     * 定义查找的单位信息
     */
    public static class UnitRecord {
        /**
         * Holds the ID without the "u_" prefix, the display name, and a filter fragment that
         * LdapOrg wraps in parentheses and ORs with the others.
         */
        String m_id;
        String m_unitName;
        String m_unitPattern;

        public UnitRecord(String id, String unitName, String unitPattern) {
            m_id = id;
            m_unitName = unitName;
            m_unitPattern = unitPattern;
        }

        public String getID() {
            return m_id;
        }

        public String getName() {
            return m_unitName;
        }

        public String getPattern() {
            return m_unitPattern;
        }
    }

    /**
     * 定义查找的用户信息
     */
    public static class PersonRecord {
        /**
         * The account also becomes the person ID in LdapOrg, and the password is kept exactly as
         * given for later comparison.
         */
        String m_account;
        String m_password;
        String m_name;
        String m_email;
        String m_mobilePhone;

        public PersonRecord(String account, String password, String name, String email, String mobilePhone) {
            m_account = account;
            m_password = password;
            m_name = name;
            m_email = email;
            m_mobilePhone = mobilePhone;
        }

        public String getAccount() {
            return m_account;
        }

        public String getPassword() {
            return m_password;
        }

        public String getEmail() {
            return m_email;
        }

        public String getMobilePhone() {
            return m_mobilePhone;
        }

        public String getName() {
            return m_name;
        }
    }
}
