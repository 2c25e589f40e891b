/*
 * Keeps a static, lazily loaded cache of contacts from the contacts database, hands it out sorted
 * by pinyin initials, and looks up single users in it. It also builds shared ImageLoader display
 * options for contact, group and pet images. reqFriendList sends a friend-list request; its static
 * handler retries failed calls, and on a good reply it saves the list to the database, clears the
 * cache and sends the local broadcast "action_contacts_changed". The cache, retry counter and
 * option objects are static fields shared by all callers, and only sortContactList is
 * synchronized.
 */
package com.app.contacts;

import android.content.Intent;

import com.app.base.BroadcastHelper;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.ReqGetContactListBean;
import com.soldelor.app.response.ResGetContactListBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/** 
 * 联系人列表helper 
 *
 */  
public class ContactsHelper
{
    /**静态类实例*/
    private static ContactsHelper sInstance = new ContactsHelper();

    /** 汉字转拼音工具类 */
    private static CharacterParser sCharParser;

    private static void log(String msg) {
        PLog.d("ContactsHelper", "ContactsHelper -- " + msg);
    }

    /**
     * The instance is built when the class loads; it has no fields of its own, since all state is
     * static.
     */
    public static ContactsHelper getInstance() {
        return sInstance;
    }

    /** 头像加载图片选项 */
    private static DisplayImageOptions sContactsLoaderImageOptions;
    /**群头像加载图片选项 */
    private static DisplayImageOptions sGroupsLoaderImageOptions;
    /**宠物头像加载图片选项 */
    private static DisplayImageOptions sPetsLoaderImageOptions;
    /**宠物大头像加载图片选项 */
    private static DisplayImageOptions sPetsBigLoaderImageOptions;
    
    /**
     * Static cache of contacts. null means not loaded yet. It is filled lazily by getContactsList,
     * findUserById and getUserName; release() and a newly saved list clear it.
     */
    private static ArrayList<UserInfo> mContactsList;
    
    /**
     * 对联系人列表进行排序，按照拼音首字母
     * 
     * @param list
     */
    public static synchronized List<UserInfo> sortContactList(List<UserInfo> list) {
        // Sorts the given list in place and returns that same object; a null or empty list comes
        // back untouched.
        if (list != null && !list.isEmpty()) {
            if (sCharParser == null) {
                sCharParser = CharacterParser.getInstance(); 
            }
            for (UserInfo bean : list) { 
                // Sort letters come from the nick and are set only while still empty, so a bean
                // keeps its first letters across later sorts.
                bean.genrateSortLetters(sCharParser, bean.getNick());  
            } 
            PinyinComparator beanComparator = new PinyinComparator(); 
            // Collections.sort is stable, so contacts that PinyinComparator rates equal keep their
            // database order.
            Collections.sort(list, beanComparator);  
            // The parser reference is dropped after each sort and fetched again from
            // CharacterParser.getInstance() on the next one.
            sCharParser = null;
        }
        return list;
    }
    
    public static DisplayImageOptions getContactImageLoaderOption() {
        // Built on first use and then reused by every caller; corners are rounded with a radius of
        // 20 pixels, with memory and disk caching.
        if (sContactsLoaderImageOptions == null) {
            sContactsLoaderImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    // 显示的圆角图片
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }
        return sContactsLoaderImageOptions;
    }
    
