/*
 * Fills the base view-pager fragment's tab adapter with three tabs. Each tab pairs a drawable
 * icon, a string tag and a fragment class with the bundle that getBundle returns for its position.
 * onCreateView adds nothing and returns the base class's view.
 */
package com.app.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.ViewPagerFragment.BaseViewPagerFragment;
import com.app.base.ViewPagerFragment.ViewPageFragmentAdapter;
import com.soldelor.app.R;
import com.soldelor.app.activity.AddContactFragmentUI;
import com.soldelor.app.fragment.SoldelorContactsFragment;

public class TabContactsFragment extends BaseViewPagerFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// The index passed to getBundle, 0 to 2, follows the order of these addTab calls.
		adapter.addTab(R.drawable.icon_location, "new_tweets",
				NearbyFriendFragment.class, getBundle(0));
		adapter.addTab(R.drawable.icon_contacts, "hot_tweets",
				SoldelorContactsFragment.class, getBundle(1));
		adapter.addTab(R.drawable.icon_add_option, "my_tweets",
				AddContactFragmentUI.class, getBundle(2));
	}
}
