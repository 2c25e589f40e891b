/*
 * Holds one user's session: a login state code with its display message, the account, the password
 * digest, online status, the token, and a UserInfo for the user's own profile. Instances come only
 * from create(). getUserId, getNickName and getMemberno read through to that UserInfo.
 */
package com.soldelor.app;

import com.soldelor.app.response.UserInfo;

import java.io.Serializable;

/**
 * 保存整个应用的一些状态的类
 * 
 * */
public class UserState implements Serializable {
	public static final int FAILED = -1;
	public static final int LOGINED = 0;
	public static final int UNLOGIN = 1;
	public static final int LOGINING = 2;
	/**
	 * DEFAULT equals UNLOGIN, so a state of 1 reads as both.
	 */
	public static final int DEFAULT = 1;

	public static final int TIMEOUT = -2;

	private static final long serialVersionUID = 0L + 4886730870L;

	private String msg = "未登录";
	private int state = UNLOGIN;

	private String account = "";
	private String pwd = "";

	private String onlinestatus = "";
	private String loginToken = "";
	
	private UserInfo self = new UserInfo();
	
	private UserState() {};
	
	public static UserState create(){
		return new UserState();
	}


	public String getMsg() {
		return msg;
	}
	public int getState() {
		return state;
	}

	public UserInfo getSelfInfo() {
		return self;
	}
	public String getUserId() {
		return self.getUserId();
	}
	
	public String getNickName(){
		return self.getNick();
	}

	public void setState(int _state, String _msg) {
		this.state = _state;
		this.msg = _msg;
	}

	public boolean isLogined() {
		return state == LOGINED;
	}
	
	/**
	 * Resets only the state and message. Account, password, token and self info stay until
	 * something else clears them, as UserStateMgr.logout does for some of them.
	 */
	public void logout() {
		state = UNLOGIN;
		msg = "未登录";
	}
	
	public String getOnlinestatus() {
		return onlinestatus;
	}
	public void setOnlinestatus(String onlinestatus) {
		this.onlinestatus = onlinestatus;
	}
	public String getAccount() {
		return account;
	}
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String _pwd) {
		this.pwd = _pwd;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getMemberno(){
		return self.getMemberno();
	}
	
	public String getLoginToken() {
		return loginToken;
	}
	
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}
	
	/**
	 * Unlike the two-argument form, this keeps the previous message.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public String toString() {
		// The text after the account label is self's toString; pwd and the token are never
		// included.
		return "UserState [msg=" + msg + ", state=" + state + ", account:" + self.toString();
	}

}
