/*
 * Serializable value object for one one-to-one chat: who the other member is, the name to show and
 * the avatar URL, with plain getters and setters.
 */
package com.app.chat;

import java.io.Serializable;

/**
 * 一个单聊会话: chatId 与 userId 都是对方的会员号(memberno), chatName 为显示的昵称, iconUrl 为头像地址.
 * 通过 Intent extra "flag_data" 传给 ChatActivity, 并以 JSON 保存 (ChatHelper).
 */
public class ChatConversation implements Serializable {
    /**
     * Kept fixed so that saved or passed instances stay readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String chatId;
    private String userId;
    private String chatName;
    private String iconUrl;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        // Prints every field, nulls included, so it is meant for logging.
        return "ChatConversation [chatId=" + chatId + ", userId=" + userId + ", chatName=" + chatName
                + ", iconUrl=" + iconUrl + "]";
    }
}
