// Stand-in for the host platform: the personnel module's card entity (table pers_card; cardType 0 main, 1 supplementary)
package com.zk.pers.entity;

public class PersCard {

	private Integer id;
	private String cardNo;
	private Short cardType;
	private PersPerson person;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Short getCardType() {
		return cardType;
	}

	public void setCardType(Short cardType) {
		this.cardType = cardType;
	}

	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}
}
