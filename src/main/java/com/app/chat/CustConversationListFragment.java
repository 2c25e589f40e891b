/*
 * Conversation list that opens ChatActivity when a row is tapped and refreshes itself when
 * messages arrive or change. Row names and the conversation handed to the chat screen are resolved
 * first from the contact list, then from conversations cached by ChatHelper, then from the raw
 * user name. The fragment subscribes to the chat manager's message events in setUpView and
 * unsubscribes in onDestroyView.
 */
package com.app.chat;

import android.os.Bundle;
import android.util.Log;

import com.app.contacts.ContactsHelper;
import com.soldelor.app.global.Config;
import com.soldelor.app.response.UserInfo;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.List;

/**
 * 会话listFragment
 */

public class CustConversationListFragment extends EaseConversationListFragment
                    implements EMMessageListener{

    @Override
    protected void setUpView() {
        setConversationListItemClickListener(new EaseConversationListItemClickListener() {

            @Override
            public void onListItemClicked(EMConversation conversation) {
                handleClickConversation(conversation);
            }
        });

        hideTitleBar();
        super.setUpView();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    /** setUpView registers again when the view is created anew. */
    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroyView();
    }

    /** 列表显示的名称: 联系人的昵称, 或保存的会话名, 或会员号 */
    @Override
    protected String getConversationName(EMConversation conversation) {
        UserInfo bean = ContactsHelper.findUserById(conversation.getUserName());
        // The saved conversation is read only when no contact matches, because a contact's
        // nickname takes precedence.
        ChatConversation saved = bean != null ? null : ChatHelper.getInstance().findConversation(conversation.getUserName());
        // For user name "a1": a matching contact gives its petnick, else a saved chat gives its
        // chatName, else "a1" itself is shown.
        return bean != null ? bean.getPetnick() : (saved != null ? saved.getChatName() : conversation.getUserName());
    }

    private void handleClickConversation(EMConversation conversation) {
        Bundle data = new Bundle();

        ChatConversation chatConversation = null;
        // 进入会话
        ContactsHelper.getInstance();
        UserInfo bean = ContactsHelper.findUserById(conversation.getUserName());
        // A contact supplies its member number as both chat and user id, its nickname as the name,
        // and its default icon turned into a download URL.
        if (bean != null) {
            chatConversation = new ChatConversation();
            chatConversation.setChatId(bean.getMemberno());
            chatConversation.setUserId(bean.getMemberno());
            chatConversation.setChatName(bean.getPetnick());
            chatConversation.setIconUrl(Config.getDownlaodUrl(bean.getDefaulticon()));
        } else {
            String chatId = conversation.getUserName();
            chatConversation = ChatHelper.getInstance().findConversation(chatId);
            // With neither a contact nor a cached chat, the user name fills the chat id, user id
            // and name, and the icon URL is empty.
            if (chatConversation == null) {
                chatConversation = new ChatConversation();
                chatConversation.setChatId(conversation.getUserName());
                chatConversation.setUserId(conversation.getUserName());
                chatConversation.setChatName(conversation.getUserName());
                chatConversation.setIconUrl("");
            }
        }

        if (chatConversation != null) {
            // ChatActivity reads "flag_data" and passes all extras to the chat fragment, which
            // takes the chat type and "userId" from them.
            data.putInt("chatType", EaseConstant.CHATTYPE_SINGLE);
            data.putSerializable("flag_data", chatConversation);
            data.putString("userId", chatConversation.getChatId());
            ChatActivity.jumpTo(getActivity(), data);
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // 命令消息
        Log.d("huanxin","-------------onCmdMessageReceived------------");
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        Log.d("huanxin","-------------onMessageChanged------------");
        // New or changed messages re-render the list so it reflects them; acknowledgements and
        // command messages are only logged.
        refresh();

    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {

        Log.d("huanxin","-------------onMessageDeliveryAckReceived------------");

    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
        Log.d("huanxin","-------------onMessageReadAckReceived------------");

    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        Log.d("huanxin","-------------onMessageReceived------------");
        refresh();

    }
}
