/*
 * User record built on BasePetBean in which user and pet values fill in for each other. getUserId
 * and getId each fall back to the other's value when theirs is empty, and getNick and getPetnick
 * do the same. The pet constructor takes the pet's owner as this record's id.
 */
package com.soldelor.app.response;

import com.soldelor.app.request.BasePetBean;

import org.kymjs.kjframe.utils.StringUtils;

public class UserInfo extends BasePetBean {
    private String userId;
    private String special;
    private String petnick;
    private String petid;
    private String nick;
    private String memberno;
    private String phone;

    public UserInfo() {
        super();
    }

    public UserInfo(BasePetBean pet) {
        super();
        if (pet != null) {
            petnick = pet.getNick();
            petid = pet.getId();
            // setId runs before super.copy, so anything copy writes lands after the owner id.
            this.setId(pet.getOwner());
            this.nick = pet.getNick();
            super.copy(pet);
        }
    }

    public String getUserId() {
        // Reads super.getId directly, not this.getId, so the two fallbacks cannot recurse; for
        // example, an empty userId with id "u1" returns "u1".
        return StringUtils.isEmpty(userId) ? super.getId() : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getId() {
        return StringUtils.isEmpty(super.getId()) ? userId : super.getId();
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getPetnick() {
        // With petnick null and nick "Bo" this returns "Bo"; getNick applies the reverse fallback.
        return StringUtils.isEmpty(petnick) ? nick : petnick;
    }

    public void setPetnick(String petnick) {
        this.petnick = petnick;
    }

    @Override
    public String getNick() {
        return StringUtils.isEmpty(nick) ? petnick : nick;
    }

    @Override
    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMemberno() {
        return memberno;
    }

    public void setMemberno(String memberno) {
        this.memberno = memberno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPetid() {
        return petid;
    }

    public void setPetid(String petid) {
        this.petid = petid;
    }

    /**
     * After these fields are emptied, getUserId falls back to the id held in BasePetBean.
     */
    public void initForLogin() {
        this.phone = "";
        this.userId = "";
        this.memberno = "";
    }

    @Override
    public String toString() {
        return "default pet:" + super.toString() + " --> UserInfo [userId=" + userId + ", memberno=" + memberno + ","
                + " phone=" + phone + ", petid=" + petid + ", nickName=" + nick + "]";
    }
}
