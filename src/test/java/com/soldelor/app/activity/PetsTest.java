/*
 * Robolectric tests of the pet screens: listing, adding with photos, editing, setting the walking
 * pet and deleting. Each test makes a fresh user, seeds pets through the server API and logs in.
 * It then drives the screens as a user would: tapping rows, choosing popup-menu items, feeding
 * activity results back with answer, and idling the main looper so that queued work runs. Results
 * are checked on screen, in PetHelper's pet list, in UserStateMgr's self info and in the server's
 * login reply. The upload-failure test changes ApiHttpClient.API_UPLOAD and restores it before it
 * ends.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseApp;
import com.app.http.api.ApiHttpClient;
import com.evteto.wheelview.WheelView;
import com.sun.net.httpserver.HttpServer;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.BasePetBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;

public class PetsTest extends AppTestSupport {

	/**
	 * Runs every task queued on the main looper, so that clicks which post work take effect before
	 * the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Me tab, then 我的宠物. */
	private static MyPetsActivity openMyPets(TabMainActivity main) throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.vg_tabhost);
		// The last tab is taken as the Me tab. The looper is idled so that its page exists before
		// tv_mypet is clicked.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		idle();
		click(main, R.id.tv_mypet);
		return next(MyPetsActivity.class);
	}

	/** The row MyPets shows for this nick, or null. */
	private static View row(MyPetsActivity pets, String nick) {
		ListView list = (ListView) pets.findViewById(R.id.list_mypets);
		// Builds each row with getView instead of reading the laid-out children, so any position
		// can be matched. A null adapter counts as an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (nick.equals(((TextView) v.findViewById(R.id.tv_label)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	private static PetViewActivity openPet(final MyPetsActivity pets, final String nick) throws Exception {
		waitUntil(nick + " in the list", () -> row(pets, nick) != null);
		// The row is looked up again after the wait. Tapping its icon, not the row itself, opens
		// the pet view.
		row(pets, nick).findViewById(R.id.img_icon).performClick();
		return next(PetViewActivity.class);
	}

	/** Taps the item of the popup menu shown last. */
	private static void menu(String label) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lyt_menus);
		// Every button whose text matches is clicked, not just the first one. The looper is then
		// idled so that the menu's action runs.
		for (int i = 0; i < items.getChildCount(); i++) {
			Button b = (Button) items.getChildAt(i).findViewById(R.id.btn_menu);
			if (label.equals(b.getText().toString())) {
				b.performClick();
			}
		}
		idle();
	}

	/** Answers the activity's last request for a result, as the started screen would. */
	private static void answer(Activity a, Intent data) {
		// Takes the most recent started-for-result intent, so it must follow the click that
		// started it, once per request. The result code is always RESULT_OK.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		idle();
	}

	/** Fills the form as a user does: breed list, menus, date picker (two years back), zone. */
	private static void fill(PetFormActivity form, String nick) throws Exception {
		type(form, R.id.edt_nick, nick);
		click(form, R.id.rlt_pet_cultivar);
		CultivarActivity cultivars = next(CultivarActivity.class);
		final ListView lv = (ListView) cultivars.findViewById(R.id.lv_cultivar);
		// More than 20 rows means the breed list has filled. The first breed is picked, and the
		// breed screen's own result intent is passed back to the form.
		waitUntil("the breeds", () -> lv.getAdapter().getCount() > 20);
		lv.performItemClick(null, 0, 0);
		answer(form, shadowOf(cultivars).getResultIntent());
		click(form, R.id.rlt_pet_gender);
		menu("母");
		click(form, R.id.rlt_pet_procreate);
		menu("已绝育");
		click(form, R.id.rlt_pet_weight);
		menu(Const_Values.PETWEIGHTRANGE.getLabel(2));
		click(form, R.id.rlt_pet_birthday);
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
		// Moving the year wheel back two items gives a birthday two years ago, which the add test
		// later checks as the age 2岁.
		year.setCurrentItem(year.getCurrentItem() - 2);
		picker.findViewById(R.id.btn_datetime_confirm).performClick();
		idle();
		click(form, R.id.rlt_pet_zone);
		// The zone result is built by hand with the extra keys the form reads for the title,
		// latitude and longitude.
		answer(form, new Intent().putExtra("key_address_sel_title", "人民广场").putExtra("key_address_sel_tat", 31.23)
				.putExtra("key_address_sel_tng", 121.47));
	}

	/**
	 * Searches PetHelper's cached list by nick and returns null when no pet matches.
	 */
	private static BasePetBean myPet(String nick) {
		for (BasePetBean p : PetHelper.getInstance().getMyPetsList()) {
			if (nick.equals(p.getNick())) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void myPetsListsThePetsFromTheServer() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "旺财", 31.2, 121.4);
		TabMainActivity main = login(user);
		final MyPetsActivity pets = openMyPets(main);
		waitUntil("旺财 in the list", () -> row(pets, "旺财") != null);
		assertFalse("the walk tab sent a user with a pet to the pet form", main.isFinishing());
	}

	@Test
	public void addPetWithPhotoThenTheListShowsIt() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "旺财", 31.2, 121.4);
		final MyPetsActivity pets = openMyPets(login(user));
		click(pets, R.id.img_add);
		final PetFormActivity form = next(PetFormActivity.class);
		// Committing an empty form must only show a toast. The later check that the form is still
		// open shows that no request closed it.
		click(form, R.id.btn_petform_commit);
		assertEquals("请输入宠物昵称", latestToast());

		fill(form, "豆豆");
		pickFromAlbum(form);
		answer(form, new Intent()); // the crop screen gives no picture back: nothing is added or uploaded
		pickFromAlbum(form);
		Bitmap crop = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		crop.eraseColor(0xFF3388CC);
		answer(form, new Intent().putExtra("data", crop));
		final View grid = form.findViewById(R.id.gv_peticon_view);
		// The grid view's tag holds the uploaded picture list, so one entry means the single crop
		// was uploaded.
		waitUntil("the photo upload", () -> grid.getTag() instanceof List && ((List<?>) grid.getTag()).size() == 1);
		assertFalse("the empty nick was sent (any reply closes the form)", form.isFinishing());
		screenshot(form, "pets-form");
		click(form, R.id.btn_petform_commit);
		waitUntil("豆豆 in the list", () -> row(pets, "豆豆") != null);
		assertTrue(form.isFinishing());
		BasePetBean pet = myPet("豆豆");
		assertEquals("2", pet.getGender());
		assertEquals("0", pet.getProcreate());
		assertEquals("人民广场", pet.getLocation());
		assertEquals("2岁", pet.getAge());
		assertEquals(1, pet.getIcons().size());
		// The pet's stored icon must be the same entry the form kept in its tag.
		assertEquals(((List<?>) grid.getTag()).get(0), pet.getIcons().get(0));
	}

	/** Opens the album from the form's add cell and picks a picture; the form then starts the crop. */
	private static void pickFromAlbum(PetFormActivity form) {
		click(form, R.id.icon_add_more);
		menu("从相册里选择");
		// A content URI stands for the picked image. The form answers it by starting the crop
		// screen, and the caller answers that next.
		answer(form, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Adds a photo in the form as a user does: menu, album pick, crop; the form uploads it. */
	private static void addPhoto(PetFormActivity form) {
		// Toasts are cleared so that each wait sees only the toast from this upload.
		ShadowToast.reset();
		pickFromAlbum(form);
		answer(form, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void failedPhotoUploadsAreReportedAndStoreNoUrl() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "旺财", 31.2, 121.4);
		final MyPetsActivity pets = openMyPets(login(user));
		click(pets, R.id.img_add);
		final PetFormActivity form = next(PetFormActivity.class);
		// a page that answers 200 with no JSON, as a network's login page does; then nothing listens there
		HttpServer page = HttpServer.create(new InetSocketAddress(Config.HOST, 0), 0);
		page.createContext("/", ex -> {
			byte[] html = "<html>请先登录网络</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, html.length);
			ex.getResponseBody().write(html);
			ex.close();
		});
		page.start();
		// With uploads pointed here, the first attempt gets a reply that is not JSON. After
		// stop(0), the second attempt finds nothing listening on that port.
		ApiHttpClient.API_UPLOAD = "http://" + Config.HOST + ":" + page.getAddress().getPort() + "/";
		addPhoto(form);
		waitUntil("the failure on the page", () -> String.valueOf(latestToast()).startsWith("图片上传失败："));
		page.stop(0);
		addPhoto(form);
		waitUntil("the failure on no connection", () -> String.valueOf(latestToast()).startsWith("图片上传失败："));

		// Restores the upload address, then logs the token out on the server. The third upload is
		// therefore refused, and the server's message follows the failure prefix.
		ApiHttpClient.API_UPLOAD = Config.NET_HOST + "files/upload";
		post("users/loginout", "token", BaseApp.getInstance().getToken());
		addPhoto(form);
		waitUntil("the server's refusal", () -> "图片上传失败：token无效或已退出登录, 请重新登录".equals(latestToast()));
		// None of the three failures left a picture list in the grid's tag.
		assertNull(form.findViewById(R.id.gv_peticon_view).getTag());
	}

	@Test
	public void firstPetAfterLoginOpensTheMainScreen() throws Exception {
		String[] user = newUser("123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, user[0]);
		type(login, R.id.et_password, user[1]);
		click(login, R.id.btn_login);
		PetFormActivity form = awaitNext(PetFormActivity.class);
		// A single back press must not close the first-pet form.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("one back press closed the first-pet form", form.isFinishing());
		fill(form, "小黑");
		click(form, R.id.btn_petform_commit);
		TabMainActivity main = awaitNext(TabMainActivity.class);
		// Waits for the pet list, then idles so that the walk tab's check runs. The new pet must
		// then be the user's selected pet.
		waitUntil("the pet list", () -> PetHelper.getInstance().getMyPetsList() != null);
		idle();
		assertFalse("the walk tab sent the user back to the pet form", main.isFinishing());
		assertEquals(myPet("小黑").getId(), UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid());
	}

	@Test
	public void editPetFromItsView() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "旺财", 31.2, 121.4);
		final MyPetsActivity pets = openMyPets(login(user));
		PetViewActivity view = openPet(pets, "旺财");
		click(view, R.id.btn_action);
		PetFormActivity form = next(PetFormActivity.class);
		assertEquals("旺财", ((TextView) form.findViewById(R.id.edt_nick)).getText().toString());
		type(form, R.id.edt_nick, "大黄");
		click(form, R.id.btn_petform_commit);
		waitUntil("大黄 in the list", () -> row(pets, "大黄") != null);
		// Editing replaces the pet instead of adding one, and it keeps the breed the pet already
		// had.
		assertEquals(1, PetHelper.getInstance().getMyPetsList().size());
		assertEquals("金毛", myPet("大黄").getCultivarname());
	}

	@Test
	public void viewPetAndSetItAsTheWalkingPet() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "甲", 31.2, 121.4);
		addPet(user, "乙", 31.2, 121.4);
		final MyPetsActivity pets = openMyPets(login(user));
		final PetViewActivity view = openPet(pets, "乙");
		assertEquals("金毛", ((TextView) view.findViewById(R.id.tv_cultivar_input)).getText().toString());
		screenshot(view, "pets-view");
		click(view, R.id.img_walkdog);
		waitUntil("the reply", view::isFinishing);
		assertEquals("成功设置默认宠物为乙", latestToast());
		String id = myPet("乙").getId();
		assertEquals(id, UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid());
		// The server's login reply carries the default pet in defdocid.
		assertEquals(id, serverLogin(user).get("defdocid").getAsString());
	}

	@Test
	public void deletePetsUntilNoneLeftOpensTheFirstPetForm() throws Exception {
		String[] user = newUser("123456");
		addPet(user, "甲", 31.2, 121.4);
		addPet(user, "乙", 31.2, 121.4);
		final MyPetsActivity pets = openMyPets(login(user));
		waitUntil("two pets", () -> row(pets, "乙") != null);
		String other = myPet("乙").getId();
		final PetViewActivity view = openPet(pets, "甲");
		click(view, R.id.img_del);
		waitUntil("the reply", view::isFinishing);
		// Deleting one of two pets moves the selected pet to the one that is left.
		assertEquals(other, UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid());
		waitUntil("甲 gone", () -> row(pets, "甲") == null);
		// Deleting the last pet opens the form in first-pet mode and finishes the list screen.
		click(openPet(pets, "乙"), R.id.img_del);
		PetFormActivity form = awaitNext(PetFormActivity.class);
		assertEquals(PetFormActivity.PETFORM_MODE_INITADD, form.getIntent().getIntExtra("key_activity_mode", -1));
		assertTrue(pets.isFinishing());
		assertNotNull(latestToast());
	}
}
