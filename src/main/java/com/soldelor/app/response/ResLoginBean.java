/*
 * Holds a login reply: user id, token, member number, phone, online status, hdUrl, and the
 * defdocid, defnick and defphoto values. Every field is a plain string with a getter and setter
 * and no validation. ResSelfInfoBean reuses this same shape.
 */
package com.soldelor.app.response;

public class ResLoginBean extends ResponseBean {
    private String onlinestatus;
    private String defdocid;
    private String defnick;
    private String defphoto;
    private String memberno;
    private String phone;
    private String userId;
    private String token;
    private String hdUrl;
    
    public String getOnlinestatus() {
        return onlinestatus;
    }

    public void setOnlinestatus(String onlinestatus) {
        this.onlinestatus = onlinestatus;
    }

    public String getDefdocid() {
        return defdocid;
    }

    public void setDefdocid(String defdocid) {
        this.defdocid = defdocid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDefnick() {
        return defnick;
    }

    public void setDefnick(String defnick) {
        this.defnick = defnick;
    }

    public String getDefphoto() {
        return defphoto;
    }

    public void setDefphoto(String defphoto) {
        this.defphoto = defphoto;
    }

    public String getMemberno() {
        return memberno;
    }

    public void setMemberno(String memberno) {
        this.memberno = memberno;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    @Override
    public String toString() {
        // Prints only userId, memberno, token, defdocid (labelled petid) and phone; status, nick,
        // photo and hdUrl are left out.
        return "ResLoginBean [userId=" + userId + ", memberno=" + memberno + ","
                + "token=" + token + ", petid=" + defdocid + ", phone=" + phone + "]";
    }
}
