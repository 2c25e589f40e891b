/*
 * Declares no methods; DbHelperMgr.getDbHelper returns its DbHelper through this type.
 */
package com.app.db.dao;

public interface IDBHelper {

}
