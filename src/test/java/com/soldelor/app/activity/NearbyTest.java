/*
 * Robolectric tests of the find tab's nearby screens. Each test seeds users, pets, friendships or
 * groups through the server's HTTP API, places the device at a fixed point, logs in and opens a
 * screen from the tab bar. It then checks the grid's order, labels and distances against
 * Location.distanceBetween. The seeding must come before fromFindTab, because the screen loads its
 * data when it opens, and pickAddress expects the device fix at 44.80, 84.80. The helpers are
 * static so that other tests can reuse them.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.contacts.ContactsHelper;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.MyPoiInfo;
import com.soldelor.app.R;
import com.soldelor.app.fragment.WalkAndFindTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class NearbyTest extends AppTestSupport {

	/** Makes a and b friends on the stand-in (a asks, b accepts the pushed request); returns b's login. */
	public static JsonObject befriend(String[] a, String[] b) throws Exception {
		// Both users log in first because adding a friend and confirming one each need that user's
		// userId and token.
		JsonObject la = serverLogin(a), lb = serverLogin(b);
		post("users/addfriend", "userId", la.get("userId").getAsString(), "token", la.get("token").getAsString(),
				"friendId", lb.get("userId").getAsString(), "reason", "hi");
		// The request reaches b as push entries in b's queue, and every fetched entry is
		// confirmed. Each entry's extra field is itself a JSON string, so it is parsed again to
		// read newskey as the message id.
		for (JsonElement e : post("queue/fetch", "memberno", lb.get("memberno").getAsString(), "kind", "push")
				.getAsJsonArray("list")) {
			JsonObject extra = JsonParser.parseString(e.getAsJsonObject().get("extra").getAsString()).getAsJsonObject();
			post("users/friendconfirm", "userId", lb.get("userId").getAsString(), "token",
					lb.get("token").getAsString(), "messId", extra.get("newskey").getAsString(), "passType", "1");
		}
		return lb;
	}

	/** A user whose pet stands at (lat, lng). */
	static String[] petAt(String nick, double lat, double lng) throws Exception {
		String[] u = newUser("pw1234");
		addPet(u, nick, lat, lng);
		return u;
	}

	/** Logs me in with a fix at (lat, lng) and taps the find tab's button. */
	static <T extends android.app.Activity> T fromFindTab(String[] me, double lat, double lng, int button,
			Class<T> cls) throws Exception {
		// The fix is placed before login so that the find tab reads this position. Child 3 of the
		// tab host is tapped as the find tab, and tick(1) lets it settle before the button is
		// tapped.
		WalkAndFindTest.placeDevice(lat, lng);
		TabMainActivity main = login(me);
		((ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(3).performClick();
		WalkAndFindTest.tick(1);
		click(main, button);
		return awaitNext(cls);
	}

	/**
	 * Gives the straight-line distance in metres, which distanceBetween writes into slot 0 of the
	 * array. The tests use it as the expected value instead of fixed numbers.
	 */
	public static float metres(double lat1, double lng1, double lat2, double lng2) {
		float[] d = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, d);
		return d[0];
	}

	static ViewGroup cell(final GridView grid, final int count) throws Exception {
		// Waits for both the adapter rows and the laid-out children, since the adapter can hold
		// rows before the grid has views. count is 1-based, so cell(grid, 2) returns the second
		// cell.
		waitUntil("the grid", () -> grid.getAdapter().getCount() >= count && grid.getChildCount() >= count);
		return (ViewGroup) grid.getChildAt(count - 1);
	}

	static String text(ViewGroup cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** Nearest first, distances in metres matching where the pets stand; friend or stranger on tap. */
	@Test
	public void nearbyPetsInDistanceOrderOpenFriendOrStranger() throws Exception {
		// The friend stands 0.003 degrees north and the stranger 0.001 degrees north, about 333 m
		// and 111 m away. The stranger must therefore come first even though the other pet belongs
		// to a friend.
		String[] me = petAt("Me", 41.30, 81.30);
		String[] friend = petAt("FarFriend", 41.303, 81.30);
		petAt("NearStranger", 41.301, 81.30);
		befriend(me, friend);
		FriendNearbyActivity act = fromFindTab(me, 41.30, 81.30, R.id.img_nearby, FriendNearbyActivity.class);
		// Waits until the contacts cache holds the one friend, so that the tap on the far cell is
		// handled as a tap on a friend.
		waitUntil("my friend list", () -> ContactsHelper.getContactsList(true).size() == 1);
		GridView grid = (GridView) act.findViewById(R.id.gridview_friends);
		ViewGroup near = cell(grid, 1), far = cell(grid, 2);
		assertEquals("NearStranger", text(near, R.id.tv_label));
		assertEquals("FarFriend", text(far, R.id.tv_label));
		// The distance text ends in m. A tolerance of 1 m for the near cell and 2 m for the far
		// cell is allowed.
		assertEquals(metres(41.30, 81.30, 41.301, 81.30), Float.parseFloat(text(near, R.id.tv_distance).replace("m", "")), 1);
		assertEquals(metres(41.30, 81.30, 41.303, 81.30), Float.parseFloat(text(far, R.id.tv_distance).replace("m", "")), 2);
		near.findViewById(R.id.icon).performClick();
		// The stranger opens with mode 1 and the friend with mode 2, both on FriendViewActivity.
		assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("key_frd_form_mode", 0));
		far.findViewById(R.id.icon).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("key_frd_form_mode", 0));
	}

	@Test
	public void nearbyGroupsInKilometresOpenTheGroupAndCreateOne() throws Exception {
		String[] me = petAt("GroupSeeker", 42.50, 82.50);
		JsonObject owner = serverLogin(newUser("pw1234"));
		// FarGroup is posted first, so the grid's order has to come from distance and not from
		// insertion order. The longitude goes in the field named lot.
		for (String[] g : new String[][] { { "FarGroup", "42.52" }, { "NearGroup", "42.51" } }) {
			post("users/addgroup", "userId", owner.get("userId").getAsString(), "token", owner.get("token").getAsString(),
					"name", g[0], "lat", g[1], "lot", "82.50", "location", "park");
		}
		GroupNearbyActivity act = fromFindTab(me, 42.50, 82.50, R.id.img_group, GroupNearbyActivity.class);
		GridView grid = (GridView) act.findViewById(R.id.gridview_groups);
		ViewGroup near = cell(grid, 1), far = cell(grid, 2);
		assertEquals("NearGroup", text(near, R.id.tv_label));
		assertEquals("FarGroup", text(far, R.id.tv_label));
		assertEquals("park", text(near, R.id.tv_center));
		// Groups show kilometres with the suffix 公里. For example, 0.01 degree of latitude is about
		// 1.11 km, and it is checked to within 0.01.
		assertEquals(metres(42.50, 82.50, 42.51, 82.50) / 1000, Float.parseFloat(text(near, R.id.tv_distance).replace("公里", "")), 0.01);
		assertEquals(metres(42.50, 82.50, 42.52, 82.50) / 1000, Float.parseFloat(text(far, R.id.tv_distance).replace("公里", "")), 0.01);
		near.findViewById(R.id.icon).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupViewActivity.class.getName(), i.getComponent().getClassName());
		// On the group screen, btn_action opens the group create form.
		act.findViewById(R.id.btn_action).performClick();
		next(GroupCreateActivity.class);
	}

	/** Picks a place on AddressSelectActivity started from a form: it starts at my fix, a tap moves it, the name and point come back. */
	static MyPoiInfo pickAddress(android.app.Activity form, int button, String title) throws Exception {
		click(form, button);
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		AddressSelectActivity pick = Robolectric.buildActivity(AddressSelectActivity.class, started.intent).setup().get();
		final TextView at = (TextView) pick.findViewById(R.id.tv_address_latlng);
		// The picker opens at the device fix set by the caller, shown to six decimals.
		waitUntil("my fix", () -> at.getText().toString().equals("44.800000, 84.800000"));
		MapView map = (MapView) pick.findViewById(R.id.mapview);
		// The point 0.001 degree off on both axes is turned into screen pixels and tapped with a
		// down and up pair, which moves the picked place there.
		PointF p = map.toScreenLocation(new LatLng(44.801, 84.801));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
		}
		type(pick, R.id.et_address_title, title);
		click(pick, R.id.tv_confirm);
		assertTrue(pick.isFinishing());
		// The picker's result is passed back to the form by hand. The form then shows the title
		// and keeps a MyPoiInfo in the zone view's tag.
		shadowOf(form).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		TextView zone = (TextView) form.findViewById(R.id.tv_zone_input);
		assertEquals(title, zone.getText().toString());
		MyPoiInfo poi = (MyPoiInfo) zone.getTag();
		assertEquals(44.801, poi.lat, 1e-5);
		assertEquals(84.801, poi.lng, 1e-5);
		return poi;
	}

	@Test
	public void addressIsPickedForThePetFormAndForANewGroup() throws Exception {
		String[] me = newUser("pw1234");
		WalkAndFindTest.placeDevice(44.80, 84.80);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, me[0]);
		type(login, R.id.et_password, me[1]);
		click(login, R.id.btn_login);
		// A new user with no pet lands on PetFormActivity after login, so its zone row is the
		// first one tested.
		pickAddress(awaitNext(PetFormActivity.class), R.id.rlt_pet_zone, "Home");
		addPet(me, "Addr", 44.80, 84.80);
		// Once the pet exists, the app is reset so that the next login reaches the main tabs.
		resetApp();
		GroupNearbyActivity groups = fromFindTab(me, 44.80, 84.80, R.id.img_group, GroupNearbyActivity.class);
		groups.findViewById(R.id.btn_action).performClick();
		pickAddress(next(GroupCreateActivity.class), R.id.tv_zone_input, "Park");
	}
}
