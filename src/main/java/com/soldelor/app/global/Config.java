/*
 * Central table of server addresses, endpoint paths and a few app-wide switches. HOST and PORT are
 * read once from system properties when the class loads, and NET_HOST and NET_HOST_ROOT are built
 * from them, so every derived address shares one host and port that stays fixed for the life of
 * the process. The API_ constants are bare relative paths. getDownlaodUrl and getImagePath turn a
 * relative file path into an absolute address under NET_HOST_ROOT and leave absolute addresses as
 * they are.
 */
package com.soldelor.app.global;

import android.text.TextUtils;

import com.app.base.AppConfig;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * All members are static. The string constants are compile-time values, while HOST, PORT and the
 * two base addresses are computed during class initialization.
 */
public class Config {
	/** 调试模式标识 */
	public static final boolean DEBUG = AppConfig.DEBUG;

	/** 密码传输是否使用Base64编码 */
	public static final boolean BASE64_PWD = false;

	/** 服务器地址: system properties soldelor.host / soldelor.port, defaulting to the published server */
	public static final String HOST = System.getProperty("soldelor.host", "203.0.113.10");
	/**
	 * The default is used only when the property is unset. An empty property value is kept as
	 * given and would produce an address with an empty port.
	 */
	public static final String PORT = System.getProperty("soldelor.port", "8080");
	 public static final String NET_HOST =
	 String.format("http://%s:%s/ass/app/", HOST, PORT);
	
	 public static final String NET_HOST_ROOT =
	 String.format("http://%s:%s/ass/filedata", HOST, PORT);

	/** 注册用户 */
	public static final String API_REGIST = "users/register";

	/** 用户登录 */
	public static final String API_LOGIN = "users/login";

	/** 用户登出 */
	public static final String API_USER_LOGOUT = "users/loginout";

	/** 获取手机验证码 */
	public static final String API_USER_SENDSMS = "users/sendsms";

	/** 验证手机验证码 */
	public static final String API_USER_VALIDSMS = "users/validsms";

	/** 重置密码 */
	public static final String API_USER_PWDRESET = "users/resetpassword";

	/** 修改密码 */
	public static final String API_MODIFY_PWD = "users/updatepassword";

	/** 修改用户信息 */
	public static final String API_MODIFY_USERINFO = "users/updateuserinfo";

	/** 上报位置信息 */
	public static final String API_PET_PUSH = "pets/pushposition";

	/** 查询我的宠物 */
	public static final String API_PET_LISTMY = "pets/querymypet";

	/** 添加宠物 */
	public static final String API_PET_ADD = "pets/addpet";

	/** 删除宠物 */
	public static final String API_PET_DEL = "pets/deletepet";

	/** 设置遛狗状态 */
	public static final String API_PET_SETWALK = "pets/setdefaultpet";

	/** 获取好友列表 */
	public static final String API_FRD_QUERY = "users/queryfriends";

	/** 查询附近的好友 */
	public static final String API_FRD_NEARBY = "pets/searchnearbymyfriend";

	/** 添加好友 */
	public static final String API_FRD_ADD = "users/addfriend";

	/** 确认添加好友 */
	public static final String API_FRD_ADDCONFIRM = "users/friendconfirm";
	
	/** 搜索好友 */
	public static final String API_FRD_SERACHFRD = "users/searchfriend";
	
	/** 设置/取消特别关注 */
	public static final String API_FRD_FOCUS = "users/setspecialfriend";
	
	/** 群组操作 */
	public static final String API_GROUP_ADD = "users/addgroup";

	/** 群组操作 */
	public static final String API_GROUP_ADDCONFIRM = "users/addgroupconfirm";

	/** 群组获取 */
	public static final String API_GROUP_LIST = "users/querygrouplist";

	/** 删除群成员 */
	public static final String API_GROUP_DELMEM = "users/deletegroupmember";

	/** 获取群成员列表 */
	public static final String API_GROUP_MEMLIST = "users/querygroupmember";
	
	/** 添加成员到群组 */
	public static final String API_GROUP_ADDMEM = "users/addmemtogroup";
	
	/** 移动群 */
	public static final String API_GROUP_MVGROUP = "users/mvgroup";

	
	
	
	/** 宠物品种列表 */
	public static final String API_CULTIVAR_LIST = "pets/cultivarlist";

	/** 更换手机号 */
	public static final String API_SETTING_CHANGEPHONE = "users/replacephone";

	/** 设置成员属性 */
	public static final String API_USER_OFFLINE = "users/setmemberattr";

	/** 更新密码 */
	public static final String API_SETTING_PWDMOD = "users/editPassport";
	/** 意见反馈 */
	public static final String API_SETTING_FEEDBACK = "apps/addsuggest";
	
