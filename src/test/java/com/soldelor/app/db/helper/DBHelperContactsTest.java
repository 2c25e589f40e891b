/*
 * Tests the contacts table through the DBHelper_Contacts singleton. Before each test the shared
 * DbHelperMgr opens a database with a name only these tests use; the helper works on whichever
 * database was opened last. Saving a list replaces the whole table, and reading must give back
 * every stored field, including the icon list and the special flag.
 */
package com.soldelor.app.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.app.db.helper.DbHelperMgr;
import com.app.db.helper.MySQLiteOpenHelper;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.response.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DBHelperContactsTest extends AppTestSupport {
	/**
	 * The helper is a shared instance; it works on whichever database DbHelperMgr last opened, so
	 * switching databases inside a test changes what it reads.
	 */
	private final DBHelper_Contacts db = DBHelper_Contacts.getInstance();

	@Before
	public void openOwnDb() {
		DbHelperMgr.getIntance().initDb("contactstest");
	}

	/**
	 * Fills fixed fields derived from userId, so "1" gives memberno M1 and phone 13900000001; with
	 * no icons the list is null rather than empty.
	 */
	private static UserInfo contact(String userId, String petnick, String special, String... icons) {
		UserInfo u = new UserInfo();
		u.setUserId(userId);
		u.setPetnick(petnick);
		u.setMemberno("M" + userId);
		u.setPhone("1390000000" + userId);
		u.setCultivarname("金毛");
		u.setGender("1");
		u.setBirthday("1500000000000");
		u.setLat("39.9");
		u.setLot("116.4");
		u.setSpecial(special);
		u.setIcons(icons.length == 0 ? null : Arrays.asList(icons));
		return u;
	}

	@Test
	public void savingReplacesTheWholeTableAndRowsReadBack() {
		// saveContactList returns the number of rows written, 2 here.
		assertEquals(2, db.saveContactList(new ArrayList<UserInfo>(Arrays.asList(
				contact("1", "豆豆", "0", "a.png", "b.png"), contact("2", "旺财", null)))));
		ArrayList<UserInfo> rows = db.getContactList();
		assertEquals(2, rows.size());
		UserInfo a = db.getUserInfo("1");
		assertEquals(Arrays.asList("豆豆", "M1", "13900000001", "金毛", "1", "1500000000000", "39.9", "116.4", "0"),
				Arrays.asList(a.getPetnick(), a.getMemberno(), a.getPhone(), a.getCultivarname(), a.getGender(),
						a.getBirthday(), a.getLat(), a.getLot(), a.getSpecial()));
		assertEquals(Arrays.asList("a.png", "b.png"), a.getIcons());
		// A contact saved with a null icon list must read back null, not an empty list.
		assertNull(db.getUserInfo("2").getIcons());

		// A second save replaces the table: only contact 3 is left.
		assertEquals(1, db.saveContactList(new ArrayList<UserInfo>(Arrays.asList(contact("3", "小白", "0")))));
		assertEquals("3", db.getContactList().get(0).getUserId());
		assertEquals(1, db.getContactList().size());
		// Saving null writes nothing, returns 0 and still empties the table, so a later lookup
		// gives null.
		assertEquals(0, db.saveContactList(null));
		assertEquals(0, db.getContactList().size());
		assertNull(db.getUserInfo("3"));
	}

	@Test
	public void starFlagIsSavedOnTheSameRow() {
		db.saveContactList(new ArrayList<UserInfo>(Arrays.asList(contact("1", "豆豆", "0"), contact("2", "旺财", "0"))));
		UserInfo u = db.getUserInfo("2");
		u.setSpecial("1");
		// Updating one contact's special flag must leave the other row and the rest of this row
		// unchanged.
		db.updateUserInfo(u);
		assertEquals("1", db.getUserInfo("2").getSpecial());
		assertEquals("0", db.getUserInfo("1").getSpecial());
		assertEquals(2, db.getContactList().size());
		assertEquals("旺财", db.getUserInfo("2").getPetnick());
	}

	@Test
	public void eachDatabaseKeepsItsOwnContacts() {
		db.saveContactList(new ArrayList<UserInfo>(Arrays.asList(contact("1", "豆豆", "0"))));
		// Each name opens a separate database; returning to the first name finds its data still
		// there.
		DbHelperMgr.getIntance().initDb("contactstest2");
		assertEquals(0, db.getContactList().size());
		DbHelperMgr.getIntance().initDb("contactstest");
		assertEquals("豆豆", db.getUserInfo("1").getPetnick());
	}

	@Test
	public void droppedTableIsGone() {
		DbHelperMgr.getIntance().initDb("droptest");
		MySQLiteOpenHelper helper = DbHelperMgr.getIntance().getSqliteHelper();
		assertTrue(helper.dropTable("contacts"));
		// The sqlite_master lookup confirms the table is gone rather than trusting the returned
		// true.
		Cursor c = helper.rawQuery("select name from sqlite_master where name = ?", new String[] { "contacts" });
		assertEquals(0, c.getCount());
		c.close();
	}
}
