/*
 * Background update service. Each intent first deletes a downloaded update APK that is not newer
 * than the installed app, then fetches the update URL. If the reply gives a higher versionCode and
 * the device is on WiFi, the APK is downloaded into the cache path. It is installed only when its
 * package name and signing certificates match this app; otherwise it is deleted.
 */
package com.soldelor.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.app.log.PLog;
import com.app.utils.CacheTools;
import com.app.utils.MD5;
import com.soldelor.app.App;
import com.soldelor.app.global.Const_Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class CommonService extends IntentService {

    private final KJHttp kjh;

    private void logd(String msg) {
        PLog.d("CommonService", "[CommonService] -- " + msg);
    }

    private void loge(String msg) {
        PLog.e("CommonService", "[CommonService] -- " + msg);
    }

    /**
     * Android creates services through a no-argument constructor; the name passed to super names
     * the IntentService worker thread.
     */
    public CommonService() {
        super("CommonService");
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        kjh = new KJHttp(config);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(CacheTools.getApkPath() + Const_Config.UPDATE_APK_NAME);
        if (file.exists()) {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES); //apk信息
            // A null info means the archive could not be parsed, and the file is then kept. An
            // equal or lower versionCode means it is not newer, so it is deleted.
            if (info != null && info.versionCode <= SystemTool.getAppVersionCode(CommonService.this)) {
                file.delete(); //不比已安装的版本新，删除
            }
        }
        kjh.get(Const_Config.URL_CHECK_APP_UPDATE, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                logd("检测更新===" + t);
                checkVersion(t);
            }
        });
    }

    private void checkVersion(String json) {
        String url = checkVersion(CommonService.this, json);
        // Off WiFi nothing is downloaded; the next intent checks again.
        if(!StringUtils.isEmpty(url) && SystemTool.isWiFi(CommonService.this)) {
            download(url);
        }
    }

    /**
     * Returns the reply's url only when its version exceeds the installed versionCode; otherwise
     * it returns an empty string. A missing version reads as 0, and bad JSON is logged and also
     * yields an empty string. Example: server 12 with installed 11 gives the url, while server 11
     * gives "".
     */
    public String checkVersion(Context cxt, String json) {
        String url = "";
        try {
            JSONObject reply = new JSONObject(json);
            int serverVersion = reply.optInt("version", 0);// 接口返回的新版本
            int currentVersion = SystemTool.getAppVersionCode(cxt);// 本程序的版本
            logd("checkVersion -- 当前版本：" + currentVersion + "最新版本：" + serverVersion);
            if (serverVersion > currentVersion) {// 升级
                // optString returns an empty string when url is absent, which the caller treats as
                // no update.
                url = reply.optString("url");
            }
        } catch (JSONException e) {
            loge("checkVersion -- " + e.getMessage());
        }

        logd("checkVersion -- url : " + url);
        return url;
    }

    private void download(String url) {
        final File folder = new File(CacheTools.getApkPath());
        final File apkFile = new File(folder, Const_Config.UPDATE_APK_NAME);  //下载的新版本
        File tempFile = new File(folder, Const_Config.UPDATE_APK_NAME + ".tmp");  //下载时生产的文件
        // A leftover .tmp file beside the target is removed before the download starts.
        if (tempFile.exists())
            tempFile.delete();
        App.toast("正在为你下载新版本");
        kjh.download(apkFile.getPath(), url, new HttpCallBack() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(byte[] t) {
                super.onSuccess(t);
                // A mismatched file is deleted here rather than left for the next intent, whose
                // version check would keep a newer APK.
                if (hasInstalledAppSignature(apkFile)) {
                    SystemTool.installApk(CommonService.this, apkFile);
                } else {
                    loge("download -- apk signature does not match installed app");
                    apkFile.delete();
                }
            }
        });
    }

    /**
     * Returns false if either side has no signatures, if the archive names another package, or if
     * this app cannot be found. Signatures are compared as sets, so order is ignored: archive [A,
     * B] matches installed [B, A], but [A] does not match [A, B].
     */
    private boolean hasInstalledAppSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null when the package is not found; otherwise returns the MD5 hex digest of the
     * first signature only.
     */
    public static String getSign(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        String sign = null;
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            sign = MD5.hexdigest(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sign;
    }
}
