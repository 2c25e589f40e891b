/*
 * Receives JPush broadcasts and routes each one by its intent action. A registration id is saved
 * through JPushHelper, and custom messages and notifications both go through
 * handleReceivedMessage. A tapped notification opens a friend-request or group-join list screen,
 * chosen by its newstype. A received push whose extra JSON has a newstype is handed to
 * DBHelper_Contacts for saving and then passed to every listener in a static set, which screens
 * add to and remove from; a listener stays registered until it is removed.
 */
package com.soldelor.app.jpushbean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.app.jpush.JPushHelper;
import com.app.jpush.MyJPushReceiver;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.activity.JPushNoticeListFriendAddActivity;
import com.soldelor.app.activity.JPushNoticeListGroupJoinActivity;
import com.soldelor.app.db.helper.DBHelper_Contacts;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMyJPushReceiver extends MyJPushReceiver {

    /**
     * Shared by all receiver instances. HashSet ignores a second registration of an equal
     * callback, and removing a callback that was never registered does nothing.
     */
    private static Set<JPushReceiveMsgEvent> mCallbacks = new HashSet<>();

    public static interface JPushReceiveMsgEvent {
        /**
         * 回调
         *
         * @param newstype 消息类型
         * @param msgKey   消息Id
         * @param title   消息的标题
         */
        public void onJPushReceivedMsg(String newstype, String msgKey, String title, BaseJPushBean bean);
    }

    /**
     * 注册消息推送产生的事件
     *
     * @param callback
     */
    public static void registJPushReceiveMsgEvent(JPushReceiveMsgEvent callback) {
        // Register and unregister both synchronize on the set itself, so changes made from
        // different threads are serialized.
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    /**
     * 取消注册消息推送产生的事件
     *
     * @param callback
     */
    public static void unRegistCallback(JPushReceiveMsgEvent callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        log("onReceive - " + intent.getAction() + ", extras: " + printBundle(extras));

        // Actions are compared one by one in this else-if chain; any action that none of them
        // matches is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = extras.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            log("onReceive 接收Registration Id : " + regId);
            JPushHelper.saveRegistrationID(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            log("onReceive 接收到推送下来的自定义消息: " + extras.getString(JPushInterface.EXTRA_MESSAGE));
            handleReceivedMessage(extras);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            log("onReceive 接收到推送下来的通知");
            int notifactionId = extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            log("onReceive 接收到推送下来的通知的ID: " + notifactionId);
            // Notifications take the same save-and-notify path as custom messages, so both kinds
            // reach the database and the listeners.
            handleReceivedMessage(extras);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            log("onReceive 用户收到到RICH PUSH CALLBACK: " + extras.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            log("onReceive 用户点击打开了通知");
            // newstype stays empty if the extra JSON fails to parse, so no screen opens. Only "1"
            // and "2" lead to a screen, and any other value is ignored.
            String newstype = "";
            try {
                JSONObject result = new JSONObject(extras.getString(JPushInterface.EXTRA_EXTRA));
                newstype = result.optString("newstype");
                if ("1".equals(newstype)) {
                    // Starts the screen with the application instance rather than the broadcast's
                    // context.
                    JPushNoticeListFriendAddActivity.jumpToFriendListActivity(App.getInstance());
                } else if ("2".equals(newstype)) {
                    JPushNoticeListGroupJoinActivity.jumpToActivity(App.getInstance());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            log("onReceive " + intent.getAction() + " connected state change to " + connected);
        } else {
            log("onReceive Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 处理收到的推送消息和通知; 附加信息里带有"newstype"时保存并通知监听者
     *
     * @param extras
     */
    private void handleReceivedMessage(Bundle extras) {
        // The alert text is used as both the title and the content of the saved bean.
        String title = extras.getString(JPushInterface.EXTRA_ALERT);
        String extraJson = extras.getString(JPushInterface.EXTRA_EXTRA);
        String newstype = "";
        // Bundle.getInt returns 0 when the key is absent, so a custom message without a
        // notification id is stored with message id "0".
        int msgid = extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        log("title : " + title);
        log("extra : " + extraJson);

        // 解析推送信息里的getExtra
        try {
            JSONObject result = new JSONObject(extras.getString(JPushInterface.EXTRA_EXTRA));
            newstype = result.optString("newstype");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only pushes whose extra JSON has a non-empty newstype are kept. For example,
        // {"newstype":"2"} gives a bean with contentType "2", while {} or unparsable JSON is
        // dropped after the logs.
        if (!StringUtils.isEmpty(newstype)) {
            BaseJPushBean bean = new BaseJPushBean();
            bean.setTitle(title);
            bean.setContentType(newstype);
            // Records only the date, in the default locale's medium style, with no time of day.
            bean.setDataTime(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
            bean.setContent(title);
            bean.setMessageId(String.valueOf(msgid));
            // Every new record starts with status 0.
            bean.setStatus(0);
            // 保存数据
            DBHelper_Contacts.getInstance().savePushMsg(bean, extraJson);
            // 通知已注册的监听者
            for (JPushReceiveMsgEvent e : mCallbacks) {
                // Listeners are called on the receiver's thread, in whatever order the HashSet
                // iterates them.
                e.onJPushReceivedMsg(bean.getContentType(), bean.getMessageId(), title, bean);
            }
        }

    }
}
