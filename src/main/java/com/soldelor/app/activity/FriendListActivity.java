/*
 * Lists stored friend-invitation push messages, and each row has an agree button that sends an
 * accept request to the server. refreshList posts a task that reloads mDataList from the contacts
 * database. That task builds the adapter on first use and only notifies it on later runs. The list
 * loads once from initData and again whenever the push receiver reports a message of type 1, 2, 8
 * or 9. The activity registers with CustomMyJPushReceiver in onCreate and unregisters in
 * onDestroy, so callbacks only reach it while it exists. All accept replies go to the one shared
 * mHandler, which only shows a toast.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.jpushbean.BaseJPushBean;
import com.soldelor.app.jpushbean.CustomMyJPushReceiver;
import com.soldelor.app.jpushbean.FriendInvitePushBean;
import com.soldelor.app.request.ReqacceptOrRefuseBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/** 新朋友 */
public class FriendListActivity extends BaseCustActionbarActivity implements  CustomMyJPushReceiver.JPushReceiveMsgEvent
{

	/**
	 * Static entry point; starts the activity from the given Context with no extras.
	 */
	public static void jumpToFriendListActivity(Context srcCtx)
	{
		Intent it=new Intent(srcCtx, FriendListActivity.class);
		srcCtx.startActivity(it);
	}
	private MsgAdapter mAdapter;
	/**
	 * Replaced as a whole on each refresh and read directly by the adapter; until the first posted
	 * task runs it is null, and getCount then returns 0.
	 */
	private ArrayList<BaseJPushBean> mDataList;
	private ListView myMsgList;
	private BaseJPushBean mSelectedBean;
	

	@Override
	protected int getLayoutId() 	{
		return R.layout.my_msg_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomMyJPushReceiver.registJPushReceiveMsgEvent(this);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CustomMyJPushReceiver.unRegistCallback(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mActionBar.setTitle("新朋友");
		myMsgList=(ListView) findViewById(R.id.myMsgList);
		myMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a stale or out-of-range position. The agree buttons act on their
				// own rows, not on this one.
				if(mDataList!=null&&position!=-1&&position<mDataList.size())
				{
					mSelectedBean=mDataList.get(position);
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		refreshList();
	}
	

	/**
	 * Shared by every agree button and holds no reference to a row, so a reply only produces a
	 * toast and the list is not reloaded here. A non-success status, a null body or a reply whose
	 * bean is not OK all end in the same failure toast.
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (!NetErrorCode.isSuccessNetCode(statusCode) || responseBody == null) {
					App.toast("添加失败");
					return;
				}

				String jsonString = new String(responseBody, "utf-8");
				ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(jsonString, ResponseBean.class);
				if (bean.isOK()) {
					
					App.toast("添加成功!");
				} else {
					App.toast("添加失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any decode or parse error is routed to onFailure, so the user sees the usual
				// failure message.
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			App.toast("添加失败");
		}
	};
		

	public void refreshList()
	{
		// The reload and the adapter update share one task, so the list swap and the notify happen
		// in the same step.
		Runnable run=new Runnable() {
			
			@Override
			public void run() {
				
				mDataList=DBHelper_Contacts.getInstance().getPushMsgListByType("1");
				if (mAdapter == null) {
					mAdapter = new MsgAdapter();
					myMsgList.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				
			}
		};
		// Runs later on the looper of App.sGlobalHandler, so refreshList returns before mDataList
		// changes.
		App.sGlobalHandler.post(run);
	}

	@Override
	public void onClick(View v) {}

	public class MsgAdapter extends BaseAdapter {

		private Context mContext = FriendListActivity.this;

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the message; code that needs the bean reads
			// mDataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row takes its holder back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);

				holder.myIcon = (ImageView) convertView.findViewById(R.id.myIcon);
				holder.myTitle = (TextView) convertView.findViewById(R.id.myTitle);
				holder.mTime = (TextView) convertView.findViewById(R.id.mTime);
				holder.agreeBtn = (Button) convertView.findViewById(R.id.agreeBtn);

				holder.myStatus = (TextView) convertView.findViewById(R.id.myStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
					
			// Stored messages of this type are cast to FriendInvitePushBean to reach the invite
			// fields.
			final FriendInvitePushBean bean = ( FriendInvitePushBean) mDataList.get(position);

			holder.myTitle.setText(bean.getTitle());
			// The receiver stores the date already formatted (medium style).
			holder.mTime.setText(bean.getDataTime());
			// A new listener is set on each bind, so a recycled row's button always acts on the
			// bean it now shows.
			holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ReqacceptOrRefuseBean req=new ReqacceptOrRefuseBean();
					req.setMessId(bean.getNewskey());
					req.setPassType("1");
					// The content type of this row's own message.
					req.setFriendOrGroup(bean.getContentType());
					NetApi.request(req, mHandler);					
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView myIcon;
			TextView myTitle;
			TextView mTime;
			Button agreeBtn;
			TextView myStatus;
		}
	}

	
	@Override
	public void onJPushReceivedMsg(String jpushType, String msgId, String title, BaseJPushBean bean) {
		
		// Types 1, 2, 8 and 9 trigger a reload, and any other push type is ignored.
		if("1".equals(jpushType)||"8".equals(jpushType)||"2".equals(jpushType)||"9".equals(jpushType))
		{
			refreshList();
		}
		
	}
}
