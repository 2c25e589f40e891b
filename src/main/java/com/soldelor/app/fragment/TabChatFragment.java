/*
 * Builds the chat tab: an action bar with a fixed title and no back or action button, above a
 * conversation list fragment hosted in R.id.fragment_content. The content view is inflated and set
 * up in one pass. That pass looks up an existing list fragment before adding a new one, then hides
 * the soft keyboard. onResume relays to that list fragment.
 */
package com.soldelor.app.fragment;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.app.base.BaseCustActionbarFragment;
import com.app.chat.CustConversationListFragment;
import com.soldelor.app.R;

public class TabChatFragment extends BaseCustActionbarFragment {

    private CustConversationListFragment mConversFragment;

    @Override
    protected View onCreateContentView() {
        View v = inflateView(R.layout.lyt_fragment_conversationlist);
        initView(v);
        return v;
    }

    private void initView(View v) {
        initActionbar("消息");
        // The child goes into the activity's fragment manager, not this fragment's, so onResume
        // forwards the call to it by hand. A recreated activity brings back the one added before.
        mConversFragment = (CustConversationListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (mConversFragment == null) {
            mConversFragment = new CustConversationListFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_content, mConversFragment);
            ft.commit();
        }
        hideKeyboard();

    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on initView having run from onCreateContentView; mConversFragment stays null
        // until then.
        mConversFragment.onResume();
    }

    protected void initActionbar(String title) {

        mActionBar.setTitle(title);
        mActionBar.showAction(false);
        mActionBar.showBack(false);

    }

    protected void hideKeyboard() {
        // The hide is skipped when the window's soft input mode already equals
        // SOFT_INPUT_STATE_HIDDEN. It is also skipped when nothing has focus, because the window
        // token is taken from the focused view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null){
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
