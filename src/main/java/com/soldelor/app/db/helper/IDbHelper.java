/*
 * Base contract exposing the SQLite helper that store methods run on.
 */
package com.soldelor.app.db.helper;

import com.app.db.helper.MySQLiteOpenHelper;

public interface IDbHelper {
	MySQLiteOpenHelper getDb();

}
