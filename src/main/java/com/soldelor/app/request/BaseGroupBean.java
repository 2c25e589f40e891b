/*
 * Holds one group with getters and setters for every field, and isvaild checks the user-entered
 * part before it is submitted. Because lat, lot and distance are strings, callers must parse them
 * before doing any arithmetic.
 */
package com.soldelor.app.request;

import com.app.utils.StringUtils;

import java.io.Serializable;

/**
 * Serializable group record (Gson); every field is a string, lat/lot included.
 */
public class BaseGroupBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes,
	 * because Java does not compute the ID from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public BaseGroupBean() {
	}

	//群Id
	private String id;
	//群名称
	private String name;
	//群描述
	private String gdesc;
	//纬度
	private String lat;
	//经度
	private String lot;
	//地区
	private String location;
	//群头像
	private String icon;
	//群主Id
	private String creator;
	//环信群Id
	private String easeid;
	//群号
	private String groupno;
	//距离
	private String distance;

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

	public String getGdesc() {
		return gdesc;
	}

	public void setGdesc(String gdesc) {
		this.gdesc = gdesc;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getEaseid() {
		return easeid;
	}

	public void setEaseid(String easeid) {
		this.easeid = easeid;
	}

	public String getGroupno() {
		return groupno;
	}

	public void setGroupno(String groupno) {
		this.groupno = groupno;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Returns an error message rather than a boolean: an empty string means valid. Only the name
	 * is required.
	 */
	public String isvaild() {
		// A null name fails the first check and "  " fails the second after trim, while " a "
		// passes and is stored with its spaces.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim())) {
			return "群名称为空";
		}
		// Callers test for the empty string, not null, to know that the group is valid.
		return "";
	}
}
