/*
 * Covers groups: creating one from the nearby screen with a located address and a cropped icon, a
 * stranger viewing and asking to join, and the owner accepting from a notification. It also covers
 * removing a member, handing the group over, GroupHelper's list per login, and the group view's
 * rows per role. Users, pets, icons, groups and memberships are set up through direct posts to the
 * server. The app is then driven through the nearby grid and the screens it opens. returnResult
 * copies a finished activity's result into the activity that started it, standing in for the
 * result delivery Robolectric does not do by itself.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.hepler.GroupHelper;
import com.soldelor.app.request.BaseGroupBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

public class GroupsTest extends AppTestSupport {
	// every test places its groups at its own spot, so the nearby grid shows them first
	private final double mLat = 20 + new Random().nextDouble() * 20, mLot = 100 + new Random().nextDouble() * 20;

	@Test
	public void createsAGroupFromTheNearbyScreen() throws Exception {
		String[] a = user("大黄");
		GroupNearbyActivity nearby = nearby(login(a));
		click(nearby, R.id.btn_action);
		GroupCreateActivity create = next(GroupCreateActivity.class);
		click(create, R.id.tv_confirm);
		// An empty group name is refused before any request is made.
		assertEquals("无法创建，原因：群名称为空", latestToast());
		type(create, R.id.tv_name_input, "遛狗群");
		type(create, R.id.tv_desc_input, "每天傍晚");

		// the device's fix, where the address screen starts
		LocationManager lm = (LocationManager) create.getSystemService(Context.LOCATION_SERVICE);
		// The permission, an enabled GPS provider and a current location must all be in place
		// before the address screen opens, since it starts from the device's location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(mLat);
		fix.setLongitude(mLot);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		click(create, R.id.tv_zone_input);
		final AddressSelectActivity address = next(AddressSelectActivity.class);
		// The latitude shown is formatted to six decimals with Locale.US so the decimal sign is a
		// dot, matching the screen's text.
		waitUntil("the fix", () -> text(address, R.id.tv_address_latlng).startsWith(String.format(Locale.US, "%.6f,", mLat)));
		type(address, R.id.et_address_title, "朝阳公园");
		click(address, R.id.tv_confirm);
		returnResult(create, address);
		assertEquals("朝阳公园", text(create, R.id.tv_zone_input));

		click(create, R.id.img_icon);
		withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册里选择")
				.performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Once the picked image comes back, the screen asks for a crop of it.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		final ImageView icon = (ImageView) create.findViewById(R.id.img_icon);
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent()); // a crop that returns no picture
		// With no bitmap in the crop result, nothing is uploaded and the tag stays null.
		assertEquals(null, icon.getTag());
		// A 300x300 red bitmap in the data extra is uploaded. The icon's tag is set once the
		// upload finishes, and the created group's icon must equal it.
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.RED)));
		waitUntil("the icon upload", () -> icon.getTag() != null);

		click(create, R.id.tv_confirm);
		waitUntil("the created group", () -> String.valueOf(latestToast()).startsWith("群创建成功! 群ID:"));
		// This user is new and has made one group, so element 0 is the new one.
		JsonObject g = myGroups(a).get(0).getAsJsonObject();
		assertEquals("群创建成功! 群ID:" + g.get("id").getAsString(), latestToast());
		assertEquals("遛狗群|每天傍晚|朝阳公园|" + icon.getTag(), g.get("name").getAsString() + "|" + g.get("gdesc").getAsString()
				+ "|" + g.get("location").getAsString() + "|" + g.get("icon").getAsString());
		// The 1e-6 tolerance matches the six decimals the location is shown with.
		assertEquals(mLat, g.get("lat").getAsDouble(), 1e-6);
		assertEquals(a[2], g.get("creator").getAsString());
	}

	@Test
	public void strangerSeesTheGroupAndAsksToJoin() throws Exception {
		String[] a = user("大黄"), b = user("小白");
		String gid = group(a, "夜跑群");
		final GroupViewActivity view = openGroup(login(b), "夜跑群");
		waitUntil("the members", () -> "1人".equals(text(view, R.id.tv_membernum_data)));
		final GridLayout icons = (GridLayout) view.findViewById(R.id.gv_frdicon_view);
		waitUntil("the member icon", () -> icons.getChildCount() == 1 && ((ImageView) icons.getChildAt(0)).getDrawable() != null);
		// Location and notice show the fixed location and gdesc that group() posts.
		assertEquals(myGroups(a).get(0).getAsJsonObject().get("groupno").getAsString() + "|跑步的地方|晚上八点", text(view, R.id.tv_groupno_data) + "|"
				+ text(view, R.id.tv_location_data) + "|" + text(view, R.id.tv_notice_data));
		// A stranger sees 加入 and none of the alert, manager or hand-over rows. View.GONE is 8, so
		// the expected text is 加入|888.
		assertEquals("加入|" + View.GONE + View.GONE + View.GONE, text(view, R.id.tv_confirm) + "|" + shown(view));
		screenshot(view, "groups-view");

		click(view, R.id.tv_confirm);
		waitUntil("the join request", () -> "申请加入群成功，待群主回复".equals(latestToast()));
		// The owner's push queue is keyed by a[4]. Its notice carries newstype 2, the group id and
		// the asker's user id in its extra JSON.
		JsonObject notice = post("queue/fetch", "memberno", a[4], "kind", "push").getAsJsonArray("list").get(0).getAsJsonObject();
		JsonObject extra = JsonParser.parseString(notice.get("extra").getAsString()).getAsJsonObject();
		assertEquals("2|" + gid + "|" + b[2], extra.get("newstype").getAsString() + "|" + extra.get("groupid").getAsString()
				+ "|" + extra.get("memid").getAsString());
	}

	@Test
	public void aRecycledCellOfAGroupWithoutIdIsClearedAndOpensNothing() throws Exception {
		String[] a = user("大黄");
		group(a, "夜跑群");
		group(a, "晨跑群");
		final GridView grid = (GridView) nearby(login(a)).findViewById(R.id.gridview_groups);
		waitUntil("the nearby groups", () -> grid.getAdapter().getCount() >= 2);
		// A cell made for position 0 is reused for position 1 after that item's id is blanked. The
		// label must be cleared and the icon left without a click listener.
		View cell = grid.getAdapter().getView(0, null, grid);
		((BaseGroupBean) grid.getAdapter().getItem(1)).setId("");
		grid.getAdapter().getView(1, cell, grid);
		assertEquals("", text(cell, R.id.tv_label));
		assertFalse(cell.findViewById(R.id.icon).hasOnClickListeners());
	}

	@Test
	public void ownerAcceptsAJoinRequestFromItsNotice() throws Exception {
		String[] a = user("大黄"), b = user("小白");
		String gid = group(a, "夜跑群");
		// b asks to join on the server before a logs in, so the notice is already waiting at
		// login.
		post("users/addmemtogroup", "userId", b[2], "token", b[3], "groupid", gid, "memberid", b[2]);
		TabMainActivity main = login(a);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one system notification is expected. Sending its content intent opens the
		// join-request list.
		waitUntil("the notice", () -> shadowOf(nm).getAllNotifications().size() == 1);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		final JPushNoticeListGroupJoinActivity list = awaitNext(JPushNoticeListGroupJoinActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.myMsgList);
		waitUntil("the request row", () -> rows.getChildCount() == 1);
		assertTrue(text(rows.getChildAt(0), R.id.mTime).contains("申请加入群组夜跑群"));
		rows.getChildAt(0).findViewById(R.id.agreeBtn).performClick();
		waitUntil("the accept", () -> "添加成功!".equals(latestToast()));
		waitUntil("the row marked", () -> "已添加".equals(text(rows.getChildAt(0), R.id.myStatus)));

		final GroupViewActivity view = openGroup(main, "夜跑群");
		waitUntil("two members", () -> "2人".equals(text(view, R.id.tv_membernum_data)));
	}

	@Test
	public void ownerRemovesAMemberFoundBySearchAndHandsTheGroupOver() throws Exception {
		String[] a = user("大黄"), b = user("阿奇"), c = user("墨墨");
		String gid = group(a, "夜跑群");
		member(b, a, gid);
		member(c, a, gid);
		final GroupViewActivity view = openGroup(login(a), "夜跑群");
		waitUntil("the members", () -> "3人".equals(text(view, R.id.tv_membernum_data)));

		click(view, R.id.rlt_membermanager);
		FriendSelectListActivity pick = next(FriendSelectListActivity.class);
		// Filtering by mo leaves only 墨墨, which is c, at row 0.
		type(pick, R.id.filter_edit, "mo");
		choose(view, pick, 0);
		waitUntil("the member removed", () -> "2人".equals(text(view, R.id.tv_membernum_data)));
		// The server's member list is left with owner a, then b.
		assertEquals("[" + a[2] + ", " + b[2] + "]", members(a, gid));

		click(view, R.id.rlt_yieldto);
		// With c gone, b is the only other member and so row 0 of the new picker.
		choose(view, next(FriendSelectListActivity.class), 0);
		waitUntil("the hand-over", () -> "转移群主成功".equals(latestToast()));
		// After handing over, a is no longer owner, so the hand-over row hides. The server lists b
		// as creator.
		assertEquals(View.GONE, view.findViewById(R.id.rlt_yieldto).getVisibility());
		assertEquals(b[2], myGroups(a).get(0).getAsJsonObject().get("creator").getAsString());
	}

	@Test
	public void groupHelperListsTheGroupsOfWhoeverIsLoggedIn() throws Exception {
		String[] a = user("大黄"), b = user("小白");
		group(a, "甲群");
		// a joins b's 乙群, so a's groups are 甲群 and 乙群, while b's are 乙群 and 丙群.
		member(a, b, group(b, "乙群"));
		group(b, "丙群");
		login(a);
		assertEquals("甲群,乙群", groupHelperList());
		// After resetApp and a new login, the helper must give b's groups, not the list it had for
		// a.
		resetApp();
		login(b);
		assertEquals("乙群,丙群", groupHelperList());
	}

	@Test
	public void theGroupViewFollowsTheUsersPlaceInTheGroup() throws Exception {
		String[] a = user("大黄"), b = user("小白");
		member(b, a, group(a, "夜跑群"));
		// a member opened from the grid as a stranger
		final GroupViewActivity asMember = openGroup(login(b), "夜跑群");
		waitUntil("the members", () -> "2人".equals(text(asMember, R.id.tv_membernum_data)));
		// A member sees 退出 with only the alert row shown (View.VISIBLE is 0), and tapping it
		// closes the screen.
		assertEquals("退出|" + View.VISIBLE + View.GONE + View.GONE, text(asMember, R.id.tv_confirm) + "|" + shown(asMember));
		click(asMember, R.id.tv_confirm);
		assertTrue(asMember.isFinishing());
		resetApp();
		// the owner, before the members come
		GroupViewActivity asOwner = openGroup(login(a), "夜跑群");
		// The owner sees all three rows at once, before the member list has loaded.
		assertEquals("退出|" + View.VISIBLE + View.VISIBLE + View.VISIBLE, text(asOwner, R.id.tv_confirm) + "|" + shown(asOwner));
	}

	// ---- helpers ----

	/** A user with a pet (its icon uploaded) at this test's spot: {phone, pwd, userId, token, memberno}. */
	private String[] user(String nick) throws Exception {
		String[] u = newUser("pw123456");
		addPet(u, nick, mLat, mLot);
		JsonObject me = serverLogin(u);
		String[] r = { u[0], u[1], me.get("userId").getAsString(), me.get("token").getAsString(), me.get("memberno").getAsString() };
		// defdocid in the login reply names the default pet. It is updated with one uploaded icon,
		// sent as a JSON array string.
		String petid = me.get("defdocid").getAsString();
		post("pets/addpet", "id", petid, "userId", r[2], "token", r[3], "icons", "[\"" + upload(r[3]) + "\"]");
		return r;
	}

	private static String shown(Activity view) {
		// Three visibility ints are joined as text. For example VISIBLE, GONE, GONE gives "088".
		return "" + view.findViewById(R.id.rlt_msgalert).getVisibility() + view.findViewById(R.id.rlt_membermanager).getVisibility()
				+ view.findViewById(R.id.rlt_yieldto).getVisibility();
	}

	/** Asks GroupHelper for the list, waiting for its reply when it has none yet: the names, in order. */
	private static String groupHelperList() throws Exception {
		// A one-slot array lets the anonymous receiver set a flag the lambda reads. The receiver
		// is registered before asking, so a reply sent during getGroupList is not missed.
		final boolean[] ready = new boolean[1];
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				ready[0] = true;
			}
		}, new IntentFilter("action_group_data_ready"));
		List<BaseGroupBean> list = GroupHelper.getInstance().getGroupList();
		// A null list means nothing is loaded yet. The test waits for the ready broadcast and then
		// asks again.
		if (list == null) {
			waitUntil("the group list", () -> ready[0]);
			list = GroupHelper.getInstance().getGroupList();
		}
		StringBuilder s = new StringBuilder();
		for (BaseGroupBean g : list) {
			s.append(s.length() == 0 ? "" : ",").append(g.getName());
		}
		return s.toString();
	}

	private String group(String[] owner, String name) throws Exception {
		// Every group gets the same description and location and this test's coordinates. The id
		// from the reply is returned.
		return post("users/addgroup", "userid", owner[2], "token", owner[3], "name", name, "gdesc", "晚上八点",
				"location", "跑步的地方", "lat", "" + mLat, "lot", "" + mLot).get("id").getAsString();
	}

	/** The user asks to join and the owner accepts, straight on the server. */
	private static void member(String[] u, String[] owner, String gid) throws Exception {
		post("users/addmemtogroup", "userId", u[2], "token", u[3], "groupid", gid, "memberid", u[2]);
		// The newest notice in the owner's queue is taken as this join request. Its newskey is
		// passed as messId with passType 1.
		JsonArray notices = post("queue/fetch", "memberno", owner[4], "kind", "push").getAsJsonArray("list");
		String extra = notices.get(notices.size() - 1).getAsJsonObject().get("extra").getAsString();
		post("users/addgroupconfirm", "userId", owner[2], "token", owner[3], "passType", "1", "messId",
				JsonParser.parseString(extra).getAsJsonObject().get("newskey").getAsString());
	}

	private static String members(String[] u, String gid) throws Exception {
		StringBuilder ids = new StringBuilder();
		// Ids are joined in server order as "[id1, id2]", the same shape as List.toString.
		for (JsonElement m : post("users/querygroupmember", "userId", u[2], "token", u[3], "groupid", gid).getAsJsonArray("list")) {
			ids.append(ids.length() == 0 ? "" : ", ").append(m.getAsJsonObject().get("userId").getAsString());
		}
		return "[" + ids + "]";
	}

	private static JsonArray myGroups(String[] u) throws Exception {
		return post("users/querygrouplist", "userId", u[2], "token", u[3]).getAsJsonArray("list");
	}

	private GroupNearbyActivity nearby(TabMainActivity main) throws Exception {
		GroupNearbyActivity.jumpToActivity(main, "" + mLot, "" + mLat);
		return next(GroupNearbyActivity.class);
	}

	/** Taps the group's cell in the nearby grid. */
	private GroupViewActivity openGroup(TabMainActivity main, String name) throws Exception {
		final GridView grid = (GridView) nearby(main).findViewById(R.id.gridview_groups);
		// Waits until some TextView in the grid shows the name. The icon in the same cell is what
		// opens the group.
		waitUntil("the nearby groups", () -> withText(grid, name) != null);
		View label = withText(grid, name);
		((View) label.getParent()).findViewById(R.id.icon).performClick();
		return next(GroupViewActivity.class);
	}

	/** Taps a row of the member picker, confirms, and hands its result to the group view. */
	private static void choose(GroupViewActivity view, FriendSelectListActivity pick, int row) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// The row view, its position and its id (the same number here) are passed to
		// performItemClick.
		list.performItemClick(list.getChildAt(row), row, row);
		click(pick, R.id.tv_confirm);
		returnResult(view, pick);
	}

	private static void returnResult(Activity to, Activity from) {
		// The sender must already have finished, meaning it has set its result and called finish.
		assertTrue(from.isFinishing());
		// receiveResult looks up the request by the sender's own intent, so from must have been
		// started for a result from to with that intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View withText(View v, String text) {
		// Depth-first search that returns the first view whose text equals the given text exactly,
		// or null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Bitmap solid(int color) {
		// A 300x300 ARGB bitmap filled with one colour, used as the picked or cropped image and as
		// the uploaded PNG.
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	/** Uploads a PNG to the server as the user and returns its path. */
	public static String upload(String token) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(Color.rgb(230, 160, 40)).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The server is on the loopback address, at the port given by the soldelor.port system
		// property.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("soldelor.port")
				+ "/ass/app/files/upload").openConnection();
		con.setDoOutput(true);
		// The multipart body is built by hand with boundary BoUnD. It holds the token field, then
		// the file part with the PNG bytes, then the closing boundary.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=BoUnD");
		try (OutputStream out = con.getOutputStream()) {
			out.write(("--BoUnD\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--BoUnD\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"pet.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write("\r\n--BoUnD--\r\n".getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole response. fileUrl in that JSON is the
		// stored path returned.
		try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.next()).getAsJsonObject().get("fileUrl").getAsString();
		}
	}
}
