/*
 * Presents an IPerson as a read-only UNPerson. Getters that have a matching IPerson method are
 * forwarded, and the rest return null or a fixed flag. Every setter, update, and the key, address
 * and time getters throw MSG_NOT_SUPPORT. Related units and roles come back through OrgAdapter's
 * static helpers, so they are wrapped the same way as results from OrgAdapter itself.
 */
package seas.org;

import com.neusoft.orgman.UNPerson;
import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IPerson;

public class PersonAdapter implements UNPerson {

  /**
   * Set once in the constructor and never replaced; OrgAdapter.delegatePerson constructs this only
   * with a non-null person.
   */
  protected IPerson delegated;

  /**
   * Protected, so instances come from OrgAdapter.delegatePerson in this package or from
   * subclasses.
   */
  protected PersonAdapter(IPerson delegatedPerson) {
    this.delegated = delegatedPerson;
  }

  /**
   * {@inheritDoc}
   */
  public String getID() {
    return delegated.getID();
  }

  /**
   * {@inheritDoc}
   */
  public String getAccounts() {
    // UNPerson's getAccounts maps to IPerson's singular getAccount.
    return delegated.getAccount();
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return delegated.getName();
  }

  /**
   * {@inheritDoc}
   */
  public String getDisplayName() {
    // Returns the delegate's name, so it always equals getName.
    return delegated.getName();
  }

  /**
   * {@inheritDoc}
   */
  public int getSex() {
    return delegated.getSex();
  }

  /**
   * {@inheritDoc}
   */
  public String getEmail() {
    return delegated.getEmail();
  }

  /**
   * {@inheritDoc}
   */
  public String getDepartment() {
    // Department, office and home contact fields, pager and postal code are not read from the
    // delegate and always come back null; callers must handle null rather than an empty string.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getOfficeAddress() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getOfficePhone() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getFax() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getHomePhone() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getMobilePhone() {
    return delegated.getMobilePhone();
  }

  /**
   * {@inheritDoc}
   */
  public String getPager() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getHomeAddress() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getPostalCode() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getDescription() {
    return delegated.getDescription();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isActive() {
    // Fixed status flags: every wrapped person reads as active, not hidden and not locked.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isHidden() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isLocked() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isUnchangeable() {
    // Reported as unchangeable, in line with every setter below throwing.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void setAccounts(String accounts) {
    // The setters reject the change with MSG_NOT_SUPPORT before touching the delegate, so a
    // wrapped person is never modified through this class.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setPassword(String password) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setName(String name) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setDisplayName(String displayName) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setEmail(String mail) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setSex(int sex) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setDepartment(String department) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setOfficePhone(String telephone) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setOfficeAddress(String officeAddress) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setFax(String fax) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setHomePhone(String homePhone) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setMobilePhone(String mobile) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setPager(String pager) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setHomeAddress(String address) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setPostalCode(String postalCode) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setLockedStatus(boolean lockedStatus) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setHiddenStatus(boolean hiddenStatus) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setUnchangeableStatus(boolean unchangeableState) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setActiveStatus(boolean activeStatus) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setDescription(String remark) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public UNUnit getParentUnit() {
    // Null when the delegate has no parent unit; an IUnit parent is wrapped in a UnitAdapter.
    return OrgAdapter.delegateUnit(delegated.getParentUnit());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openBelongUnitIDList() {
    // Built from openBelongUnitList, so each call queries the delegate again and turns the units
    // into their IDs; a null list stays null.
    return OrgAdapter.unitList2IdList(openBelongUnitList());
  }

  /**
   * {@inheritDoc}
   */
  public List openBelongUnitIDList(String unitType) {
    // The type-filtered variant is not supported, unlike the unfiltered one above.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public Vector openBelongRoleIDList() {
    return OrgAdapter.roleList2IdList(openBelongRoleList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openBelongUnitList() {
    // Wraps any IUnit entries, drops null entries and makes sure a Vector is returned.
    return OrgAdapter.list2vector(
        OrgAdapter.delegateUnitList(delegated.openBelongUnitList()));
  }

  /**
   * {@inheritDoc}
   */
  public List openBelongUnitList(String unitType) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public Vector openBelongRoleList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegateRoleList(delegated.openBelongRoleList()));
  }

  /**
   * {@inheritDoc}
   */
  public List openChargeUnitIDList() {
    // No charge units are reported; the result is null, not an empty list.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public List openChargeUnitList() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean update() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public boolean validatePassword(String password) {
    // The check is left to the delegate, while getPassword below returns null, so the password
    // itself is not exposed through this adapter.
    return delegated.validatePassword(password);
  }

  /**
   * {@inheritDoc}
   */
  public String getPassword() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getCreateKeyTime() {
    // Unlike the other getters, these key, address and time getters throw instead of returning
    // null.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getIpMacAddress() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getKey() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getLastModifyTime() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setCreateKeyTime(String createKeyTime) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setIpMacAddress(String ipMacAddress) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setKey(String key) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setLastModifyTime(String lastModifyTime) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }
}
