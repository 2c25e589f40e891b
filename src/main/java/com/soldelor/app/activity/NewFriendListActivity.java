/*
 * Shows friend-invite push messages stored by DBHelper_Contacts under type "1" and lets the user
 * accept one. The screen registers with CustomMyJPushReceiver in onCreate and unregisters in
 * onDestroy, so while it exists, push types "1" and "8" reload the list. refreshList posts the
 * database read and the adapter update to App.sGlobalHandler. Tapping a row's agree button sends
 * an accept request and remembers that row in saveBean. mHandler then marks the message as status
 * 1 in the database, reloads the list and asks ContactsHelper for the friend list.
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
import com.soldelor.app.jpushbean.FriendInvitePushBean;
import com.soldelor.app.request.ReqacceptOrRefuseBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class NewFriendListActivity extends BaseCustActionbarActivity implements CustomMyJPushReceiver.JPushReceiveMsgEvent {

	/**
	 * Latest rows from getPushMsgListByType("1"); the adapter keeps its own reference, handed over
	 * through setDataList.
	 */
	private ArrayList<BaseJPushBean> mDataList;

	/**
	 * 页面跳转的方法
	 * @param actContext
	 */
	public static void jumpToFriendListActivity(Context actContext) {
		Intent intent = new Intent(actContext, NewFriendListActivity.class);
		// NEW_TASK lets a non-activity context start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		actContext.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消监听事件
		CustomMyJPushReceiver.unRegistCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加监听事件
		CustomMyJPushReceiver.registJPushReceiveMsgEvent(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initView() {
		super.initView();
		mMyActionBar.setTitle("新朋友");
		mListView = (ListView) findViewById(R.id.myMsgList);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		refreshList();
	}

	public void refreshList() {

		Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				// The database read runs inside the posted task, on the thread App.sGlobalHandler
				// serves, and the adapter is created on the first run.
				mDataList = DBHelper_Contacts.getInstance().getPushMsgListByType("1");
				if (mAdapter == null) {
					// 创建adpter对象
					mAdapter = new FriendAdapter();
					// 为adapter赋值
					mAdapter.setDataList(mDataList);
					// 显示数据
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setDataList(mDataList);
				}
			}
		};
		App.sGlobalHandler.post(refreshTask);
	}

	public class FriendAdapter extends BaseAdapter {
		ArrayList<BaseJPushBean> mAdapterDataList;

		/**
		 * Stores the given reference as-is and redraws at once; a null list shows no rows.
		 */
		public void setDataList(ArrayList<BaseJPushBean> data) {
			mAdapterDataList = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAdapterDataList != null ? mAdapterDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled rows keep their holder in the view tag, so each bind overwrites the title,
			// content, icon, listener and the button or status visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflateView(R.layout.friend_list_item);
				holder.myIcon = (ImageView) convertView.findViewById(R.id.myIcon);

				holder.myTitle = (TextView) convertView.findViewById(R.id.myTitle);
				holder.mContent = (TextView) convertView.findViewById(R.id.mTime);
				holder.agreeBtn = (Button) convertView.findViewById(R.id.agreeBtn);
				holder.myStatus = (TextView) convertView.findViewById(R.id.myStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are cast to FriendInvitePushBean; the list holds only type "1" messages.
			final FriendInvitePushBean pushBean = (FriendInvitePushBean) mAdapterDataList.get(position);
			holder.myTitle.setText("");

			holder.mContent.setText(pushBean.getContent());

			// set icon
			ImageLoader.getInstance().displayImage(Config.getImagePath(pushBean.getSrcUserUrl()), holder.myIcon, ContactsHelper.getContactImageLoaderOption());

			// Status 0 means pending and shows the agree button; 1 and 2 hide the button and show
			// "已添加" or "已拒绝". mHandler writes status 1 after a successful accept.
			if (pushBean.getStatus() == 0) {
				holder.myStatus.setVisibility(View.GONE);
				holder.agreeBtn.setVisibility(View.VISIBLE);
			} else if (pushBean.getStatus() == 1) {
				holder.agreeBtn.setVisibility(View.GONE);
				holder.myStatus.setVisibility(View.VISIBLE);
				holder.myStatus.setText("已添加");
			} else if (pushBean.getStatus() == 2) {
				holder.agreeBtn.setVisibility(View.GONE);
				holder.myStatus.setVisibility(View.VISIBLE);
				holder.myStatus.setText("已拒绝");
			}
			holder.agreeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Pass type "1" together with the message's news key forms the accept call.
					// saveBean records the tapped row so mHandler knows which message to update,
					// which means only the most recently tapped row is tracked.
					ReqacceptOrRefuseBean req = new ReqacceptOrRefuseBean();
					req.setMessId(pushBean.getNewskey());
					req.setPassType("1");
					NetApi.request(req, mHandler);

					saveBean = pushBean;
					// 同意接口

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView myIcon;
			TextView myTitle;
			TextView mContent;
			Button agreeBtn;

			TextView myStatus;
		}
	}

	private FriendAdapter mAdapter;

	private ListView mListView;

	@Override
	protected int getLayoutId() {
		return R.layout.my_msg_activity;
	}

	@Override
	public void onJPushReceivedMsg(String type, String msgId, String title, BaseJPushBean bean) {

		// Only push types "1" and "8" trigger a reload; any other type is ignored.
		if ("1".equals(type) || "8".equals(type)) {
			refreshList();
		}

	}

	/**
	 * The most recently tapped row; mHandler reads it to decide which stored message to mark as
	 * accepted.
	 */
	private FriendInvitePushBean saveBean = null;
	/**
	 * 实例化http访问的回调
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				if (NetErrorCode.isSuccessNetCode(statusCode) && bytes != null) {
					String json = new String(bytes, "utf-8");
					ResponseBean responseBean = JsonTools.json2BeanObject(json, ResponseBean.class);
					if (responseBean.isOK()) {
						if (saveBean != null) {
							DBHelper_Contacts.getInstance().setPushMsgStatus(saveBean.getMessageId(), 1);
							mDataList = DBHelper_Contacts.getInstance().getPushMsgListByType("1");
							// An empty reloaded list is not passed to the adapter, so the previous
							// rows stay on screen.
							if (mAdapter != null && mDataList != null && mDataList.size() > 0) {
								mAdapter.setDataList(mDataList);
							}
							App.toast("添加成功!");
							// 请求好友
							ContactsHelper.reqFriendList();
						}

					} else {
						// A rejected reply shows the server's message as the toast text.
						App.toast(responseBean.getMessage());
					}
				} else {
					App.toast("添加失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decoding, parsing or database exceptions are routed to onFailure, which shows
				// the generic failure toast.
				onFailure(statusCode, headers, bytes, e);

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
			App.toast("添加失败");
		}
	};
}
