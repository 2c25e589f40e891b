/*
 * Runs the discovery tab, which keeps the latest location fix from the application's shared
 * location service and uses it to open nearby-friend or nearby-group screens. onStart posts work
 * to the application's global handler that takes the service, registers the inner listener,
 * applies the default options and starts it, with one delayed retry; onStop posts the reverse. The
 * listener stores each non-null fix in mCurLocation. The click handler reads that field and shows
 * a toast instead of navigating while it is still null.
 */
package com.soldelor.app.fragment;

import android.arch.lifecycle.Lifecycle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.app.base.BaseCustActionbarFragment;
import com.app.location.LocationService;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.activity.FriendNearbyActivity;
import com.soldelor.app.activity.GroupNearbyActivity;
import com.soldelor.app.global.Config;

public class TabFindFragment extends BaseCustActionbarFragment {

    private ImageView mImgNearbyFriends;
    private ImageView mImgNearbyGroups;
    private ImageView mImgAwayFriends;

    private LocationService mLocationService;
    private LocationListenner mDBLocationListener = new LocationListenner();
    /**
     * onStop resets this to true; while it is true, the delayed runnable posted in onStart calls
     * start() a second time.
     */
    boolean isFirstLoc = true;
    /**
     * The listener writes this and onClick reads it. It stays null until the first fix arrives,
     * and because onStop does not clear it, it keeps the last fix across a stop and restart.
     */
    private BDLocation mCurLocation = null;

    @Override
    protected View onCreateContentView() {
        initActionbar("发现");
        View v = inflateView(R.layout.fragment_find);
        initView(v);
        return v;
    }

    protected void initView(View v) {
        mImgNearbyFriends = (ImageView) v.findViewById(R.id.img_nearby);
        mImgNearbyGroups = (ImageView) v.findViewById(R.id.img_group);
        mImgAwayFriends = (ImageView) v.findViewById(R.id.img_away);

        mImgNearbyFriends.setOnClickListener(this);
        mImgNearbyGroups.setOnClickListener(this);
        mImgAwayFriends.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_nearby:
        // Both images open the same nearby-friends screen, passing longitude first and latitude
        // second, each converted with String.valueOf of the double.
        case R.id.img_away:
            if (mCurLocation != null) {
                FriendNearbyActivity.jumpToActivity(getActivity(), String.valueOf(mCurLocation.getLongitude()),
                        String.valueOf(mCurLocation.getLatitude()));
            }else toast("定位信息未知，请稍后再试");
            break;

        case R.id.img_group:
            if (mCurLocation != null) {
                GroupNearbyActivity.jumpToActivity(getActivity(), String.valueOf(mCurLocation.getLongitude()),
                        String.valueOf(mCurLocation.getLatitude()));
            }
            else toast("定位信息未知，请稍后再试");
            break;
        default:
            break;
        }
    }

    protected void initActionbar(String title) {
        mActionBar.setTitle(title);
        mActionBar.showAction(false);
        mActionBar.showBack(false);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        toast("back ... ");
    }

    @Override
    public void onActionClick() {
        super.onActionClick();
        toast("添加 ... ");
    }

    @Override
    public void onStop() {
        isFirstLoc = true;
        Handler handler = ((App) getApplication()).getGlobalHandler();

        // Unregistering and stopping are posted rather than done inline, so they queue behind any
        // start runnable posted earlier through the same handler.
        handler.post(new Runnable() {

            @Override
            public void run() {
                mLocationService.unregisterListener(mDBLocationListener);
                mLocationService.stop();
            }
        });
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        Handler handler = ((App) getApplication()).getGlobalHandler();

        handler.post(new Runnable() {

            @Override
            public void run() {
                // mLocationService is first assigned here, inside the posted runnable, so the stop
                // runnable posted by onStop depends on this one having already run.
                mLocationService = ((App) getApplication()).mLocationService;
                mLocationService.registerListener(mDBLocationListener);
                mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
                mLocationService.start();
                // After 2000 ms, start() is called again while isFirstLoc is still true, unless
                // onStop has stopped the service by then.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isFirstLoc && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            mLocationService.start();
                        }
                    }
                }, Config.LOC_REFRESH_WAITING);
            }
        });
    }

    /**
     * 定位SDK监听函数
     */
    public class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("ckLoc", "-----TabFindFragment---->");
            // A null fix is ignored, so the previous location stays in place.
            if (location == null)
                return;
            mCurLocation = location;
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }

    }
}
