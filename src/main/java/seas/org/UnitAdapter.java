/*
 * Presents an IUnit as a read-only UNUnit. Name, description, parent and child units, roles and
 * persons are read from the delegate. Each object list goes through OrgAdapter's wrapping helpers,
 * and each ID list is derived from its object list. Leader, viewer and referenced-person queries
 * return null, while administrator, address, postal code, type and reserve fields, all setters and
 * update throw MSG_NOT_SUPPORT.
 */
package seas.org;

import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IUnit;

public class UnitAdapter implements UNUnit {

  /**
   * Set only by the constructor; OrgAdapter.delegateUnit passes a non-null unit.
   */
  IUnit delegated;

  protected UnitAdapter(IUnit unit) {
    this.delegated = unit;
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
  public List getAdministratorID() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setAdministratorID(List managerID) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public List getViewerID() {
    // Viewer and leader ID lists are not read from the delegate and come back null, not as empty
    // lists.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void setViewerID(List viewerID) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);

  }

  /**
   * {@inheritDoc}
   */
  public List getSuperLeaderID() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void setSuperLeaderID(List superLeaderID) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public List getLeaderID() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void setLeaderID(List leaderID) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public List getDeputyLeaderID() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void setDeputyLeaderID(List deputyLeaderID) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getAddress() {
    // Unlike the null-returning getters above, address and postal code throw, so callers cannot
    // read them without catching.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setAddress(String address) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getPostalCode() {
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
  public boolean isHidden() {
    // Every wrapped unit reads as not hidden.
    return false;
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
  public String getDescription() {
    return delegated.getDescription();
  }

  /**
   * {@inheritDoc}
   */
  public void setDescription(String description) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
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
  public void setName(String name) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getDisplayName() {
    // Reads the delegate's name, so it always equals getName.
    return delegated.getName();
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
  public String getType() {
    // Type cannot be read, so units cannot be told apart by type through this adapter.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setType(String type) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getReserve1() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setReserve1(String reserve1) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public String getReserve2() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public void setReserve2(String reserve2) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public Vector openChildUnitIDList() {
    // Each ID list method calls its object-list counterpart and maps it through unitList2IdList or
    // the role and person equivalents, so the delegate is queried and entries are wrapped before
    // IDs are read; a null list stays null.
    return OrgAdapter.unitList2IdList(openChildUnitList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openChildUnitList() {
    // Wraps IUnit entries in UnitAdapter, drops null entries and returns a Vector.
    return OrgAdapter.list2vector(
        OrgAdapter.delegateUnitList(delegated.openChildUnitList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllChildUnitIDList() {
    return OrgAdapter.unitList2IdList(openAllChildUnitList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllChildUnitList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegateUnitList(delegated.openAllChildUnitList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openRoleIDList() {
    return OrgAdapter.roleList2IdList(openRoleList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openRoleList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegateRoleList(delegated.openRoleList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllRoleIDList() {
    return OrgAdapter.roleList2IdList(openAllRoleList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllRoleList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegateRoleList(delegated.openAllRoleList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openRefPersonIDList() {
    // Referenced persons are not reported; both the ID and object variants return null.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Vector openRefPersonList() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Vector openPersonIDList() {
    return OrgAdapter.personList2IdList(openPersonList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openPersonList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegatePersonList(delegated.openPersonList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllPersonIDList() {
    return OrgAdapter.personList2IdList(openAllPersonList());
  }

  /**
   * {@inheritDoc}
   */
  public Vector openAllPersonList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegatePersonList(delegated.openAllPersonList()));
  }

  /**
   * {@inheritDoc}
   */
  public String getParentUnitID() {
    // Goes through getParentUnit, so the parent is fetched and wrapped before its ID is read; with
    // no parent the result is null.
    UNUnit u = getParentUnit();
    if (u != null) {
      return u.getID();
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public UNUnit getParentUnit() {
    return OrgAdapter.delegateUnit(delegated.getParentUnit());
  }

  /**
   * {@inheritDoc}
   */
  public boolean isLeaf() {
    return delegated.isLeaf();
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasChildObject(Vector objectTypes) {

    // The caller's Vector of object types is passed to the delegate as is.
    return delegated.hasChildObject(objectTypes);
  }

  /**
   * {@inheritDoc}
   */
  public boolean update() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }
}
