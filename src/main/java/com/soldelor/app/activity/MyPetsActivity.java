/*
 * Lists the user's pets from PetHelper and opens either the add form or a pet's detail screen.
 * refreshList pulls the current list on every onResume and whenever the local broadcast
 * action_mypets_data_ready arrives, then posts adapter creation and notifyDataSetChanged to
 * App.sGlobalHandler. ListAdapter reads mDataList directly, so replacing the list and the posted
 * notify together keep the rows in step with the data. A pet's icon comes from its first icon URL
 * through ImageLoader, or else a default image is drawn with the circle displayer created in
 * initView.
 */
package com.soldelor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.Config;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.BasePetBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class MyPetsActivity extends BaseCustActionbarActivity {

	/**
	 * Created in initView and used here only to draw the default image for pets without icons.
	 */
	BitmapDisplayer mDisplayer;

	private ImageView mImgBack;
	private ImageView mImgAdd;
	private ListView mListView;
	private BaseAdapter mAdapter;

	private ArrayList<BasePetBean> mDataList;

	/**
	 * Request codes handed to the started screens: 0 when adding a pet, 2 when viewing one.
	 */
	public static final int REQUESTCODE_MYPET_ADD = 0;
	public static final int REQUESTCODE_MYPET_MOD = 1;
	public static final int REQUESTCODE_MYPET_VIEW = 2;

	@Override
	protected int getLayoutId() {
		return R.layout.lyt_mypets_activity;
	}

	@Override
	protected void initView() {
		mMyActionBar.setTitle("我的宠物");
		mMyActionBar.showAction(false);
		// The custom bar hides its own back and action buttons; the layout's img_back handles
		// going back instead.
		mMyActionBar.showBack(false);

		mListView = (ListView) findViewById(R.id.list_mypets);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mImgAdd = (ImageView) findViewById(R.id.img_add);

		mImgBack.setOnClickListener(this);
		mImgAdd.setOnClickListener(this);

		mDisplayer = new CircleBitmapDisplayer();
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	protected void addReceiverActions() {
		addReceiverActions("action_mypets_data_ready");
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		if ("action_mypets_data_ready".equals(action)) {
			refreshList();
		}
	}

	protected void refreshList() {
		// The list is fetched on the calling thread; only adapter creation and the notify are
		// posted, so the adapter is built lazily on the first refresh.
		mDataList = PetHelper.getInstance().getMyPetsList();

		Runnable post = new Runnable() {
			@Override
			public void run() {
				if (mAdapter == null) {
					mAdapter = new ListAdapter();
					mListView.setAdapter(mAdapter);
				}

				mAdapter.notifyDataSetChanged();
			}
		};
		App.sGlobalHandler.post(post);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;

		case R.id.img_add:
			PetFormActivity.jumpToPetFormActivity(MyPetsActivity.this, REQUESTCODE_MYPET_ADD, null);
			break;
		default:
			;
		}
	}

	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first refresh fills mDataList it is null, which shows as an empty list.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the pet; the row code indexes mDataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			// A new row is inflated on every call, so the holder is tagged but never read back
			// from convertView.
			convertView = inflateView(R.layout.item_petlist);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The pet is looked up by the captured position at click time, so the click
					// uses whatever mDataList holds then.
					BasePetBean petBean = mDataList.get(position);
					PetViewActivity.jumpToActivity(MyPetsActivity.this, REQUESTCODE_MYPET_VIEW, petBean);
				}
			});
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			convertView.setTag(holder);

			// set icon
			BasePetBean pet = mDataList.get(position);
			List<String> icons = pet.getIcons();
			String imgUrl;
			// Only the first icon is shown; for icons [a, b], the row displays
			// Config.getDownlaodUrl(a).
			if (icons != null && icons.size() > 0) {
				imgUrl = Config.getDownlaodUrl(icons.get(0));

				ImageLoader.getInstance().displayImage(imgUrl, holder.icon, ContactsHelper.getPetImageLoaderOption());
				logi("----------> pet[" + pet.getNick() + "]:" + imgUrl);
			} else {
				ImageViewAware ima = new ImageViewAware(holder.icon);
				Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_peticon_default);
				mDisplayer.display(defaultImg, ima, null);
			}

			// set label
			holder.label.setText(pet.getNick());

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView label;
		}
	}
}
