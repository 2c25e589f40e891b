/*
 * Serializable friend record holding user id, phone, chat and push account ids, nickname, member
 * number, sex and avatar url, all as strings. It also has a factory for a sample record and a
 * check on the id.
 */
package com.soldelor.app.request;

import com.app.utils.StringUtils;

import java.io.Serializable;

public class BaseFriendBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized friend records readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3768397210929354330L;

	public BaseFriendBean() {
	}

    //好友的用户Id
	private String id;
	//电话号码
	private String phone;
	//环信帐号
	private String easemobid;
	//极光帐号
	private String jpushid;
	//昵称
	private String nick;
	//蚂蚁号
	private String memberno;
	//性别
	private String sex;
	// 头像url
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEasemobid() {
		return easemobid;
	}

	public void setEasemobid(String easemobid) {
		this.easemobid = easemobid;
	}

	public String getJpushid() {
		return jpushid;
	}

	public void setJpushid(String jpushid) {
		this.jpushid = jpushid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMemberno() {
		return memberno;
	}

	public void setMemberno(String memberno) {
		this.memberno = memberno;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Builds a sample friend with id "2", a member number, a nickname and sex set. Phone, both
	 * account ids and icon stay null.
	 */
	public static BaseFriendBean genOne() {
		BaseFriendBean bFriendBean = new BaseFriendBean();

		bFriendBean.setId("2");
		bFriendBean.setMemberno("12321");
		bFriendBean.setNick("nick");

		bFriendBean.setSex("男");

		return bFriendBean;
	}

	/**
	 * Returns an error message when StringUtils.isEmpty reports the id empty, and an empty string
	 * otherwise. Callers therefore test the returned text for emptiness instead of reading a
	 * boolean.
	 */
	public String isVaild() {
		if (StringUtils.isEmpty(id)) {
			return "ID为空";
		}
		return "";
	}
}
