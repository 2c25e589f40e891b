/*
 * Builds a WheelView over numbers 0 to max in a themed activity, records its changing, clicking
 * and scrolling events in got, and drags it with TurnTableTest.drag. Each test checks the exact
 * order of events. Moving the finger up advances the current item and moving it down goes back. A
 * plain wheel stops at its ends while a cyclic one wraps.
 */
package com.evteto.wheelview;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.app.view.WidgetsTest;
import com.app.view.turntable.TurnTableTest;
import com.soldelor.app.AppTestSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelViewTest extends AppTestSupport {
	private final List<String> got = new ArrayList<String>();

	private WheelView wheel(int max) {
		AppCompatActivity a = WidgetsTest.host();
		WheelView w = new WheelView(a);
		w.setViewAdapter(new MyDateTimePickerDialog.NumericWheelAdapter(a, 0, max, "号"));
		// With a width of 300, drag x=150 lands in the middle, and half the wrapped height gives
		// c, the centre row.
		a.setContentView(w, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		w.addChangingListener((wv, from, to) -> got.add(from + ">" + to));
		w.addClickingListener((wv, i) -> got.add("click " + i));
		w.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wv) { got.add("start"); }
			public void onScrollingFinished(WheelView wv) { got.add("end " + wv.getCurrentItem()); }
		});
		WidgetsTest.frames(100);
		return w;
	}

	@Test
	public void dragAndTapPickItemsAndTellTheListeners() throws Exception {
		WheelView w = wheel(9);
		float c = w.getHeight() / 2f, h = w.getItemHeight();
		// up by 2.3 items, a pause, then the finger lifts: it settles on item 2
		TurnTableTest.drag(w, 600, 150, c, 150, c - h, 150, c - 2 * h, 150, c - 2.3f * h, 150, c - 2.3f * h);
		// One second of frames lets the scroll settle on item 2 before the tap.
		WidgetsTest.frames(1000);
		// A down and an up at the same point one item below the centre, 50 ms apart, report a
		// click on item 3 and no scroll.
		TurnTableTest.drag(w, 50, 150, c + h, 150, c + h);
		WidgetsTest.frames(500);
		assertEquals(Arrays.asList("start", "0>1", "1>2", "end 2", "click 3"), got);
	}

	@Test
	public void plainWheelStopsAtItsEndsAndCyclicWheelWraps() throws Exception {
		WheelView w = wheel(4);
		float c = w.getHeight() / 2f, h = w.getItemHeight();
		// A drag downwards from item 0 cannot go further back, so the scroll starts and ends at 0
		// with no change.
		TurnTableTest.drag(w, 600, 150, c, 150, c + h, 150, c + 2 * h, 150, c + 2 * h);
		WidgetsTest.frames(1000);
		// On a plain wheel of items 0 to 4, 7 is taken as 4, which records 0>4.
		w.setCurrentItem(7);
		w.setCyclic(true);
		// Once the wheel is cyclic, 8 wraps around the five items to 3.
		w.setCurrentItem(8);
		// Two items up from 3 passes 4 and wraps to 0.
		TurnTableTest.drag(w, 600, 150, c, 150, c - h, 150, c - 2 * h, 150, c - 2 * h);
		WidgetsTest.frames(1000);
		assertEquals(Arrays.asList("start", "end 0", "0>4", "4>3", "start", "3>4", "4>0", "end 0"), got);
	}
}
