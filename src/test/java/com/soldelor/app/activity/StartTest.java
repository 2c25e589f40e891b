/*
 * Covers what happens on launch: the first AppStart shows a four-page welcome pager whose last
 * page opens the login screen. A second AppStart in the same test finishes at once and goes to
 * login, where an empty user name is refused with a toast. The last test only waits until the log
 * directory holds a file.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.app.utils.CacheTools;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class StartTest extends AppTestSupport {

	@Test
	public void firstStartShowsWelcomePagesThenLogin() throws Exception {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.viewpager_welcome);
		assertEquals(4, pager.getAdapter().getCount());
		screenshot(start, "welcome1");
		pager.setCurrentItem(3, false);
		// The last child is only a fallback; the loop picks the last child that has a click
		// listener, since the pager's child order need not follow page order.
		android.view.View last = pager.getChildAt(pager.getChildCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();
		assertTrue(start.isFinishing());
		next(LoginActivity.class);
	}

	@Test
	public void laterStartOpensLoginAndChecksItsFields() throws Exception {
		// The first start within this test shows the welcome pages, so the second one skips them
		// and finishes straight away.
		Robolectric.buildActivity(AppStart.class).setup();
		AppStart second = Robolectric.buildActivity(AppStart.class).setup().get();
		assertTrue(second.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.et_username, "");
		click(login, R.id.btn_login);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_please_input_username), latestToast());
	}

	@Test
	public void writesTheLogFile() throws Exception {
		waitUntil("a log file", new Condition() {
			public boolean holds() {
				String[] logs = new File(CacheTools.getLogsRootPath()).list();
				// list() returns null while the directory does not exist, so both null and empty
				// mean the log has not been written yet.
				return logs != null && logs.length > 0;
			}
		});
	}
}
