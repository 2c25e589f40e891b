/*
 * Holds column names and CREATE TABLE statements for five SQLite tables, with one nested class per
 * table. Each class holds the table name, one constant per column whose value equals its
 * identifier, and a CREATE string built from them with "if not exists". CREATE_TABLES collects all
 * five statements, which MySQLiteOpenHelper runs in array order when the database is first
 * created. Every column is TEXT except class_item.type and pushMsg.status, which are INTEGER.
 */
package com.app.db.helper;

public class TableInfos {
	public static class TABLE_WISH {
		public static final String table = "wishs";

		/**
		 * planId is the primary key, so insertOrReplace with an existing planId replaces that row.
		 */
		public static final String planId = "planId";
		public static final String userId = "userId";
		public static final String title = "title";
		public static final String des = "des";
		public static final String executivePerson = "executivePerson";
		public static final String planDate = "planDate";
		public static final String address = "address";
		public static final String flowerNumber = "flowerNumber";
		public static final String remark = "remark";
		public static final String state = "state";
		/**
		 * ext0 to ext2 are plain TEXT columns; contacts, pushMsg and babys carry the same three.
		 */
		public static final String ext0 = "ext0";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";

		/**
		 * Builds "create table if not exists wishs (planId TEXT PRIMARY KEY,userId TEXT,..." with
		 * no space after the commas.
		 */
		public static final String CREATE = "create table if not exists " + table + " ("
				+ planId + " TEXT PRIMARY KEY,"
				+ userId + " TEXT,"
				+ title + " TEXT,"
				+ des + " TEXT,"
				+ executivePerson + " TEXT,"
				+ planDate + " TEXT,"
				+ address + " TEXT,"
				+ flowerNumber + " TEXT,"
				+ remark + " TEXT,"
				+ state + " TEXT,"
				+ ext0 + " TEXT,"
				+ ext1 + " TEXT,"
				+ ext2 + " TEXT"
				+ ")";
	}
	
	public static class TABLE_CLASS_ITEM {
		public static final String table = "class_item";

		public static final String type = "type";
		public static final String className = "className";
		public static final String address = "address";
		public static final String desc = "desc";

		/**
		 * The composite key (type, className) lets rows share a type as long as className differs,
		 * such as (1,"a") and (1,"b").
		 */
		public static final String CREATE = "create table if not exists " + table + " ("
				+ type + " INTEGER,"
				+ className + " TEXT,"
				+ address + " TEXT,"
				+ desc + " TEXT,"
				+ "PRIMARY KEY(" + type + "," + className + ")"
				+ ")";
	}
	
	public static class TABLE_CONTACTS {
		public static final String table = "contacts";

		/**
		 * userId is the primary key, so each user has at most one contacts row.
		 */
		public static final String userId = "userId";
		public static final String nick = "nick";
		public static final String memberno = "memberno";
		public static final String peticons = "peticons";
		public static final String phone = "phone";
		public static final String petid = "petid";
		public static final String defaulticon = "defaulticon";
		public static final String petnick = "petnick";
		public static final String birthday = "birthday";
		public static final String location = "location";
		/**
		 * lot and lat are TEXT, so any ORDER BY or comparison on them uses text rules, not numeric
		 * ones.
		 */
		public static final String lot = "lot";
		public static final String lat = "lat";
		public static final String gender = "gender";
		public static final String procreate = "procreate";
		public static final String cultivarname = "cultivarname";
		public static final String cultivar = "cultivar";
		public static final String weight = "weight";
		public static final String special = "special";
		public static final String ext0 = "ext0";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";

		public static final String CREATE = "create table if not exists " + table + " ("
				+ userId + " TEXT PRIMARY KEY,"
				+ nick + " TEXT,"
				+ memberno + " TEXT,"
				+ peticons + " TEXT,"
				+ phone + " TEXT,"
				+ petid + " TEXT,"
				+ defaulticon + " TEXT,"
				+ petnick + " TEXT,"
				+ birthday + " TEXT,"
				+ location + " TEXT,"
				+ lot + " TEXT,"
				+ lat + " TEXT,"
				+ gender + " TEXT,"
				+ procreate + " TEXT,"
				+ cultivarname + " TEXT,"
				+ cultivar + " TEXT,"
				+ weight + " TEXT,"
				+ special + " TEXT,"
				+ ext0 + " TEXT,"
				+ ext1 + " TEXT,"
				+ ext2 + " TEXT"
				+ ")";
	}
	
	public static class TABLE_PUSH_MSG {
		public static final String table = "pushMsg";

		public static final String msgId = "msgId";
		public static final String type = "type";
		public static final String time = "time";
		public static final String content = "content";
		public static final String status = "status";
		public static final String ext0 = "ext0";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";

		/**
		 * msgId is the key; status is the only INTEGER column here, so numeric comparisons on it
		 * work directly.
		 */
		public static final String CREATE = "create table if not exists " + table + " ("
				+ msgId + " TEXT PRIMARY KEY,"
				+ type + " TEXT,"
				+ time + " TEXT,"
				+ content + " TEXT,"
				+ status + " INTEGER,"
				+ ext0 + " TEXT,"
				+ ext1 + " TEXT,"
				+ ext2 + " TEXT"
				+ ")";
	}
	
	public static class TABLE_BABY {
		public static final String table = "babys";

		public static final String userId = "userId";
		public static final String admin = "admin";
		public static final String groups = "groups";
		public static final String ext0 = "ext0";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";

		/**
		 * userId is the primary key here as well, which allows one babys row per user.
		 */
		public static final String CREATE = "create table if not exists " + table + " ("
				+ userId + " TEXT PRIMARY KEY,"
				+ admin + " TEXT,"
				+ groups + " TEXT,"
				+ ext0 + " TEXT,"
				+ ext1 + " TEXT,"
				+ ext2 + " TEXT"
				+ ")";
	}
	
	
	/**
	 * onCreate runs these only when the database file is new, so an entry added here is not
	 * created in an existing database; "if not exists" makes a rerun harmless.
	 */
	public static String[] CREATE_TABLES = {
		TABLE_WISH.CREATE,
		TABLE_CLASS_ITEM.CREATE,
		TABLE_CONTACTS.CREATE,
		TABLE_PUSH_MSG.CREATE,
		TABLE_BABY.CREATE,
	};
}
