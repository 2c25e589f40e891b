/*
 * Extends the shared contacts list so it reloads on the "action_contacts_changed" local broadcast
 * and reacts to row taps. Registration subscribes to that one action. The receive handler passes
 * every intent to the parent first, then calls refreshList(true) when the action matches. initView
 * attaches this class as the list's click listener after the parent's own setup.
 */
package com.soldelor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.contacts.ContactsFragment;
import com.app.log.PLog;
import com.soldelor.app.response.UserInfo;

public class SoldelorContactsFragment extends ContactsFragment implements AdapterView.OnItemClickListener {

    @Override
    protected void addReceiverActions() {
        super.addReceiverActions("action_contacts_changed");
    }

    @Override
    protected void handleLocalBroadcastReceive(Intent intent) {
        super.handleLocalBroadcastReceive(intent);
        if (intent == null)
            return;
        logd("handleLocalBroadcastReceive -- : " + intent.getAction());
        if ("action_contacts_changed".equals(intent.getAction())) {
            refreshList(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logd("SoldelorContactsFragment --- onCreateView ***** ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The bounds check ignores a null list and any position that no longer fits mDataList, for
        // example pos 5 after the list has shrunk to 3 items.
        if (mDataList != null && pos >= 0 && pos < mDataList.size()) {
            UserInfo bean = mDataList.get(pos);
            PLog.e("devuser","contact:"+bean.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_contact_detail", bean);
        }
    }
}
