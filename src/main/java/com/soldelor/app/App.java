/*
 * Application entry that, on start, points the shared network layer at the configured host and
 * derives the upload and download URLs from Config.NET_HOST. It then starts the image loader, the
 * EaseUI chat layer, Baidu map and location, and JPush, in that order. It also keeps three static
 * SMS counters chosen by a mode constant, and answers the base class's token request from the
 * login state held by UserStateMgr.
 */
package com.soldelor.app;

import com.app.base.AppConfig;
import com.app.base.BaseApp;
import com.app.jpush.JPushHelper;
import com.app.location.LocationService;
import com.app.utils.CacheTools;
import com.baidu.mapapi.SDKInitializer;
import com.soldelor.app.global.Config;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;

public class App extends BaseApp {
	
	public LocationService mLocationService;
	
	/**
	 * Casts the inherited sIntance, so this throws ClassCastException if that field holds any
	 * other BaseApp type.
	 */
	public static App getApp() {
		return (App) sIntance;
	}
	
	@Override
	protected void businessAppOnCreate() {
		AppConfig.setNetConfig(Config.HOST, Config.PORT, Config.NET_HOST);
		
		String uploadUrl = Config.NET_HOST + "files/upload"; // 上传文件url
		String downloadUrl = Config.NET_HOST + "file/imgDownload.do"; // 下载文件url
		AppConfig.setFileUrl(uploadUrl, downloadUrl);
		
		logd("businessAppOnCreate **** ");
		initImageLoader();

		EaseUI.getInstance().init(this, null);
		
		initBaiduMap();

		JPushHelper.getInstance().init(this);
	}
	
	/**
	 * The location service is kept in a public field so that other code can reach it through
	 * getApp().
	 */
	private void initBaiduMap(){
		mLocationService = new LocationService(this);
		SDKInitializer.initialize(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	/**
	 * Images are cached in memory and on disk by default. LIFO ordering loads the newest request
	 * first, and only one decoded size per image is kept in memory.
	 */
	private void initImageLoader() {
		DisplayImageOptions defOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				this);
		config.defaultDisplayImageOptions(defOptions);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		try {
			// When this LruDiskCache opens, it is used in place of the size and name settings
			// above; its cap of 50 * 1024 * 1024 is 52,428,800 bytes.
			config.diskCache(new LruDiskCache(CacheTools
					.getImageLoaderCachePath(), new Md5FileNameGenerator(), 50 * 1024 * 1024));
		} catch (IOException e) {
			e.printStackTrace(); // the loader then makes its own cache of diskCacheSize
		}

		if (AppConfig.DEBUG) {
			config.writeDebugLogs();
		}

		ImageLoader.getInstance().init(config.build());
	}
	
	public static final int MODE_REG = 1;
	public static final int MODE_FORGET = 2;
	public static final int MODE_CHANGEPHONE = 3;
	
	public static int regsms = 0;
	public static int forgetsms = 0;
	public static int changephonetsms = 0;
	
	/**
	 * Any mode other than MODE_FORGET or MODE_REG, including an invalid one, selects the
	 * change-phone counter; the two methods below follow the same rule.
	 */
	public static int getSmsCount(int mode) {
		if (mode == MODE_FORGET) {
			return forgetsms;
		}else if (mode == MODE_REG) {
			return regsms;
		}else {
			return changephonetsms;
		}
	}
	
	/**
	 * Returns the count before raising it: with regsms at 0, MODE_REG returns 0 and leaves regsms
	 * at 1.
	 */
	public static int getSmsCountDown(int mode) {
		if (mode == MODE_FORGET) {
			return forgetsms++;
		}else if (mode == MODE_REG) {
			return regsms++;
		}else {
			return changephonetsms++;
		}
	}
	
	public static void initSmsCount(int mode) {
		if (mode == MODE_FORGET) {
			forgetsms = 0;
		}else if (mode == MODE_REG) {
			regsms = 0;
		}else {
			changephonetsms = 0;
		}
	}
	
	/**
	 * Empty until a successful login stores the server token.
	 */
	@Override
	public String getToken() {
		return UserStateMgr.getInstance().getUserState().getLoginToken();
	}
	
}
