/*
 * Process-wide holder of the single UserState, and the driver of login and logout. login() checks
 * its input, sends the request with the password digest, marks the state LOGINING and broadcasts
 * it. mLoginHandler then either sets FAILED or hands off to handleLoginSuccessed, which fills in
 * the token and profile, opens the per-user database, stores the credentials, and starts friend,
 * pet, chat and push setup. Every state change is announced by a local broadcast carrying the
 * state code and message.
 */
package com.soldelor.app;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import org.apache.commons.codec.digest.DigestUtils;
import com.app.base.BroadcastHelper;
import com.app.contacts.ContactsHelper;
import com.app.db.helper.DbHelperMgr;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.ReqLoginBean;
import com.soldelor.app.response.ResLoginBean;
import com.soldelor.app.response.UserInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.Header;

/**
 * 保存整个应用的一些状态的类
 * 
 * */
public class UserStateMgr {
	
	private final String tag = "UserStateMgr";

	private void logd(String info) {
		PLog.d(tag, "[" + tag + "] -- " + info);
	}

	private void loge(String info) {
		PLog.e(tag, "[" + tag + "] -- " + info);
	}
	
	/**
	 * Created eagerly. The UserState it holds is never replaced, only changed, so a reference
	 * taken from getUserState stays current.
	 */
	private static UserStateMgr sInstance = new UserStateMgr();
	private UserState mCurrentUserState = UserState.create();

	private UserStateMgr() {
	}

	public static UserStateMgr getInstance() {
		return sInstance;
	}
	
	public synchronized UserState getUserState() {
		return mCurrentUserState;
	}

	public boolean isLogined() {
		return mCurrentUserState.isLogined();
	}
	
	/**
	 * Listeners receive only the state code and message, so this must run after the state is set.
	 */
	private void sendUserStateBroadcast() {
		Intent it = new Intent("action_broadcast_user_state_changed");
		it.putExtra("key_user_state", mCurrentUserState.getState());
		it.putExtra("key_user_state_msg", mCurrentUserState.getMsg());
		BroadcastHelper.sendLocalBroadcast(it);
	};

	/**
	 * Clears the in-memory account and password and the stored password, and resets self info; the
	 * stored account is kept.
	 */
	public void logout() {
		mCurrentUserState.logout();
		mCurrentUserState.getSelfInfo().initForLogin();
		
		mCurrentUserState.setPwd("");
		mCurrentUserState.setAccount("");
		
		App.setProperty("user.pwd", "");
		
		ContactsHelper.release();
		
		sendUserStateBroadcast();
	}

	// 0 正在登录， -1 ，参数错误， -2，无网络
	public int login(String account, String password) {
		// Besides the codes above, 1 means already logged in; in that case nothing is sent and no
		// broadcast happens.
		int code = 1;
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
			code = -1;
			loge("[login] -- params error : account or pwd is empty *** return " + code + " ");
			return code;
		}
		
		if (isLogined()) {
			code = 1;
			logd("[" + mCurrentUserState.getAccount() + "] -- is already logined "
					+" -- self: "+mCurrentUserState.getSelfInfo().toString());
			return code;
		}
		
		if (!TDevice.hasInternet()) {
			code = -2;
			logd("[login] -- no network *** return " + code + " ");
			return code;
		}
		
		mCurrentUserState.setAccount(account);
		// The saved password is already its MD5 digest (saveUserNameAndPwd); a typed one is digested here.
		String md5Pwd = password.equals(App.getProperty("user.pwd")) ? password : DigestUtils.md5Hex(password);
		mCurrentUserState.setPwd(md5Pwd);
		
		ReqLoginBean requestBean = new ReqLoginBean(account, md5Pwd);
	
		NetApi.request(requestBean, mLoginHandler);
		// Set after the request is handed off; the handler later replaces it with FAILED or
		// LOGINED.
		mCurrentUserState.setState(UserState.LOGINING, "登录中...");
		sendUserStateBroadcast();  
		code = 0;
		return code;
	}
	
	AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
			mCurrentUserState.setState(UserState.FAILED, "登录失败,网络错误!");
			sendUserStateBroadcast();  
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
			try {
				// The body is decoded only for a success code and a non-null response; otherwise
				// the state becomes FAILED with the plain message.
				if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
					String responseString = new String(response, "utf-8");
					logd("[onSuccess] -- response string : " + responseString);

					ResLoginBean resloginbean = JsonTools.json2BeanObject(responseString,ResLoginBean.class);

					String code = resloginbean.getCode();
					if (resloginbean.isOK()) {
						handleLoginSuccessed(resloginbean);
					} else {
						// A server refusal uses the server's own message. If that message is
						// empty, the result code is appended to a fixed text instead.
						String errorMsg = resloginbean.getMessage();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "登录失败!" + code;
						}
						mCurrentUserState.setState(UserState.FAILED, errorMsg);
					}

				} else {
					mCurrentUserState.setState(UserState.FAILED,"登录失败!");
				}

				// One broadcast covers every branch, including success, whose LOGINED state is set
				// inside handleLoginSuccessed.
				sendUserStateBroadcast();
			} catch (UnsupportedEncodingException e) {
				// If decoding throws, no state is set and nothing is broadcast, so listeners keep
				// seeing LOGINING.
				e.printStackTrace();
			}
		}

	};
	
	private void handleLoginSuccessed(ResLoginBean resloginbean){
		logd("login successed, " +resloginbean.toString());
		mCurrentUserState.setLoginToken(resloginbean.getToken());
		mCurrentUserState.setOnlinestatus(resloginbean.getOnlinestatus());

		UserInfo self = mCurrentUserState.getSelfInfo();
		self.setUserId(resloginbean.getUserId());		
		self.setMemberno(resloginbean.getMemberno());
		self.setPhone(resloginbean.getPhone());
		self.setPetid(resloginbean.getDefdocid());
		
		mCurrentUserState.setState(UserState.LOGINED,"登录成功!");
		// The database is keyed by user id and is opened before the friend and pet list requests
		// go out.
		DbHelperMgr.getIntance().initDb(resloginbean.getUserId());
		
		saveUserNameAndPwd();
		
		//request contacts 
		ContactsHelper.reqFriendList();
		
		//request my pets
		PetHelper.getInstance().requestGetMyPetsList();
		
		// Chat login uses the member number and the password digest, not the typed password. A
		// failure here only shows a toast and leaves the app state at LOGINED.
		EMClient.getInstance().login(mCurrentUserState.getMemberno(), mCurrentUserState.getPwd(), new EMCallBack() {
			
			@Override
			public void onSuccess() {
				logd("huanxin , [" + mCurrentUserState.getMemberno()+"]"+"login success");
			}
			
			@Override
			public void onProgress(int progress, String status) {				
			}
			
			@Override
			public void onError(int code, String message) {
				App.toast("登录环信失败["+mCurrentUserState.getMemberno()+
						"], code:"+code+", msg: "+message);
			}
		});
		
		// The push alias is the member number; its result is only logged.
		JPushInterface.setAlias(App.getInstance(), mCurrentUserState.getMemberno(), new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				logd("jpush-> setalias res code" + responseCode);
			}
		});
	}
	
	/**
	 * 保存账号、密码(MD5 摘要, 不存明文)和用户id
	 */
	private void saveUserNameAndPwd(){
		// The stored password is the digest. login() recognizes it by exact match and sends it
		// unchanged instead of hashing it again.
		App.setProperty("user.account", mCurrentUserState.getAccount());
		App.setProperty("user.pwd", mCurrentUserState.getPwd());
		App.setProperty("user_uaid", mCurrentUserState.getUserId());
	}

}