	/** 修改个人信息详情 */
	public static final String API_MODIFY_USERINFO_DETAIL = "/user/editUser";

	/** 下载图片 */
	public static final String API_FILE_DOWNLOAD = "file/imgDownload.do";

	/** 查询个人信息 */
	public static final String API_QUERY_SELFINFO = "user/detail.do";

	/** 附近陌生人 */
	public static final String API_STRANGER_NEARBY = "pets/searchnearbyfriend";

	/** 附近群组搜索 */
	public static final String API_GROUP_NEARBY = "pets/searchnearbygroup";
	
	/** 附近群组搜索 */
	public static final String API_PETS_searchnearbygroup = "pets/searchnearbygroup";

	/** 推荐好友 */
	public static final String API_RECOMMEND = "message/send.do";

	/**
	 * 定位刷新等待时间
	 */
	public static final int LOC_REFRESH_WAITING = 2000;
	
	/** 相对路径补全为文件服务器地址 */
	public static String getDownlaodUrl(String downloadUrl){
		// Null and empty input skip the rewrite and are returned unchanged. The prefix test also
		// matches https, so both schemes pass through untouched, and anything else is treated as a
		// path on the file server.
		if(!TextUtils.isEmpty(downloadUrl) && !downloadUrl.startsWith("http")){
			// Plain concatenation with no separator added. A path like img/a.jpg without a leading
			// slash joins directly onto filedata.
			downloadUrl = NET_HOST_ROOT + downloadUrl;
		}
		return downloadUrl;
	}
	/**
	 * Non-empty paths are delegated to getDownlaodUrl. Anything StringUtils.isEmpty rejects is
	 * returned exactly as passed in.
	 */
	public static String getImagePath(String imagePath){
	if(!StringUtils.isEmpty(imagePath)){
			return getDownlaodUrl(imagePath);
		}
		return imagePath;
	}
	/**
	 * These two flags are mutable and process-wide, unlike the constants around them. Any class
	 * can flip them at run time, every reader sees the change, and there is no synchronization.
	 */
	public static boolean SWITCH_JUMP_TAB_MAINACTIVITY = true;
	public static boolean SWITCH_MORE_PAGE = false;
	
	
	/**
	 * The growth/, baby/, made/ and me/ groups that follow keep the same form as the earlier
	 * paths: relative, with no leading slash.
	 */
	public static final String API_MODIFY_FIREND = "growth/editFriend.do";
	public static final String API_SEARCH_FIREND = "growth/friend-search";
	public static final String API_ADD_FIREND = "growth/friend-add";
	//同意、拒绝添加
	public static final String API_REQACCEPTORREFUSE_FIREND = "growth/friend-validate";

	/**
	 * 好友列表
	 */
	public static final String API_FRIEND_LIST = "growth/friend-list";
	
	/**宝贝清单*/
	public static final String API_ADD_BBWISH = "baby/plan-new";
	public static final String API_GET_BBWISH_LIST = "baby/plan";
	public static final String API_BABY_LIST = "baby/baby-list";
	
	public static final String API_CREATE_SCHOOLOUT_PLAN = "made/new-outlplan";
	public static final String API_GET_PLAN_LIST = "made/plan-list";
	public static final String API_EDIT_SCHOOLOUT_PLAN = "made/edit-plan";
	
	/**
	 * 校外清单
	 */
	public static final String API_OUTSCHOOLPLAN = "me/new-outschoolplan";
	public static final String API_APPROVAL_BBWISH = "baby/plan-check";
	
	/***家长自己计划列表、校外清单*/
	public static final String API_CREATE_LIVE_PLAN = "me/new-liveplan";
	public static final String API_CREATE_OUTLPLAN = "me/new-outlplan";
	
	/**
	 * 校外清单 本地家长列表
	 */
	public static final String API_PLAN_LIST = "me/plan-list";
	public static final String API_PLAN_ACCEPT = "me/plan-accept";
	public static final String API_PLAN_REWARD = "me/plan-reward";
	
	/**
	 * 正式下挂清单 
	 */
	public static final String API_PLAN_LISTBYRECOMMEND = "me/plan-listByRecommend";
	public static final String API_PLAN_RECOMMEND = "me/plan-recommend";
	public static final String API_PLAN_LIST_DETAIL = "me/plan-listDetail";
	
	/**
	 * 挂词 奖励 奖券
	 */
	public static final String API_RECORD_CONSUME = "me/record-consume";
	public static final String API__COIN_CONSUME = "me/coin-consume";
	public static final String API_BORROW = "me/coin-borrow";
	
	public static final String API_CREATE_BABY="baby/create-account";
	public static final String API_MODIFY_BB_PWD="baby/edit-account";
}
