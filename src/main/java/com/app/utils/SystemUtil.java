/*
 * Reads device and app identity values: package info, the version name, and an IMEI with a
 * 16-character fallback ID; it also converts dp to pixels. getIMEI caches its answer in sIMEI and
 * falls back to getDeviceID. getDeviceID falls back to getRandom16 when the Android ID is empty,
 * and getRandom16 joins three random digit runs from getFixLenthString.
 */
package com.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.base.AppProxy;

import java.util.Random;

public class SystemUtil {

    public static String getAppId() {
        return TDevice.getUdid();
    }

    /**
     * Never returns null: a missing package yields a new, empty PackageInfo.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 获取当前客户端版本信息
     */
    public static String getAppVersion(Context ctx) {
        String version = "";
        try {
            PackageInfo pkg = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pkg.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }


    // 获取IMEI，取不到时使用 getDeviceID()
    private static String sIMEI = null;

    public static String getIMEI(Context context) {
        // Once a non-empty value is stored, later calls return it without touching the context.
        if (!TextUtils.isEmpty(sIMEI)) return sIMEI;

        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                sIMEI = telephonyManager.getDeviceId();
            } catch (SecurityException se) {
                // A denied lookup leaves the value empty, so the fallback below runs.
                sIMEI = "";
            }
        }
        if (TextUtils.isEmpty(sIMEI)) {
            sIMEI = getDeviceID();
        }
        return sIMEI;
    }

    /**
     * 综合用于获取id的16位的device id
     * android id，取不到时用16位随机数字串
     */
    public static String getDeviceID() {
        /* --------1- androidid-----*/
        String androidID = Settings.Secure.getString(AppProxy.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidID)) {
            androidID = getRandom16();
        }
        if (androidID == null) {
            androidID = "";
        }

        /* --------2- 长度不足16位-用数字填充-----*/
        int srcLen = androidID.length();
        //如果aid长度不足16位
        if (srcLen < 16) {
            //补位数 = 期望长度 - 现有的长度
            int num = 16 - srcLen;

            // Appends the countdown of missing places mod 10. For example, a 14-character ID gets
            // "2" then "1" and ends in "21". IDs of 16 or more characters are returned unchanged.
            while (num > 0) {
                //现有的字符串 + 补位数取模10的数字
                androidID += (num % 10);
                num--;
            }
            return androidID;
        }
        return androidID;
    }


    /*
     * 随机数
     */
    public static String getRandom16() {
        // 拼接三段随机数字，得到16位的数字串。
        String strRandom1 = getFixLenthString(6);

        try {
            // Each run seeds its Random from the current time, so the pause keeps consecutive
            // seeds from matching.
            Thread.sleep(10);
        } catch (Exception e) {
        }

        String strRandom2 = getFixLenthString(6);

        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }

        String strRandom3 = getFixLenthString(4);

        return strRandom1 + strRandom2 + strRandom3;
    }

    /*
     * 返回长度为【strLength】的随机数字串
     */
    private static String getFixLenthString(int strLength) {
        Random rm = new Random(System.currentTimeMillis());
        // 获得随机数
        double randomNumber = (1 + rm.nextDouble()) * Math.pow(10, strLength);
        // 将随机数转换为字符串
        String fixLenthString = String.valueOf(randomNumber);
        // 返回固定的长度的随机数
        return fixLenthString.substring(1, strLength + 1);
    }


}
