/*
 * Screen for finding users by a text query. The search bar's right action sends a ReqSearchFriend
 * with the entered text through NetApi, and mHandler receives the reply. On a good status the
 * handler decodes the body as UTF-8 JSON into ResGetContactListBean and builds a list of
 * ContactBean. Only when that list is non-empty is the single ListAdapter created or reused, given
 * the list and attached to myList. Tapping a row passes that contact's id, name and avatar URL to
 * AddFriendActivity, and the adapter field is the state shared between the response handler and
 * the click listener.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseActivity;
import com.app.contacts.ContactBean;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.view.MySearchActionbar;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.ReqSearchFriend;
import com.soldelor.app.response.ResGetContactListBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchFriendActivity extends BaseActivity {
    private MySearchActionbar mySearchBar;
    private ListView myList;

    private ListAdapter adapter;

    /**
     * Static entry point that starts the screen with no extras, so a caller needs only a Context.
     */
    public static void jumpToSearchFriendActivity(Context srcCtx) {
        final Intent it = new Intent(srcCtx, SearchFriendActivity.class);
        srcCtx.startActivity(it);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mySearchBar = (MySearchActionbar) findViewById(R.id.mySearchBar);
        myList = (ListView) findViewById(R.id.myList);
        // Listeners are wired only after both views are found, because setListener dereferences
        // myList and mySearchBar.
        setListener();
    }

    private void setListener() {

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // adapter stays null until a search reply yields rows, so a tap before then does
                // nothing.
                if (null != adapter) {
                    ContactBean contactBean = (ContactBean) adapter.getItem(position);
                    if (null != contactBean) {
                        PLog.e("devtag", "come on->" + contactBean.toString());
                        AddFriendActivity.jumpToSearchFriendActivity(SearchFriendActivity.this,
                                contactBean.getuId(),
                                contactBean.getuName(),
                                contactBean.getHdUrl());
                    }
                }
            }
        });
        mySearchBar.addCallback(new MySearchActionbar.MySearchActionBarEvent() {
            @Override
            public void onRightClick(String value) {
                // An empty query sends no request, while each non-empty tap sends a new one whose
                // reply updates the same adapter.
                if (!TextUtils.isEmpty(value)) {
                    ReqSearchFriend reqSearchFriend = new ReqSearchFriend();
                    reqSearchFriend.setContent(value);
                    NetApi.request(reqSearchFriend, mHandler);
                }
            }

            @Override
            public void onBackClick() {
                SearchFriendActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_friend;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // A non-success code or a null body counts as a failed search and leaves the
                // current list as it was.
                if (!NetErrorCode.isSuccessNetCode(statusCode) || response == null) {
                    App.toast("查询失败");
                } else {
                    String json = new String(response, "utf-8");
                    ResGetContactListBean bean = JsonTools.json2BeanObject(json, ResGetContactListBean.class);
                    if (null != bean) {
                        // An empty result list skips every UI update, so earlier results stay on
                        // screen.
                        if (bean.getList().size() > 0) {
                            List<UserInfo> userInfos = bean.getList();
                            ArrayList<ContactBean> contactlists = new ArrayList<ContactBean>();
                            for (UserInfo userinfo : userInfos) {
                            }
                            // The adapter is made once and then reused, and setting it again on
                            // myList makes the ListView rebuild its rows from the new data.
                            if (contactlists.size() > 0) {
                                if (null == adapter) {
                                    adapter = new ListAdapter();
                                }
                                adapter.updateList(contactlists);
                                myList.setAdapter(adapter);
                            }
                        }
                    }
                    PLog.e("devtag", "bean:" + bean + "-json-> " + json);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Decode or parse errors are sent to onFailure, so the user sees the same
                // not-found toast as for a network failure.
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
           App.toast("未查询到该用户!" );
        }
    };

    public class ListAdapter extends BaseAdapter {


        /**
         * Replaced as a whole by updateList; while it is null, getCount reports zero rows.
         */
        private ArrayList<ContactBean> mDataList;

        ListAdapter() {

        }

        ListAdapter(ArrayList<ContactBean> dataList) {
            this.mDataList = dataList;
        }

        void updateList(ArrayList<ContactBean> dataList) {
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds or null check here, because the ListView asks only for positions below
            // getCount.
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids are not stable across result updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are recycled: a new view and holder are built only when convertView is null,
            // and otherwise the holder kept as the view's tag is reused, which avoids repeated
            // findViewById calls.
            if (null == convertView) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchFriendActivity.this).inflate(R.layout.item_simple_contactlist, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactBean contactBean = mDataList.get(position);
            // The avatar loads asynchronously with the contact image options shared through
            // ContactsHelper, while the name is set at once.
            ImageLoader.getInstance()
                    .displayImage(contactBean.getHdUrl(), holder.icon, ContactsHelper.getContactImageLoaderOption());
            holder.label.setText(contactBean.getuName());

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }
}
