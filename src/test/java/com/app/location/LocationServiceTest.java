/*
 * Checks that the app's one LocationService, reached through the application object, keeps running
 * while any listener remains. Two Fixes listeners each register and call start, and the service
 * must stay started until the last one has unregistered and called stop. WalkAndFindTest helpers
 * place the simulated device and advance time so that fixes arrive.
 */
package com.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.soldelor.app.App;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.fragment.WalkAndFindTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LocationServiceTest extends AppTestSupport {

	/**
	 * Records the latitude of every fix in arrival order, so assertions can check both how many
	 * fixes came and the latest one.
	 */
	static class Fixes implements BDLocationListener {
		final List<Double> lats = new ArrayList<Double>();

		public void onReceiveLocation(BDLocation location) {
			lats.add(location.getLatitude());
		}
	}

	/** The screens share one client: a second start reports at once, and a screen that stops leaves it running for the others. */
	@Test
	public void sharedClientRunsWhileAnyScreenListens() throws Exception {
		LocationService service = ((App) RuntimeEnvironment.getApplication()).mLocationService;
		Fixes walk = new Fixes(), find = new Fixes();
		WalkAndFindTest.placeDevice(31.0, 121.0);
		service.registerListener(walk);
		service.start();
		WalkAndFindTest.tick(1);
		service.registerListener(find);
		service.start();
		WalkAndFindTest.tick(1);
		// walk may have had more than one fix by now, so only its first is compared, while find
		// must hold exactly one.
		assertEquals(List.of(31.0), walk.lats.subList(0, 1));
		assertEquals(List.of(31.0), find.lats);
		service.unregisterListener(find);
		// find has unregistered but walk still listens, so this stop must leave the client
		// running.
		service.stop();
		assertTrue(service.isStarted());
		WalkAndFindTest.placeDevice(31.5, 121.0);
		// Waits one full scan period, with SCAN_SPAN divided by 1000 for tick, so walk must see
		// the moved latitude 31.5.
		WalkAndFindTest.tick(LocationService.SCAN_SPAN / 1000);
		assertEquals(31.5, walk.lats.get(walk.lats.size() - 1), 0);
		// find unregistered before the move, so it keeps its single fix.
		assertEquals(1, find.lats.size());
		service.unregisterListener(walk);
		service.stop();
		assertFalse(service.isStarted());
	}
}
