/*
 * Shows the group-join request push messages stored in the local contacts database and lets the
 * user accept one. The activity registers with CustomMyJPushReceiver in onCreate and unregisters
 * in onDestroy. Rows load once from initData and again whenever a type "2" push arrives. The agree
 * button sends a ReqacceptOrRefuseBean marked as a group request and remembers its row in
 * saveBean. On an OK reply, mHandler marks that message as accepted, reloads the rows and requests
 * a fresh friend list through ContactsHelper.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.jpushbean.BaseJPushBean;
import com.soldelor.app.jpushbean.CustomMyJPushReceiver;
import com.soldelor.app.jpushbean.GroupAddPushBean;
import com.soldelor.app.request.ReqacceptOrRefuseBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class JPushNoticeListGroupJoinActivity extends BaseCustActionbarActivity
        implements CustomMyJPushReceiver.JPushReceiveMsgEvent
{
    /**
     * Null until the first refreshList task creates it. The response handler checks for null
     * before pushing a new list into it.
     */
    private FriendAdapter mAdapter;
    /**
     * Latest type "2" message list from DBHelper_Contacts. Every reload replaces it rather than
     * changing it in place.
     */
    private ArrayList<BaseJPushBean> mDataList;
    private ListView mListView;
    /**
     * Bean of the row whose button was tapped last, read by mHandler when the reply arrives. Every
     * later tap overwrites it.
     */
    private GroupAddPushBean saveBean = null;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when srcCtx is not an Activity, since Android refuses to
     * start an activity from such a Context without it.
     */
    public static void jumpToActivity(Context srcCtx)
    {
        Intent it = new Intent(srcCtx, JPushNoticeListGroupJoinActivity.class);

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        srcCtx.startActivity(it);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the onCreate registration so that pushes no longer reach this finished activity.
        CustomMyJPushReceiver.unRegistCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After this call, incoming pushes are delivered to onJPushReceivedMsg until onDestroy
        // unregisters.
        CustomMyJPushReceiver.registJPushReceiveMsgEvent(this);

    }

    public void onClick(View v)
    {

    }

    @Override
    protected void initView()
    {
        super.initView();

        mMyActionBar.setTitle("申请加入群组");

        // The refresh task reads mListView, so this lookup must already be done when initData
        // calls refreshList.
        mListView = (ListView) findViewById(R.id.myMsgList);
    }

    @Override
    protected void initData()
    {
        super.initData();
        refreshList();
    }

    /**
     * The load is posted to App.sGlobalHandler, so it runs when that handler processes it, never
     * inside the calling push callback or initData.
     */
    public void refreshList()
    {

        Runnable refreshTask = new Runnable()
        {
            @Override
            public void run()
            {
                // "2" selects the group-join messages, where the friend screen uses "1".
                mDataList = DBHelper_Contacts.getInstance().getPushMsgListByType("2");

                // The adapter is created and attached on the first run only. Later runs hand it
                // the reloaded list.
                if (mAdapter == null)
                {
                    mAdapter = new FriendAdapter();
                    mAdapter.setDataList(mDataList);
                    mListView.setAdapter(mAdapter);
                }
                else
                {
                    mAdapter.setDataList(mDataList);
                }

            }
        };
        App.sGlobalHandler.post(refreshTask);

    }

    /***
     * 同意入群申请请求的响应处理
     */
    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawData)
        {
            try
            {
                // The reply counts as handled only with a status accepted by
                // NetErrorCode.isSuccessNetCode and a non-null body. Otherwise the generic failure
                // toast appears and nothing is stored.
                if (NetErrorCode.isSuccessNetCode(statusCode) && (null != rawData))
                {

                    String jsonString = new String(rawData, "utf-8");
                    // Exceptions from decoding, or a null bean reaching isOK, land in the catch
                    // below and end in onFailure's toast.
                    ResponseBean responseBean = (ResponseBean) JsonTools.json2BeanObject(jsonString, ResponseBean.class);

                    if (responseBean.isOK())
                    {
                        // With no tapped row, saveBean is null, and an OK reply then changes
                        // nothing and shows no toast.
                        if (saveBean != null)
                        {
                            // 修改状态为已接受
                            DBHelper_Contacts.getInstance().setPushMsgStatus(saveBean.getMessageId(), 1);

                            // The status 1 just written is shown by getView as 已添加 with the button
                            // hidden, so reloading makes the accepted row show its new state.
                            mDataList = DBHelper_Contacts.getInstance().getPushMsgListByType("2");

                            if (mAdapter != null)
                            {
                                // If the reload is null or empty, the adapter keeps showing its
                                // previous list.
                                if ((mDataList != null) && (mDataList.size() > 0))
                                {
                                    mAdapter.setDataList(mDataList);
                                }

                            }

                            // 刷新联系人列表
                            App.toast("添加成功!");
                            ContactsHelper.reqFriendList();

                        }

                    }
                    else
                    {
                        // On a decoded reply whose isOK is false, the server's message is shown
                        // and the stored status is unchanged.
                        App.toast(responseBean.getMessage());
                    }

                }
                else
                {
                    App.toast("添加失败");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                onFailure(statusCode, headers, rawData, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] rawData, Throwable error)
        {
            // Only the default branch exists, so every failure shows the same toast, including
            // exceptions forwarded from onSuccess.
            switch (statusCode)
            {
            default:
                App.toast("添加失败");

                break;
            }
        }

    };

    /**
     * Adapter for the group-join rows, recycling views through ViewHolder tags. All rows share the
     * activity's mHandler and saveBean.
     */
    public class FriendAdapter extends BaseAdapter
    {

        ArrayList<BaseJPushBean> mAdapterDataList;

        public void setDataList(ArrayList<BaseJPushBean> data)
        {
            // The list reference is kept as given, and notifyDataSetChanged makes the ListView
            // rebind its visible rows.
            mAdapterDataList = data;

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mAdapterDataList != null ? mAdapterDataList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Yields the position rather than the bean, and getView reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Only a new row is inflated and has its children looked up. Recycled rows take the
            // cached holder from the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();

                convertView = inflateView(R.layout.friend_list_item);

                holder.myIcon = (ImageView) convertView.findViewById(R.id.myIcon);
                holder.myTitle = (TextView) convertView.findViewById(R.id.myTitle);
                holder.mContent = (TextView) convertView.findViewById(R.id.mTime);
                holder.agreeBtn = (Button) convertView.findViewById(R.id.agreeBtn);
                holder.myStatus = (TextView) convertView.findViewById(R.id.myStatus);

                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast requires every type "2" message from the database helper to be a
            // GroupAddPushBean, or it throws ClassCastException.
            final GroupAddPushBean pushBean = (GroupAddPushBean) mAdapterDataList.get(position);

            holder.myTitle.setText("");
            holder.mContent.setText(pushBean.getContent());

            // No image path is read from the bean here, so every row passes the same literal to
            // Config.getImagePath.
            String appendUrl = "";
            String imgPath = Config.getImagePath(appendUrl);
            ImageLoader.getInstance().displayImage(imgPath, holder.myIcon,
                    ContactsHelper.getContactImageLoaderOption());

            // 0 shows the agree button, while 1 and 2 hide it and show 已添加 or 已拒绝. Each branch
            // sets both views because holders are reused. A status outside 0 to 2 leaves the
            // recycled row's views as they were.
            if (pushBean.getStatus() == 0)
            {
                holder.myStatus.setVisibility(View.GONE);
                holder.agreeBtn.setVisibility(View.VISIBLE);
            }
            else if (pushBean.getStatus() == 1)
            {
                holder.agreeBtn.setVisibility(View.GONE);
                holder.myStatus.setVisibility(View.VISIBLE);
                holder.myStatus.setText("已添加");
            }
            else if (pushBean.getStatus() == 2)
            {
                holder.agreeBtn.setVisibility(View.GONE);
                holder.myStatus.setVisibility(View.VISIBLE);
                holder.myStatus.setText("已拒绝");
            }
            // Rebinding attaches a fresh listener, so the captured bean always matches the row now
            // shown.
            holder.agreeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ReqacceptOrRefuseBean req = new ReqacceptOrRefuseBean();
                    // "2" marks this as a group request, where the friend screen sends "1". The
                    // message is named by getNewskey, while the success handler updates the local
                    // row by getMessageId.
                    req.setFriendOrGroup("2");
                    req.setMessId(pushBean.getNewskey());
                    req.setPassType("1");
                    NetApi.request(req, mHandler);
                    // Recorded after NetApi.request returns, and read by mHandler when the
                    // response comes back.
                    saveBean = pushBean;
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            ImageView myIcon;
            TextView myTitle;
            TextView mContent;
            TextView myStatus;
            Button agreeBtn;
        }

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.my_msg_activity;
    }

    @Override
    public void onJPushReceivedMsg(String type, String msgId, String title, BaseJPushBean bean)
    {
        // Only push type "2" (join requests) triggers a reload here.
        if ("2".equals(type))
        {
            refreshList();
        }
    }
}
