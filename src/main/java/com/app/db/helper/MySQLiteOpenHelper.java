/*
 * SQLiteOpenHelper subclass that creates every table in TableInfos.CREATE_TABLES when the database
 * file is first made. It wraps common operations on the database returned by getReadableDatabase.
 * isExist, update and delete turn a ContentValues into a WHERE clause of key=? terms joined by
 * AND, with each value passed as a string argument. A null ContentValues gives no WHERE clause, so
 * every row matches. The other methods pass their arguments straight to SQLiteDatabase and return
 * 0 or null when no database is obtained.
 */
package com.app.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.log.PLog;

import java.util.Map;
import java.util.Set;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private final String tag = "MySQLiteOpenHelper";
	/**
	 * Clause texts indexed like the SQLiteDatabase CONFLICT_ constants, from 0 (none) to 5
	 * (REPLACE).
	 */
	private static final String[] CONFLICT_VALUES = new String[]
			{"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};
	
	private void logd(String msg) {
		PLog.d(tag, String.format("[MySQLiteOpenHelper] -- %s", msg));
	}
	
	public MySQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logd("MySQLiteOpenHelper -- onCreate **************");
		// Runs only when the database file does not yet exist; statements execute in CREATE_TABLES
		// order.
		createTable (db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		logd("MySQLiteOpenHelper -- onOpen **********");
	}
	
	private void createTable (SQLiteDatabase db) {
		if (null != db) {
			for (String sql : TableInfos.CREATE_TABLES) {
				logd("createTable -- " + sql);
				db.execSQL(sql);
			}
		}
	}
	
	public boolean dropTable (String tableName) {
		boolean isOk = true;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db && db.isOpen()) {
			// There is no IF EXISTS, so dropping a missing table makes execSQL throw SQLException
			// instead of returning false.
			String sql = String.format("DROP TABLE %s", tableName);
			db.execSQL(sql);
		} else {
			isOk = false;
		}
		
		return isOk;
	}
	
	public boolean clearTable (String tableName) {
		boolean isOk = false;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db && db.isOpen()) {
			// A null where clause removes every row but keeps the table.
			db.delete(tableName, null, null);
			isOk = true;
		}
		
		return isOk;
	}
	
	public boolean isOpened() {
		// getReadableDatabase opens, and if needed creates, the database, so the first call can
		// trigger onCreate.
		SQLiteDatabase db = getReadableDatabase();
		return (null != db && db.isOpen());
	}
	
	public boolean isExist(String tableName, ContentValues cv) {
		boolean isExist = false;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			String where = null;
			String[] selectionArgs = null;
			if (null != cv) {
				// 拼接where语句
				StringBuffer sbWhere = new StringBuffer(128);
				// For example, {userId="7", nick="a"} gives "userId=? AND nick=?" with args
				// ["7","a"], in valueSet iteration order; a null value becomes the string "null".
				selectionArgs = new String [cv.size()];
		
				int valueIndex = 0;
				Set<Map.Entry<String, Object>> values = cv.valueSet();
				for (Map.Entry<String, Object> entry : values) {
					selectionArgs [valueIndex] = entry.getValue() + "";
					String key = entry.getKey();
					// The post-increment puts " AND " before every key except the first.
					if (valueIndex++ > 0) {
						sbWhere.append(" AND ");
					}
					sbWhere.append(key + "=?");
				}
				where = sbWhere.toString();
			}
			
			Cursor cursor = db.query(tableName, null, where, selectionArgs, null, null, null);
			if (null != cursor) {
				// Any single matching row makes the result true.
				isExist = (cursor.getCount() > 0 ? true : false);
				cursor.close();
				cursor = null;
			}
		}
		
		return isExist;
	}
	
	public long insert (String tableName, ContentValues cv) {
		long rowId = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			// SQLiteDatabase.insert returns -1 on failure, so 0 here means no database was
			// obtained.
			rowId = db.insert(tableName, null, cv);
		}
		
		return rowId;
	}
	
	public long insertOrReplace (String tableName, ContentValues cv) {
		long rowId = 0;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			// With CONFLICT_REPLACE, a row with the same primary key or unique value is deleted
			// before the new row goes in.
			rowId = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		return rowId;
	}
	
	/**
	 * Synchronized on this helper, so concurrent update calls on it run one at a time.
	 */
	public synchronized long update (String tableName, ContentValues cvUpdate, ContentValues cwWhere) {
		long affectedRows = 0;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			String where = null;
			String[] args = null;
			if (null != cwWhere) {
				// 拼接where语句
				StringBuffer sbWhere = new StringBuffer(128);
				args = new String [cwWhere.size()];
		
				int valueIndex = 0;
				Set<Map.Entry<String, Object>> values = cwWhere.valueSet();
				for (Map.Entry<String, Object> entry : values) {
					args [valueIndex] = entry.getValue() + "";
					String key = entry.getKey();
					if (valueIndex++ > 0) {
						sbWhere.append(" AND ");
					}
					sbWhere.append(key + "=?");
				}
				where = sbWhere.toString();
			}
			
			// Returns the number of rows changed; a null cwWhere updates every row.
			affectedRows = (long) db.update(tableName, cvUpdate, where, args);
		}

		return affectedRows;
	}
	
	public long delete (String tableName, ContentValues cvWhere) {
		long affectedRows = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			String where = null;
			String[] args = null;
			if (null != cvWhere) {
				// 拼接where语句
				StringBuffer sbWhere = new StringBuffer(128);
				args = new String [cvWhere.size()];
		
				int valueIndex = 0;
				Set<Map.Entry<String, Object>> values = cvWhere.valueSet();
				for (Map.Entry<String, Object> entry : values) {
					args[valueIndex] = entry.getValue() + "";
					String key = entry.getKey();
					if (valueIndex++ > 0) {
						sbWhere.append(" AND ");
					}
					sbWhere.append(key + "=?");
				}
				where = sbWhere.toString();
			}
			
			// Returns the number of rows removed; a null cvWhere deletes every row.
			affectedRows = (long) db.delete(tableName, where, args);
		}
		
		return affectedRows;
	}
	
	public Cursor query (String tableName, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			// The caller owns the returned Cursor and must close it.
			return db.query(tableName, projection, selection, selectionArgs, groupBy, having, orderBy);
		} else {
			return null;
		}
	}
	
	public Cursor rawQuery (String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			return db.rawQuery(sql, selectionArgs);
		}
		
		return null;
	}
}
