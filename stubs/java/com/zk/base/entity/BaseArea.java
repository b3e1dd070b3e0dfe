// Stand-in for the host platform: the base module's area entity (table base_area)
package com.zk.base.entity;

public class BaseArea {

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
