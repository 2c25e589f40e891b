/*
 * Plain mutable holder for a contact's chat id, name, user id, avatar URL and phone, filled
 * through setters.
 */
package com.app.contacts;

/**
 * 联系人简要信息(会话id, 名称, 用户id, 头像url, 电话)
 */
public class ContactBean
{
    /**
     * chatId and phone have setters only; outside this class they appear only in toString.
     */
    private String chatId;
    private String uName;
    private String uId;
    private String hdUrl;
    private String phone;

    public ContactBean() {
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "ContactBean [chatId=" + chatId + ", uName=" + uName + ", uId=" + uId
                + ", hdUrl=" + hdUrl + ", phone=" + phone + "]";
    }
}
