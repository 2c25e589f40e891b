/*
 * No-op implementation of the chat fragment's helper callbacks, for subclasses to extend by
 * overriding only what they need.
 */
package com.app.chat;

import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * EaseChatFragmentHelper 的空实现, 子类只需覆盖需要的回调.
 * onMessageBubbleClick/onExtendMenuItemClick 返回 false, 保留 EaseChatFragment 的默认处理(拍照, 图片).
 */
public class SimpleEaseChatFragmentHelper implements EaseChatFragment.EaseChatFragmentHelper {

    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarLongClick(String username) {
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Returning false leaves bubble clicks to the chat fragment's own handling.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // Returning null means no custom chat row provider is supplied.
        return null;
    }
}
