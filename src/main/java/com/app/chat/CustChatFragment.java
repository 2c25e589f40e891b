/*
 * Chat fragment whose input extend menu offers only taking a picture and choosing an image, with
 * item ids 1 and 2.
 */
package com.app.chat;

import android.view.View;

import com.soldelor.app.R;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 自定义chatFragment输入框
 */

public class CustChatFragment extends EaseChatFragment{

    @Override
    protected void registerExtendMenuItem() {
        int[] itemStrings = {
                R.string.attach_take_pic,
                R.string.attach_picture
        };

        int[] itemdrawables = {
                R.drawable.ease_chat_takepic_selector,
                R.drawable.ease_chat_image_selector
        };

        int[] itemIds = { 1, 2 };
        // The three arrays are parallel by index; the count comes from itemStrings, so the
        // drawable and id arrays must be at least as long.
        int menuCount = itemStrings.length;

        for(int i = 0; i < menuCount; i++){
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onCustMenuItemClick(int itemId, View view) {

    }
}
