/*
 * Adds three string fields to the base push fields, filled from the message JSON, and prints them
 * after the base fields in toString.
 */
package com.soldelor.app.jpushbean;

/**
 * Push bean for a recommended friend (type "7"), carrying the recommended user's id, nickname
 * and avatar.
 */
public class RecommendFriendPushBean extends BaseJPushBean {

    private String targetUserId;

    /** 被推荐人的昵称 */
    private String targetUserName;

    /** 被推荐人的头像 */
    private String targetUserUrl;

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getTargetUserUrl() {
        return targetUserUrl;
    }

    public void setTargetUserUrl(String targetUserUrl) {
        this.targetUserUrl = targetUserUrl;
    }

    @Override
    public String toString() {
        // The " -- " separator keeps the base part and this subclass's part apart in log output.
        return super.toString() + " -- RecommendFriendPushBean [targetUserId=" + targetUserId + ", targetUserName=" + targetUserName + ", targetUserUrl=" + targetUserUrl + "]";
    }
}
