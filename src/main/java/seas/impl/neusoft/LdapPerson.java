/*
 * Holds one person's fields, filled through setters by LdapOrg from either a directory entry or a
 * built-in record. The person interface is answered from these fields. A person belongs to at most
 * one unit, so its belonging-unit list has zero or one entry. No roles are kept, and sex is a
 * fixed value.
 */
package seas.impl.neusoft;

import java.util.Vector;

import seas.util.PasswordHandler;

/**
 *  Title: Ldap的个人信息接口实现
 */
public class LdapPerson implements seas.api.IPerson {
    protected String m_id;

    //登录标识
    protected String m_account = null;
    /**
     * Stored exactly as read from the directory or the resource record. validatePassword passes it
     * to PasswordHandler together with the candidate.
     */
    protected String m_password = null;

    //人员的基本信息
    protected String m_name = null;
    protected String m_email = null;
    protected String m_mobilePhone = null;
    protected String m_description = null;

    //人员所属的单位，目前只允许人员属于一个单位
    protected seas.api.IUnit m_unit = null;

    public LdapPerson() {
    }

    public java.lang.String getAccount() {
        return m_account;
    }

    public java.lang.String getDescription() {
        return m_description;
    }

    public java.lang.String getEmail() {
        return m_email;
    }

    public java.lang.String getID() {
        return m_id;
    }

    public java.lang.String getMobilePhone() {
        return m_mobilePhone;
    }

    public java.lang.String getName() {
        return m_name;
    }

    public seas.api.IUnit getParentUnit() {
        return m_unit;
    }

    public java.lang.String getPassword() {
        return m_password;
    }

    public int getSex() {
        // Always 0, which the interface defines as male, because no sex attribute is read from the
        // directory.
        return 0;
    }

    /**
     * Returns the same value as getParentUnit, under the name that matches setUnit.
     */
    public seas.api.IUnit getUnit() {
        return m_unit;
    }

    public java.util.List openBelongRoleList() {
        // No roles are kept, so this always returns null.
        return null;
    }

    public java.util.List openBelongUnitList() {
        // Null when no unit is set; otherwise a new list holding only m_unit.
        if (m_unit == null) {
            return null;
        }

        Vector v = new Vector();
        v.add(m_unit);

        return v;
    }

    public void setAccount(java.lang.String account) {
        m_account = account;
    }

    public void setDescription(java.lang.String description) {
        m_description = description;
    }

    public void setEmail(java.lang.String email) {
        m_email = email;
    }

    public void setID(java.lang.String id) {
        m_id = id;
    }

    public void setMobilePhone(java.lang.String mobilePhone) {
        m_mobilePhone = mobilePhone;
    }

    public void setName(java.lang.String name) {
        m_name = name;
    }

    public void setPassword(java.lang.String password) {
        m_password = password;
    }

    public void setUnit(seas.api.IUnit unit) {
        m_unit = unit;
    }

    public boolean validatePassword(String password) {
        // The check is delegated to PasswordHandler, which receives the stored value first and the
        // candidate second.
        return PasswordHandler.verifyPassword(m_password, password);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LdapPerson:{");

        sb.append("id=").append(getID());
        sb.append(",name=").append(getName());
        // 密码不输出明文，避免写入日志
        sb.append(",password=").append(getPassword() == null ? null : "******");
        sb.append(",email=").append(getEmail());
        sb.append(",mobilePhone=").append(getMobilePhone());
        sb.append(",description=").append(getDescription());

        sb.append('}');

        return sb.toString();
    }

}
