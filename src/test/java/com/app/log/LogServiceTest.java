/*
 * Checks that the log service writes entries that were queued before it was told to stop. With the
 * service's looper paused, one entry is logged and stop is requested. The looper is then resumed
 * and its thread joined, and the entry must appear in one of today's log files.
 */
package com.app.log;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.utils.CacheTools;
import com.soldelor.app.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The log file the app starts with BaseApp, written on the log service's own thread. */
public class LogServiceTest extends AppTestSupport {

	/** What today's log files hold (every run of the app writes to the same folder). */
	private static String todaysLogs() throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		StringBuilder all = new StringBuilder();
		// listFiles returns null when the folder is absent, and the loop would then throw.
		for (File f : new File(CacheTools.getLogsRootPath()).listFiles()) {
			if (f.getName().startsWith(day)) {
				all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return all.toString();
	}

	@Test
	public void entriesQueuedBeforeTheStopAreWritten() throws Exception {
		Looper looper = null;
		// Only a live thread with this name is taken, so a finished thread from an earlier app
		// start in the same JVM is skipped.
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if ("LogService_Thread".equals(l.getThread().getName()) && l.getThread().isAlive()) {
				looper = l;
			}
		}
		shadowOf(looper).idle(); // the app's start has opened the file
		// Pausing holds both the entry and the stop request in the queue, so both are posted
		// before either runs.
		shadowOf(looper).pause();
		// nanoTime makes the entry unique, because the folder keeps the logs of earlier runs.
		String entry = "queued before the stop " + System.nanoTime();
		PLog.d("LogServiceTest", entry);
		LogServiceManager.getInstance().stopLogService();
		shadowOf(looper).unPause();
		// Gives the thread up to five seconds to write and quit before the files are read.
		looper.getThread().join(5000);
		assertTrue(todaysLogs().contains(entry));
	}
}
