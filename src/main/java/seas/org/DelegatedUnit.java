/*
 * Wraps an IUnit as a read-only UNUnit. Name, description, leaf and child-object queries are
 * forwarded. Child units, roles and persons come back through DelegatedOrg's wrapping helpers, and
 * each ID list is derived from its object list. Leader-style ID lists and referenced persons
 * return null. Administrators, address, postal code, type and the reserve fields throw, as do
 * every setter and update.
 */
package seas.org;

import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IUnit;

public class DelegatedUnit implements UNUnit{
	/**
	 * Package-private delegate; forwarding methods dereference it without checks.
	 */
	IUnit delegated;

	protected DelegatedUnit(IUnit unit){
		delegated=unit;
	}

	public String getID() {
		return delegated.getID();
	}

	/**
	 * Administrator IDs throw while viewer and leader ID lists return null, so callers must handle
	 * both outcomes.
	 */
	public List getAdministratorID() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setAdministratorID(List managerID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public List getViewerID() {
		return null;
	}

	public void setViewerID(List viewerID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public List getSuperLeaderID() {
		return null;
	}

	public void setSuperLeaderID(List superLeaderID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public List getLeaderID() {
		return null;
	}

	public void setLeaderID(List leaderID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public List getDeputyLeaderID() {
		return null;
	}

	public void setDeputyLeaderID(List deputyLeaderID) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	/**
	 * Address, postal code, type and the reserve fields throw even on read.
	 */
	public String getAddress() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setAddress(String address) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getPostalCode() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setPostalCode(String postalCode) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	/**
	 * Always visible; hiding cannot be set.
	 */
	public boolean isHidden() {
		return false;
	}

	public void setHiddenStatus(boolean hiddenStatus) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getDescription() {		
		return delegated.getDescription();
	}

	public void setDescription(String description) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getName() {
		return delegated.getName();
	}

	public void setName(String name) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getDisplayName() {
		return delegated.getName();
	}

	public void setDisplayName(String displayName) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getType() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setType(String type) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getReserve1() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setReserve1(String reserve1) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public String getReserve2() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	public void setReserve2(String reserve2) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);		
	}

	/**
	 * Each ID list is built from the matching object list, so direct and all-descendant variants
	 * share the wrapping, and a null list from the delegate gives null.
	 */
	public Vector openChildUnitIDList() {
		return DelegatedOrg.unitList2IdList(openChildUnitList());
	}

	public Vector openChildUnitList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegateUnitList(delegated.openChildUnitList()));
	}

	public Vector openAllChildUnitIDList() {
		return DelegatedOrg.unitList2IdList(openAllChildUnitList());
	}

	public Vector openAllChildUnitList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegateUnitList(delegated.openAllChildUnitList()));
	}

	public Vector openRoleIDList() {
		return DelegatedOrg.roleList2IdList(openRoleList());
	}

	public Vector openRoleList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegateRoleList(delegated.openRoleList()));
	}

	public Vector openAllRoleIDList() {
		return DelegatedOrg.roleList2IdList(openAllRoleList());
	}

	public Vector openAllRoleList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegateRoleList(delegated.openAllRoleList()));
	}

	/**
	 * Referenced persons are not available; both lists are null rather than empty.
	 */
	public Vector openRefPersonIDList() {		
		return null;
	}

	public Vector openRefPersonList() {
		return null;
	}

	public Vector openPersonIDList() {
		return DelegatedOrg.personList2IdList(openPersonList());
	}

	public Vector openPersonList() {		
		return DelegatedOrg.list2vector(DelegatedOrg.delegatePersonList(delegated.openPersonList()));
	}

	public Vector openAllPersonIDList() {
		return DelegatedOrg.personList2IdList(openAllPersonList());
	}

	public Vector openAllPersonList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegatePersonList(delegated.openAllPersonList()));
	}

	/**
	 * Resolves the parent through getParentUnit and reads its ID, so a unit with no parent yields
	 * null. Each call asks the delegate for the parent again.
	 */
	public String getParentUnitID() {
		UNUnit u=getParentUnit();
		if (u!=null) return u.getID();
		return null;	
	}

	public UNUnit getParentUnit() {		
		return DelegatedOrg.delegateUnit(delegated.getParentUnit());
	}

	public boolean isLeaf() {		
		return delegated.isLeaf();
	}

	/**
	 * The object-type vector is passed unchanged, and the delegate decides what counts as a match.
	 */
	public boolean hasChildObject(Vector objectTypes) {		
		return delegated.hasChildObject(objectTypes);
	}

	/**
	 * Changes cannot be saved through this wrapper.
	 */
	public boolean update() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}
}
