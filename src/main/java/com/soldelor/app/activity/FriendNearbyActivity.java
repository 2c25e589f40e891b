/*
 * Shows the pets near a given position in a grid and opens a profile when a pet's icon is tapped.
 * jumpToActivity passes the longitude and latitude as intent extras, and initData reads them and
 * sends one nearby-friend request. The reply handler stores the returned pet list in mDataList and
 * notifies the adapter, which initView attached while the list was still empty. Each cell shows
 * the nickname, cultivar name, age, gender label, distance and icon, with placeholder text for a
 * missing nickname or distance. Tapping an icon looks the owner up among contacts and opens
 * FriendViewActivity in friend mode if found, otherwise in stranger mode.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.ReqNearbyListBean;
import com.soldelor.app.response.ResGetMyPetListBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

public class FriendNearbyActivity extends BaseCustActionbarActivity {
	private List<BasePetBean> mDataList;
	private String mLot;
	private String mLat;
	private GridView mGridView;
	private ImageView mImgBack;
	private GridViewAdapter mAdapter;

	/**
	 * The extra keys must match the ones initData reads; the strings are passed on unchanged.
	 */
	public static void jumpToActivity(Activity srcActivity, String lot, String lat) {
		Intent i = new Intent(srcActivity, FriendNearbyActivity.class);
		i.putExtra("key_group_nearbylot", lot);
		i.putExtra("key_group_nearbylat", lat);
		srcActivity.startActivity(i);
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
	}

	@Override
	protected void addReceiverActions() {
	}

	/**
	 * Turns off the base class back button; the layout's img_flowmenu_back image does back
	 * navigation through onClick instead.
	 */
	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_friend_nearby;
	}

	@Override
	protected void initView() {
		mMyActionBar.setTitle("附近的狗友");
		mMyActionBar.showAction(false);
		mMyActionBar.showBack(false);

		mGridView = (GridView) findViewById(R.id.gridview_friends);
		mAdapter = new GridViewAdapter(this);
		mGridView.setAdapter(mAdapter);

		mImgBack = (ImageView) findViewById(R.id.img_flowmenu_back);
		mImgBack.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
		mLot = getIntent().getStringExtra("key_group_nearbylot");
		mLat = getIntent().getStringExtra("key_group_nearbylat");

		// If an extra was absent, its value here is null and is passed on as is.
		ReqNearbyListBean reqBean = new ReqNearbyListBean(mLot, mLat, "pets/searchnearbyfriend");
		NetApi.request(reqBean, mGetListHandler);

	}

	/**
	 * A non-success status or a null body shows the generic toast. A reply that is not OK shows
	 * the server message if there is one, and the generic text otherwise. An exception goes to
	 * onFailure.
	 */
	private final AsyncHttpResponseHandler mGetListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + responseBody);
				if (!NetErrorCode.isSuccessNetCode(statusCode) || responseBody == null) {
					App.toast("获取我的附近狗友列表失败!");
					return;
				}

				String jsonString = new String(responseBody, "utf-8");
				logd("[onSuccess] -- response string : " + jsonString);
				ResGetMyPetListBean bean = (ResGetMyPetListBean) JsonTools.json2BeanObject(jsonString, ResGetMyPetListBean.class);
				if (bean.isOK()) {
					// mDataList is replaced even when the new list is null or empty, but the
					// adapter is only notified for a non-empty list.
					mDataList = bean.getPetList();
					if (mDataList != null && mDataList.size() > 0) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					App.toast(TextUtils.isEmpty(bean.getMessage()) ? "获取我的附近狗友列表失败!" : bean.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			logd("[onFailure] -- statusCode : " + statusCode + ", response: " + responseBody);
			App.toast("获取我的附近狗友列表失败!");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void refreshList() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_flowmenu_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private class GridViewAdapter extends BaseAdapter {
		protected LayoutInflater mLayoutInflater;

		public GridViewAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells, so the grid can be attached before any reply
			// arrives.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public BasePetBean getItem(int position) {
			return mDataList == null ? null : mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are recycled with a ViewHolder cached in the view tag, the same way as list
			// rows elsewhere.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_nearby_friendgrid_act, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvLable = (TextView) convertView.findViewById(R.id.tv_label);
				holder.tvCenter = (TextView) convertView.findViewById(R.id.tv_center);
				holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BasePetBean data = mDataList.get(position);
			// A null entry returns the cell without binding any fields.
			if (data == null) {
				return convertView;
			}

			String nick = data.getNick();
			if (StringUtils.isEmpty(nick)) {
				nick = "昵称未知";
			}
			holder.tvLable.setText(nick);

			// Joins three values with single spaces; for example, cultivar name A, age 3 and
			// gender label L give "A 3 L".
			StringBuffer sbCenter = new StringBuffer();
			sbCenter.append(data.getCultivarname()).append(" ").append(data.getAge()).append(" ")
					.append(Const_Values.PETGENDER.getLabel(data.getGender()));
			holder.tvCenter.setText(sbCenter.toString());

			String distance = data.getDistance();
			// A non-empty distance is shown with an m suffix, so "120" becomes "120m"; an empty
			// value shows the unknown-distance text.
			if (StringUtils.isEmpty(distance)) {
				distance = "距离未知";
			} else {
				distance = distance + "m";
			}
			holder.tvDistance.setText(distance);

			// The bean is stored on the icon so that the click listener reads the pet currently
			// bound to the cell, even after the cell is recycled.
			holder.icon.setTag(data);
			// The image only loads when an icon key exists, and Config turns that key into a
			// download URL.
			if (data.getDefaulticon() != null) {
				String iconUrl = Config.getDownlaodUrl(data.getDefaulticon());
				ImageLoader.getInstance().displayImage(iconUrl, holder.icon,
						ContactsHelper.getGroupImageLoaderOption());
			}

			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePetBean data = null;
					if (v.getTag() != null) {
						data = (BasePetBean) v.getTag();
					}
					if (data == null) {
						return;
					}
					// 去寻找对应拥有者是否为好友,则显示好友朋友详情,否则显示陌生狗友详情
					UserInfo userInfo = ContactsHelper.getInstance().findUserById(data.getOwner());
					boolean isStrange = false;
					if (userInfo == null) {
						// 这说明是陌生狗友
						isStrange = true;
					}
					// A stranger is shown through a UserInfo built from the pet bean, and a friend
					// through the contact record found for the owner.
					FriendViewActivity.jumpToActivity(FriendNearbyActivity.this, isStrange ? FriendViewActivity.MODE_STRANGER : FriendViewActivity.MODE_FRIEND,
							(isStrange ? new UserInfo(data) : userInfo));
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView tvLable;
			TextView tvCenter;
			TextView tvDistance;
		}

	}
}
