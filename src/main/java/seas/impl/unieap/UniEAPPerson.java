/*
 * Holds one person's attributes as plain fields and answers questions about the person's place in
 * the organization by passing its own id or account to the owning UniEAPOrg. Only id and org are
 * fixed at construction. The other fields start as null or 0 and are filled through the setters,
 * so the org is needed for parent unit, unit list and password checks.
 */
package seas.impl.unieap;

import java.util.List;

import seas.api.IPerson;
import seas.api.IUnit;

public class UniEAPPerson implements IPerson {

	protected String id = null;

	protected String account = null;

	protected String name = null;

	protected int sex = 0;

	protected String email = null;

	protected String mobilePhone = null;

	protected String description = null;

	protected UniEAPOrg org = null;

	public UniEAPPerson(UniEAPOrg org, String id) {
		this.id = id;
		this.org = org;
	}

	public String getAccount() {
		return account;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getID() {
		return id;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getName() {
		return name;
	}

	public IUnit getParentUnit() {
		return org.getParentUnit(getID());
	}

	public int getSex() {
		return sex;
	}

	public List openBelongRoleList() {
		return null;
	}

	public List openBelongUnitList() {
		return org.openBelongUnitList(getID());
	}

	/**
	 * The check uses the account, not the id, so setAccount must have run first or the org
	 * receives null.
	 */
	public boolean validatePassword(String password) {
		return org.validatePassword(password, getAccount());
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
