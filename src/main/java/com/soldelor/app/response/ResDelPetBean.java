/*
 * Adds a single id field to the common code and message answer, and toString includes the base
 * fields.
 */
package com.soldelor.app.response;

/**
 * pets/deletepet 的应答: id 为删除后新的默认宠物 id, 为空表示已没有宠物.
 */
public class ResDelPetBean extends ResponseBean {
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "ResDelPetBean [id=" + id + ", " + super.toString() + "]";
	}
}
