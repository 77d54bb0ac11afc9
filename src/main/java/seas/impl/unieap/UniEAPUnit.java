/*
 * Represents one organizational unit. It stores its own id, name, description and parent id, and
 * answers tree questions (parent unit, children, people, leaf status, child objects) by passing
 * its id to the owning UniEAPOrg, so the hierarchy data lives in that org.
 */
package seas.impl.unieap;

import java.util.List;

import seas.api.IUnit;

public class UniEAPUnit implements IUnit {

	protected String id = null;

	protected String name = null;

	protected String description = null;

	/**
	 * Only getParentUnitID returns this field; getParentUnit does not read it and asks the org by
	 * this unit's id instead.
	 */
	protected String parentUnitID = null;

	protected UniEAPOrg org = null;

	public UniEAPUnit(UniEAPOrg org, String id) {
		this.id = id;
		this.org = org;
	}

	public String getDescription() {
		return description;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IUnit getParentUnit() {
		return org.getParentUnitByUnitID(getID());
	}

	public String getParentUnitID() {
		return parentUnitID;
	}

	public boolean hasChildObject(List objectTypes) {
		return org.hasChildObject(objectTypes, getID());
	}

	public boolean isLeaf() {
		return org.isLeaf(getID());
	}

	public List openAllChildUnitList() {
		return org.openAllChildUnitList(getID());
	}

	public List openAllPersonList() {
		return org.openAllPersonList(getID());
	}

	/**
	 * This unit serves no role lists; callers get null rather than an empty list.
	 */
	public List openAllRoleList() {
		return null;
	}

	public List openChildUnitList() {
		return org.openChildUnitList(getID());
	}

	public List openPersonList() {
		return org.openPersonList(getID());
	}

	public List openRoleList() {
		return null;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentUnitID(String parentUnitID) {
		this.parentUnitID = parentUnitID;
	}

}
