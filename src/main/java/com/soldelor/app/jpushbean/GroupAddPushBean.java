/*
 * Push payload for a request to join a group. It keeps the group id, request key, operate type, a
 * custom reason, newstype and the applicant's member id alongside the base push fields, and
 * toString appends all six.
 */
package com.soldelor.app.jpushbean;

public class GroupAddPushBean extends BaseJPushBean {
    private String groupid;// 申请群组id
    private String newskey;// 申请id
    private String operateType;
    /** 自定义原因 */
	private String reason;
    /**
     * This bean's own newstype field is separate from the contentType held on the base bean.
     */
    private String newstype;
    /** 申请人 */
    private String memid;
    
	/**
	 * Fields are concatenated as they are, so any field that was never set prints as null.
	 */
	@Override
	public String toString() {
		return super.toString() +" -- GroupAddPushBean [groupid=" + groupid
				+ ", newskey=" + newskey + ", operateType=" + operateType
				+ ", reason=" + reason + ", newstype=" + newstype + ", memid="
				+ memid + "]";
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getNewskey() {
		return newskey;
	}
	public void setNewskey(String newskey) {
		this.newskey = newskey;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getNewstype() {
		return newstype;
	}
	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}
	public String getMemid() {
		return memid;
	}
	public void setMemid(String memid) {
		this.memid = memid;
	}
}
