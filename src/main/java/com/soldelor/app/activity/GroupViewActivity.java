/*
 * Shows one chat group's details and member icons, and lets a stranger ask to join or the group's
 * creator remove members and hand over ownership. A caller starts it through jumpToActivity with a
 * group bean and a mode. initData reads both, sets the rows for that role with initViewByIdentity,
 * then asks the server for the member list. Each network call has its own response handler. The
 * member-list handler stores the raw JSON, may raise a stranger to member, and redraws the rows
 * and icons. Removing or transferring goes through a selection screen, whose result returns in
 * onActivityResult and triggers the matching request.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseGroupBean;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResGetContactListBean;
import com.soldelor.app.response.ResponseBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class GroupViewActivity extends BaseCustActionbarActivity {
	
	/**
	 * Viewer roles; the mode picks which rows are shown and what the confirm button does.
	 */
	public static final int MODE_MANAGER=1;
	public static final int MODE_MEMBER=2;
	public static final int MODE_STRANGER=3;
	/**
	 * Request codes passed to the selection screen and matched again in onActivityResult to choose
	 * between the transfer and delete requests.
	 */
	public static final int REQUEST_DEL=2;
	public static final int REQUEST_MOVE=1;
	/**
	 * Starts as stranger and is overwritten in initData from the intent. It is raised to manager
	 * when the current user is the group creator, or to member when found in the loaded member
	 * list.
	 */
	private int mCurrentMode=MODE_STRANGER;
	
	private GridLayout mGridLayout;
	private ViewGroup mVgGroupno,mVgMembernum,mVgLocation,mVgBarcode,mVgMsgalert,mVgMembermanager,mVgYieldto,mVgNotice;
	private TextView mTvGroupno,mTvMembernum,mTvLocation,mTvNotice;
	private TextView mViewConfirm;
	private BaseGroupBean mBean;
	private List<UserInfo> mDataList;
	/**
	 * Raw JSON of the last member-list response, handed unchanged to the selection screen; stays
	 * empty until a response arrives.
	 */
	private String mJsonDataMembers="";
	/**
	 * User id chosen on the selection screen; read by the transfer and delete requests and, after
	 * a transfer succeeds, stored as the new creator.
	 */
	private String mSelectedUserId="";
	/**
	 * Returns without starting anything when the bean or its id is missing, since the id is needed
	 * for the member query. The bean travels as a serializable extra.
	 */
	public static void jumpToActivity(Activity srcCtx,BaseGroupBean bean,int mode){
		if(bean==null||StringUtils.isEmpty(bean.getId())){
			return;
		}
		Intent it=new Intent(srcCtx,GroupViewActivity.class);
		it.putExtra("key_group_form", bean);
		it.putExtra("key_group_form_mode", mode);
		srcCtx.startActivity(it);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_view;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mMyActionBar.showAction(false);
		mMyActionBar.showBack(false);
		mMyActionBar.showTitle(true);
		mGridLayout=(GridLayout)findViewById(R.id.gv_frdicon_view);
		mVgGroupno=(ViewGroup)findViewById(R.id.rlt_groupno);
		mVgMembernum=(ViewGroup)findViewById(R.id.rlt_membernum);
		mVgLocation=(ViewGroup)findViewById(R.id.rlt_location);
		mVgBarcode=(ViewGroup)findViewById(R.id.rlt_barcode);
		mVgMsgalert=(ViewGroup)findViewById(R.id.rlt_msgalert);
		mVgMembermanager=(ViewGroup)findViewById(R.id.rlt_membermanager);
		mVgYieldto=(ViewGroup)findViewById(R.id.rlt_yieldto);
		mVgNotice=(ViewGroup)findViewById(R.id.rlt_notice);
		mTvGroupno=(TextView)findViewById(R.id.tv_groupno_data);
		mTvMembernum=(TextView)findViewById(R.id.tv_membernum_data);
		mTvLocation=(TextView)findViewById(R.id.tv_location_data);
		mTvNotice=(TextView)findViewById(R.id.tv_notice_data);
		mViewConfirm=(TextView)findViewById(R.id.tv_confirm);
		// The activity is the click listener for every view it wires up; onClick routes by view
		// id.
		findViewById(R.id.img_back).setOnClickListener(this);
		mViewConfirm.setOnClickListener(this);
		
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Without the group extra the screen closes and returns early, before mBean, which would
		// be null, is dereferenced.
		if(getIntent().hasExtra("key_group_form")){
			mBean=(BaseGroupBean)getIntent().getSerializableExtra("key_group_form");
		}else{
			AppManager.getAppManager().finishActivity();
			toast("群无法查看 数据异常");
			return;
		}
		mMyActionBar.setTitle(mBean.getName());
		// A missing mode extra falls back to stranger.
		mCurrentMode=getIntent().getIntExtra("key_group_form_mode", MODE_STRANGER);
		// Rows are set from the intent mode first so the screen is usable before the asynchronous
		// member request returns.
		initViewByIdentity();
		initMemberData();
		
	}
	/**
	 * A user counts as a member when the uid matches either getId or getUserId of any entry;
	 * returns false until the list has loaded.
	 */
	private boolean isMember(String uid){
		if(mDataList==null){
			return false;
		}
		for(UserInfo user:mDataList){
			if(uid.equals(user.getId())||uid.equals(user.getUserId())){
				return true;
			}
			
		}
		return false;
	}
	/**
	 * Called again after members load and after a join succeeds. The stranger branch only hides
	 * rows; the member branch re-shows the message alert row that a first run as stranger hid, and
	 * the manager branch re-shows its own two rows and attaches their click handlers.
	 */
	private void initViewByIdentity(){
		// The creator check overrides any mode; for example, an intent mode of member with a
		// creator equal to the current uid becomes manager.
		String uid=UserStateMgr.getInstance().getUserState().getUserId();
		if(!TextUtils.isEmpty(mBean.getCreator())&&mBean.getCreator().equals(uid)){
			mCurrentMode=MODE_MANAGER;
		}
		//设置显示
		String btnTitle="";
		if(mCurrentMode==MODE_STRANGER){
			mVgMsgalert.setVisibility(View.GONE);
			mVgMembermanager.setVisibility(View.GONE);
			mVgYieldto.setVisibility(View.GONE);
			btnTitle="加入";
		}else if(mCurrentMode==MODE_MEMBER){
			mVgMsgalert.setVisibility(View.VISIBLE);
			mVgMembermanager.setVisibility(View.GONE);
			mVgYieldto.setVisibility(View.GONE);
			btnTitle="退出";
		}else if(mCurrentMode==MODE_MANAGER){
			mVgMembermanager.setVisibility(View.VISIBLE);
			mVgYieldto.setVisibility(View.VISIBLE);
			mVgMembermanager.setOnClickListener(this);
			mVgYieldto.setOnClickListener(this);
			btnTitle="退出";
		}
		// Label is 加入 for strangers and 退出 otherwise, matching the two branches of doCommit.
		mViewConfirm.setText(btnTitle);
		
		//初始化数据
		mTvGroupno.setText(mBean.getGroupno());
		mTvLocation.setText(mBean.getLocation());
		mTvNotice.setText(mBean.getGdesc());
		
	}
	/**
	 * Posts the group id to the member query; mHandler handles the reply. Also re-run after a
	 * successful member deletion.
	 */
	private void initMemberData(){
		logd("requestMemberData *** ");
		NetApi.request(new BaseRequest(true,"users/querygroupmember"){

			@Override
			protected void fillParams(RequestParams params) {
				super.fillParams(params);
				params.put("groupid",mBean.getId());
			}},mHandler);
	}
	/**
	 * A null or empty list returns early, so icons already in the grid stay. Otherwise the grid is
	 * cleared and one fixed-size ImageView is added per member, each image loaded asynchronously
	 * from a URL built from the member's icon name.
	 */
	private void initMemberImage(){
		if(mDataList==null||mDataList.size()==0){
			return;
		}
		//设置图片
		mGridLayout.removeAllViews();
		for(UserInfo user:mDataList){
			String icon=user.getDefaulticon();
			String httpUrl=Config.getDownlaodUrl(icon);
			ImageView img=new ImageView(this);
			ImageLoader.getInstance().displayImage(httpUrl,img,ContactsHelper.getContactImageLoaderOption());
			// Dimensions come back in pixels as floats; the int casts below truncate them.
			float cellHeight=getResources().getDimension(R.dimen.height_groupmembericon_cell);
			float cellWidth=getResources().getDimension(R.dimen.width_groupmembericon_cell);
			ViewGroup.LayoutParams lytParams=new ViewGroup.LayoutParams((int)cellWidth,(int)cellHeight);
			android.widget.GridLayout.LayoutParams grdParams=new android.widget.GridLayout.LayoutParams(lytParams);
			grdParams.setGravity(Gravity.CENTER_HORIZONTAL);
			grdParams.leftMargin=10;
			grdParams.bottomMargin=10;
			img.setLayoutParams(grdParams);
			mGridLayout.addView(img);
		}
	}
	
	private final AsyncHttpResponseHandler mHandler=new AsyncHttpResponseHandler(){
		final String message="群成员加载失败";
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try{
				logd("[onSuccess] -- statusCode : "+statusCode+", response: "+response);
				if(NetErrorCode.isSuccessNetCode(statusCode)&&response!=null){
					String json=new String(response,"utf-8");
					logd("[onSuccess] -- response string : "+json);
					// Stored before the result is checked, so the selection screen receives the
					// raw text even when the server reports an error.
					mJsonDataMembers=json;
					ResGetContactListBean result=(ResGetContactListBean)JsonTools.json2BeanObject(json, ResGetContactListBean.class);
					if(result.isOK()){
						mDataList=result.getList();
						//如果群显示为陌生人，但群成员是自己，那么，还是显示群成员信息
						if(mCurrentMode==MODE_STRANGER&&isMember(UserStateMgr.getInstance().getUserState().getUserId())){
							mCurrentMode=MODE_MEMBER;
						}
						initViewByIdentity();
						// For example, five entries give "5人".
						mTvMembernum.setText(String.valueOf(mDataList.size())+"人");
						initMemberImage();
					}else{
						mTvMembernum.setText("数据异常");
						App.toast(message);
					}
					
				}else{
					App.toast(message);
				}
				
			}catch(Exception e){
				e.printStackTrace();
				App.toast(message);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response,
				Throwable throwable) {
			logd("[onFailure] -- statusCode : "+statusCode+", response: "+response);
			App.toast(message);
		}};
	/******************************************删除群成员***********************************************/
		private final AsyncHttpResponseHandler mHandlerDel=new AsyncHttpResponseHandler(){
			final String message="删除群成员失败";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					logd("[onSuccess] -- statusCode : "+statusCode+", response: "+response);
					if(NetErrorCode.isSuccessNetCode(statusCode)&&response!=null){
						String json=new String(response,"utf-8");
						logd("[onSuccess] -- response string : "+json);
						ResponseBean result=(ResponseBean)JsonTools.json2BeanObject(json, ResponseBean.class);
						if(result.isOK()){
							initMemberData();
							App.toast("删除群成员成功");
						}else{
							App.toast(message);
						}
						
					}else{
						App.toast(message);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					App.toast(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response,
					Throwable throwable) {
				logd("[onFailure] -- statusCode : "+statusCode+", response: "+response);
				App.toast(message);
			}};
			
		/******************************************转移群主***********************************************/
			private final AsyncHttpResponseHandler mHandlerMove=new AsyncHttpResponseHandler(){
				final String message="转移群主失败";
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					try{
						logd("[onSuccess] -- statusCode : "+statusCode+", response: "+response);
						if(NetErrorCode.isSuccessNetCode(statusCode)&&response!=null){
							String json=new String(response,"utf-8");
							logd("[onSuccess] -- response string : "+json);
							ResponseBean result=(ResponseBean)JsonTools.json2BeanObject(json, ResponseBean.class);
							if(result.isOK()){
								mBean.setCreator(mSelectedUserId);
								mVgMembermanager.setVisibility(View.GONE);
								mVgYieldto.setVisibility(View.GONE);
								App.toast("转移群主成功");
							}else{
								App.toast(message);
							}
							
						}else{
							App.toast(message);
						}
						
					}catch(Exception e){
						e.printStackTrace();
						App.toast(message);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response,
						Throwable throwable) {
					logd("[onFailure] -- statusCode : "+statusCode+", response: "+response);
					App.toast(message);
				}};
/******************************************加入群聊***********************************************/
private final AsyncHttpResponseHandler mHandlerAdd=new AsyncHttpResponseHandler(){
	final String message="申请加入群失败";
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try{
			logd("[onSuccess] -- statusCode : "+statusCode+", response: "+response);
			if(NetErrorCode.isSuccessNetCode(statusCode)&&response!=null){
				String json=new String(response,"utf-8");
				logd("[onSuccess] -- response string : "+json);
				ResponseBean result=(ResponseBean)JsonTools.json2BeanObject(json, ResponseBean.class);
				if(result.isOK()){
					initViewByIdentity();
					App.toast("申请加入群成功，待群主回复");
				}else{
					App.toast(message);
				}
				
			}else{
				App.toast(message);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			App.toast(message);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response,
			Throwable throwable) {
		logd("[onFailure] -- statusCode : "+statusCode+", response: "+response);
		App.toast(message);
	}};
	
	@Override
	protected boolean needPushStack() {
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActionClick() {
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			doCommit();
			break;
		case R.id.rlt_membermanager://删除群成员
			// Passes the last member JSON so the selection screen lists the current members; the
			// request code decides which request follows.
			FriendSelectListActivity.jumpToFriendSelectListActivity(GroupViewActivity.this,FriendSelectListActivity.MODE_GROUPMEM_DEL,mJsonDataMembers,REQUEST_DEL);
			break;
		case R.id.rlt_yieldto://转移群主
			FriendSelectListActivity.jumpToFriendSelectListActivity(GroupViewActivity.this,FriendSelectListActivity.MODE_GROUPOWNER_MOVE,mJsonDataMembers,REQUEST_MOVE);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Non-strangers just close the screen; strangers send a join request.
	 */
	private void doCommit() {
		if(mCurrentMode!=MODE_STRANGER){//如果不是路人，直接退出
			onBackPressed();
		}else{//加入
			NetApi.request(new BaseRequest(true,"users/addmemtogroup"){
				@Override
				protected void fillParams(RequestParams params) {
					super.fillParams(params);
					// This request sends getEaseid as the group id, while the member, delete and
					// transfer requests send getId.
					put(params, "groupid",mBean.getEaseid());
					put(params, "groupname",mBean.getName());
					put(params, "memberid",UserStateMgr.getInstance().getUserState().getSelfInfo().getUserId());
				}},mHandlerAdd);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(data.hasExtra("key_frdselect_return")){
				mSelectedUserId=data.getStringExtra("key_frdselect_return");
				switch (requestCode) {
				case REQUEST_MOVE://转移群主
					NetApi.request(new BaseRequest(true,"users/mvgroup"){
						@Override
						protected void fillParams(RequestParams params) {
							super.fillParams(params);
							put(params, "groupid", mBean.getId());
							put(params, "userid",mSelectedUserId);
						}},mHandlerMove);
					break;
				case REQUEST_DEL://删除群成员
					NetApi.request(new BaseRequest(true,"users/deletegroupmember"){
						@Override
						protected void fillParams(RequestParams params) {
							super.fillParams(params);
							put(params, "groupid", mBean.getId());
							put(params, "userid",mSelectedUserId);
						}},mHandlerDel);
					break;

				default:
					break;
				}
				
			}
		}
	}
	
}
