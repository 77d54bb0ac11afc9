/*
 * Presents an IRole as a read-only UNRole: names, description, parent links and child roles are
 * read from the delegate, related objects are wrapped through OrgAdapter's helpers, and each
 * setter and update throws MSG_NOT_SUPPORT.
 */
package seas.org;

import com.neusoft.orgman.UNRole;
import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IRole;

public class RoleAdapter implements UNRole {

  protected IRole delegated;

  protected RoleAdapter(IRole delegatedRole) {
    this.delegated = delegatedRole;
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
    // Returns the delegate's name, so display name and name are always equal.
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
  public List getMemberIDList() {
    // Derived from getMemberList, so members are fetched from the delegate's person list, wrapped
    // and reduced to IDs; a null member list gives null.
    return OrgAdapter.personList2IdList(getMemberList());
  }

  /**
   * {@inheritDoc}
   */
  public void setMemberIDList(List roleMemberIDList) {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public Vector getMemberList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegatePersonList(delegated.getPersonList()));
  }

  /**
   * {@inheritDoc}
   */
  public Vector getAllMemberIDList() {
    // Only direct members are available; the all-members variant throws.
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }

  /**
   * {@inheritDoc}
   */
  public Vector openChildRoleList() {
    return OrgAdapter.list2vector(
        OrgAdapter.delegateRoleList(delegated.openChildRoleList()));
  }

  /**
   * {@inheritDoc}
   */
  public String getParentType() {
    return delegated.getParentType();
  }

  /**
   * {@inheritDoc}
   */

  public String getParentID() {
    return delegated.getParentID();
  }

  /**
   * {@inheritDoc}
   */
  public UNRole getParentRole() {
    // Null passes through; an IRole parent is wrapped in a RoleAdapter.
    return OrgAdapter.delegateRole(delegated.getParentRole());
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
  public boolean update() {
    throw new RuntimeException(OrgAdapter.MSG_NOT_SUPPORT);
  }
}
