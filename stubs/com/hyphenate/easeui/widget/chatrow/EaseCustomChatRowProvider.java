// Stand-in for the Hyphenate EaseUI kit's EaseCustomChatRowProvider. The stand-in chat list has
// no custom rows; the type is kept because EaseChatFragmentHelper names it.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
