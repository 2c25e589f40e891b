/*
 * Sets up a friend-verification screen on a single-text-field layout: the action bar gets a title
 * and a send action, the top spacer is removed, and the description shows the verification hint.
 */
package com.soldelor.app.activity;

import android.view.View;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;

public class FriendVerifyActivity extends BaseCustActionbarActivity {



    @Override
    protected int getLayoutId() {
        return R.layout.lyt_single_edit;
    }

    @Override
    protected void initView() {
        mMyActionBar.setTitle("好友验证");
        mMyActionBar.showAction(true);
        mMyActionBar.setActionText(getString(R.string.str_send));
        
        findViewById(R.id.space_top).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_desc)).setText(R.string.tip_friend_verify);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActionClick() {
        
        
    }


    @Override
    public void onClick(View v) {
        
    }



}
