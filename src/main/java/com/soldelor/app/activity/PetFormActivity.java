/*
 * Shows a form for adding or editing a pet and sends it to the server. Each field keeps its
 * display text and the value to submit apart: the text is what the user sees, and the value lives
 * in the view's tag. Popup menus, the date picker and the result activities write both, then
 * doCommit reads the tags back into mPetBean, validates it and sends an add or modify request
 * whose reply reaches mHandler. Photos go from camera or gallery to the crop screen, are saved and
 * shown in the icon grid, then uploaded, and the returned URLs build up in the grid's tag list.
 * initView must run before initData because it sets mCurformstate and the view fields that
 * initData fills.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.CacheTools;
import com.app.utils.DateUtil;
import com.app.utils.DoubleClickExitHelper;
import com.app.utils.ImageUtils;
import com.app.utils.JsonTools;
import com.app.utils.SPTools;
import com.app.view.MyPopUpMenu;
import com.evteto.wheelview.MyDateTimePickerDialog;
import com.soldelor.app.App;
import com.soldelor.app.MyPoiInfo;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.BaseCultivarBean;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.request.ReqPetAddBean;
import com.soldelor.app.request.ReqPetModBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Implements the date-picker listener so that pickBirthday can register this activity and receive
 * the chosen birthday in onDateTimePickerFinished.
 */
