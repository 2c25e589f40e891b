/*
 * One-to-one chat screen that reads a ChatConversation from the "flag_data" extra, caches it
 * through ChatHelper, and hosts a CustChatFragment that gets the same intent extras as its
 * arguments. The action bar shows the chat name and a "资料" action that opens the contact's
 * profile. Back presses from the system and from the action bar both go to the fragment. A new
 * intent for a different chat restarts the screen instead of reusing it.
 */
package com.app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;
import com.app.contacts.ContactsHelper;
import com.soldelor.app.activity.FriendViewActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * ChatActivity.java (com.app.chat)
 * 简要说明：为单聊会话
 */


/**
 * Activity for one2one chatting
 */
public class ChatActivity extends BaseCustActionbarActivity{


    /**
     * Set in initView and cleared in onDestroy of the instance it still names, so it holds the
     * latest instance.
     */
    public static ChatActivity activityInstance;
    private CustChatFragment chatFragment;
    private ChatConversation mChatConversation;

    /**
     * Callers must put a ChatConversation under "flag_data" in data, or initView closes the screen
     * at once; CustConversationListFragment also adds "chatType" and "userId" for the fragment.
     */
    public static void jumpTo(Context srcCtx, Bundle data){
        Intent it = new Intent(srcCtx, ChatActivity.class);
        it.putExtras(data);
        srcCtx.startActivity(it);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        activityInstance = this;
        // 这个chat对象需要保存

        ChatConversation chatConversation = getConversation(getIntent());
        // Without a conversation there is no chat id or title, so the screen shows a toast and
        // closes before the fragment is created.
        if(chatConversation == null) {
            loge("initView -- converation is null");
            toast("会话为空!");
            this.finish();
            return;
        }

        String cUser = EMClient.getInstance().getCurrentUser();
        loge("initView -- converation : " + chatConversation + ", currentUser : " + cUser);

        // Saving under the chat id lets CustConversationListFragment recover the name and icon
        // later when the peer is not among the contacts.
        mChatConversation = chatConversation;
        // 保存会话 -- 作为本地缓存
        ChatHelper.getInstance().saveChatConversation(chatConversation.getChatId(), chatConversation);
        chatFragment = new CustChatFragment();

        //set arguments
        chatFragment.setChatFragmentListener(mChatFragmentHelper);
        // The fragment gets all of the intent extras, so the chat type and user id the caller put
        // in reach EaseChatFragment.
        chatFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        mMyActionBar.setTitle(mChatConversation.getChatName());
        // 右上角按钮: 查看好友资料 (onActionClick)
        mMyActionBar.showAction(true);
        mMyActionBar.setActionText("资料");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's reference when an older one, such as one closed by
        // onNewIntent, is destroyed after it.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    private ChatConversation getConversation(Intent intent){
        ChatConversation converation = null;
        if(conversationValid(intent)){
            converation = (ChatConversation)intent.getSerializableExtra("flag_data");
        }
        return converation;
    }

    private boolean conversationValid(Intent intent){
        return  (intent != null && intent.hasExtra("flag_data"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // enter the new chat conversation
        ChatConversation chatConversation = getConversation(intent);
        // A null conversation or a different chat id closes this screen and starts the intent
        // anew, so each instance shows one chat; the same chat id takes the default path.
        if(chatConversation == null || !chatConversation.getChatId().equals(mChatConversation.getChatId())){
           // more than one session
            this.finish();
            // start new Activity
            startActivity(intent);
        }else{
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        chatFragment.hideTitleBar();
        // 重置 通知消息 --
        EaseUI.getInstance().getNotifier().reset();
    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        chatFragment.onBackPressed();
    }

    @Override
    public void onActionClick() {
        // 跳转到用户详细界面 (好友模式, 按会话id查找联系人)
        FriendViewActivity.jumpToActivity(this, FriendViewActivity.MODE_FRIEND, ContactsHelper.findUserById(this.mChatConversation.getChatId()));
    }

    EaseChatFragment.EaseChatFragmentHelper mChatFragmentHelper = new SimpleEaseChatFragmentHelper(){


        @Override
        public void onMessageBubbleLongClick(EMMessage message) {
            logd(" onMessageBubbleLongClick -- " + message.toString());
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            logd(" onMessageBubbleClick -- " + message.toString());
            return false;
        }


        @Override
        public void onAvatarClick(String username) {
        }
    };
}
