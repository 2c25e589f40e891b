/*
 * Holds a BasePetBean list; getPetList and setPetList wrap the field list, and toString prints it
 * as ResFriedBean.
 */
package com.soldelor.app.response;

import com.soldelor.app.request.BasePetBean;

import java.util.ArrayList;

public class ResGetMyPetListBean extends ResponseBean {
    private ArrayList<BasePetBean> list;
    
    public ArrayList<BasePetBean> getPetList() {
        return list;
    }


    public void setPetList(ArrayList<BasePetBean> petList) {
        this.list = petList;
    }
    
    @Override
    public String toString() {
        return "ResFriedBean [petList=" + list + "]";
    }
}