public class PetFormActivity extends BaseCustActionbarActivity implements
		MyDateTimePickerDialog.DateTimePickerListener {
	public static final int PETFORM_MODE_ADD = 0;
	public static final int PETFORM_MODE_MOD = 1; 
	/**
	 * Initial-add mode: set only when the launcher passes requestCode -1. It submits like ADD,
	 * turns on double-back exit and opens the main tab after a reply.
	 */
	public static final int PETFORM_MODE_INITADD = 2; 
	/**
	 * Starts as ADD but is always overwritten in initView, from the bean id and the intent mode
	 * extra.
	 */
	private int mCurformstate = PETFORM_MODE_ADD;
	/**
	 * Either the bean passed by the launcher or a new empty one. doCommit overwrites its fields
	 * from the form before each submit.
	 */
	public BasePetBean mPetBean;

	public static final int REQUESTCODE_CULTIVAR_SEL = 0;
	public static final int REQUESTCODE_ZONE_SEL = 1;
	public static final int REQUESTCODE_TAKEPHOTO_SEL = 2;
	public static final int REQUESTCODE_PICTURE_SEL = 3;
	public static final int REQUESTCODE_CROP_SEL = 4;

	/**
	 * Non-null only in INITADD mode, and onKeyDown relies on that null check to decide whether to
	 * use it.
	 */
	private DoubleClickExitHelper mDoubleClickExit;

	/**
	 * A requestCode of -1 selects INITADD mode. Because Android returns results only for
	 * non-negative request codes, the caller then gets no onActivityResult for this form.
	 */
	public static void jumpToPetFormActivity(Activity srcCtx, int requestCode,
			BasePetBean bean) {
		Intent it = new Intent(srcCtx, PetFormActivity.class);
		if (bean != null) {
			it.putExtra("key_pet_form", bean);
		}
		if (requestCode == -1) {
			it.putExtra("key_activity_mode", PETFORM_MODE_INITADD);
		}
		srcCtx.startActivityForResult(it, requestCode);
	}

	private EditText mTextViewNick;
	private TextView mTextViewCultivar;
	private TextView mTextViewGender;
	private TextView mTextViewProcreate;
	private TextView mTextViewBirthday;
	private TextView mTextViewZone;
	private TextView mTextViewWeight;
	private ImageView mBtnIconAddMore;
	private Button mBtnCommit;
	private ViewGroup mItemCultivar;
	private ViewGroup mItemGender;
	private ViewGroup mItemProcreate;
	private ViewGroup mItemBirthday;
	private ViewGroup mItemZone;
	private ViewGroup mItemWeight;
	private MyPopUpMenu mPopUpMenuGender;
	private MyPopUpMenu mPopUpMenuProcreate;
	private MyPopUpMenu mPopUpMenuWeight;
	private MyDateTimePickerDialog mDateTimePicker;

	private MyPopUpMenu mIconPopMenus;
	private ArrayList<MyPopUpMenu.MenuItem> mIconMenus;
	/**
	 * Menu item ids that mMenuClickListener compares against to choose camera or gallery.
	 */
	private final int MENU_ID_TAKEPHOTO = 1;
	private final int MENU_ID_SELECT = 2;

	/**
	 * Grid of pet icons. Its tag holds the List<String> of icon URLs that doCommit copies into the
	 * bean, and new images are inserted ahead of the child that is already last in the grid.
	 */
	private GridLayout mVgPetView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pet_form;
	}

	@Override
	protected void initView() {
		super.initView();
		mItemCultivar = (ViewGroup) findViewById(R.id.rlt_pet_cultivar);
		mItemGender = (ViewGroup) findViewById(R.id.rlt_pet_gender);
		mItemProcreate = (ViewGroup) findViewById(R.id.rlt_pet_procreate);
		mItemBirthday = (ViewGroup) findViewById(R.id.rlt_pet_birthday);
		mItemWeight = (ViewGroup) findViewById(R.id.rlt_pet_weight);
		mItemZone = (ViewGroup) findViewById(R.id.rlt_pet_zone);

		mVgPetView = (GridLayout) findViewById(R.id.gv_peticon_view);
		mTextViewNick = (EditText) findViewById(R.id.edt_nick);
		mTextViewCultivar = (TextView) findViewById(R.id.tv_cultivar_input);
		mTextViewGender = (TextView) findViewById(R.id.tv_gender_input);
		mTextViewProcreate = (TextView) findViewById(R.id.tv_procreate_input);
		mTextViewBirthday = (TextView) findViewById(R.id.tv_birthday_input);
		mTextViewWeight = (TextView) findViewById(R.id.tv_weight_input);
		mTextViewZone = (TextView) findViewById(R.id.tv_zone_input);
		mBtnIconAddMore = (ImageView) findViewById(R.id.icon_add_more);
		mBtnCommit = (Button) findViewById(R.id.btn_petform_commit);

		// Empty-string tags mean "not chosen yet". doCommit can then call toString on every tag
		// without a null check, and the birthday click treats the empty tag as having no saved
		// date.
		mTextViewNick.setTag("");
		mTextViewCultivar.setTag("");
		mTextViewGender.setTag("");
		mTextViewProcreate.setTag("");
		mTextViewBirthday.setTag("");
		mTextViewWeight.setTag("");
		mTextViewZone.setTag("");

		mItemCultivar.setOnClickListener(this);
		mItemGender.setOnClickListener(this);
		mItemProcreate.setOnClickListener(this);
		mItemBirthday.setOnClickListener(this);
		mItemWeight.setOnClickListener(this);
		mItemZone.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
		mBtnIconAddMore.setOnClickListener(this);

		if (getIntent().hasExtra("key_pet_form")) {
			mPetBean = (BasePetBean) getIntent().getSerializableExtra(
					"key_pet_form");
		} else {
			mPetBean = new BasePetBean();
		}
		// A bean with an empty id is treated as new; a bean with an id is edited. The INITADD
		// extra below overrides either result.
		mCurformstate = StringUtils.isEmpty(mPetBean.getId()) ? PETFORM_MODE_ADD
				: PETFORM_MODE_MOD;
		// The -1 default is used when the extra is absent, so only an explicit INITADD value
		// changes the mode here.
		if (getIntent().getIntExtra("key_activity_mode", -1) == PETFORM_MODE_INITADD) {
			mCurformstate = PETFORM_MODE_INITADD;
			mDoubleClickExit = new DoubleClickExitHelper(this);
		}
		String title = "";
		if (mCurformstate == PETFORM_MODE_ADD
				|| mCurformstate == PETFORM_MODE_INITADD) {
			title = getResources().getString(R.string.title_petform_add);
		} else if (mCurformstate == PETFORM_MODE_MOD) {
			title = getResources().getString(R.string.title_petform_mod);
		}
		mMyActionBar.setTitle(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In INITADD mode, Back goes to the double-click helper unless the "double_click_exit"
		// preference is false. That preference defaults to true.
		if (mDoubleClickExit != null && keyCode == KeyEvent.KEYCODE_BACK
				&& SPTools.getBoolean("double_click_exit", true)) {
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Adds one image cell per stored icon path. Each path is turned into a download URL and loaded
	 * asynchronously by ImageLoader, and the cell size comes from dimension resources in pixels.
	 */
	private void initIconList(List<String> urls) {
		for (String url : urls) {
			String httpUrl = Config.getDownlaodUrl(url);
			ImageView img = new ImageView(this);
			ImageLoader.getInstance().displayImage(httpUrl, img,
					ContactsHelper.getContactImageLoaderOption());
			float cellHeight = getResources().getDimension(
					R.dimen.height_peticon_cell);
			float cellWidth = getResources().getDimension(
					R.dimen.width_peticon_cell);

			LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
					(int) (cellWidth), (int) (cellHeight));
			GridLayout.LayoutParams grdParams = new GridLayout.LayoutParams(
					lytParams);
			grdParams.setGravity(Gravity.CENTER_HORIZONTAL);
			grdParams.bottomMargin = 5;
			img.setLayoutParams(grdParams);
			// With only the existing child present, the first icon goes to index 0 and each later
			// one to index 1. For icons A, B, C the grid becomes A, C, B followed by the original
			// child.
			if (mVgPetView.getChildCount() == 1) {
				mVgPetView.addView(img, 0);
			} else {
				mVgPetView.addView(img, 1);
			}

		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Only edit mode prefills the form. In add modes the fields keep their empty-string tags.
		if (mCurformstate == PETFORM_MODE_MOD) {
			mTextViewNick.setText(mPetBean.getNick());
			mTextViewCultivar.setText(mPetBean.getCultivarname());
			// Each label lookup and the birthday parse sit in their own try block. An unexpected
			// stored value then shows placeholder text in that one field, and the rest of the form
			// still loads.
			try {
				mTextViewGender.setText(Const_Values.PETGENDER.getLabel(mPetBean.getGender()));
			} catch (Exception e) {
				mTextViewGender.setText("值异常");
			}
			try {
				mTextViewProcreate.setText(Const_Values.PETPROCREATE.getLabel(mPetBean
						.getProcreate()));
			} catch (Exception e) {
				mTextViewProcreate.setText("值显示异常");
			}
			try {
				// The birthday is stored as epoch milliseconds in a string, the same form doCommit
				// writes back from the tag.
				mTextViewBirthday
						.setText(DateUtil.timeToString(
								Long.parseLong(mPetBean.getBirthday()),
								"yyyy年MM月dd日"));
			} catch (Exception e) {
				mTextViewBirthday.setText("值显示异常");
			}
			try {
				mTextViewWeight.setText(Const_Values.PETWEIGHTRANGE.getLabel(mPetBean
						.getWeight()));
			} catch (Exception e) {
				mTextViewWeight.setText("值显示异常");
			}
			mTextViewZone.setText(mPetBean.getLocation());

			// The tags receive the raw stored values, so an unchanged form submits the same values
			// it loaded. The nickname field's tag holds the pet id.
			mTextViewNick.setTag(mPetBean.getId());
			mTextViewCultivar.setTag(mPetBean.getCultivar());
			mTextViewGender.setTag(mPetBean.getGender());
			mTextViewProcreate.setTag(mPetBean.getProcreate());
			mTextViewBirthday.setTag(mPetBean.getBirthday());
			mTextViewWeight.setTag(mPetBean.getWeight());
			// The stored lat/lot strings are rebuilt into a MyPoiInfo, so doCommit's instanceof
			// branch keeps the existing location instead of using its fixed fallback.
			mTextViewZone.setTag(new MyPoiInfo(Double.parseDouble(mPetBean
					.getLat()), Double.parseDouble(mPetBean.getLot()), mPetBean
					.getLocation()));
			// The grid tag and the bean share the same icon list, and a successful upload appends
			// to it.
			mVgPetView.setTag(mPetBean.getIcons());
			if (mPetBean.getIcons() != null) {
				initIconList(mPetBean.getIcons());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_pet_cultivar:
			CultivarActivity.jumpToCultivarActivity(PetFormActivity.this,
					REQUESTCODE_CULTIVAR_SEL);
			break;
		case R.id.rlt_pet_gender:
			showGenderMenus();
			break;
		case R.id.rlt_pet_procreate:
			showProcreateMenus();
			break;
		case R.id.rlt_pet_zone:
			AddressSelectActivity.jumpToAddressSelectActivity(PetFormActivity.this,
					REQUESTCODE_ZONE_SEL);
			break;
		case R.id.icon_add_more:
			showIconAddMenus();
			break;
		case R.id.rlt_pet_birthday:
			// Defaults to the current time. The tag may be a String from initData or a Long from
			// the picker, and toString handles both before Long.valueOf.
			long stamp = Calendar.getInstance().getTimeInMillis();
			if (!StringUtils.isEmpty(String.valueOf(mTextViewBirthday.getTag()))) {
				try {
					stamp = Long.valueOf(mTextViewBirthday.getTag().toString());
				} catch (Exception ex) {
					loge("show birthday error, when edit pet:"
							+ ex.getMessage());
				}
			}
			// R.id.tv_time is only the picker's request id. onDateTimePickerFinished receives it
			// back and ignores it.
			pickBirthday(R.id.tv_time, stamp);
			break;

		case R.id.rlt_pet_weight:
			showWeightMenus();
			break;
		case R.id.btn_petform_commit:
			doCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies every field from its tag, not its text, apart from nick and cultivar name. Integer
	 * tags from the menus become strings such as "1", and a Long birthday tag becomes its
	 * millisecond string.
	 */
	private void doCommit() {
		this.mPetBean.setOwner(UserStateMgr.getInstance().getUserState()
				.getUserId());
		mPetBean.setNick(mTextViewNick.getText().toString());
		mPetBean.setBirthday(mTextViewBirthday.getTag().toString());
		mPetBean.setCultivar(mTextViewCultivar.getTag().toString());
		mPetBean.setCultivarname(mTextViewCultivar.getText().toString());
		mPetBean.setGender(mTextViewGender.getTag().toString());
		mPetBean.setProcreate(mTextViewProcreate.getTag().toString());
		mPetBean.setWeight(mTextViewWeight.getTag().toString());
		// Icons are replaced only when the grid has a tag, so in add mode with no upload the bean
		// keeps whatever icons it already had.
		if (mVgPetView.getTag() != null) {
			mPetBean.setIcons((List<String>) mVgPetView.getTag());
		}
		// The instanceof test also rules out null and the initial empty-string tag. In those cases
		// fixed fallback coordinates and a fixed location text are submitted.
		if (mTextViewZone.getTag() != null
				&& mTextViewZone.getTag() instanceof MyPoiInfo) {
			MyPoiInfo pi = (MyPoiInfo) mTextViewZone.getTag();
			mPetBean.setLat(String.valueOf(pi.lat));
			mPetBean.setLot(String.valueOf(pi.lng));
			mPetBean.setLocation(pi.addr);
		} else {
			mPetBean.setLat("31.212");
			mPetBean.setLot("42.290");
			mPetBean.setLocation("火星街110");
		}

		// isvaild returns an error message to show. An empty result means the bean may be sent.
		String invalidMsg = mPetBean.isvaild();

		if (StringUtils.isEmpty(invalidMsg)) {
			BaseRequest reqBean;
			// Only edit mode sends a modify request; both ADD and INITADD send an add request.
			if (mCurformstate == PETFORM_MODE_MOD) {
				reqBean = new ReqPetModBean(mPetBean);
			} else {
				reqBean = new ReqPetAddBean(mPetBean);
			}
			NetApi.request(reqBean, mHandler);
		} else {
			toast(invalidMsg);
		}
	}

	/**
	 * Reads mCurformstate to word its "edit"/"add" success and failure toasts.
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				if (!NetErrorCode.isSuccessNetCode(statusCode)
						|| response == null) {
					App.toast((mCurformstate == PETFORM_MODE_MOD ? "编辑" : "添加") + "失败！");
				} else {// 请求成功
					String json = new String(response, "utf-8");
					ResponseBean bean;
					bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
					// On a successful reply the cached pet list is refreshed through PetHelper
					// before the activity is finished.
					if (bean.isOK()) {
						App.toast((mCurformstate == PETFORM_MODE_MOD ? "编辑" : "添加") + "成功!");
						PetHelper.getInstance().requestGetMyPetsList();
						// 返回
						AppManager.getAppManager().finishActivity();
					} else {
						App.toast(bean.getMessage());
					}
				}
				// Runs after a success, a server error message or a bad status alike, so the form
				// closes whenever no exception is thrown.
				AppManager.getAppManager().finishActivity(PetFormActivity.this);

				// In INITADD mode the main tab screen is opened after any reply that did not
				// throw, whatever the server answered.
				if (mCurformstate == PETFORM_MODE_INITADD) {
					// 跳转到main页面
					TabMainActivity.jumpTo(PetFormActivity.this, null, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decoding or JSON-parsing exceptions are routed to onFailure, which shows the
				// failure toast and closes the form.
				this.onFailure(statusCode, headers, response, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable t) {
			logd("onFailure -- statusCode : " + statusCode + ", response: "
					+ response);
			App.toast((mCurformstate == PETFORM_MODE_MOD ? "编辑" : "添加") + "失败!");
			AppManager.getAppManager().finishActivity(PetFormActivity.this);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logd("requestCode:" + requestCode + "-->" + resultCode);
		// Cases that have nothing to handle return early and skip the superclass call; handled
		// cases break and then reach it.
		switch (requestCode) {
		case REQUESTCODE_CULTIVAR_SEL:
			if (data != null) {
				// The picker returns the cultivar as a serialized bean. Its name is shown, and its
				// id becomes the tag that doCommit submits as cultivar.
				if (data.hasExtra("key_cultivar_sel")) {
					BaseCultivarBean bean = (BaseCultivarBean) data
							.getSerializableExtra("key_cultivar_sel");
					this.mTextViewCultivar.setText(bean.getName());
					this.mTextViewCultivar.setTag(bean.getId());
				}
			} else {
				return;
			}
			break;
		case REQUESTCODE_ZONE_SEL:
			if (data != null) {
				// All three extras must be present. A partial result leaves the previous zone tag,
				// and so the previous location, unchanged.
				if (data.hasExtra("key_address_sel_title")
						&& data.hasExtra("key_address_sel_tat")
						&& data.hasExtra("key_address_sel_tng")) {
					double lat = data.getDoubleExtra("key_address_sel_tat", 0);
					double lng = data.getDoubleExtra("key_address_sel_tng", 0);
					String title = data.getStringExtra("key_address_sel_title");
					MyPoiInfo bean = new MyPoiInfo(lat, lng, title);
					this.mTextViewZone.setText(bean.addr);
					this.mTextViewZone.setTag(bean);
				}
			} else {
				return;
			}
			break;
		case REQUESTCODE_TAKEPHOTO_SEL:// 拍摄完成
			// Uses the stored mPicUri because the camera writes to the EXTRA_OUTPUT location and
			// may return no data intent. Only a cancelled result stops the crop.
			if (mPicUri != null && resultCode != RESULT_CANCELED) {
				startPhotoCut(mPicUri);
			} else {
				return;
			}
			break;
		case REQUESTCODE_PICTURE_SEL:// 从相册选择完成
			// 图片裁剪
			if (data != null && data.getData() != null) {
				// The gallery returns the picked image's content URI in the result data.
				startPhotoCut(data.getData());
			} else {
				return;
			}
			break;
		case REQUESTCODE_CROP_SEL:
			// Crop results are handled here because startPhotoCut asked for the bitmap in the
			// returned extras.
			if (data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 时间选择回调
	 */
	@Override
	public void onDateTimePickerFinished(int requestCode, int year, int month,
			int day, int hour, int min, long stamp) {
		// The tag becomes a Long of epoch milliseconds. doCommit and the next birthday click both
		// read it with toString.
		String timeStr = DateUtil.timeToString(stamp, "yyyy年MM月dd日");
		mTextViewBirthday.setText(timeStr);
		mTextViewBirthday.setTag(stamp);
	}

	/**
	 * The menu is built once, on first use, and reused. The chosen item's id is compared with the
	 * gender constants and stored as an Integer tag.
	 */
	private void showGenderMenus() {
		if (mPopUpMenuGender == null) {
			ArrayList<MyPopUpMenu.MenuItem> menuitems = new ArrayList<MyPopUpMenu.MenuItem>();
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETGENDER.MALE, Const_Values.PETGENDER
					.getLabel(Const_Values.PETGENDER.MALE)));
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETGENDER.FEMALE,
					Const_Values.PETGENDER.getLabel(Const_Values.PETGENDER.FEMALE)));
			mPopUpMenuGender = new MyPopUpMenu(this, menuitems,
					new MyPopUpMenu.MenuClick() {
						@Override
						public void onClick(int requestCode, MyPopUpMenu.MenuItem item) {
							if (Const_Values.PETGENDER.MALE == item.id) {
								mTextViewGender.setText(item.label);
								mTextViewGender
										.setTag(Integer.valueOf(Const_Values.PETGENDER.MALE));
							} else if (Const_Values.PETGENDER.FEMALE == item.id) {
								mTextViewGender.setText(item.label);
								mTextViewGender
										.setTag(Integer.valueOf(Const_Values.PETGENDER.FEMALE));
							}
							// Every click closes the menu, including one that matches neither
							// constant.
							onCancel();
						}

						@Override
						public void onCancel() {
							if (mPopUpMenuGender != null)
								mPopUpMenuGender.hide();
						}

						@Override
						public void onClickBlank() {
							onCancel();
						}
					}, 0);
		}
		// Hides the keyboard opened by the nickname field, so it does not cover the popup.
		hideInputMethod(mTextViewGender);
		mPopUpMenuGender.show(mTextViewGender);
	}

	/**
	 * Any failure while getting the input service or hiding the keyboard is printed and ignored.
	 */
	private void hideInputMethod(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same lazy, reused menu pattern as the gender menu, with the two procreate constants as item
	 * ids and tags.
	 */
	private void showProcreateMenus() {
		if (mPopUpMenuProcreate == null) {
			ArrayList<MyPopUpMenu.MenuItem> menuitems = new ArrayList<MyPopUpMenu.MenuItem>();
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETPROCREATE.CAN,
					Const_Values.PETPROCREATE.getLabel(Const_Values.PETPROCREATE.CAN)));
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETPROCREATE.CANNOT,
					Const_Values.PETPROCREATE.getLabel(Const_Values.PETPROCREATE.CANNOT)));
			mPopUpMenuProcreate = new MyPopUpMenu(this, menuitems,
					new MyPopUpMenu.MenuClick() {
						@Override
						public void onClick(int requestCode, MyPopUpMenu.MenuItem item) {
							if (Const_Values.PETPROCREATE.CAN == item.id) {
								mTextViewProcreate.setText(item.label);
								mTextViewProcreate
										.setTag(Integer.valueOf(Const_Values.PETPROCREATE.CAN));
							} else if (item.id == Const_Values.PETPROCREATE.CANNOT) {
								mTextViewProcreate.setText(item.label);
								mTextViewProcreate
										.setTag(Integer.valueOf(Const_Values.PETPROCREATE.CANNOT));
							}
							onCancel();
						}

						@Override
						public void onCancel() {
							if (mPopUpMenuProcreate != null)
								mPopUpMenuProcreate.hide();
						}

						@Override
						public void onClickBlank() {
							onCancel();
						}
					}, 0);
		}
		hideInputMethod(mTextViewProcreate);
		mPopUpMenuProcreate.show(mTextViewProcreate);
	}

	/**
	 * Same lazy menu pattern with the four weight-range constants. The chosen constant becomes the
	 * weight tag.
	 */
	private void showWeightMenus() {
		if (mPopUpMenuWeight == null) {
			ArrayList<MyPopUpMenu.MenuItem> menuitems = new ArrayList<MyPopUpMenu.MenuItem>();
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETWEIGHTRANGE.ONETEN,
					Const_Values.PETWEIGHTRANGE.getLabel(Const_Values.PETWEIGHTRANGE.ONETEN)));
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETWEIGHTRANGE.TENTWENTY,
					Const_Values.PETWEIGHTRANGE.getLabel(Const_Values.PETWEIGHTRANGE.TENTWENTY)));
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETWEIGHTRANGE.TWENTYTHIRTY,
					Const_Values.PETWEIGHTRANGE.getLabel(Const_Values.PETWEIGHTRANGE.TWENTYTHIRTY)));
			menuitems.add(new MyPopUpMenu.MenuItem(Const_Values.PETWEIGHTRANGE.THIRTY,
					Const_Values.PETWEIGHTRANGE.getLabel(Const_Values.PETWEIGHTRANGE.THIRTY)));
			mPopUpMenuWeight = new MyPopUpMenu(this, menuitems,
					new MyPopUpMenu.MenuClick() {
						@Override
						public void onClick(int requestCode, MyPopUpMenu.MenuItem item) {
							if (Const_Values.PETWEIGHTRANGE.ONETEN == item.id) {
								mTextViewWeight.setText(item.label);
								mTextViewWeight
										.setTag(Integer.valueOf(Const_Values.PETWEIGHTRANGE.ONETEN));
							} else if (Const_Values.PETWEIGHTRANGE.TENTWENTY == item.id) {
								mTextViewWeight.setText(item.label);
								mTextViewWeight
										.setTag(Integer.valueOf(Const_Values.PETWEIGHTRANGE.TENTWENTY));
							} else if (Const_Values.PETWEIGHTRANGE.TWENTYTHIRTY == item.id) {
								mTextViewWeight.setText(item.label);
								mTextViewWeight
										.setTag(Integer.valueOf(Const_Values.PETWEIGHTRANGE.TWENTYTHIRTY));
							} else if (Const_Values.PETWEIGHTRANGE.THIRTY == item.id) {
								mTextViewWeight.setText(item.label);
								mTextViewWeight
										.setTag(Integer.valueOf(Const_Values.PETWEIGHTRANGE.THIRTY));
							}
							onCancel();
						}

						@Override
						public void onCancel() {
							if (mPopUpMenuWeight != null)
								mPopUpMenuWeight.hide();
						}

						@Override
						public void onClickBlank() {
							onCancel();
						}
					}, 0);
		}
		hideInputMethod(mTextViewWeight);
		mPopUpMenuWeight.show(mTextViewWeight);
	}

	/**
	 * The dialog is created once and reused. Each call reopens it at the given stamp, which is
	 * either the current time or the saved birthday.
	 */
	private void pickBirthday(int id, long stamp) {

		if (mDateTimePicker == null) {
			mDateTimePicker = new MyDateTimePickerDialog(PetFormActivity.this);
			mDateTimePicker.setDateTimePickerListener(this);
		}
		hideInputMethod(mTextViewBirthday);
		mDateTimePicker.show(mTextViewBirthday, id, stamp, true);
	}

	private File mPicFile;
	private Uri mPicUri;

	/**
	 * The camera writes to temp.jpg in the app's external files directory, overwriting any earlier
	 * capture. The URI is kept in a field so the result handler can crop it.
	 */
	private void jumpToTakePhoto() {
		mPicFile = new File(getExternalFilesDir(null), "temp.jpg");
		mPicUri = Uri.fromFile(mPicFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定拍摄后的照片uri路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
		startActivityForResult(intent, REQUESTCODE_TAKEPHOTO_SEL); // 启动相机
	}

	private void jumpToSelectPic() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(pickIntent, REQUESTCODE_PICTURE_SEL);
	}

	/**
	 * The menu is built on first use. RESULT_FIRST_USER is passed as the menu's request code, and
	 * mMenuClickListener does not read it.
	 */
	private void showIconAddMenus() {
		if (mIconPopMenus == null) {
			mIconMenus = new ArrayList<MyPopUpMenu.MenuItem>();
			mIconMenus.add(new MyPopUpMenu.MenuItem(MENU_ID_TAKEPHOTO, "拍照"));
			mIconMenus.add(new MyPopUpMenu.MenuItem(MENU_ID_SELECT, "从相册里选择"));
			mIconPopMenus = new MyPopUpMenu(this, mIconMenus,
					mMenuClickListener, RESULT_FIRST_USER);
		}
		mIconPopMenus.show(mVgPetView);
	}

	/**
	 * Starts the camera or the gallery according to the clicked item id, then always hides the
	 * menu.
	 */
	private MyPopUpMenu.MenuClick mMenuClickListener = new MyPopUpMenu.MenuClick() {
		@Override
		public void onClick(int requestCode, MyPopUpMenu.MenuItem menuItem) {
			if (menuItem != null) {
				if (MENU_ID_TAKEPHOTO == menuItem.id) {
					jumpToTakePhoto();
				} else if (MENU_ID_SELECT == menuItem.id) {
					jumpToSelectPic();
				}
			}
			onCancel();
		}

		@Override
		public void onCancel() {
			if (mIconPopMenus != null) {
				mIconPopMenus.hide();
			}
		}

		@Override
		public void onClickBlank() {
			onCancel();
		}
	};

	/**
	 * 图片的裁剪设置
	 */
	public void startPhotoCut(Uri uri) {
		// Asks the crop activity for a 1:1, 300x300 image. With return-data set, the bitmap comes
		// back in the result extras under "data", where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪后生成图片的宽高，单位是像素
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data -->true 时 在data中有个图像数据
		intent.putExtra("return-data", true);
		// 关闭人脸检测
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUESTCODE_CROP_SEL);
	}

	/**
	 * 显示裁剪后的图片并上传
	 * 
	 * @param picdata 裁剪返回的数据
	 */
	private void setPicToView(Intent picdata) {
		// Saves the cropped bitmap, shows it in the grid at once, then uploads the saved file. The
		// icon URL is recorded only when the upload succeeds.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// 图片保存到本地 上传成功后删除
			mPicFile = new File(CacheTools.getFilesCachePath(), "temp.jpg");
			try {
				ImageUtils.saveImageToSD(this, mPicFile.getPath(), photo, 100);
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing was written: no icon is shown and no missing or stale file is uploaded.
				toast("图片上传失败：" + e.getMessage());
				return;
			}
			// 圆角图片
			Drawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(photo, 20, 0);
			// 显示图片
			ImageView img = new ImageView(this);
			img.setBackground(drawable);

			float cellHeight = getResources().getDimension(
					R.dimen.height_peticon_cell);
			float cellWidth = getResources().getDimension(
					R.dimen.width_peticon_cell);
			LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
					(int) (cellWidth), (int) (cellHeight));
			// The child count is read before insertion. With three children the new image goes to
			// index 2, just ahead of the child that was last.
			int cellCount = mVgPetView.getChildCount();
			GridLayout.LayoutParams grdParams = new GridLayout.LayoutParams(
					lytParams);
			grdParams.setGravity(Gravity.CENTER_HORIZONTAL);
			grdParams.bottomMargin = 10;
			img.setLayoutParams(grdParams);
			mVgPetView.addView(img, cellCount - 1);
		} else {
			// A crop result without the bitmap leaves no new file to upload.
			return;
		}
		// The upload starts only after the image is saved and shown, so a failed upload still
		// leaves the image visible in the grid.
		NetApi.uploadFile(mPicFile.getPath(),
				new NetApi.SimpleUploadCallbak() {
					@Override
					public void onUploadSuccess(String path, String url) {
						String dUrl = Config.getDownlaodUrl(url);
						PLog.e("upload", "成功后的地址 :" + path + "url--" + url
								+ ",  full url : " + dUrl);
						// 处理成功，修整数据！
						List<String> list = new ArrayList<>();
						// Appends to the grid's existing URL list when there is one, otherwise to
						// a new list. This is the list that doCommit copies into the bean's icons.
						if (mVgPetView.getTag() != null
								&& mVgPetView.getTag() instanceof List) {
							list = (List<String>) mVgPetView.getTag();
						}
						list.add(url);
						mVgPetView.setTag(list);
						// The local copy is deleted only after a successful upload.
						File f = new File(path);
						if (f != null && f.exists()) {
							f.delete();
						}
					}

					@Override
					public void onFailure(String path, String error_msg) {
						// The failure path adds no URL, so this image is shown in the grid but is
						// not included in the submitted icons.
						toast("图片上传失败：" + error_msg);
					}
				});

		if (mPicFile != null) {
			mPicFile.exists();
		}
	}
}
