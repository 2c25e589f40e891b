/*
 * Abstract base for push broadcast receivers that adds a tagged debug log and a one-line dump of
 * an intent's extras.
 */
package com.app.jpush;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.app.log.PLog;

/**
 * 推送广播接收者的基类: 提供日志和打印 Bundle 内容.
 */
public abstract class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    protected void log(String msg) {
        PLog.d(TAG, "MyJPushReceiver -- " + msg);
    }

    /** 打印所有的 intent extra 数据, 如 {key1:value1, key2:value2} */
    protected String printBundle(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows the "{", so a separator is needed.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append(':').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
