/*
 * Holds a list of UserInfo; its accessors are named getFredList and setFredList, although the
 * field is userList.
 */
package com.soldelor.app.response;

import java.util.List;

public class ResGetFriendListBean extends ResponseBean {
    private List<UserInfo> userList;

    public List<UserInfo> getFredList() {
        return userList;
    }
    
    public void setFredList(List<UserInfo> fredList) {
        this.userList = fredList;
    }
    
    @Override
    public String toString() {
        return "ResFriedBean [fredList=" + userList + "]";
    }
}
