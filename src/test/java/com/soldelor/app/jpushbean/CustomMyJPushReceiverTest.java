/*
 * Drives CustomMyJPushReceiver by hand-built JPush intents and checks what it stores through
 * DBHelper_Contacts and which types it reports to registered listeners. Each test opens its own
 * database and registers a listener that records the type of every notice; unregistering after
 * each test keeps the receiver's static listener list from growing from test to test. The last
 * test checks how savePushMsg and setPushMsgStatus combine their columns with the stored JSON.
 */
package com.soldelor.app.jpushbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.db.helper.DbHelperMgr;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.activity.JPushNoticeListGroupJoinActivity;
import com.soldelor.app.db.helper.DBHelper_Contacts;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomMyJPushReceiverTest extends AppTestSupport {
	/**
	 * Collects the type argument of each callback in the order the notices arrive.
	 */
	private final List<String> told = new ArrayList<String>();
	private final CustomMyJPushReceiver.JPushReceiveMsgEvent listener = (type, id, title, bean) -> told.add(type);

	@Before
	public void openDb() {
		// The name carries the current nanosecond time, so no rows carry over from another test.
		DbHelperMgr.getIntance().initDb("push" + System.nanoTime());
		CustomMyJPushReceiver.registJPushReceiveMsgEvent(listener);
	}

	@After
	public void unregister() {
		CustomMyJPushReceiver.unRegistCallback(listener);
	}

	/**
	 * Calls onReceive synchronously, so assertions right after a call already see its stored rows
	 * and callbacks.
	 */
	private static void receive(String action, String alert, String extra, int id) {
		Intent it = new Intent(action);
		it.putExtra(JPushInterface.EXTRA_ALERT, alert);
		it.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		it.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		new CustomMyJPushReceiver().onReceive(RuntimeEnvironment.getApplication(), it);
	}

	private static List<BaseJPushBean> of(String type) {
		return DBHelper_Contacts.getInstance().getPushMsgListByType(type);
	}

	@Test
	public void storesEachTypeAsItsBeanAndTellsListeners() {
		// Both the received-notification and the message actions are stored and announced; type 6
		// comes back as SystemPushBean, 7 as RecommendFriendPushBean and 9, a type with no bean of
		// its own, as a plain BaseJPushBean.
		receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "sys", "{\"newstype\":\"6\",\"activityLink\":\"http://a\"}", 11);
		receive(JPushInterface.ACTION_MESSAGE_RECEIVED, "rec", "{\"newstype\":\"7\",\"targetUserName\":\"Seven\"}", 12);
		receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "nine", "{\"newstype\":\"9\"}", 13);
		assertEquals("[6, 7, 9]", told.toString());
		SystemPushBean sys = (SystemPushBean) of("6").get(0);
		// The message id is the notification id (11), the content is the alert text and a new
		// notice starts with status 0.
		assertEquals("http://a sys 11 0", sys.getActivityLink() + " " + sys.getContent() + " " + sys.getMessageId()
				+ " " + sys.getStatus());
		// The time is stamped on receipt as today's date in the default locale's medium format.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), sys.getDataTime());
		assertEquals("Seven", ((RecommendFriendPushBean) of("7").get(0)).getTargetUserName());
		assertEquals(BaseJPushBean.class, of("9").get(0).getClass());
	}

	@Test
	public void ignoresNoticesWithoutATypeAndOpensOnlyTheListsOfTypes1And2() {
		// A notice whose extra has no newstype, or whose extra is not JSON, is neither announced
		// nor stored.
		receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "x", "{\"newskey\":\"k\"}", 21);
		receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "y", "not json", 22);
		assertEquals("[]", told.toString());
		assertEquals(0, of("").size());
		// Opening a type 6 notice starts nothing; opening type 2 starts the group-join list with
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
		// non-activity context.
		receive(JPushInterface.ACTION_NOTIFICATION_OPENED, "s", "{\"newstype\":\"6\"}", 23);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		receive(JPushInterface.ACTION_NOTIFICATION_OPENED, "g", "{\"newstype\":\"2\"}", 24);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(JPushNoticeListGroupJoinActivity.class.getName(), it.getComponent().getClassName());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void pushMsgRowsTakeColumnsOverTheirJsonAndKeepStatus() {
		DBHelper_Contacts db = DBHelper_Contacts.getInstance();
		BaseJPushBean bean = new BaseJPushBean();
		bean.setMessageId("31");
		bean.setTitle("col");
		bean.setContentType("1");
		bean.setDataTime("Jan 2, 2024");
		// A positive return is the new row's id; the JSON here carries its own status 2.
		assertTrue(db.savePushMsg(bean, "{\"newskey\":\"k31\",\"content\":\"json\",\"status\":2}") > 0);
		bean.setMessageId("32");
		bean.setDataTime("Jan 3, 2024");
		assertTrue(db.savePushMsg(bean, "{\"newskey\":\"k32\"}") > 0);
		// An empty JSON string stores nothing and returns 0.
		assertEquals(0, db.savePushMsg(bean, ""));
		// Returns the number of rows changed: 1 for the stored id, 0 for an id that matches
		// nothing.
		assertEquals(1, db.setPushMsgStatus("31", 1));
		assertEquals(0, db.setPushMsgStatus("", 1));
		// Type 1 rows come back as FriendInvitePushBean, the row saved later with the later date
		// first.
		List<BaseJPushBean> l = of("1");
		FriendInvitePushBean newest = (FriendInvitePushBean) l.get(0), older = (FriendInvitePushBean) l.get(1);
		// the content column holds the title: it stands for a content only where the JSON has none
		assertEquals("k32 0 col 1", newest.getNewskey() + " " + newest.getStatus() + " " + newest.getContent() + " " + newest.getContentType());
		// The status column, set to 1 above, wins over the 2 in this row's JSON.
		assertEquals("k31 1 json", older.getNewskey() + " " + older.getStatus() + " " + older.getContent());
	}
}
