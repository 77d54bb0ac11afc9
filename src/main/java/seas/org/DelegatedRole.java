/*
 * Wraps an IRole as a read-only UNRole. Name, description, parent and leaf queries are forwarded,
 * and related roles, units and persons pass through DelegatedOrg's wrapping helpers. Every setter
 * and update throw the not-supported message.
 */
package seas.org;

import com.neusoft.orgman.UNRole;
import com.neusoft.orgman.UNUnit;

import java.util.List;
import java.util.Vector;

import seas.api.IRole;

public class DelegatedRole implements UNRole{
	protected IRole delegated;

	protected DelegatedRole(IRole delegatedRole){
		delegated=delegatedRole;
	}
	@Override
	public String getID() {
		return delegated.getID();
	}

	@Override
	public String getName() {
		return delegated.getName();
	}

	@Override
	public void setName(String name) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getDisplayName() {
		// Display name is the delegate's name.
		return delegated.getName();
	}

	@Override
	public void setDisplayName(String displayName) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}

	@Override
	public String getDescription() {
		return delegated.getDescription();
	}

	@Override
	public void setDescription(String description) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);		
	}

	@Override
	public List getMemberIDList() {
		// IDs are taken from the wrapped member list, so a null list from the delegate yields
		// null.
		return DelegatedOrg.personList2IdList(getMemberList());
	}

	@Override
	public void setMemberIDList(List roleMemberIDList) {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);		
	}

	@Override
	public Vector getMemberList() {
		return DelegatedOrg.list2vector(DelegatedOrg.delegatePersonList(delegated.getPersonList())); 
	}

	@Override
	public Vector getAllMemberIDList() {
		// Unlike getMemberIDList, the all-members variant throws.
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);

	}

	@Override
	public Vector openChildRoleList() {

		return DelegatedOrg.list2vector(DelegatedOrg.delegateRoleList(delegated.openChildRoleList()));
	}

	@Override
	public String getParentType() {
		return delegated.getParentType();
	}

	@Override
	public String getParentID() {
		
		return delegated.getParentID();
	}

	@Override
	public UNRole getParentRole() {		
		// A null parent comes back as null; an IRole parent is wrapped.
		return DelegatedOrg.delegateRole(delegated.getParentRole());
	}

	@Override
	public UNUnit getParentUnit() {
				
		return DelegatedOrg.delegateUnit(delegated.getParentUnit());
	}

	@Override
	public boolean isLeaf() {
		return delegated.isLeaf();
	}

	@Override
	public boolean update() {
		throw new RuntimeException(DelegatedOrg.MSG_NOT_SUPPORT);
	}
}
