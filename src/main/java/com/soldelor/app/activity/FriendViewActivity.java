/*
 * Shows another user's pet profile from a UserInfo passed in the intent: cultivar, gender,
 * procreate, age, a shortened location and a grid of icon images. A floating menu offers back,
 * chat and a star button. The mode from the intent decides what the star button does. For a
 * stranger it posts a friend request; for a friend it toggles the special mark on the server, and
 * only once the server agrees does it flip mFocusState, the star icon and the stored contact. Each
 * request shows a wait dialog, which its response handler hides.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.chat.ChatActivity;
import com.app.chat.ChatConversation;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserState;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResponseBean;
import com.soldelor.app.response.UserInfo;
import com.hyphenate.easeui.EaseConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FriendViewActivity extends BaseCustActionbarActivity {
	/**
	 * MODE_STRANGER makes the star button send a friend request, and MODE_FRIEND makes it toggle
	 * the special (starred) mark.
	 */
	public static final int MODE_STRANGER = 1;
	public static final int MODE_FRIEND = 2;
	
    private TextView mTextViewCultivar;
    private TextView mTextViewGender;
    private TextView mTextViewProcreate;
    private TextView mTextViewAge;
    private TextView mTextViewZone;
    private GridLayout mGridLayout;
    private View mImgBack;
    private View mImgMsg;
    private ImageView mImgWantOrLike;
    
    private List<String> mDataList;
    private UserInfo mFriendBean;
    
    private int mCurrentMode = MODE_STRANGER;
    private int mFocusState = 0;	//0:没有，1：有
	
    
    /**
     * Without a bean the screen shows an empty UserInfo. The mode is always passed.
     */
    public static void jumpToActivity(Activity srcCtx, int mode, UserInfo bean) {
        Intent it = new Intent(srcCtx, FriendViewActivity.class);
        if (bean != null) {
        	it.putExtra("key_frd_form", bean);
        }
        it.putExtra("key_frd_form_mode", mode);
        srcCtx.startActivity(it);
    }

    
    @Override
    protected void initView() {
        super.initView();
        mMyActionBar.showAction(true);
        // The action bar's back button is hidden because the floating menu's own back view handles
        // going back.
        mMyActionBar.showBack(false);
        mMyActionBar.setActionText("");
        
        mTextViewCultivar = (TextView) findViewById(R.id.tv_cultivar_input);
        mTextViewGender = (TextView) findViewById(R.id.tv_gender_input);
        mTextViewProcreate = (TextView) findViewById(R.id.tv_procreate_input);
        mTextViewAge = (TextView) findViewById(R.id.tv_age_input);
        mTextViewZone = (TextView) findViewById(R.id.tv_zone_input);
        mGridLayout = (GridLayout) findViewById(R.id.vg_petview_icons);
        
        mImgBack = findViewById(R.id.img_flowmenu_back);
        mImgMsg = findViewById(R.id.img_flowmenu_msg);
        mImgWantOrLike = (ImageView) findViewById(R.id.img_flowmenu_wantorlike);
        
        mImgBack.setOnClickListener(this);
        mImgMsg.setOnClickListener(this);
        mImgWantOrLike.setOnClickListener(this);
        
    }

    @Override
    protected void initData() {
        super.initData();
        
        if (getIntent().hasExtra("key_frd_form")) {
        	mFriendBean = (UserInfo) getIntent().getSerializableExtra("key_frd_form");
        }
        else {
        	mFriendBean = new UserInfo();
        }
        mMyActionBar.setTitle(mFriendBean.getPetnick());
        mCurrentMode = getIntent().getIntExtra("key_frd_form_mode", MODE_STRANGER);

        
        mTextViewCultivar.setText(mFriendBean.getCultivarname());
        
        
        // The label lookups are guarded so that an unexpected gender or procreate value shows a
        // fallback text instead of ending the screen.
        try {
        	mTextViewGender.setText(Const_Values.PETGENDER.getLabel(mFriendBean.getGender()));	
        }catch(Exception e) {
        	mTextViewGender.setText("值异常");
        }
        
        try {
            mTextViewProcreate.setText(Const_Values.PETPROCREATE.getLabel(mFriendBean.getProcreate()));
        }catch(Exception e) {
        	mTextViewProcreate.setText("值显示异常");
        }
        
        
        mTextViewAge.setText( mFriendBean.getAge());
        
        String location = mFriendBean.getLocation();
        // Locations of more than 15 characters are cut to 15 plus "...". A 20-character location
        // shows its first 15 characters plus "...", and one of exactly 15 is shown whole.
        if (!StringUtils.isEmpty(location) && location.length() > 15) {
        	mTextViewZone.setText(location.substring(0, 15) + "...");
        }
        else {
        	mTextViewZone.setText(location);
        }
        
        
        // icons
        mDataList = mFriendBean.getIcons();
        // With no icon list, the default icon alone is shown. With neither, the grid keeps
        // whatever the layout already holds, since it is cleared only when there are icons to add.
        if ((mDataList == null || mDataList.size() == 0)) {
        	if (!StringUtils.isEmpty(mFriendBean.getDefaulticon())) {
        		mDataList = new ArrayList<String>();
        		mDataList.add(mFriendBean.getDefaulticon());
        	}
        }
        
        
        if (mDataList != null && mDataList.size() != 0) {
        	mGridLayout.removeAllViews();
        	for(String icon : mDataList) {
    			String httpUrl = Config.getDownlaodUrl(icon);
    			
        		
            	ImageView img = new ImageView(this);
            	ImageLoader.getInstance().displayImage(httpUrl, img , ContactsHelper.getContactImageLoaderOption());
            	
            	float cellHeight = getResources().getDimension(R.dimen.height_peticon_bigcell);
        		float cellWidth = getResources().getDimension(R.dimen.width_peticon_bigcell);
        		
        		// Each image gets the big-cell size from the dimension resources, is centred
        		// horizontally, and has a bottom margin of 10 pixels.
        		ViewGroup.LayoutParams lytParams = new ViewGroup.LayoutParams((int)cellWidth, (int)cellHeight);
    			GridLayout.LayoutParams grdParams = new GridLayout.LayoutParams(lytParams);
    			grdParams.setGravity(Gravity.CENTER_HORIZONTAL);
    			grdParams.bottomMargin = 10;
    			img.setLayoutParams(grdParams);
    			
    			mGridLayout.addView(img);

            }	
        }
        
        if (mCurrentMode == MODE_FRIEND) {
        	// A special value that is non-empty and not "0" counts as starred: "1" gives state 1,
        	// while null, empty or "0" give 0. The star icon is set only in friend mode.
        	String passSepcial = mFriendBean.getSpecial();
        	if (!TextUtils.isEmpty(passSepcial) && !"0".equals(passSepcial)) {
        		mFocusState = 1;
        	}
        	else {
        		mFocusState = 0;
        	}
        	
        	setFocusImg();
        }
        
        
    }
    
    private void setFocusImg() {
    	if (mFocusState == 1) {
    		mImgWantOrLike.setImageResource(R.drawable.icon_flowmenu_staron);
    	}
    	else {
    		mImgWantOrLike.setImageResource(R.drawable.icon_flowmenu_star);
    	}
    }

    @Override
    protected boolean needPushStack() {
        return false;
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
        case R.id.img_flowmenu_back:
        	onBackPressed();
            break;
            
        case R.id.img_flowmenu_msg:
        	goChatWith();
            break;  
        case R.id.img_flowmenu_wantorlike:
        	// The same button does two things, chosen by the mode taken from the intent.
        	if (mCurrentMode == MODE_STRANGER) {
        		iWantYou();
        	}
        	else {
        		iLikeYou();
        	}
        	break;
        }
    }
    
    private void goChatWith() {
    	// The chat is keyed by memberno, which is used as both the chat id and the user id, so a
    	// profile without a memberno cannot open a chat.
    	if (StringUtils.isEmpty(mFriendBean.getMemberno())) {
    		toast("请去搜索好友，与其聊天");
    	}
    	else {
    		UserStateMgr.getInstance().getUserState();
    		ChatConversation chatConversation = new ChatConversation();
			chatConversation.setChatId(mFriendBean.getMemberno());
			chatConversation.setUserId(mFriendBean.getMemberno());
			chatConversation.setChatName(mFriendBean.getPetnick());
			chatConversation.setIconUrl(mFriendBean.getDefaulticon());
			
			Bundle data = new Bundle();
			data.putInt("chatType", EaseConstant.CHATTYPE_SINGLE);
			data.putSerializable("flag_data", chatConversation);
			data.putString("userId", chatConversation.getChatId());
			
			ChatActivity.jumpTo(FriendViewActivity.this, data);	
        }
    }
    
    private void iWantYou() {
    	BaseRequest reqBean = new BaseRequest(true, "users/addfriend") {
			@Override
			protected void fillParams(RequestParams params) {
				UserState myinfo = UserStateMgr.getInstance().getUserState();
				super.fillParams(params);
				String targeFrdId = mFriendBean.getUserId();
				if (StringUtils.isEmpty(targeFrdId)) {
					App.toast("异常：目标好友的ID为空");
				}
				else {
					put(params, "friendId", targeFrdId);
					put(params, "reason", "[uid:" + myinfo.getUserId() + "]" + myinfo.getSelfInfo().getMemberno() + "请求你[uid]"+mFriendBean.getId()+"为好友");
				}	
			}
		};
	
		// Whichever callback of mFrdAddHandler runs hides this dialog again.
		showWaitDialog();
		NetApi.request(reqBean, mFrdAddHandler);
    }
    
    private final AsyncHttpResponseHandler mFrdAddHandler =  new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			hideWaitDialog();
			try {
				// A non-success status or a null body counts as failure. Otherwise the body is
				// decoded as UTF-8 and parsed, and the server's own message is shown when it does
				// not report OK.
				if (!NetErrorCode.isSuccessNetCode(statusCode) || responseBody == null) {
					App.toast("请求失败!");
					return;
				}
				
				String json = new String(responseBody, "utf-8");
				
				ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
				if (bean.isOK()) {
					App.toast("请求已发送!");
				}
				else {
					App.toast(bean.getMessage());
				}
			} catch (UnsupportedOperationException e) {
				// Exceptions are printed and passed on to onFailure, which tells the user.
				e.printStackTrace();
				this.onFailure(statusCode, headers, responseBody, e);
			} catch (Exception e) {
				e.printStackTrace();
				this.onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			hideWaitDialog();
			logd("onFailure -- statusCode : " + statusCode + ", response: " + responseBody);
			App.toast("请求失败!");
		}
	
    };
    
    
    private void iLikeYou() {
    	// The same request is sent for starring and unstarring. The local state is flipped only
    	// after the server answers OK.
    	BaseRequest reqBean = new BaseRequest(true, "users/setspecialfriend") {
			@Override
			protected void fillParams(RequestParams params) {
				UserStateMgr.getInstance().getUserState();
				super.fillParams(params);
				String targeFrdId = mFriendBean.getUserId();
				if (StringUtils.isEmpty(targeFrdId)) {
					App.toast("异常：目标好友的ID为空");
				}
				else {
					put(params, "friendId", targeFrdId);
				}	
			}
		};
	
		showWaitDialog();
		NetApi.request(reqBean, mFrdFocusHandler);
    }
    
    private final AsyncHttpResponseHandler mFrdFocusHandler =  new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			hideWaitDialog();
			try {
				if (!NetErrorCode.isSuccessNetCode(statusCode) || responseBody == null) {
					// mFocusState still holds the state from before the request, so 0 means a
					// starring attempt, and that picks the star texts.
					App.toast(mFocusState == 0? "星标失败": "取消星标失败");
					return;
				}
				
				String json = new String(responseBody, "utf-8");
				
				ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
				if (bean.isOK()) {
					App.toast(mFocusState == 0? "星标成功": "取消星标成功");
					
					// After an OK the state flips; for example, 0 becomes 1, the icon turns on,
					// special becomes "1", and the contact's row in the local database is updated
					// to match.
					mFocusState = mFocusState == 0 ? 1 : 0;
					setFocusImg();
					
					mFriendBean.setSpecial(String.valueOf(mFocusState));
					DBHelper_Contacts.getInstance().updateUserInfo(mFriendBean);
				}
				else {
					App.toast(bean.getMessage());
				}
			} catch (Exception e) {
				// Any exception, including a failed decode or parse, falls through to onFailure,
				// which shows the failure toast.
				e.printStackTrace();
				this.onFailure(statusCode, headers, responseBody, e);
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			hideWaitDialog();
			logd("onFailure -- statusCode : " + statusCode + ", response: " + responseBody);
			// A failure leaves mFocusState and the icon unchanged.
			App.toast(mFocusState == 0? "星标失败": "取消星标失败");
		}
	
    };
    
    

	@Override
	protected int getLayoutId() {
		return R.layout.activity_friend_view;
	}
	


    
}
