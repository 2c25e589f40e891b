/*
 * Stores and looks up ChatConversation objects as JSON in the app's property store through one
 * shared instance, keyed by the logged-in user and the chat id.
 */
package com.app.chat;

import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.UserStateMgr;

/**
 * 说明:帮助类  包括一些聊天工具函数实现
 */
public class ChatHelper {

    private static ChatHelper sInstance = new ChatHelper();

    private void log(String msg) {
        PLog.d("ChatHelper", "ChatHelper -- " + msg);
    }

    public static ChatHelper getInstance() {
        return sInstance;
    }

    private String getSaveKey(String chatId) {
        String userId = UserStateMgr.getInstance().getUserState().getUserId();
        // For user "u1" and chat "c9" the key is "chat_u1_c9", so each signed-in user has separate
        // cached chats.
        return String.format("chat_%s_%s", userId, chatId);
    }

    public void saveChatConversation(String chatId, ChatConversation chat) {
        String json = JsonTools.bean2Json(chat);
        App.setProperty(getSaveKey(chatId), json);
        log("saveChatConversation -- chatId : " + chatId + ", chat : " + json);
    }

    public ChatConversation findConversation(String chatId) {
        String json = App.getProperty(getSaveKey(chatId));
        ChatConversation chat = null;
        // A missing or empty property means nothing was saved, and null is returned.
        if (!StringUtils.isEmpty(json)) {
            chat = (ChatConversation) JsonTools.json2BeanObject(json, ChatConversation.class);
        }
        log("saveChatConversation -- chatId : " + chatId + ", chat : " + chat);
        return chat;
    }
}
