// Stand-in for the host platform: the personnel module's person entity (table pers_person)
package com.zk.pers.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain data holder for a person's id, pin, names, type, department and cards, whose card set
 * starts empty rather than null.
 */
public class PersPerson {

	private Integer id;
	private String pin;
	private String name;
	private String lastName;
	private Short personType;
	private PersDepartment dept;
	private Set<PersCard> persCardSet = new HashSet<PersCard>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Short getPersonType() {
		return personType;
	}

	public void setPersonType(Short personType) {
		this.personType = personType;
	}

	public PersDepartment getDept() {
		return dept;
	}

	public void setDept(PersDepartment dept) {
		this.dept = dept;
	}

	public Set<PersCard> getPersCardSet() {
		return persCardSet;
	}

	public void setPersCardSet(Set<PersCard> persCardSet) {
		this.persCardSet = persCardSet;
	}
}
