/*
 * Holds a list of BaseCultivarBean entries behind getList and setList; toString prints it under
 * the label BaseCultivarBean petList.
 */
package com.soldelor.app.response;

import com.soldelor.app.request.BaseCultivarBean;

import java.util.ArrayList;

public class ResGetCultivarListBean extends ResponseBean {
    private ArrayList<BaseCultivarBean> list;
    
    public ArrayList<BaseCultivarBean> getList() {
        return list;
    }


    public void setList(ArrayList<BaseCultivarBean> list) {
        this.list = list;
    }


    @Override
    public String toString() {
        return "BaseCultivarBean [petList=" + list + "]";
    }
}
