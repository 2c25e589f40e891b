/*
 * Holds a list of BaseGroupBean, read and written through getList and setList with no checks.
 */
package com.soldelor.app.response;

import com.soldelor.app.request.BaseGroupBean;

import java.util.List;

public class ResGetGroupListBean extends ResponseBean {
    private List<BaseGroupBean> list;

    public List<BaseGroupBean> getList() {
        return list;
    }

    public void setList(List<BaseGroupBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ResGetGroupListBean [grouplist=" + list + "]";
    }
}
