/*
 * Single shared store for contact rows and push messages on the SQLite helper from DbHelperMgr.
 * Contacts are written from UserInfo through fillUserInfo and read back through parseUserInfo.
 * Push messages keep their raw JSON in ext0 and are rebuilt per type into the bean class that
 * Const_Values.PUSH_TYPE gives. Every method fetches the helper through getDb rather than holding
 * it, and each read closes its cursor after parsing.
 */
package com.soldelor.app.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.app.db.helper.DbHelperMgr;
import com.app.db.helper.MySQLiteOpenHelper;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.UserState;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.jpushbean.BaseJPushBean;
import com.soldelor.app.response.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DBHelper_Contacts implements IDbContacts {
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static DBHelper_Contacts instance = new DBHelper_Contacts();

	public static DBHelper_Contacts getInstance() {
		return instance;
	}

	private void logd(String msg) {
		PLog.d("DBHelper_Contacts", "DBHelper_Contacts -- " + msg);
	}

	private void loge(String msg) {
		PLog.e("DBHelper_Contacts", "DBHelper_Contacts -- " + msg);
	}

	@Override
	public MySQLiteOpenHelper getDb() {
		return DbHelperMgr.getIntance().getSqliteHelper();
	}

	@Override
	public int saveContactList(ArrayList<UserInfo> list) {
		MySQLiteOpenHelper db = getDb();
		// The table is cleared before the list is checked, so a null or empty list still wipes all
		// contacts and returns 0.
		db.clearTable("contacts");
		int num = 0;
		if (list != null && !list.isEmpty()) {
			logd("saveContactList -- size : " + list.size());
			for (UserInfo bean : list) {
				logd("saveContactList -- insert : " + bean);
				ContentValues cv = fillUserInfo(bean);
				// Counts only inserts whose returned value is above zero, so the result can be
				// less than the list size.
				if (db.insertOrReplace("contacts", cv) > 0) {
					num++;
				}
			}
			logd("saveContactList -- save success num : " + num);

		} else {
			logd("saveClassItemList -- params error: list is empty *** ");
		}
		return num;
	}

	private ContentValues fillUserInfo(UserInfo bean) {
		ContentValues cv = new ContentValues();
		cv.put("userId", bean.getUserId());
		cv.put("nick", bean.getPetnick());
		cv.put("memberno", bean.getMemberno());
		cv.put("defaulticon", bean.getDefaulticon());
		cv.put("phone", bean.getPhone());

		cv.put("petid", bean.getPetid());
		// Each icon is followed by ';', so ["a","b"] is stored as "a;b;" and a single icon "a" as
		// "a;", while no icons stores an empty string.
		String peticons = "";
		if (bean.getIcons() != null) {
			for(String icon :bean.getIcons()){
				peticons += (icon+";");
			}
		}
		cv.put("peticons", peticons);
		cv.put("petnick", bean.getPetnick());
		cv.put("birthday", bean.getBirthday());
		

		cv.put("location", bean.getLocation());
		cv.put("lot", bean.getLot());
		cv.put("lat", bean.getLat());

		cv.put("gender", bean.getGender());
		cv.put("procreate", bean.getProcreate());

		cv.put("cultivarname", bean.getCultivarname());
		cv.put("cultivar", bean.getCultivar());
		cv.put("weight", bean.getWeight());
		cv.put("special", bean.getSpecial());
		return cv;
	}

	@Override
	public ArrayList<UserInfo> getContactList() {
		logd("getContactList enter *** ");
		MySQLiteOpenHelper db = getDb();
		Cursor c = db.query("contacts", null, null, null, null,
				null, null);
		// Null selection and ordering read every contact row.
		ArrayList<UserInfo> list = parseUserInfo(c);
		logd("getContactList ret : " + list);
		return list;
	}

	private ArrayList<UserInfo> parseUserInfo(Cursor c) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					UserInfo bean = new UserInfo();
					bean.setUserId(c.getString(c.getColumnIndex("userId")));
					bean.setMemberno(c.getString(c.getColumnIndex("memberno")));
					bean.setPhone(c.getString(c.getColumnIndex("phone")));
					bean.setPetid(c.getString(c.getColumnIndex("petid")));
					bean.setDefaulticon(c.getString(c
							.getColumnIndex("defaulticon")));
					bean.setPetnick(c.getString(c
							.getColumnIndex("petnick")));
					bean.setBirthday(c.getString(c
							.getColumnIndex("birthday")));
					bean.setCultivar(c.getString(c
							.getColumnIndex("cultivar")));
					bean.setCultivarname(c.getString(c
							.getColumnIndex("cultivarname")));
					bean.setProcreate(c.getString(c
							.getColumnIndex("procreate")));
					bean.setWeight(c.getString(c
							.getColumnIndex("weight")));
					bean.setLot(c.getString(c
							.getColumnIndex("lot")));
					bean.setLat(c.getString(c
							.getColumnIndex("lat")));
					bean.setLocation(c.getString(c
							.getColumnIndex("location")));
					String peticons = c.getString(c
							.getColumnIndex("peticons"));
					// split drops the trailing empty piece, so "a;b;" gives ["a","b"]; an empty
					// value, or one with no ';', leaves icons unset on the bean.
					if(!TextUtils.isEmpty(peticons) && peticons.indexOf(";") != -1){
						String[] arrPeticons = peticons.split(";");
						List<String> icons = new ArrayList<String>(arrPeticons.length);
						for(String icon :arrPeticons){
							icons.add(icon);
						}
						bean.setIcons(icons);
					}

					bean.setGender(c.getString(c
							.getColumnIndex("gender")));
					bean.setSpecial(c.getString(c
							.getColumnIndex("special")));
					logd("parseUserInfo : " + bean);
					list.add(bean);
				} while (c.moveToNext());

			}
			// Closed here, so callers must not use the cursor after parsing.
			c.close();
		}

		return list;
	}

	@Override
	public int updateUserInfo(UserInfo bean) {
		logd("updateUserInfo -- bean : " + bean);
		MySQLiteOpenHelper db = getDb();
		ContentValues cv = fillUserInfo(bean);
		// Reuses fillUserInfo so the written columns match saveContactList, and the long result is
		// cast to int.
		return (int) db.insertOrReplace("contacts",
				cv);
	}

	@Override
	public int updateSelfUserInfo(UserState self) {
		logd("updateSelfUserInfo -- self : " + self);
		MySQLiteOpenHelper db = getDb();
		// Only the nick column changes, on rows matched by userId.
		ContentValues cv = new ContentValues();
		cv.put("nick", self.getNickName());
		ContentValues where = new ContentValues();
		where.put("userId", self.getUserId());
		return (int) db.update("contacts",
				cv, where);
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		logd("getUserInfo -- userId : " + userId);
		MySQLiteOpenHelper db = getDb();
		String where = "userId=?";
		String args[] = { userId };
		Cursor c = db.query("contacts", null, where,
				args, null, null, null);

		// The query can match several rows; only the first parsed one is returned, or null when
		// none match.
		ArrayList<UserInfo> list = parseUserInfo(c);
		UserInfo ret = null;
		if (list != null && list.size() > 0) {
			ret = list.get(0);
		}

		logd("getUserInfo -- ret : " + ret);
		return ret;
	}

	@Override
	public int savePushMsg(BaseJPushBean bean, String json) {
		int result = 0;
		// A null bean or empty json writes nothing and returns 0.
		if (bean != null && !StringUtils.isEmpty(json)) {
			logd("savePushMsg bean -- " + bean.toString());
			logd("savePushMsg bean extra-- " + json);
			MySQLiteOpenHelper db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("msgId", bean.getMessageId());
			cv.put("time", bean.getDataTime());
			cv.put("type", bean.getContentType());
			cv.put("content", bean.getTitle());
			// The whole JSON is kept so reads can rebuild the bean, while the other columns copy
			// its fields for filtering and ordering.
			cv.put("ext0", json);
			result = (int) db.insert("pushMsg", cv);
		} else {
			loge("savePushMsg -- params error : bean == null || StringUtils.isEmpty(json) *** ");
		}

		return result;
	}

	@Override
	public ArrayList<BaseJPushBean> getPushMsgListByType(String type) {
		logd("getPushMsgListByType -- type : " + type);
		MySQLiteOpenHelper db = getDb();
		String where = "type=?";
		String[] args = { type };
		String orderBy = "time desc";
		Cursor c = db.query("pushMsg", null, where, args, null,
				null, orderBy);
		String json;
		BaseJPushBean bean;
		// The class is chosen once from the type, so every row in this result is parsed into the
		// same class.
		Class clazz = Const_Values.PUSH_TYPE
				.getMsgClass(type);

		ArrayList<BaseJPushBean> list = new ArrayList<BaseJPushBean>();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					json = c.getString(c.getColumnIndex("ext0"));
					bean = (BaseJPushBean) JsonTools.json2BeanObject(json, clazz);
					logd("getPushMsgListByType -- json : "+json);
					logd("getPushMsgListByType -- bean : "+bean);
					// savePushMsg puts no status value, so until setPushMsgStatus runs this reads
					// whatever the column holds by default.
					int status = c.getInt(c.getColumnIndex("status"));
					if (bean != null) {
						// Column values overwrite the matching fields parsed from the JSON, but a
						// content the JSON carries is kept; the content column holds the title.
						bean.setMessageId(c.getString(c
								.getColumnIndex("msgId")));
						bean.setContentType(type);
						bean.setTitle(c.getString(c
								.getColumnIndex("content")));
						bean.setContent(bean.getContent() != null ? bean.getContent() : c.getString(c
								.getColumnIndex("content")));
						bean.setDataTime(c.getString(c
								.getColumnIndex("time")));
						bean.setStatus(status);
					}
					// Added even when parsing gave null, so the list holds one entry per row and
					// some may be null.
					list.add(bean);
				} while (c.moveToNext());
			}
			c.close();
		}

		return list;
	}

	@Override
	public int setPushMsgStatus(String msgId, int status) {
		logd("setPushMsgStatus -- msgId : " + msgId + ", status : " + status);
		int result = 0;
		// An empty msgId updates nothing and returns 0; otherwise the result is what update
		// returned, cast to int.
		if (!StringUtils.isEmpty(msgId)) {
			MySQLiteOpenHelper db = getDb();
			ContentValues where = new ContentValues();
			where.put("msgId", msgId);
			ContentValues update = new ContentValues();
			update.put("status", status);
			result = (int) db.update("pushMsg", update, where);
		}
		return result;
	}

}