    public static DisplayImageOptions getGroupImageLoaderOption() {
        if (sGroupsLoaderImageOptions == null) {
            sGroupsLoaderImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    // 显示原图片
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return sGroupsLoaderImageOptions;
    }
    
    /**
     * 获取宠物头像imageloader配置
     */
    public static DisplayImageOptions getPetImageLoaderOption() {
        if (sPetsLoaderImageOptions == null) {
            sPetsLoaderImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    // 显示的圆形图片
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }
        return sPetsLoaderImageOptions;
    }
    
    /**
     * Same settings as the contact option, kept as a separate instance.
     */
    public static DisplayImageOptions getPetBigImageLoaderOption() {
        if (sPetsBigLoaderImageOptions == null) {
            sPetsBigLoaderImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    // 显示的圆角图片
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }
        return sPetsBigLoaderImageOptions;
    }

    /**
     * 获取已排序的联系人列表
     * @param force 是否强制从数据库重新读取
     * @return
     */
    public static List<UserInfo> getContactsList(boolean force) {
        // force rereads the database even when a cache exists. The cached list is sorted in place
        // and returned, so all callers share one list object.
        if (mContactsList == null || force) {
            mContactsList = DBHelper_Contacts.getInstance()
                    .getContactList();
        }
        // A null list from the database is passed through and returned as null.
        return sortContactList(mContactsList);
    }
    
    public static UserInfo findUserById(String userid){
    	// Loads the cache if needed but does not sort it.
    	if(mContactsList == null){
    		mContactsList = DBHelper_Contacts.getInstance().getContactList();
    	}
    	if(mContactsList != null){
    		for(UserInfo user : mContactsList){
    			// The first contact whose internal id, user id or member number equals userid
    			// wins; userid must not be null.
    			if(userid.equals(user.getId()) || userid.equals(user.getUserId()) 
    					|| userid.equals(user.getMemberno())  ){
    				return user;
    			}
    		}
    	}
    	return null;
    }
    
    public static String getUserName(String chatId) {
    	
        // Falls back step by step: member number, then phone if that is empty, then chatId itself
        // when no contact has that id. Example: a contact with an empty member number and phone
        // "555" gives "555".
        if (mContactsList == null) {
        	mContactsList = DBHelper_Contacts.getInstance().getContactList();
        }
        if (mContactsList != null) {
        	for(UserInfo user : mContactsList){
        		if(chatId.equals(user.getId())){
        			String nick = user.getMemberno();
        			if(StringUtils.isEmpty(nick))
        				nick = user.getPhone();
        			return nick;
        		}
        	}
            
        }
        return chatId;
    }

    public ContactBean findContactByChatId(String chatId) {
        return null;
    }

    /** 发起好友列表请求 */
    public static void reqFriendList() {
        ReqGetContactListBean req = new ReqGetContactListBean();
        // Every request uses the single static handler, so all requests share one failure counter.
        NetApi.request(req, mFriedHandler);
    }

    /**
     * Static, shared by all friend-list requests; a reply or a run's last failure resets it, so
     * each request that fails gets its three retries.
     */
    private static int failureCount = 0;
    private static final int FAILURE_CONNECTION = 3;
    /** 好友列表请求回调，失败时最多重试FAILURE_CONNECTION次 */
    private static AsyncHttpResponseHandler mFriedHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int responseCode, Header[] header,
                              byte[] responseBody) {
            // Any reply resets the counter and ends the retry run.
            failureCount = 0;
            try {
                // The body is parsed only for a success code with a body; otherwise a failure
                // toast is shown.
                if (NetErrorCode.isSuccessNetCode(responseCode) && responseBody != null) {
                    String data = new String(responseBody, "utf-8");
                    PLog.e("devlog", "数据-->"+ data);
                    ResGetContactListBean res = (ResGetContactListBean) JsonTools.json2BeanObject(
                            data, ResGetContactListBean.class);
                    // A null parse result shows a server-data error; a parsed reply that is not OK
                    // is dropped without a message.
                    if(res == null){
                        App.toast("服务端数据异常（联系人数据解析异常）!");
                    }else if (res.isOK()) {
                        handleGetContactsListSuccessed(res);
                    }
                } else {
                    App.toast("获取失败!");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int responseCode, Header[] header,
                              byte[] responseBody, Throwable error) {
            failureCount++;
            // Failures 1, 2 and 3 each send a new request. The fourth failure stops and resets the
            // counter, so at most four requests are sent for one request.
            if (failureCount <= FAILURE_CONNECTION) {
                ContactsHelper.reqFriendList();
                PLog.e("devlog", "失败数据回来重新请求次数-->"+ failureCount);
            } else {
                failureCount = 0;
            }
        }
    };
    
    private static void handleGetContactsListSuccessed(ResGetContactListBean res){

        // 存库
        if (res != null) {
            // The cache is dropped with the new list, so the next lookup reads the database.
            DBHelper_Contacts.getInstance().saveContactList(res.getList());
            mContactsList = null;
        }

        // Screens listening for this action can reload; it is sent after the list has been saved.
        Intent it = new Intent("action_contacts_changed");
        BroadcastHelper.sendLocalBroadcast(it);
    }


    public static void release() {
        // The next getContactsList, findUserById or getUserName call reloads from the database.
        mContactsList = null;
        log("release *** ");
    }
    
    private static ArrayList<ContactBean> getTestData() {
        ArrayList<ContactBean> dataList = new ArrayList<ContactBean>();
        String myId = UserStateMgr.getInstance().getUserState().getAccount();
        for (int i = 0; i<5; i++) {
            ContactBean bean = new ContactBean();
            if (myId.equals("12345678912")) {
                bean.setChatId("testchat2006");
            }else {
                bean.setChatId("testchat2004");
            }
            bean.setuName("辛巴");
            bean.setuId("1"+i);
            bean.setHdUrl("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=697890588,3646918970&fm=21&gp=0.jpg");
            bean.setPhone("1234567890" + i);
            dataList.add(bean);
        }
        return dataList;
    }
}
