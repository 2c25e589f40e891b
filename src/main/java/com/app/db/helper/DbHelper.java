/*
 * Empty IDBHelper implementation that DbHelperMgr.getDbHelper creates once and caches.
 */
package com.app.db.helper;

import com.app.db.dao.IDBHelper;

public class DbHelper implements IDBHelper {
	
}
