/*
 * Looks up the launcher component through the package manager instead of naming a class, so the
 * test always starts whichever activity the manifest marks as launcher, runs it through setup and
 * captures its first screen.
 */
package com.soldelor.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would under Robolectric (App from the manifest, then the launcher
 * activity) and saves what it shows as target/screens/start.png. Run: see the README.
 */
public class StartApp extends AppTestSupport {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// asSubclass turns a launcher entry that is not an Activity into a ClassCastException
		// here. setup() then runs create, start, resume and visible in order.
		Activity shown = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + " and "
				+ cls.getName() + "; screen saved as " + screenshot(shown, "start").getPath());
	}
}
