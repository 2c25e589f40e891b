/*
 * Tests the walk and find tabs with simulated positions. placeDevice feeds locations to the
 * location manager, tick advances the main looper, and distanceSeen asks the server, as a second
 * user, how far away a pet is stored. walkTab creates a user whose pets start at 30.0, 120.0,
 * places the device elsewhere and waits until the map centres there; starting a walk must then
 * report the new position. A pet seen at distance "0" from a point means the server holds that
 * point for it.
 */
package com.soldelor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldelor.app.App;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.activity.FriendNearbyActivity;
import com.soldelor.app.activity.GroupNearbyActivity;
import com.soldelor.app.activity.PetViewActivity;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.hepler.PetHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class WalkAndFindTest extends AppTestSupport {
	/**
	 * Static and never reset, so every simulated location carries a later time than the one before
	 * it, across tests too.
	 */
	private static long sFixTime = 1700000000000L;

	/** Gives the device a GPS and a network fix at this point (the LocationClient stand-in reads them). */
	public static void placeDevice(double lat, double lng) {
		// The location permission is granted before any position is simulated.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location loc = new Location(provider);
			loc.setLatitude(lat);
			loc.setLongitude(lng);
			loc.setAccuracy(10);
			// Each provider's location is one second newer than the last one given.
			loc.setTime(sFixTime += 1000);
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(loc);
		}
	}

	/** The distance (metres) at which a stranger at (lat, lng) sees this pet, or null if not listed. */
	private JsonObject other;

	/**
	 * Creates the second user once per test instance, searches near the given point and returns
	 * the pet's distance as a string, or null when no entry has that nick.
	 */
	String distanceSeen(String nick, double lat, double lng) throws Exception {
		other = other != null ? other : serverLogin(newUser("pw1234"));
		JsonObject r = post("pets/searchnearbyfriend", "userId", other.get("userId").getAsString(), "token",
				other.get("token").getAsString(), "lat", "" + lat, "lot", "" + lng);
		for (JsonElement e : r.getAsJsonArray("list")) {
			if (nick.equals(e.getAsJsonObject().get("nick").getAsString())) {
				return e.getAsJsonObject().get("distance").getAsString();
			}
		}
		return null;
	}

	public static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The controller that built the activity, to pause, stop, restart or destroy it as Android does. */
	public static ActivityController<?> lifecycle(Activity a) {
		// Reads the shadow's private controller field by reflection; it is only set for activities
		// built through an ActivityController.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** {userId, token, id of the first pet} of the user on the stand-in. */
	public static String[] firstPet(String[] user) throws Exception {
		JsonObject me = serverLogin(user);
		String userId = me.get("userId").getAsString(), token = me.get("token").getAsString();
		return new String[] { userId, token, post("pets/querymypet", "userId", userId, "token", token)
				.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString() };
	}

	/**
	 * Kept by walkTab so a later step can log the same user in again.
	 */
	private String[] walker;

	private TabMainActivity walkTab(double lat, double lng, String... nicks) throws Exception {
		String[] me = walker = newUser("pw1234");
		for (String nick : nicks) {
			// Every pet is registered at 30.0, 120.0, so a report from the device shows up as a
			// change of stored position.
			addPet(me, nick, 30.0, 120.0);
		}
		placeDevice(lat, lng);
		final TabMainActivity main = login(me);
		final MapView map = (MapView) main.findViewById(R.id.mapview);
		waitUntil("the map on my position", new Condition() {
			public boolean holds() {
				// Each poll advances the main looper a second, so location callbacks and map
				// updates keep running while the test waits.
				tick(1);
				// The map must be visible, centred exactly on the device position and showing
				// location data.
				return map.getVisibility() == View.VISIBLE && map.getMap().getMapStatus().target.equals(
						new LatLng(lat, lng)) && map.getMap().getLocationData() != null;
			}
		});
		return main;
	}

	@Test
	public void walkTabCentresOnMeTimesTheWalkAndReportsThePet() throws Exception {
		TabMainActivity main = walkTab(30.01, 120.01, "Walker");
		screenshot(main, "map-walk");
		TextView timer = (TextView) main.findViewById(R.id.tv_walk_timer);
		// This click starts the walk and its timer; the second click below stops it, so three more
		// seconds leave the text at 01:05.
		click(main, R.id.tv_go_back);
		tick(64);
		assertEquals("01:05", timer.getText().toString());
		waitUntil("the pet stored at my position", () -> "0".equals(distanceSeen("Walker", 30.01, 120.01)));
		click(main, R.id.tv_go_back);
		tick(3);
		assertEquals("01:05", timer.getText().toString());
		View panel = main.findViewById(R.id.vg_bottom_panel);
		click(main, R.id.img_flowmenu_switcher);
		assertEquals(View.GONE, panel.getVisibility());
		click(main, R.id.img_flowmenu_switcher);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	/** The position goes out on every 5th tick of the walk timer only, with the fix known then. */
	@Test
	public void positionIsReportedEveryFifthTick() throws Exception {
		TabMainActivity main = walkTab(30.02, 120.02, "Cadence");
		click(main, R.id.tv_go_back);
		tick(3);
		// Three seconds into the walk no report has gone out, so the pet is still stored at its
		// registration point.
		assertEquals("0", distanceSeen("Cadence", 30.0, 120.0));
		tick(1);
		waitUntil("the 5th tick's report", () -> "0".equals(distanceSeen("Cadence", 30.02, 120.02)));
		// Moving the device must not reach the server until the next report; four seconds later
		// the old position is still stored.
		placeDevice(30.03, 120.03);
		tick(4);
		assertEquals("0", distanceSeen("Cadence", 30.02, 120.02));
		tick(1);
		waitUntil("the 10th tick's report", () -> "0".equals(distanceSeen("Cadence", 30.03, 120.03)));
	}

	/** The walk reports the pet set as the walking pet after the tab was built, not the one of the login. */
	@Test
	public void walkReportsTheWalkingPetSetLater() throws Exception {
		TabMainActivity main = walkTab(30.05, 120.05, "Ann", "Ben");
		for (BasePetBean pet : PetHelper.getInstance().getMyPetsList()) {
			if ("Ben".equals(pet.getNick())) {
				// The walking pet is chosen from the pet view after the walk tab was built, by its
				// walk button.
				PetViewActivity.jumpToActivity(main, -1, pet);
			}
		}
		PetViewActivity view = next(PetViewActivity.class);
		click(view, R.id.img_walkdog);
		// The pet view finishes once the walking pet is set, so the test waits for that before
		// starting the walk.
		waitUntil("the walking pet set", view::isFinishing);
		click(main, R.id.tv_go_back);
		tick(5);
		waitUntil("Ben reported at my position", () -> "0".equals(distanceSeen("Ben", 30.05, 120.05)));
	}

	@Test
	public void findTabOpensNearbyScreensWithMyPosition() throws Exception {
		TabMainActivity main = walkTab(30.04, 120.04, "Finder");
		((android.view.ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tick(1);
		click(main, R.id.img_away);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendNearbyActivity.class.getName(), i.getComponent().getClassName());
		// The nearby screen receives the device position as strings in these extras.
		assertEquals("30.04", i.getStringExtra("key_group_nearbylat"));
		assertEquals("120.04", i.getStringExtra("key_group_nearbylot"));
		click(main, R.id.img_group);
		assertEquals(GroupNearbyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void findTabWithoutAFixAsksToWait() throws Exception {
		String[] me = newUser("pw1234");
		addPet(me, "NoFix", 30.0, 120.0);
		TabMainActivity main = login(me);
		((android.view.ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(3).performClick();
		// No position was placed for this user, so the find tab has none when the nearby button is
		// clicked.
		tick(3);
		click(main, R.id.img_nearby);
		assertEquals("定位信息未知，请稍后再试", latestToast());
		// Only the toast appears; no activity may be started.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	/** Closing the app during a walk ends it: no position goes out any more. */
	@Test
	public void walkEndsWhenTheAppIsClosed() throws Exception {
		TabMainActivity main = walkTab(30.06, 120.06, "Closer");
		click(main, R.id.tv_go_back);
		tick(5);
		waitUntil("the 5th tick's report", () -> "0".equals(distanceSeen("Closer", 30.06, 120.06)));
		// Pausing, stopping and destroying through the controller closes the activity the way
		// Android would.
		lifecycle(main).pause().stop().destroy();
		String[] pet = firstPet(walker);
		// The position is moved on the server directly; if the walk were still running, a later
		// report would overwrite it with the device position.
		post("pets/pushposition", "userId", pet[0], "token", pet[1], "petid", pet[2], "lat", "30.07", "lot", "120.07");
		tick(10);
		// The sleep gives any background request time to reach the server before the check.
		Thread.sleep(500);
		assertEquals("0", distanceSeen("Closer", 30.07, 120.07));
	}

	/** The find tab left within two seconds leaves the location service off. */
	@Test
	public void findTabLeftAtOnceLeavesLocationOff() throws Exception {
		String[] me = newUser("pw1234");
		addPet(me, "Leaver", 30.0, 120.0);
		TabMainActivity main = login(me);
		// Three seconds pass before the find tab is opened, and the activity is stopped right
		// after, well within two seconds.
		tick(3);
		((android.view.ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		lifecycle(main).pause().stop();
		tick(3);
		// The service on the App instance must not be running after the quick exit.
		assertFalse(((App) RuntimeEnvironment.getApplication()).mLocationService.isStarted());
	}
}
