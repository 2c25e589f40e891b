/*
 * Shows the sorted contact list with a search box and a letter side bar. The root view is built
 * once and kept when the view is recreated; initView wires the search watcher, focus listener and
 * side bar, then loads the list at once through refreshList. Each onResume reloads the list from
 * the database in an AsyncTask and then shows it whole or reapplies the current search text
 * through filterData. A search matches nickname, member number or phone by substring, and an empty
 * result shows a no-data or no-match message.
 */
package com.app.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.log.PLog;
import com.app.utils.SimpleTextWatcher;
import com.app.utils.StringUtils;
import com.base.fun.R;
import com.soldelor.app.response.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment
{

    /**
     * Set in onCreate; setUserVisibleHint can be called before that, and it acts only once this is
     * true.
     */
    private boolean isCreated;
    protected ListView mListView;
    protected SideBar mSideBar;
    protected ContactListAdapter mAdapter;
    /**
     * The full, unfiltered list, replaced by refreshList and by the background load; filterData
     * always filters from it.
     */
    protected List<UserInfo> mDataList;

    protected TextView mTvNoSearchData;

    protected ImageView mImgSearch;
    protected EditText mEtSearch;
    protected View.OnFocusChangeListener mSearchOnFocusChangedListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // INVISIBLE keeps the icon's space while the field has focus, so the layout does not
            // shift.
            mImgSearch.setVisibility(hasFocus ? View.INVISIBLE
                    : View.VISIBLE);
        }
    };

    private View addHeadView() {
        // 加载listview头部
        return LayoutInflater.from(getActivity()).inflate(
                R.layout.newfriend_item, null);
    }

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // The root is inflated only once per fragment instance; later calls return the same view
        // with its adapter and search text.
        if (mRootView == null) {
            View v = inflateView(R.layout.lyt_contactlist);
            initView(v);
            mRootView = v;
        }

        if (mRootView != null) {
            // A kept root may still hang in the container of an earlier view; adding a view that
            // has a parent throws IllegalStateException, so it is detached first.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    protected void initView(View v) {
        mEtSearch = (EditText) v.findViewById(R.id.edt_filter_edit);
        mEtSearch.addTextChangedListener(mSearchChangedListener);
        mImgSearch = (ImageView) v.findViewById(R.id.img_search);
        mEtSearch.setOnFocusChangeListener(mSearchOnFocusChangedListener);
        mTvNoSearchData = (TextView) v.findViewById(R.id.tv_nodata);
        mListView = (ListView) v.findViewById(R.id.listview);
        mSideBar = (SideBar) v.findViewById(R.id.sidebar);
        mSideBar.setOnTouchingLetterChangedListener(
                new MyOnTouchingLetterChangedListener());
        TextView tvWord = (TextView) v.findViewById(R.id.tv_word);
        mSideBar.setTextView(tvWord);

        // rebuild is true, so the contacts are reread from the database here; onResume loads them
        // again in the background.
        refreshList(true);

    }

    protected void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the full list itself to the adapter, not a copy.
            filterDateList = mDataList;
        } else {
            filterDateList.clear();
            // Before any data has loaded, a non-empty search gives an empty result.
            if (mDataList != null)
            {
                for (UserInfo userinfo : mDataList) {
                    String name = userinfo.getPetnick();
                    String memberno = userinfo.getMemberno();
                    String phone= userinfo.getPhone();
                    // The else-if chain adds each contact at most once, at the first field that
                    // contains the text. Matching is a case-sensitive substring test: "138" finds
                    // phone "13800001111".
                    if (!TextUtils.isEmpty(name) && name.contains(filterStr))
                    {
                        filterDateList.add(userinfo);
                    } else if (!TextUtils.isEmpty(memberno)
                            && memberno.contains(filterStr)) {
                        filterDateList.add(userinfo);
                    } else if (!TextUtils.isEmpty(phone)
                            && phone.contains(filterStr)) {
                        filterDateList.add(userinfo);
                    }
                }
            }
        }

        mAdapter.setDataList(filterDateList);
        // A null or empty result shows the message: "no data" when there is no filter, "no match"
        // otherwise.
        if (!(filterDateList != null && !filterDateList.isEmpty())) {
            mTvNoSearchData.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(filterStr)) {
                mTvNoSearchData.setText(R.string.tip_nodata);
            } else {
                mTvNoSearchData.setText(R.string.tip_nosearchdata);
            }
        } else {
            mTvNoSearchData.setVisibility(View.GONE);
        }
    }

    protected class MyOnTouchingLetterChangedListener implements
            SideBar.OnTouchingLetterChangedListener
    {

        @Override
        public boolean onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            boolean result = false;
            // Only the first char of the touched letter is used; the adapter compares it with
            // upper-cased sort letters.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            // -1 means no contact under that letter; the list then stays where it is and false is
            // returned.
            if (position > -1 && position < mListView.getCount()) {
                mListView.setSelection(position);
                result = true;
            }
            return result;
        }
    }

    protected SimpleTextWatcher mSearchChangedListener = new SimpleTextWatcher()
    {

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit filters the full list again, so deleting characters widens the result.
            filterData(s.toString());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreated) {
            if (isVisibleToUser) {
                String searchStr = mEtSearch.getText().toString();
                // The search icon shows only while the text is empty; here GONE is used, unlike
                // the focus listener's INVISIBLE.
                if (StringUtils.isEmpty(searchStr)) {
                    mImgSearch.setVisibility(View.VISIBLE);
                } else {
                    mImgSearch.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PLog.e("devlog", "ContactsFragment onResume");
        // Reloads the contacts from the database each time the fragment resumes.
        updateData();
    }

    private void updateData() {
        new AsyncTask<Void, Void, List<UserInfo>>() {

            @Override
            protected List<UserInfo> doInBackground(Void... params) {
                // Runs off the main thread and writes mDataList directly; the same list object
                // goes to onPostExecute.
                mDataList = ContactsHelper.getContactsList(true);
                return mDataList;
            }

            @Override
            protected void onPostExecute(List<UserInfo> result) {
                // Runs on the main thread, where setDataList may be called. If search text was
                // typed meanwhile, the new data is filtered instead of shown whole.
                String keywords = mEtSearch.getText().toString();
                if (StringUtils.isEmpty(keywords)) {

                    // The adapter normally exists already from initView; it is built here only if
                    // not.
                    if (mAdapter == null) {
                        mAdapter = new ContactListAdapter(getActivity());
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.setDataList(result);
                    if (!(mDataList != null && !mDataList.isEmpty())) {
                        mTvNoSearchData.setVisibility(View.VISIBLE);
                        mTvNoSearchData.setText(R.string.tip_nodata);
                    } else {
                        mTvNoSearchData.setVisibility(View.GONE);
                    }
                } else {
                    filterData(keywords);
                }
            }

        }.execute();
    }

    protected void refreshList(boolean rebuild) {
        // 获取联系人列表，并进行排序
        if (mAdapter == null ) {
            mAdapter = new ContactListAdapter(
                    getActivity());
            mListView.setAdapter(mAdapter);
        }

        // Reads the contacts on the calling thread; from initView that is the main thread.
        mDataList = ContactsHelper.getContactsList(rebuild);
        
        PLog.e("devlog", "contactsFrgment count: -->"
                +mDataList.size());
        mAdapter.setDataList(mDataList);

        if (!(mDataList != null && !mDataList.isEmpty())) {
            mTvNoSearchData.setVisibility(View.VISIBLE);
            mTvNoSearchData.setText(R.string.tip_nodata);
        } else {
            mTvNoSearchData.setVisibility(View.GONE);
        }
    }
}
