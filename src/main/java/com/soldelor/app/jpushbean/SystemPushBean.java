/*
 * Push payload for a system activity notice, with start time, end time and link kept as plain
 * strings. Nothing here parses or validates them, and toString appends all three after the base
 * text.
 */
package com.soldelor.app.jpushbean;

public class SystemPushBean extends BaseJPushBean {

	private String activityStartTime;
	public String getActivityStartTime() {
		return activityStartTime;
	}

	public void setActivityStartTime(String activityStartTime) {
		this.activityStartTime = activityStartTime;
	}

	/**
	 * Null until set; it is not checked against activityStartTime.
	 */
	private String activityEndTime;
	/** 活动结束时间字符串 */
	public String getActivityEndTime() {
		return activityEndTime;
	}

	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}

	private String activityLink;
	/** 活动连接地址 */
	public String getActivityLink() {
		return activityLink;
	}

	public void setActivityLink(String activityLink) {
		this.activityLink = activityLink;
	}

	@Override
	public String toString() {
		return super.toString() + " -- SystemPushBean [activityStartTime=" + activityStartTime + ", activityEndTime=" + activityEndTime+", activityLink=" + activityLink + "]";
	}

}
