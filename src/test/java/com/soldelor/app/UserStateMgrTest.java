/*
 * Drives the UserStateMgr singleton's login through the return codes the test expects. These are
 * -1 for an empty password, -2 with no active network, 0 for an attempt that is sent whether it
 * later fails or succeeds, and 1 once already logged in. A local-broadcast receiver records every
 * user-state change, so the order of states can be compared at the end.
 */
package com.soldelor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserStateMgrTest extends AppTestSupport {

	@Test
	public void loginReturnCodesAndStates() throws Exception {
		final List<Integer> states = new ArrayList<Integer>();
		Context app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// 99 marks a broadcast without the state extra, which would then show up as a
				// mismatch in the final list.
				states.add(i.getIntExtra("key_user_state", 99));
			}
		}, new IntentFilter("action_broadcast_user_state_changed"));
		final UserStateMgr mgr = UserStateMgr.getInstance();
		String[] user = newUser("secret1");
		assertEquals(-1, mgr.login(user[0], ""));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, login refuses with -2 before any request. The saved NetworkInfo
		// is put back so the following attempts reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-2, mgr.login(user[0], user[1]));
		shadowOf(cm).setActiveNetworkInfo(net);
		// A wrong password still returns 0 because the request is sent. The failure only arrives
		// later as a FAILED broadcast, with the server's message on the user state.
		assertEquals(0, mgr.login(user[0], "wrong!!"));
		waitUntil("the failure", () -> states.contains(UserState.FAILED));
		assertEquals("密码错误", mgr.getUserState().getMsg());
		assertEquals(0, mgr.login(user[0], user[1]));
		waitUntil("the login", () -> mgr.isLogined());
		assertEquals(1, mgr.login(user[0], user[1]));
		// Four states are expected: LOGINING and FAILED for the wrong password, then LOGINING and
		// LOGINED for the right one. The call that returned 1 is expected to add none.
		waitUntil("all broadcasts", () -> states.size() == 4);
		assertEquals(Arrays.asList(UserState.LOGINING, UserState.FAILED, UserState.LOGINING, UserState.LOGINED), states);
	}
}
