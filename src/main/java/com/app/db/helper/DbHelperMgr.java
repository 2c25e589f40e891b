/*
 * Process-wide singleton that holds the SQLite database name and version and hands out one
 * MySQLiteOpenHelper and one IDBHelper, each built on first request. initDb replaces the name and
 * drops the current open helper, so the next getSqliteHelper builds a helper for the new name.
 * clearDb deletes the files in the app's databases directory.
 */
package com.app.db.helper;

import com.app.base.AppProxy;
import com.app.db.dao.IDBHelper;
import com.app.log.PLog;

import java.io.File;

import org.kymjs.kjframe.utils.StringUtils;

public class DbHelperMgr {
	private final String TAG = "DbHelperMgr";
	private MySQLiteOpenHelper mMySQLiteOpenHelper = null;
	private IDBHelper mDBHelper;
	private static DbHelperMgr sInstance;
	/**
	 * Default name; the constructor passes it to initDb, which stores it as "test.db".
	 */
	private String DB_NAME = "test";
	private int DB_VERSION = 1;
	
	private void logd(String msg) {
		PLog.d(TAG, msg);
	}
	
	private DbHelperMgr() {
		initDb (DB_NAME) ;
	}
	
	public static synchronized DbHelperMgr getIntance() {
		if (null == sInstance) {
			sInstance = new DbHelperMgr();
		}
		
		return sInstance;
	}
	
	public synchronized int initDb (String dbName) {
		int result = -1;
		// A null or empty name returns -1 and leaves the current name and helper unchanged.
		if (null == dbName || StringUtils.isEmpty(dbName)) {
			result = -1;
			logd("[initDb] -- params error : dbName = " + dbName);
		} else {
			// isOpened calls getReadableDatabase, so this check can itself open the database
			// before closing it.
			if (null != mMySQLiteOpenHelper && mMySQLiteOpenHelper.isOpened()) {
				mMySQLiteOpenHelper.close();
			}
			mMySQLiteOpenHelper = null;
			
			// For example, "contacts" becomes "contacts.db", while "x.db" is kept as given.
			if (!dbName.endsWith(".db")) {
				dbName += ".db";
			}
			
			DB_NAME = dbName;
			logd("[initDb] -- dbName : " + dbName + ", db version : " + DB_VERSION);
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Created on the first call with the current DB_NAME and DB_VERSION; later calls return that
	 * same helper until initDb drops it.
	 */
	public MySQLiteOpenHelper getSqliteHelper() {
		if (null == mMySQLiteOpenHelper) {
			mMySQLiteOpenHelper = new MySQLiteOpenHelper(
					AppProxy.getContext(), DB_NAME, null, DB_VERSION);
		}
		return mMySQLiteOpenHelper;
	}
	
	public IDBHelper getDbHelper() {
		// Locks on the class object, not on the instance monitor that initDb and getIntance use.
		synchronized (DbHelperMgr.class) {
			if (mDBHelper == null) {
				mDBHelper = new DbHelper();
			}
			return mDBHelper;
		}
	}
	
	public void clearDb() {
		String dbPath = "/data/data/" + AppProxy.getContext().getPackageName() + "/databases/";
		File dbFilePath = new File(dbPath);

		if (dbFilePath != null && dbFilePath.exists()) {
			File[] dbs = dbFilePath.listFiles();
			// Each file is deleted on its own, and only successful deletions are logged;
			// mMySQLiteOpenHelper is left as it is.
			for (File file : dbs) {
				if (file != null && file.exists()) {
					String filePath = file.getPath();
					if (file.delete()) {
						logd("clearDb -- delete : " + filePath);
					}
				}
			}
		} 
	}
}
