/*
 * Builds a placeholder page for a swipeable fragment: it reads a page index from its arguments and
 * shows it as centred text in a full-size TextView made in code, with no layout file.
 */
package com.app.contacts;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseFragment;

public class AddFriendFragment extends BaseFragment
{
    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle data = getArguments();
        // Arguments must be set before the view is created, or getArguments() returns null and
        // this line throws; a missing key reads as 0.
        int page = data.getInt(BUNDLE_KEY_FRAGMENT_ARGS);

        TextView v = new TextView(getActivity());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        v.setText("测试滑动fragment - " + page);
        v.setGravity(Gravity.CENTER);
        
        return v;
    }
}
