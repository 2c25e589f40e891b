/*
 * Push payload for a friend request. It adds the requester's nickname, avatar, member id and the
 * request key to the common push fields.
 */
package com.soldelor.app.jpushbean;

public class FriendInvitePushBean extends BaseJPushBean {
    /** 主动加好友的人的昵称 */
    private String srcUserName;

    public String getSrcUserName() {
        return srcUserName;
    }

    public void setSrcUserName(String srcUserName) {
        this.srcUserName = srcUserName;
    }

    /**
     * Printed as reqesutUserID in toString.
     */
    private String memid;

    public String getMemid() {
        return memid;
    }

    public void setMemid(String memid) {
        this.memid = memid;
    }

    /**
     * Printed as msmid in toString.
     */
    private String newskey;

    public String getNewskey() {
        return newskey;
    }

    public void setNewskey(String newskey) {
        this.newskey = newskey;
    }

    /** 主动加好友的人的头像 */
    private String srcUserUrl;

    public String getSrcUserUrl() {
        return srcUserUrl;
    }

    public void setSrcUserUrl(String srcUserUrl) {
        this.srcUserUrl = srcUserUrl;
    }

    @Override
    public String toString() {
        // Appends only memid and newskey to the base text; srcUserName and srcUserUrl are left out
        // of the output.
        return super.toString() + " -- FriendInvitePushBean [reqesutUserID=" + memid + ", msmid=" + newskey + "]";
    }
}
