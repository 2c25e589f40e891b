/*
 * Drives the profile tab: an action bar titled from a string resource with no back button, a
 * header with the default pet's icon and nick plus the member number, and six rows that open other
 * screens. The header is refilled on every onResume and again when the "action_mypets_data_ready"
 * local broadcast arrives. That way pet data that becomes ready while the tab is visible appears
 * without waiting for the next resume. All row taps go through one click handler that builds an
 * intent per row.
 */
package com.soldelor.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarFragment;
import com.app.contacts.ContactsHelper;
import com.soldelor.app.R;
import com.soldelor.app.UserState;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.activity.MyPetsActivity;
import com.soldelor.app.activity.SetBaseActivity;
import com.soldelor.app.activity.SetFeedBackActivity;
import com.soldelor.app.activity.SetMeActivity;
import com.soldelor.app.global.Config;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.BasePetBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class TabMeFragment extends BaseCustActionbarFragment {

	private TextView mTvMemberNo;
	private TextView mTvNick;
    private ImageView mImgMyPet;
	@Override
	protected View onCreateContentView() {
		View v = inflateView(R.layout.fragment_lyt_me_ui);
		initView(v);
		return v;
	}

    private void initView(View v) {
        mActionBar.setTitle(R.string.main_tab_name_me);
        mActionBar.showBack(false);
        v.findViewById(R.id.tv_mypet).setOnClickListener(this);
        v.findViewById(R.id.tv_vip).setOnClickListener(this);
        v.findViewById(R.id.tv_setting).setOnClickListener(this);
        v.findViewById(R.id.tv_feedback).setOnClickListener(this);
        v.findViewById(R.id.tv_invite).setOnClickListener(this);
        v.findViewById(R.id.tv_care).setOnClickListener(this);
        mTvMemberNo = (TextView) v.findViewById(R.id.tv_heynoseCode);
        mTvNick = (TextView) v.findViewById(R.id.tv_nick);
        mImgMyPet = (ImageView) v.findViewById(R.id.img_mypet);
    }
    
	/**
	 * Does nothing when UserStateMgr has no user state, leaving the views as they were. Otherwise
	 * the icon, nick and member number are all rewritten.
	 */
	private void refreshSelfInfo() {
		UserState info = UserStateMgr.getInstance().getUserState();
		if (info != null) {
            // Wrapping the ImageView lets both the image loader and the circle displayer below
            // draw into the same view.
            ImageViewAware imageViewAware = new ImageViewAware(mImgMyPet);
            BasePetBean bean = PetHelper.getInstance().getMyDefaultPet();
            // When there is no default pet, or the pet has no icon, the bundled default icon is
            // drawn as a circle. The nick shows "--" only when there is no default pet.
            if (bean != null && !TextUtils.isEmpty(bean.getDefaulticon())) {
                String icon = bean.getDefaulticon();
                // The stored icon value is passed through Config.getDownlaodUrl, and the loader
                // fetches the result using the pet image options from ContactsHelper.
                String iconUrl = Config.getDownlaodUrl(icon);
                ImageLoader.getInstance().displayImage(iconUrl, imageViewAware, ContactsHelper.getPetImageLoaderOption());
            }else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_peticon_default);
                CircleBitmapDisplayer cd = new CircleBitmapDisplayer();
                cd.display(bitmap, imageViewAware, null);
            }
            mTvNick.setText(bean != null ? bean.getNick() : "--");
			// The member number comes from the user state's self info and is appended to a fixed
			// label.
			mTvMemberNo.setText("黑鼻子号：" + info.getSelfInfo().getMemberno());
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the five cases below that pass layout extras. The pet row builds its own
		// intent and starts it through the activity rather than the fragment.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_mypet:
             Intent aIntent = new Intent();
   		     aIntent.setClassName(getActivity(), MyPetsActivity.class.getName());
   		     getActivity().startActivity(aIntent);
			break;

		// Each of these five rows passes the same four extras with different values: a layout
		// resource under MeLayout, a title under MeTitle, 1 or 0 under mIsShowConfirm, and a label
		// under MeConfirmTitle. Here the flag is 1, as it is for feedback, while setting, invite
		// and care pass 0.
		case R.id.tv_vip:
			intent = new Intent(getActivity(), SetBaseActivity.class);
			intent.putExtra("MeLayout", R.layout.activity_me_vipright);
			intent.putExtra("MeTitle", "会员大汪");
			intent.putExtra("mIsShowConfirm", 1);
			intent.putExtra("MeConfirmTitle", "立即开通");
			startActivity(intent);
			break;

		case R.id.tv_setting:
			intent = new Intent(getActivity(), SetMeActivity.class);
			intent.putExtra("MeLayout", R.layout.activity_me_setting);
			intent.putExtra("MeTitle", "设置");
			intent.putExtra("mIsShowConfirm", 0);
			intent.putExtra("MeConfirmTitle", "提交");
			startActivity(intent);
			break;

		case R.id.tv_feedback:
			intent = new Intent(getActivity(), SetFeedBackActivity.class);
			intent.putExtra("MeLayout", R.layout.activity_me_feedback);
			intent.putExtra("MeTitle", "吐槽");
			intent.putExtra("mIsShowConfirm", 1);
			intent.putExtra("MeConfirmTitle", "确认");
			startActivity(intent);
			break;

		case R.id.tv_invite:
			intent = new Intent(getActivity(), SetBaseActivity.class);
			intent.putExtra("MeLayout", R.layout.activity_me_invite);
			intent.putExtra("MeTitle", "邀请好友");
			intent.putExtra("mIsShowConfirm", 0);
			intent.putExtra("MeConfirmTitle", "confirm");
			startActivity(intent);
			break;
		case R.id.tv_care:
			intent = new Intent(getActivity(), SetBaseActivity.class);
			intent.putExtra("MeLayout", R.layout.activity_me_care);
			intent.putExtra("MeTitle", "关注黑鼻子");
			intent.putExtra("mIsShowConfirm", 0);
			intent.putExtra("MeConfirmTitle", "confirm");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
		// Runs after super.onResume, so the header picks up any user or pet change made on screens
		// opened from this tab.
		refreshSelfInfo();
	}

    @Override
    protected void addReceiverActions() {
        // Subscribes to the single action that handleLocalBroadcastReceive checks; any other
        // action reaching the handler is ignored.
        addReceiverActions("action_mypets_data_ready");
    }

    @Override
    protected void handleLocalBroadcastReceive(Intent intent) {
        if (intent == null)
            return;
        if("action_mypets_data_ready".equals(intent.getAction())){
            refreshSelfInfo();
        }
    }
}
