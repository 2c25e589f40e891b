/*
 * Contract for the contact and push-message store: saving and reading the contact list,
 * single-contact updates, and push messages saved with raw JSON, listed by type and marked with a
 * status.
 */
package com.soldelor.app.db.helper;

import com.soldelor.app.UserState;
import com.soldelor.app.jpushbean.BaseJPushBean;
import com.soldelor.app.response.UserInfo;

import java.util.ArrayList;

public interface IDbContacts extends IDbHelper {
	/**
	 * 保存联系人列表
	 */
	public int saveContactList(ArrayList<UserInfo> list);
	public int updateUserInfo(UserInfo bean);
	public int updateSelfUserInfo(UserState self);

	public ArrayList<UserInfo> getContactList();
	public UserInfo getUserInfo(String userId);


	public int savePushMsg(BaseJPushBean bean,String json);
	public ArrayList<BaseJPushBean> getPushMsgListByType(String type);
	public int setPushMsgStatus(String msgId, int status) ;

}
