/*
 * Wraps an IPerson as a read-only UNPerson. Identity, name, sex, email, mobile phone and
 * description are forwarded, and the other profile fields return null or fixed flags. Parent and
 * membership queries go through DelegatedOrg's static helpers, so related units and roles come
 * back wrapped the same way the organization wraps them. Every setter and update throw the
 * not-supported message. Password checking is left to the delegate, and the password itself is
 * never returned.
 */
package seas.org;

import com.neusoft.orgman.UNPerson;
import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IPerson;

public class DelegatedPerson implements UNPerson{
	/**
	 * The wrapped person; every forwarding getter dereferences it.
	 */
	protected IPerson delegated;

	/**
	 * Protected, and reached from DelegatedOrg.delegatePerson in this package, which passes only
	 * non-null IPerson values.
	 */
	protected DelegatedPerson(IPerson delegatedPerson){
		delegated=delegatedPerson;
	}
	@Override
	public String getID() {
		return delegated.getID();
	}

	@Override
	public String getAccounts() {
		return delegated.getAccount();
	}

	@Override
	public String getName() {
		return delegated.getName();
	}

	@Override
	public String getDisplayName() {
		// Display name repeats getName; the wrapped person is asked for its name in both cases.
		return delegated.getName();
	}

	@Override
	public int getSex() {
		return delegated.getSex();
	}

	@Override
	public String getEmail() {
		return delegated.getEmail();
	}

	@Override
	public String getDepartment() {
		// Department, office address, office phone, fax, home phone, pager, home address and
		// postal code are always null for wrapped persons.
		return null;
	}

	@Override
	public String getOfficeAddress() {
		return null;
	}

	@Override
	public String getOfficePhone() {
		return null;
	}

	@Override
	public String getFax() {
		return null;
	}

	@Override
	public String getHomePhone() {
		return null;
	}

	@Override
	public String getMobilePhone() {				
		return delegated.getMobilePhone();
	}

	@Override
	public String getPager() {
		return null;
	}

	@Override
	public String getHomeAddress() {
		return null;
	}

	@Override
	public String getPostalCode() {
		return null;
	}

	@Override
	public String getDescription() {
		return delegated.getDescription();
	}

	@Override
	public boolean isActive() {
		// Status flags are constants: active, not hidden, not locked and unchangeable. The last of
		// these matches every setter below throwing.
		return true;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isUnchangeable() {
		return true;
	}

	@Override
	public void setAccounts(String accounts) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setPassword(String password) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setName(String name) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setDisplayName(String displayName) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setEmail(String mail) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setSex(int sex) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setDepartment(String department) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setOfficePhone(String telephone) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setOfficeAddress(String officeAddress) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setFax(String fax) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setHomePhone(String homePhone) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setMobilePhone(String mobile) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setPager(String pager) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setHomeAddress(String address) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setPostalCode(String postalCode) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setLockedStatus(boolean lockedStatus) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setHiddenStatus(boolean hiddenStatus) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setUnchangeableStatus(boolean unchangeableState) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setActiveStatus(boolean activeStatus) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setDescription(String remark) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public UNUnit getParentUnit() {
		// A missing parent comes back as null; an IUnit parent is wrapped in a DelegatedUnit.
		return DelegatedOrg.delegateUnit(delegated.getParentUnit());
	}

	@Override
	public Vector openBelongUnitIDList() {
		
		// Derived from openBelongUnitList, so the same wrapping applies, and a null unit list
		// gives null rather than an empty Vector.
		return DelegatedOrg.unitList2IdList(openBelongUnitList());
	}

	@Override
	public List openBelongUnitIDList(String unitType) {
		// The unit-type variants throw instead of filtering.
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public Vector openBelongRoleIDList() {
		// IDs come from the wrapped role list, so one delegate call serves both methods.
		return DelegatedOrg.roleList2IdList(openBelongRoleList());	
	}

	@Override
	public Vector openBelongUnitList() {

		return DelegatedOrg.list2vector(DelegatedOrg.delegateUnitList(delegated.openBelongUnitList()));
	}

	@Override
	public List openBelongUnitList(String unitType) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public Vector openBelongRoleList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegateRoleList(delegated.openBelongRoleList()));
	}

	@Override
	public List openChargeUnitIDList() {	
		// Units in charge are always null here, not empty lists, so callers must check for null
		// before iterating.
		return null;
	}

	@Override
	public List openChargeUnitList() {
		return null;
	}

	@Override
	public boolean update() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public boolean validatePassword(String password) {
		// The check runs in the delegate, while getPassword below always returns null, so the
		// password is never read back through this wrapper.
		return delegated.validatePassword(password);
	}

	@Override
	public String getPassword() {
		return null;
	}

	/**
	 * The key, IP/MAC and timestamp accessors throw even for reads, unlike the other unsupported
	 * getters, which return null.
	 */
	@Override
	public String getCreateKeyTime() {		
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getIpMacAddress() {	
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getKey() {	
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getLastModifyTime() {	
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setCreateKeyTime(String createKeyTime) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setIpMacAddress(String ipMacAddress) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setKey(String key) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public void setLastModifyTime(String lastModifyTime) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}
}
