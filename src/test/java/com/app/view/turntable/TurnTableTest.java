/*
 * Turns TurnTableView and MySurfaceView with synthetic finger drags and reads the result from
 * mRotateAngle and isFling. drag sends a down, then moves, then an up, and between points it
 * advances both the looper clock and the wall clock. QUARTER runs around a circle of radius 125
 * about the centre of a 300 px table, while FLICK cuts straight across the same quarter. The tests
 * expect turns to settle on whole cells (90 degrees for four cells) and the item at the stop to be
 * reported through the callback. WheelViewTest reuses drag.
 */
package com.app.view.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.app.view.WidgetsTest;
import com.soldelor.app.AppTestSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TurnTableTest extends AppTestSupport {

	/** A finger drag through the points (x, y, ...) over ms milliseconds (the turntables time it by the wall clock). */
	public static void drag(View v, int ms, float... xy) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		// An off-screen bitmap the size of the view; the view must already be laid out, because
		// createBitmap throws on a zero width or height.
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			// The first point is the down and the last is the up, so two points make a tap with no
			// moves. A trailing odd value is ignored because n = xy.length / 2.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event carries the same down time, so together they form one gesture.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			if (action == MotionEvent.ACTION_MOVE) {
				v.draw(screen); // the frame a move asks for
			}
			if (i < n - 1) {
				// The time is split evenly with integer division. QUARTER's six points over 1000
				// ms give five steps of 200 ms, and FLICK's three points over 30 ms give two steps
				// of 15 ms.
				WidgetsTest.frames(ms / (n - 1));
				Thread.sleep(ms / (n - 1));
			}
		}
	}

	/** Right of the centre, a quarter turn clockwise to below it, on a 300 px table. */
	static final float[] QUARTER = { 275, 150, 265, 200, 238.5f, 238.5f, 200, 265, 150, 275, 150, 275 };
	/** The same quarter turn as a quick flick. */
	static final float[] FLICK = { 275, 150, 150, 275, 150, 275 };

	/** A drag along the circle of radius r about (cx, cy) from angle a to b (degrees, clockwise), a move every step. */
	static float[] arc(float cx, float cy, float r, float a, float b, float step) {
		// Angles are clockwise on screen because y grows downwards. For a=0, b=60 and step 0.5, n
		// is 121 and the array holds 122 points (244 floats), the last a repeat of angle 60 so the
		// up adds no travel.
		int n = Math.round((b - a) / step) + 1;
		float[] xy = new float[2 * n + 2];
		for (int i = 0; i <= n; i++) {
			double t = Math.toRadians(a + step * Math.min(i, n - 1)); // the finger lifts at the last point
			xy[2 * i] = (float) (cx + r * Math.cos(t));
			xy[2 * i + 1] = (float) (cy + r * Math.sin(t));
		}
		return xy;
	}

	@Test
	public void turnTableTurnsByDragAndFlingAndReportsTheItemItStopsAt() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		TurnTableView table = new TurnTableView(a);
		a.setContentView(table, new ViewGroup.LayoutParams(300, 300));
		final List<String> got = new ArrayList<String>();
		table.setCallback(item -> got.add(item.title));
		WidgetsTest.frames(100);
		screenshot(a, "wid-turntable");

		// A slow quarter turn must turn the table exactly 90 degrees and report the starting item
		// and then the item it turned to.
		drag(table, 1000, QUARTER);
		WidgetsTest.frames(100);
		screenshot(a, "wid-turntable");
		assertEquals(90, table.mRotateAngle);
		assertEquals(Arrays.asList("语文0", "音乐1"), got);

		// The 30 ms flick lifts the finger while it is still moving, so the table keeps turning
		// after the up.
		drag(table, 30, FLICK);
		int lifted = table.mRotateAngle;
		WidgetsTest.frames(300);
		assertTrue(table.isFling && table.mRotateAngle > lifted);
		// Five seconds lets the fling die out and snap. The digits of the last title must equal
		// the number of quarter turns, so at 180 degrees the title must hold only the digit 2.
		WidgetsTest.frames(5000);
		screenshot(a, "wid-turntable");
		assertTrue(!table.isFling && table.mRotateAngle % 90 == 0);
		assertEquals(table.mRotateAngle / 90 + "", got.get(got.size() - 1).replaceAll("\\D", ""));
	}

	@Test
	public void turnTableOfTheCallersItemsTurnsBackToItsLastItem() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		TurnTableView table = new TurnTableView(a);
		ArrayList<TurnTableView.MenuItem> items = new ArrayList<TurnTableView.MenuItem>();
		for (int i = 0; i < 5; i++) {
			items.add(new TurnTableView.MenuItem("遛狗" + i, "0" + i + ":00"));
		}
		// Five caller items are set before the view is added to the screen.
		table.setMenus(items);
		a.setContentView(table, new ViewGroup.LayoutParams(300, 300));
		final List<String> got = new ArrayList<String>();
		table.setCallback(item -> got.add(item.title));
		WidgetsTest.frames(100);
		// back is QUARTER with its points in reverse order and each x kept with its y: the same
		// quarter turn, but anticlockwise.
		float[] back = new float[QUARTER.length];
		for (int i = 0; i < back.length; i += 2) {
			back[i] = QUARTER[back.length - 2 - i];
			back[i + 1] = QUARTER[back.length - 1 - i];
		}
		drag(table, 1000, back);
		WidgetsTest.frames(100);
		screenshot(a, "wid-turntable2");
		// Turning back one cell from item 0 reaches the last caller item, 4.
		assertEquals(Arrays.asList("遛狗0", "遛狗4"), got);
	}

	@Test
	public void slowDragsAndTallTablesTurnAboutTheCentre() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		TurnTableView table = new TurnTableView(a);
		a.setContentView(table, new ViewGroup.LayoutParams(300, 300));
		WidgetsTest.frames(100);
		// Only 60 degrees of travel in 121 steps of 9 ms (1200/121), yet the table must end at 90,
		// one whole cell.
		drag(table, 1200, arc(150, 150, 125, 0, 60, 0.5f));
		assertEquals(90, table.mRotateAngle);

		TurnTableView tall = new TurnTableView(a);
		// A 300 by 600 table has its centre at (150, 300). The arc from -90, which is directly
		// above that centre, to 0 turns about it.
		a.setContentView(tall, new ViewGroup.LayoutParams(300, 600));
		WidgetsTest.frames(100);
		drag(tall, 1000, arc(150, 300, 125, -90, 0, 9));
		assertEquals(90, tall.mRotateAngle);
	}

	@Test
	public void menusAfterAnEmptyListAndSixCellsAreDrawn() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		TurnTableView table = new TurnTableView(a);
		final List<String> got = new ArrayList<String>();
		table.setCallback(item -> got.add(item.title));
		// The table starts with an empty list, then gets a single item after layout, which it must
		// still draw and report.
		table.setMenus(new ArrayList<TurnTableView.MenuItem>());
		a.setContentView(table, new ViewGroup.LayoutParams(300, 300));
		WidgetsTest.frames(100);
		screenshot(a, "wid-turntable-empty");
		table.setMenus(new ArrayList<TurnTableView.MenuItem>(Arrays.asList(new TurnTableView.MenuItem("遛狗0", "07:00"))));
		screenshot(a, "wid-turntable-empty");
		assertEquals(Arrays.asList("遛狗0"), got);

		// MENU_CELL_NUM is a static shared by every table, so it is set back to 4 in finally
		// whatever the outcome.
		TurnTableView.MENU_CELL_NUM = 6;
		try {
			TurnTableView six = new TurnTableView(a);
			six.setCallback(item -> got.add(item.title));
			a.setContentView(six, new ViewGroup.LayoutParams(300, 300));
			WidgetsTest.frames(100);
			screenshot(a, "wid-turntable-six");
			// With six cells one cell spans 60 degrees, so a 70-degree drag settles at 60.
			drag(six, 1000, arc(150, 150, 125, 0, 70, 7));
			assertEquals(60, six.mRotateAngle);
		} finally {
			TurnTableView.MENU_CELL_NUM = 4;
		}
		// Each table reports its item at the start and at every stop: the single caller item of
		// the first table, then the six-cell table's first two items.
		assertEquals(Arrays.asList("遛狗0", "语文0", "音乐1"), got);
	}

	@Test
	public void surfaceTableTurnsByDragAndFling() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		final int[] snaps = new int[1];
		// The subclass counts calls to custStartAngle and snaps mRotateAngle there to the nearest
		// multiple of 90. drawView draws nothing.
		MySurfaceView table = new MySurfaceView(a) {
			protected void custStartAngle() {
				snaps[0]++;
				mRotateAngle = Math.round(mRotateAngle / 90f) * 90;
			}

			protected void drawView(Canvas canvas) {}
		};
		a.setContentView(table, new ViewGroup.LayoutParams(300, 300));
		WidgetsTest.frames(100);
		// surfaceCreated is delivered by hand to every registered callback, so the view acts as if
		// its surface exists.
		for (SurfaceHolder.Callback cb : shadowOf(table).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(table.getHolder());
		}
		drag(table, 1000, QUARTER);
		assertEquals(90, table.mRotateAngle);
		// The snap ran once, for the single drag.
		assertEquals(1, snaps[0]);
		drag(table, 30, FLICK);
		WidgetsTest.frames(5000);
		// The flick carries the table past 180 degrees and the snap runs a second time when the
		// fling stops.
		assertTrue(table.mRotateAngle > 180 && snaps[0] == 2);
		for (SurfaceHolder.Callback cb : shadowOf(table).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceDestroyed(table.getHolder());
		}
	}

	@Test
	public void slowDragOnATallSurfaceTableTurnsAboutItsCentre() throws Exception {
		AppCompatActivity a = WidgetsTest.host();
		MySurfaceView table = new MySurfaceView(a) {
			// custStartAngle does nothing, so mRotateAngle keeps the raw drag angle, and a
			// 90-degree arc must give exactly 90.
			protected void custStartAngle() {}

			protected void drawView(Canvas canvas) {}
		};
		a.setContentView(table, new ViewGroup.LayoutParams(300, 600));
		WidgetsTest.frames(100);
		for (SurfaceHolder.Callback cb : shadowOf(table).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(table.getHolder());
		}
		// 181 steps of half a degree, 9 ms apart (1800/181), about the centre (150, 300) of the
		// tall surface.
		drag(table, 1800, arc(150, 300, 125, -90, 0, 0.5f));
		assertEquals(90, table.mRotateAngle);
		for (SurfaceHolder.Callback cb : shadowOf(table).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceDestroyed(table.getHolder());
		}
	}
}
