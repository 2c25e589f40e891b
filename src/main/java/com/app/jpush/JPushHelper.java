/*
 * Singleton wrapper around the JPush SDK. init keeps the context, sets the SDK's debug mode from
 * DEBUG, starts the SDK, and asks it for a registration ID when none is stored yet. The ID is kept
 * in app properties under KEY_JPUSH_RegistrationID: saveRegistrationID writes it and
 * getRegistrationID reads it. init has to run before requestRegistrationID, because that method
 * passes the stored context to the SDK.
 */
package com.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.app.base.AppProxy;
import com.app.log.PLog;
import com.app.utils.StringUtils;

public class JPushHelper {
    public static final String KEY_JPUSH_RegistrationID = "jpush_RegistrationID";

    private static final String TAG = "JPushHelper";
    public static boolean DEBUG = true;
    public static void log(String msg) {
        PLog.d(TAG, "JPushHelper -- " + msg);
    }

    private static JPushHelper sInstance = new JPushHelper();
    public static JPushHelper getInstance() {
        return sInstance;
    }

    private Context mContext;

    public void init(Context ctx) {
        log("init -- isDebug : " + DEBUG);

        mContext = ctx;

        JPushInterface.setDebugMode(DEBUG);

        JPushInterface.init(ctx);

        requestRegistrationID();

        if (DEBUG) {
            log("init -- RegistrationID : " + getRegistrationID());
        }
    }

    /**
     * 如果没有registrationID的时候就去请求一次
     */
    public void requestRegistrationID() {
        if (StringUtils.isEmpty(getRegistrationID())) {
            // The ID returned here is discarded; storing it is left to saveRegistrationID.
            JPushInterface.getRegistrationID(mContext);
        }
    }

    public String getRegistrationID() {
        return AppProxy.getProperty(KEY_JPUSH_RegistrationID);
    }

    /**
     * Static, so it can be called without the singleton instance.
     */
    public static void saveRegistrationID(String registrationID) {
        AppProxy.setProperty(KEY_JPUSH_RegistrationID, registrationID);
    }
}
