/*
 * Covers contacts: a friend's profile with its star toggle and chat button, the add-contact tab
 * with its own QR code, phone search and friend request, the add-contact pages' jump helpers, QR
 * scanning, and the older add-friend screens. Users and friendships come from ContactsTest
 * helpers. Each test logs in, opens a page of the contacts tab and drives it by taps. It then
 * checks the local contacts table, toasts, started intents and the server's push queue.
 */
package com.soldelor.app.activity;

import static com.app.contacts.ContactsTest.befriend;
import static com.app.contacts.ContactsTest.contactsPage;
import static com.app.contacts.ContactsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chat.ChatActivity;
import com.app.chat.ChatConversation;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.fragment.SoldelorContactsFragment;
import com.tallalix.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class FriendsTest extends AppTestSupport {

	private static void tap(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		// Idling runs whatever the click handler posted to the main thread before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void friendsProfileTogglesTheStarAndOpensTheChat() throws Exception {
		String[] me = user("我"), friend = user("豆豆");
		befriend(me, friend);
		SoldelorContactsFragment page = contactsPage(login(me), 1, SoldelorContactsFragment.class);
		final ListView list = (ListView) page.getView().findViewById(R.id.listview);
		waitUntil("the friend", () -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		FriendViewActivity view = next(FriendViewActivity.class);
		// Each tap flips the star, first to 1 and then back to 0. Each step is checked in the
		// local contacts table, by its toast and by the button's drawable.
		for (String special : new String[] { "1", "0" }) {
			click(view, R.id.img_flowmenu_wantorlike);
			waitUntil("star " + special, () -> special.equals(DBHelper_Contacts.getInstance().getUserInfo(friend[2]).getSpecial()));
			assertEquals(special.equals("1") ? "星标成功" : "取消星标成功", latestToast());
			assertEquals(special.equals("1") ? R.drawable.icon_flowmenu_staron : R.drawable.icon_flowmenu_star,
					shadowOf(((ImageView) view.findViewById(R.id.img_flowmenu_wantorlike)).getDrawable()).getCreatedFromResId());
		}
		click(view, R.id.img_flowmenu_msg);
		// Only the started intent is checked; the chat screen itself is not run.
		Intent chat = shadowOf(view).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend[3], ((ChatConversation) chat.getSerializableExtra("flag_data")).getChatId());
	}

	@Test
	public void addContactTabShowsMyQrAndSearchesByPhoneThenAsksAStranger() throws Exception {
		String[] me = user("我"), stranger = user("路人");
		AddContactFragmentUI page = contactsPage(login(me), 2, AddContactFragmentUI.class);
		Bitmap qr = ((BitmapDrawable) ((ImageView) page.getView().findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// The bitmap's ARGB pixels are decoded back with ZXing, proving the QR image encodes
		// me[0].
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals(me[0], new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

		JsonObject token = serverLogin(me);
		// The server's own message for an unknown number is fetched first, so the toast can be
		// compared with whatever text the server uses.
		final String unknown = "13000000000", told = post("users/searchfriend", "userId", me[2], "token",
				token.get("token").getAsString(), "memberphone", unknown).get("message").getAsString();
		((TextView) page.getView().findViewById(R.id.filter_edit)).setText(unknown);
		tap(page, R.id.text_search);
		waitUntil("not found", () -> told.equals(latestToast()));

		((TextView) page.getView().findViewById(R.id.filter_edit)).setText(" " + stranger[0] + " ");
		tap(page, R.id.text_search);
		FriendViewActivity view = awaitNext(FriendViewActivity.class);
		assertEquals(FriendViewActivity.MODE_STRANGER, view.getIntent().getIntExtra("key_frd_form_mode", 0));
		assertEquals("路人", title(view));
		click(view, R.id.img_flowmenu_wantorlike);
		waitUntil("request sent", () -> "请求已发送!".equals(latestToast()));
		// The request reaches the stranger as a push whose extra JSON names me as memid.
		JsonObject push = post("queue/fetch", "memberno", stranger[3], "kind", "push").getAsJsonArray("list").get(0)
				.getAsJsonObject();
		assertTrue(push.get("extra").getAsString().contains("\"memid\":\"" + me[2] + "\""));
	}

	@Test
	public void addContactPagesJumpToTheMainScreenThatHoldsThem() throws Exception {
		TabMainActivity main = login(user("我"));
		// Each jumpTo starts a TabMainActivity, and the started one must contain the contacts tab.
		AddContactFragment.jumpTo(main);
		assertTrue(next(TabMainActivity.class).findViewById(R.id.tab_contacts) != null);
		AddContactFragmentUI.jumpTo(main);
		assertTrue(next(TabMainActivity.class).findViewById(R.id.tab_contacts) != null);
	}

	@Test
	public void scanningAnotherUsersQrOpensTheirProfile() throws Exception {
		String[] me = user("我"), other = user("扫码");
		AddContactFragmentUI page = contactsPage(login(me), 2, AddContactFragmentUI.class);
		// Camera permission is granted before the scan tap so the capture screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(page, R.id.img_qrscan);
		CaptureActivity capture = next(CaptureActivity.class);
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn in the top-left corner at three quarters of the preview height. For
		// example, a 640x480 preview would get a 360-pixel square.
		int w = size.width, h = size.height, side = h * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(other[0], BarcodeFormat.QR_CODE, side, side);
		// The frame has the NV21 size: w*h luma bytes, then w*h/2 chroma bytes set to 128 for no
		// colour. Only the luma plane is written below.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean dark = x < side && y < side && code.get(x, y);
				// Dark modules get luma 20 and the rest 235, giving the decoder strong contrast.
				frame[y * w + x] = (byte) (dark ? 20 : 235);
			}
		}
		// The frame goes straight to the capture screen's preview callback. A successful decode
		// finishes that screen and opens the scanned user's profile.
		capture.onPreviewFrame(frame, camera);
		assertTrue(capture.isFinishing());
		FriendViewActivity view = awaitNext(FriendViewActivity.class);
		assertEquals("扫码", title(view));
	}

	@Test
	public void olderAddContactPagesOpenWithTheirLayoutsAndTheVerificationSends() throws Exception {
		String[] me = user("我"), other = user("新朋友");
		TabMainActivity main = login(me);
		AddContactFragment old = new AddContactFragment();
		// commitNow attaches the fragment synchronously, so its view exists for the checks below.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fl_tab_content, old).commitNow();
		assertTrue(((TextView) old.getView().findViewById(R.id.tv_mynumber)).getText().toString().endsWith(me[2]));
		tap(old, R.id.lyt_mynumber);
		// Tapping the number row sets a QR bitmap as the background of icon_qr.
		assertTrue(((ImageView) old.getView().findViewById(R.id.icon_qr)).getBackground() instanceof BitmapDrawable);
		tap(old, R.id.myrSearch);
		assertTrue(next(SearchFriendActivity.class).findViewById(R.id.myList) instanceof ListView);

		// AddFriendActivity takes the other user's id and name from its extras and shows the name.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()
				.putExtra(AddFriendActivity.UAID_KEY, other[2]).putExtra(AddFriendActivity.USERNAME_KEY, "新朋友")).setup().get();
		assertEquals("新朋友", ((TextView) add.findViewById(R.id.name)).getText().toString());
		click(add, R.id.addBtn);
		final AddFriendVerificationActivity verify = next(AddFriendVerificationActivity.class);
		type(verify, R.id.inputVerfication, "我是你的邻居");
		click(verify, R.id.btn_action);
		// The verification screen finishes once the request is sent, and the success toast
		// follows.
		waitUntil("request sent", () -> verify.isFinishing());
		assertEquals("添加成功!", latestToast());

		FriendVerifyActivity fv = Robolectric.buildActivity(FriendVerifyActivity.class).setup().get();
		assertEquals(fv.getString(R.string.tip_friend_verify), ((TextView) fv.findViewById(R.id.tv_desc)).getText().toString());
		for (Class<? extends android.app.Activity> c : Arrays.asList(NewFriendListActivity.class, FriendListActivity.class)) {
			org.robolectric.android.controller.ActivityController<? extends android.app.Activity> ctl = Robolectric.buildActivity(c).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// Each list screen must have an adapter on its message list once the main looper has
			// idled.
			assertTrue(((ListView) ctl.get().findViewById(R.id.myMsgList)).getAdapter() != null);
			// destroyed, so it stops listening for push notices that later tests receive
			ctl.pause().stop().destroy();
		}
	}
}
