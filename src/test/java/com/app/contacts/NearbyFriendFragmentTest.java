/*
 * Tests the nearby page of friends' pets. openNearbyPage() builds the scene on the server, places
 * the device, logs in and stores the page's root view, which the helpers then read for map
 * markers, list rows and buttons. WalkAndFindTest.tick advances the app between steps, and
 * settle() drains the HTTP pool so that a slow reply cannot overwrite a later one. The tests cover
 * the map, list and grid modes, reloads after the device moves, the friend panel, lifecycle pauses
 * and the location service.
 */
package com.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.chat.ChatActivity;
import com.app.http.api.ApiHttpClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.soldelor.app.App;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.activity.NearbyTest;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.fragment.WalkAndFindTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class NearbyFriendFragmentTest extends AppTestSupport {
	private TabMainActivity main;
	/**
	 * Root view of the NearbyFriendFragment found by openNearbyPage; it stays null if no such
	 * fragment is found.
	 */
	private View page;
	/**
	 * Server login reply of near, read for its memberno.
	 */
	private JsonObject nearFriend;
	private String[] far, near;

	/** Me at (43.70, 83.70) with friends' pets 220 m and 440 m north and a stranger's pet closer; opens the contacts tab. */
	private void openNearbyPage() throws Exception {
		String[] me = newUser("pw1234");
		addPet(me, "Me", 43.70, 83.70);
		far = newUser("pw1234");
		near = newUser("pw1234");
		String[] stranger = newUser("pw1234");
		addPet(far, "FarPal", 43.704, 83.70);
		addPet(near, "NearPal", 43.702, 83.70);
		// The stranger's pet is the closest but belongs to no friend, so it must never show.
		addPet(stranger, "Stranger", 43.701, 83.70);
		NearbyTest.befriend(far, me);
		nearFriend = serverLogin(near);
		NearbyTest.befriend(near, me);
		// The device is placed on me's pet before login.
		WalkAndFindTest.placeDevice(43.70, 83.70);
		main = login(me);
		((ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(1).performClick();
		WalkAndFindTest.tick(1);
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			// Child managers are read only from added fragments; fragments that are not added
			// contribute an empty list.
			for (Fragment f : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
				if (f instanceof NearbyFriendFragment) {
					page = f.getView();
				}
			}
		}
	}

	private List<LatLng> markers() {
		List<LatLng> l = new ArrayList<LatLng>();
		for (Overlay o : ((MapView) page.findViewById(R.id.mapview)).getMap().getOverlays()) {
			// Every overlay is cast to Marker, so any other kind of overlay would fail here.
			l.add(((Marker) o).getPosition());
		}
		return l;
	}

	/** Waits until the app's requests in flight are answered, so that a late reply cannot undo a later one. */
	private static void settle() throws Exception {
		// The cast assumes the client's pool is a ThreadPoolExecutor.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.client.getThreadPool();
		waitUntil("the requests answered", () -> pool.getActiveCount() == 0);
		// Idling once the pool is quiet runs the replies' callbacks on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		page.findViewById(id).performClick();
		WalkAndFindTest.tick(1);
	}

	private static String row(AbsListView list, int i, int id) {
		// Reads a laid-out child of the list rather than the adapter, so i must be on screen.
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void friendsPetsOnTheMapInAListAndChatWithTheOwner() throws Exception {
		openNearbyPage();
		waitUntil("two markers", () -> markers().size() == 2);
		// The stranger's pet, though nearer, is not among the markers.
		assertEquals(true, markers().contains(new LatLng(43.702, 83.70)) && markers().contains(new LatLng(43.704, 83.70)));
		screenshot(main, "map-friends");
		tap(R.id.img_flowmenu_listview_copy);
		final AbsListView list = (AbsListView) page.findViewById(R.id.listview_friends);
		waitUntil("two rows", () -> list.getChildCount() == 2);
		assertEquals("NearPal", row(list, 0, R.id.tv_label));
		// Rows are ordered by distance; the text is the distance rounded to whole metres followed
		// by a fixed status suffix.
		assertEquals(Math.round(NearbyTest.metres(43.70, 83.70, 43.702, 83.70)) + "米 | 遛狗中", row(list, 0, R.id.tv_distance));
		assertEquals("FarPal", row(list, 1, R.id.tv_label));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping a row shows the friend panel in place of the tab bar.
		assertEquals(View.VISIBLE, main.findViewById(R.id.vg_tab_friendinfo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.vg_tabhost).getVisibility());
		assertEquals("NearPal", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
		click(main, R.id.img_bm_chat);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat button starts ChatActivity with the friend's memberno as "userId".
		assertEquals(nearFriend.get("memberno").getAsString(), chat.getStringExtra("userId"));
	}

	/** Each mode shows the buttons to the others; the map keeps the way back; the friend panel returns to where it came from. */
	@Test
	public void modesSwitchAndTheFriendPanelGoesBack() throws Exception {
		openNearbyPage();
		View map = page.findViewById(R.id.mapview), list = page.findViewById(R.id.listview_friends),
				grid = page.findViewById(R.id.gridview_friends);
		assertEquals(View.VISIBLE, map.getVisibility());
		tap(R.id.img_flowmenu_listview_copy);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The map is left INVISIBLE when hidden, while the list and grid become GONE when left.
		assertEquals(View.INVISIBLE, map.getVisibility());
		tap(R.id.img_flowmenu_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		tap(R.id.img_flowmenu_map);
		assertEquals(View.VISIBLE, map.getVisibility());
		waitUntil("two markers", () -> markers().size() == 2);
		// Back on the map, the buttons offer the grid and hide the list.
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_flowmenu_gridview_copy).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.img_flowmenu_listview_copy).getVisibility());
		tap(R.id.img_flowmenu_gridview_copy);
		final AbsListView g = (AbsListView) grid;
		waitUntil("two cells", () -> g.getChildCount() == 2);
		// Cell 1 is FarPal, the farther pet; choosing it shows only its marker on the map.
		g.performItemClick(g.getChildAt(1), 1, 0);
		assertEquals(View.VISIBLE, map.getVisibility());
		waitUntil("the chosen pet's marker", () -> markers().contains(new LatLng(43.704, 83.70)));
		assertEquals(1, markers().size());
		// Back from the friend panel returns to the grid it came from and shows the tab bar again.
		click(main, R.id.img_bm_back);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.vg_tabhost).getVisibility());
	}

	/** A reload binds each grid cell to the pet now in its place; a reply with no pet empties the list. */
	@Test
	public void reloadsRebindTheGridAndEmptyTheList() throws Exception {
		openNearbyPage();
		tap(R.id.img_flowmenu_listview_copy);
		tap(R.id.img_flowmenu_gridview);
		final AbsListView grid = (AbsListView) page.findViewById(R.id.gridview_friends);
		waitUntil("two cells", () -> grid.getChildCount() == 2);
		assertEquals("NearPal", row(grid, 0, R.id.tv_label));
		settle(); // the mode switches each asked for the list at the old place
		// At 43.705, FarPal (43.704) is 0.001 degrees away and NearPal (43.702) is 0.003, so the
		// order flips.
		WalkAndFindTest.placeDevice(43.705, 83.70);
		// Each poll ticks once so that the page reloads for the new place.
		waitUntil("FarPal first", () -> { WalkAndFindTest.tick(1); return "FarPal".equals(row(grid, 0, R.id.tv_label)); });
		assertEquals("NearPal", row(grid, 1, R.id.tv_label));
		tap(R.id.img_flowmenu_listview);
		final AbsListView list = (AbsListView) page.findViewById(R.id.listview_friends);
		waitUntil("two rows", () -> list.getChildCount() == 2);
		// Settling again keeps a reply for the old state from refilling the list after the pets
		// are gone.
		settle();
		for (String[] u : new String[][] { far, near }) {
			String[] pet = WalkAndFindTest.firstPet(u);
			// With both friends' pets deleted, the next reload finds no pet and the list must
			// empty.
			post("pets/deletepet", "userId", pet[0], "token", pet[1], "petId", pet[2]);
		}
		WalkAndFindTest.placeDevice(43.70, 83.70);
		waitUntil("no rows", () -> { WalkAndFindTest.tick(1); return list.getChildCount() == 0; });
	}

	/** After a pause the map still takes the reloaded pets, and the friend panel comes back. */
	@Test
	public void mapAndFriendPanelStayAfterAPause() throws Exception {
		openNearbyPage();
		waitUntil("two markers", () -> markers().size() == 2);
		String[] pet = WalkAndFindTest.firstPet(near);
		// near's pet moves 0.001 degrees north just before the activity is paused and later
		// resumed.
		post("pets/pushposition", "userId", pet[0], "token", pet[1], "petid", pet[2], "lat", "43.703", "lot", "83.70");
		// After the full pause, stop, restart and resume cycle, the map must still take new pet
		// positions.
		WalkAndFindTest.lifecycle(main).pause().stop().restart().resume();
		waitUntil("the moved marker", () -> { WalkAndFindTest.tick(1); return markers().contains(new LatLng(43.703, 83.70)); });
		tap(R.id.img_flowmenu_listview_copy);
		final AbsListView list = (AbsListView) page.findViewById(R.id.listview_friends);
		waitUntil("two rows", () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		WalkAndFindTest.lifecycle(main).pause().stop().restart().resume();
		WalkAndFindTest.tick(1);
		// After a second cycle, the friend panel is still shown over the hidden tab bar.
		assertEquals(View.VISIBLE, main.findViewById(R.id.vg_tab_friendinfo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.vg_tabhost).getVisibility());
	}

	/** The page left within two seconds, before any fix, leaves the location service off. */
	@Test
	public void pageLeftAtOnceLeavesLocationOff() throws Exception {
		String[] me = newUser("pw1234");
		addPet(me, "Me", 43.70, 83.70);
		main = login(me);
		WalkAndFindTest.tick(3);
		((ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is paused and stopped right after the page appears, before any location
		// fix.
		WalkAndFindTest.lifecycle(main).pause().stop();
		WalkAndFindTest.tick(3);
		// The check follows a further tick(3), so a start that was only delayed would have shown
		// by then.
		assertFalse(((App) RuntimeEnvironment.getApplication()).mLocationService.isStarted());
	}
}
