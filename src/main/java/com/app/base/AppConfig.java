/*
 * Stores app settings as key/value pairs in a java Properties file under the app's private
 * "config" directory, and passes server addresses on to ApiHttpClient. getAppConfig hands out one
 * instance bound to the application context. get, set and remove each reread the whole file
 * through load, and set and remove write it back in full through save, so the file on disk is the
 * only shared state and nothing is cached in memory. load and save lock the instance, and set and
 * remove hold that lock across load, change and save, so two writers cannot drop each other's
 * change.
 */
package com.app.base;

import android.content.Context;

import com.app.http.api.ApiHttpClient;
import com.app.log.PLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * App 配置信息: 以 java Properties 文件保存在 app 私有目录 (getDir("config")/config) 中,
 * 通过 AppProxy/BaseApp 的 getProperty, setProperty 读写.
 */
public class AppConfig {
	private static final String TAG = "AppConfig";

	/** 调试模式标识 */
	public static final boolean DEBUG = false;

	/** 外部缓存根目录名 (CacheTools 使用) */
	public static final String CACHE_NAME = "soldelor";

	private static final String APP_CONFIG_DIR = "config";
	private static final String APP_CONFIG_FILE = "config";

	/**
	 * Replaced rather than reused whenever a different application context is passed in.
	 */
	private static AppConfig sAppConfig;

	private final Context mContext;

	private AppConfig(Context appCtx) {
		mContext = appCtx;
	}

	/**
	 * 以 Application context 为准; Application 换了 (如测试中重新创建) 时重新绑定
	 */
	public static synchronized AppConfig getAppConfig(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context appCtx = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (sAppConfig == null || sAppConfig.mContext != appCtx) {
			sAppConfig = new AppConfig(appCtx);
		}
		return sAppConfig;
	}

	/**
	 * 设置网络服务器参数
	 * 
	 * @param ip
	 *            服务器 host
	 * @param port
	 *            服务器端口
	 * @param baseUrl
	 *            接口的完整根地址, 如 http://host:port/ass/app/ ; 相对接口地址拼在它后面
	 */
	public static void setNetConfig(String ip, String port, String baseUrl) {
		if (baseUrl == null || baseUrl.length() == 0) {
			baseUrl = String.format("http://%s:%s/", ip, port);
		}
		ApiHttpClient.setBaseUrl(baseUrl);
	}

	/**
	 * 设置文件上传地址 (下载地址不被使用: 下载走 Config.getDownlaodUrl)
	 */
	public static void setFileUrl(String uploadUrl, String downloadUrl) {
		ApiHttpClient.API_UPLOAD = uploadUrl;
	}

	private File getConfigFile() {
		File dir = mContext.getDir(APP_CONFIG_DIR, Context.MODE_PRIVATE);
		return new File(dir, APP_CONFIG_FILE);
	}

	private synchronized Properties load() {
		Properties props = new Properties();
		File file = getConfigFile();
		// A missing file, as on first run, reads as an empty set rather than an error.
		if (!file.exists()) {
			return props;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props.load(fis);
		} catch (IOException e) {
			// Read failures are logged, and whatever was loaded before the failure is returned, so
			// callers see missing keys instead of an exception.
			PLog.e(TAG, "load -- " + e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return props;
	}

	private synchronized void save(Properties props) {
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the file, so every save rewrites all properties at
			// once.
			fos = new FileOutputStream(getConfigFile());
			props.store(fos, null);
			fos.flush();
		} catch (IOException e) {
			PLog.e(TAG, "save -- " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 取得属性值, 没有时返回 null */
	public String get(String key) {
		if (key == null) {
			return null;
		}
		// Reads the file on every call, so a value written through set is seen at once.
		return load().getProperty(key);
	}

	/** 设置属性值; value 为 null 时移除该属性 */
	public synchronized void set(String key, String value) {
		if (key == null) {
			return;
		}
		Properties props = load();
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
		save(props);
	}

	/** 移除属性值 */
	public synchronized void remove(String... keys) {
		if (keys == null) {
			return;
		}
		Properties props = load();
		for (String key : keys) {
			if (key != null) {
				props.remove(key);
			}
		}
		save(props);
	}
}
