/*
 * Push payload for an accepted friend invitation. It holds the invitee's user id, nickname and
 * avatar on top of the common push fields, and toString appends all three after the base text.
 */
package com.soldelor.app.jpushbean;

public class FriendInviteSuccessedPushBean extends BaseJPushBean {

    /**
     * All three fields are null until their setters are called, and nothing here checks the
     * values.
     */
    private String targetUserId;

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    /** 被邀请人的昵称 */
    private String targetUserName;

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    /** 被邀请人的头像 */
    private String targetUserUrl;

    public String getTargetUserUrl() {

        return targetUserUrl;
    }

    public void setTargetUserUrl(String targetUserUrl) {
        this.targetUserUrl = targetUserUrl;
    }

    @Override
    public String toString() {
        // The label in this output reads RecommendFriendPushBean, so search logs for that text
        // rather than the class name.
        return super.toString() + " -- RecommendFriendPushBean [targetUserId=" + targetUserId + ", targetUserName=" + targetUserName + ", targetUserUrl=" + targetUserUrl + "]";
    }
}
