/*
 * Screen that lists groups near a given longitude and latitude in a grid. jumpToActivity passes
 * the coordinates as intent extras, and initData reads them back. Each onResume sends a
 * nearby-group search with them, and mGetListHandler replaces mDataList and refreshes the adapter.
 * The action bar's action opens GroupCreateActivity, and tapping a cell's icon opens
 * GroupViewActivity for that group in stranger mode.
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
import com.app.view.MyActionBar;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseGroupBean;
import com.soldelor.app.request.ReqNearbyListBean;
import com.soldelor.app.response.ResGetGroupListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class GroupNearbyActivity extends BaseCustActionbarActivity {
	
	private List<BaseGroupBean> mDataList;

	private GridView mGridView;

	private ImageView mImgBack;

	/**
	 * Extra keys shared by jumpToActivity and initData.
	 */
	private static final String KEY_NEARBYLOT = "key_group_nearbylot";

	private static final String KEY_NEARBYLAT = "key_group_nearbylat";

	/**
	 * Passed to the request exactly as received; null if the extra was absent.
	 */
	private String mLot;

	
	private String mLat;

	public static void jumpToActivity(Activity srcCtx, String lot, String lat) {				
		Intent it = new Intent(srcCtx, GroupNearbyActivity.class);			
		it.putExtra(KEY_NEARBYLOT, lot);		
		it.putExtra(KEY_NEARBYLAT, lat);				
		srcCtx.startActivity(it);	
	}		

	@Override	
	protected void initView() {		
		mMyActionBar.setTitle("附近的群组");
		mMyActionBar.showActionArrow(false);			
		mMyActionBar.showBack(false);			
		mMyActionBar.showAction(true);
		mMyActionBar.setActionText("创建群组");		
		// Only the action callback does anything. Back is handled by mImgBack instead, since
		// hasBackButton returns false.
		mMyActionBar.addCallback(new MyActionBar.MyActionBarEvent() {				
			@Override			
			public void onBackClick() {
			}
			@Override			
			public void onTitleClick() {
			}

			@Override			
			public void onActionClick() {					
				GroupCreateActivity.jumpToActivity(GroupNearbyActivity.this);			
			}
			
			@Override			
			public void onCenterLeftClick() {
			}
			@Override			
			public void onCenterRightClick() {
			}	
		});
									
		mGridView = (GridView) findViewById(R.id.gridview_groups);		
		mAdapter = new GridViewAdapter(this);		
		mGridView.setAdapter(mAdapter);				
		mImgBack = (ImageView) findViewById(R.id.img_flowmenu_back);			
		mImgBack.setOnClickListener(this);
		}		

	/**	 * 数据初始化	 
	 */	    
	@Override	   
	protected void initData() {	        
		super.initData();	        
		mLot = getIntent().getStringExtra(KEY_NEARBYLOT);	      
		mLat = getIntent().getStringExtra(KEY_NEARBYLAT);	
	}	

	@Override	
	protected void onResume() {		
		super.onResume();				
		// The request is sent on every resume, so the list reloads when the user returns from
		// creating or viewing a group.
		NetApi.request(new ReqNearbyListBean(mLot,mLat,
				"pets/searchnearbygroup"), 			mGetListHandler);
	}
	
	private final AsyncHttpResponseHandler mGetListHandler = new AsyncHttpResponseHandler(){		
		@Override		
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {	
			try {
				logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);					
				if ((NetErrorCode.isSuccessNetCode(statusCode))&& (response != null)) {						
					String json = new String(response, "utf-8");						
					logd("[onSuccess] -- response string : " + json);						
					ResGetGroupListBean bean = JsonTools.json2BeanObject(json,ResGetGroupListBean.class);						
					if (bean.isOK()) {															
						// The list is replaced rather than merged, and the adapter reads mDataList
						// directly.
						mDataList = bean.getList();
						mAdapter.notifyDataSetChanged();
						}					
					else {							            
						// The server message is preferred; the fixed text is used when the message
						// is empty.
						App.toast(TextUtils.isEmpty(bean.getMessage())?"获取我的群组列表失败!":bean.getMessage());					
						}					
				} else {						
					App.toast("获取我的群组列表失败!");				}			
			} catch (Exception e) {				
				e.printStackTrace();			
				onFailure(statusCode, headers, response, e);			
			}		
		}				
		
		@Override		
		public void onFailure(int statusCode, Header[] headers, byte[] response,Throwable error) {				logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);			
			App.toast("获取我的群组列表失败!");		
		}		
	};

	@Override	    
	protected boolean hasBackButton() {		
		return false;		
	}		

	@Override	
	public void onClick(View v) {		
		switch (v.getId()) {		
		case R.id.img_flowmenu_back:			
			onBackPressed();			
			break;		
		}	
	}		

	@Override	
	protected int getLayoutId() {		
		return R.layout.activity_group_nearby;	
	}	

	/**
	 * Results from started activities are ignored, and super is not called.
	 */
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
	}		

	@Override	
	protected boolean needPushStack() {		
		return true;	}		

	private GridViewAdapter mAdapter;	
	private class GridViewAdapter extends BaseAdapter {				
		protected LayoutInflater mLayoutInflater;				
		public GridViewAdapter(Context ctx) {		
			this.mLayoutInflater = LayoutInflater.from(ctx);		
		}			
		@Override		
		public int getCount() {
			// A null list, before the first response arrives, shows an empty grid.
			return mDataList == null ? 0 : mDataList.size();		
		}				
		@Override		
		public BaseGroupBean getItem(int position) {		
			return mDataList == null ? null : mDataList.get(position);		
		}			
		@Override
		public long getItemId(int position) {				
			// Every item reports id 0.
			return 0;		
		}		
	
		@Override		public View getView(final int position, View convertView,ViewGroup parent) {			
			ViewHolder holder = null;			
			// Each cell is inflated once, with its view holder cached in the tag, and then reused
			// while scrolling.
			if (null == convertView) {					
				holder = new ViewHolder();				
				convertView = this.mLayoutInflater.inflate(R.layout.item_nearby_groupgrid_act, null);					
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);					
				holder.tvLable  = (TextView) convertView.findViewById(R.id.tv_label);					holder.tvCenter = (TextView) convertView.findViewById(R.id.tv_center);					
				holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);					
				convertView.setTag(holder);			
			} else {				
				holder = (ViewHolder) convertView.getTag();			
			}				
			// getView is only called for positions below getCount, so mDataList is non-null here.
			final BaseGroupBean bean = mDataList.get(position);
			
			// Items with no id are not bound: a recycled cell is cleared and opens nothing. A toast
			// is shown each time such a cell is drawn.
			if (bean == null || TextUtils.isEmpty(bean.getId())) {				
				toast("无法查看，群信息不完整");			
				holder.tvLable.setText("");
				holder.tvCenter.setText("");
				holder.tvDistance.setText("");
				ImageLoader.getInstance().displayImage(null, holder.icon, ContactsHelper.getGroupImageLoaderOption());
				holder.icon.setOnClickListener(null);
				return convertView;			
			}						
			
			holder.tvLable.setText(bean.getName());					
			holder.tvCenter.setText(bean.getLocation());
			// The distance is shown as received with a kilometre suffix appended, so 2 shows as
			// "2公里".
			holder.tvDistance.setText(bean.getDistance()+"公里");					
			// No image is requested for a group without an icon: its cell is cleared instead.
			if (bean.getIcon()!= null) {						
				// The stored icon value is turned into a full download URL before loading.
				String iconUrl = Config.getDownlaodUrl(bean.getIcon());						
				ImageLoader.getInstance().displayImage(iconUrl,holder.icon,ContactsHelper.getGroupImageLoaderOption());					
			} else {
				ImageLoader.getInstance().displayImage(null, holder.icon, ContactsHelper.getGroupImageLoaderOption());
			}		
			
			// The listener is reset on every bind, so a recycled cell opens the bean for its
			// current position.
			holder.icon.setOnClickListener(new View.OnClickListener() {									
				@Override						
				public void onClick(View v) {
					// bean is captured from this bind, so the tap opens the group shown in the
					// cell.
					GroupViewActivity.jumpToActivity(GroupNearbyActivity.this,bean,GroupViewActivity.MODE_STRANGER);
				}				
			});							
			return convertView;		
		}			
	
		/**
		 * Holds a cell's views so findViewById runs only when the cell is first inflated.
		 */
		class ViewHolder {
			ImageView icon;			
			TextView tvLable;			
			TextView tvCenter;			
			TextView tvDistance;		
		}	
	}

}
