/*
 * Serializable entry with an id, a name and a hot flag. It extends PinyinBean, and toString also
 * prints the pinyin and sort letters it inherits.
 */
package com.soldelor.app.request;

import com.app.contacts.PinyinBean;

import java.io.Serializable;

public class BaseCultivarBean extends PinyinBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String hotflag;

	public BaseCultivarBean() {
		super();
	}

	/**
	 * Package-private copy constructor. It copies only id and name, so hotflag and the inherited
	 * fields keep their defaults, and a null source gives an empty bean.
	 */
	BaseCultivarBean(BaseCultivarBean bean) {
		super();
		if (bean != null) {
			this.id = bean.id;
			this.name = bean.name;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHotflag() {
		return hotflag;
	}

	public void setHotflag(String hotflag) {
		this.hotflag = hotflag;
	}

	@Override
	public String toString() {
		return "BaseCultivarBean - id[" + id + "] name[" + name + "] pinyin[" + super.getPinyin() + "] sortLetters[" + super.getSortLetters() + "] ";
	}
}
