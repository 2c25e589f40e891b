/*
 * Runs a dog-walk tab: a Baidu map that follows the device's location, and a start/stop button
 * that drives a one-second timer which, while walking, sends the latest fix with the user id and
 * default pet id to the server every fifth tick. onStart posts registration of the shared location
 * listener and the start of the location service to the app's global handler, and onStop posts the
 * reverse. Each received fix is stored in mCurLocation, which the push, the compass marker and
 * onResume all read. initLoc runs from initView and again on the pet-list broadcast while it is
 * waiting; it configures the map only when a pet id exists, and otherwise opens the pet form and
 * finishes the host activity.
 */
package com.soldelor.app.fragment;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseApp;
import com.app.base.BaseCustActionbarFragment;
import com.app.http.api.impl.NetApi;
import com.app.location.LocationService;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.activity.PetChooseActivity;
import com.soldelor.app.activity.PetFormActivity;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.listener.DBMapCompassListener;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.SecureRandom;

import org.apache.http.Header;

/**
 * 遛狗
 */
public class TabWalkFragment extends BaseCustActionbarFragment {

    /**
     * Value of mWalkState while the timer runs; tapping tv_go_back in this state calls doStop.
     */
    public static final int WALK_MODE_WALKING = 1;

    /**
     * Value of mWalkState when no walk runs; tapping tv_go_back in this state calls doWalking.
     */
    public static final int WALK_MODE_IDLE = 2;

    /**
     * Push interval in timer ticks: at one tick per second, pushLocation runs at seconds 5, 10, 15
     * and so on.
     */
    public static final int FREQUENCY_PUSH_LOC = 5;

    static boolean mSelected = false;

    private TextView mTextViewTimer;

    private TextView mTextViewCounter;

    private TextView mTextViewGoBack;

    private MapView mMapView;

    /**
     * The app's global handler; MyTimer reposts itself here, so the timer must be removed from it
     * explicitly.
     */
    Handler mHandler;

    MyTimer mTimer;

    /**
     * Starts idle, so the first tap on tv_go_back starts a walk.
     */
    private int mWalkState = WALK_MODE_IDLE;

    private BaiduMap mBaiduMap;

    private LocationService mLocationService;

    /**
     * A single instance is registered in onStart and unregistered in onStop, so both calls refer
     * to the same listener.
     */
    private LocationListenner mDBLocationListener = new LocationListenner();

    private ViewGroup mViewGroupMapContainer;

    private ViewGroup mViewGroupStarter;

    private ImageView mImgSwitcher;

    /**
     * Cleared by the first fix and set again in onStop, so each start recenters the map and the
     * delayed restart in onStart can see whether a fix came in.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Latest fix, or null before the first one; the push and the compass marker do nothing while
     * it is null.
     */
    private BDLocation mCurLocation = null;

    /**
     * doStop does not reset this, so a second walk continues counting from where the first
     * stopped.
     */
    private int mSecondCount = 0;

    private int mXDirection = 0;

    private int mCurrentAccracy = 0;

    private DBMapCompassListener mDBMapCompassListener = null;

    /**
     * The one heading marker on the map; each orientation change replaces it.
     */
    private Marker mMarke = null;

    /**
     * Set from the default pet in initLoc, then read again from the user's current default pet id
     * (which setting the walking pet or deleting a pet changes) for every pushed position.
     */
    private String mDefaultPetId = "";

    /** initLoc found no pet id while the pet list was still being fetched. */
    private boolean mWaitPetList = false;

    /**
     * Subscribes to the broadcast sent when the pet list is ready, so a waiting initLoc can run
     * again.
     */
    @Override
    protected void addReceiverActions() {
        addReceiverActions("action_mypets_data_ready");
    }

    @Override
    protected void handleLocalBroadcastReceive(Intent intent) {
        // Reruns initLoc only if it was waiting and the view still exists; onDestroy sets mMapView
        // to null.
        if (mWaitPetList && mMapView != null) {
            initLoc();
        }
    }

    @Override
    protected View onCreateContentView() {
        initActionbar("遛狗");
        View v = inflateView(R.layout.fragment_walk);
        initView(v);

        return v;
    }

    protected void initView(View v) {
        mTextViewGoBack = (TextView) v.findViewById(R.id.tv_go_back);

        mTextViewTimer = (TextView) v.findViewById(R.id.tv_walk_timer);

        mTextViewCounter = (TextView) v.findViewById(R.id.tv_walk_counter);

        mMapView = (MapView) v.findViewById(R.id.mapview);

        // Obtained once here; initLoc, the location listener and the lifecycle methods all use
        // this map.
        mBaiduMap = mMapView.getMap();

        mViewGroupStarter = (ViewGroup) v.findViewById(R.id.vg_bottom_panel);

        mImgSwitcher = (ImageView) v.findViewById(R.id.img_flowmenu_switcher);

        mImgSwitcher.setOnClickListener(this);

        mHandler =
                ((BaseApp) getApplication()).getGlobalHandler();

        mTimer = new MyTimer();

        mTextViewGoBack.setOnClickListener(this);

        // Runs last because it needs mBaiduMap and mMapView, which are assigned above.
        initLoc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_flowmenu_switcher:
                // Toggles the bottom panel; GONE also frees its layout space.
                boolean bChangeToShow = mViewGroupStarter.getVisibility() != View.VISIBLE;
                mViewGroupStarter.setVisibility(bChangeToShow ? View.VISIBLE : View.GONE);
                break;

            case R.id.tv_go_back:
                // One button both starts and stops a walk, depending on the current state.
                if (mWalkState == WALK_MODE_IDLE) {
                    doWalking();
                } else if (mWalkState == WALK_MODE_WALKING) {
                    doStop();
                }
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    private void showPetChoose() {
        Intent aIntent = new Intent();
        aIntent.setClassName(getActivity(), PetChooseActivity.class.getName());
        getActivity().startActivity(aIntent);
    }

    private void doWalking() {
        loge("-----doWalking----->:" + new SecureRandom().nextInt());
        // Switches the button to its stop look while the walk runs.
        mTextViewGoBack.setBackgroundResource(R.drawable.icon_walk_back);
        mTextViewGoBack.setText("打道\n回府");
        // Runs MyTimer at once; it then reposts itself every second until doStop or onDestroy
        // removes it.
        mHandler.post(mTimer);
        mWalkState = WALK_MODE_WALKING;
    }

    /**
     * One handler serves every push. It only logs the outcome: there is no retry and no change to
     * the UI.
     */
    private final AsyncHttpResponseHandler mHandlerPushLoc = new AsyncHttpResponseHandler() {
        final String message = "推送失败";

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Any exception while decoding, parsing or logging the reply is caught and printed, so
            // it stops here.
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                // Counts as success only with a success status code and a non-null body; the
                // reply's own isOK then decides.
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String responseString = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + responseString);
                    ResponseBean responseBean = (ResponseBean) JsonTools.json2BeanObject(responseString,
                            ResponseBean.class);
                    if (responseBean.isOK()) {
                        // Logs mCurLocation as it is when the reply arrives, which can be newer
                        // than the position that was sent.
                        logi("遛狗推送陈功[" + mCurLocation.getLatitude() + ","
                                + mCurLocation.getLongitude() + "]");
                    } else {
                        logi("推送失败:" + responseBean.getMessage());
                    }
                } else {
                    logi("推送失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            logi("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
        }
    };

    private void pushLocation() {
        logd("requestPushLocation *** ");
        // Before the first fix nothing is sent, so a timer tick that falls on a multiple of five
        // does nothing.
        if (mCurLocation != null) {
            // Owner and coordinates are copied into finals now, so the request carries this tick's
            // position.
            final String owner =
                    UserStateMgr.getInstance().getUserState().getUserId();
            final String lat = String.valueOf(mCurLocation.getLatitude());
            final String lot = String.valueOf(mCurLocation.getLongitude());
            // Re-read on every push, so a change of default pet applies from the next push
            // onwards.
            mDefaultPetId = UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid();
            NetApi.request(new BaseRequest(true, "pets/pushposition") {
                @Override
                protected void fillParams(RequestParams params) {
                    super.fillParams(params);
                    params.put("owner", owner);
                    // mDefaultPetId is read when the params are filled, not copied at the time of
                    // the call.
                    params.put("petid", mDefaultPetId);
                    params.put("lat", lat);
                    params.put("lot", lot);
                }

            }, mHandlerPushLoc);
        }
    }

    private void doStop() {
        mTextViewGoBack.setBackgroundResource(R.drawable.icon_walk_goto);
        mTextViewGoBack.setText("开始\n遛狗");
        // Removing the pending repost stops the timer; the second count is kept.
        mHandler.removeCallbacks(mTimer);
        mWalkState = WALK_MODE_IDLE;
    }

    private void initLoc() {
        // A fetched default pet takes priority over the pet id in the user's own info.
        BasePetBean defPet = PetHelper.getInstance().getMyDefaultPet();
        // Until the pet list arrives (e.g. just after login) the default pet id from the login reply
        // is used. Without any pet id, the pet form is opened and the host activity finished, and
        // the map is never configured.
        String petId = defPet != null ? defPet.getId()
                : UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid();
        // An empty id or "0" both count as no pet.
        boolean noPet = StringUtils.isEmpty(petId) || "0".equals(petId);
        // No pet id while the list request is still out (e.g. just after adding the first pet):
        // decide again when action_mypets_data_ready arrives.
        mWaitPetList = noPet && PetHelper.getInstance().isRequesting();
        if (mWaitPetList) {
            logd("initLoc: waiting for the pet list");
        } else if (noPet) {
            toast(R.string.tip_nopet);
            // Opens the pet form and closes this screen, so the map below stays unconfigured.
            PetFormActivity.jumpToPetFormActivity(getActivity(), -1, null);
            getActivity().finish();
        } else {
            mDefaultPetId = petId;
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            // NORMAL mode does not move the camera on its own; true turns on direction display and
            // null keeps the default location icon.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null);
            mBaiduMap.setMyLocationConfigeration(config);
            mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
            mMapView.showZoomControls(false);
        }
    }

    private void initCompass() {
        // Each orientation callback stores the heading and redraws the marker at the last fix,
        // rotated by that heading.
        mDBMapCompassListener = new DBMapCompassListener(getActivity());
        mDBMapCompassListener
                .setOnOrientationListener(new DBMapCompassListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mXDirection = (int) x;
                        if (mCurLocation != null) {
                            // Removes the old marker first, so only one stays on the map.
                            if (mMarke != null)
                                mMarke.remove();

                            LatLng point = new LatLng(mCurLocation
                                    .getLatitude(), mCurLocation.getLongitude());
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_marka);

                            OverlayOptions option = new MarkerOptions()
                                    .position(point).icon(bitmap);

                            mMarke = (Marker) mBaiduMap.addOverlay(option);
                            logd("ckloc: rotae :" + x);
                            mMarke.setRotate(x);
                        }
                    }
                });
    }

    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("ckLoc", "-----WalkFragment---->");
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {

                return;
            }
            boolean isPosChange = false;
            // A fix counts as a move when latitude or longitude changes by more than 0.00001
            // degrees: 39.90000 to 39.90002 recenters the map, 39.90000 to 39.900005 does not.
            if ((mCurLocation == null)
                    || (Math.abs(mCurLocation.getLatitude()
                            - location.getLatitude()) > 0.00001)
                    || (Math.abs(mCurLocation.getLongitude()
                            - location.getLongitude()) > 0.00001))
                isPosChange = true;

            mCurLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            mBaiduMap.setMyLocationEnabled(true);

            LatLng ll = new LatLng(location.getLatitude(), location
                    .getLongitude());

            // Recenters with zoom 21 and no tilt on the first fix and on every move.
            if ((isFirstLoc)
                    || isPosChange) {
                // The map view is made visible only on the first fix.
                if (isFirstLoc)
                    mMapView.setVisibility(View.VISIBLE);
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).overlook(0.0f).zoom(21.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 运动计数器
     */
    private class MyTimer implements Runnable {
        /**
         * Reposts before updating the views, so the next tick is scheduled one second after this
         * one starts. At 125 seconds the timer shows 02:05 and the counter 12.5m.
         */
        public void run() {
            mSecondCount++;
            mHandler.postDelayed(mTimer, 1000);
            String minutes = String.valueOf(mSecondCount / 60);
            String seconds = String.valueOf(mSecondCount % 60);

            // Pads to two digits; from 100 minutes on, the minutes show three digits.
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            if (seconds.length() == 1) {
                seconds = "0" + seconds;
            }
            mTextViewTimer.setText(minutes + ":" + seconds);
            // The distance is derived from time alone, at 0.1 m per second.
            mTextViewCounter.setText(mSecondCount / 10.0f + "m");

            if (mSecondCount % FREQUENCY_PUSH_LOC == 0) {
                pushLocation();
            }
        }
    }

    @Override
    public void onStop() {
        isFirstLoc = true;
        Handler hd =
                ((App) getApplication()).getGlobalHandler();
        // Posted, so the listener is unregistered and the service stopped after onStop has
        // returned.
        hd.post(new Runnable() {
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

        Handler hd =
                ((App) getApplication()).getGlobalHandler();
        hd.post(new Runnable() {

            @Override
            public void run() {
                // The service is fetched here, so the runnable posted in onStop relies on onStart
                // having run before it.
                mLocationService = ((App) getApplication()).mLocationService;
                mLocationService.registerListener(mDBLocationListener);

                mLocationService.setLocationOption(mLocationService
                        .getDefaultLocationClientOption());
                mLocationService.start();// 定位SDK

                // 首次定位未返回时重新启动定位
                hd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once any fix has arrived, isFirstLoc is false and no restart happens;
                        // nor after onStop, which stopped the service.
                        if (isFirstLoc && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            // Restarts location when no fix has arrived within
                            // Config.LOC_REFRESH_WAITING.
                            mLocationService.start();
                        }
                    }
                }, Config.LOC_REFRESH_WAITING);
            }
        });
    }

    protected void initActionbar(String title) {
        // Shows only the title; the action and back buttons are hidden.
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
    public void onPause() {
        // MapView must be told of lifecycle changes; it pauses before the fragment does.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        // Turned off and, if there is a fix, turned back on after fresh data, so the location
        // layer is redrawn with the last fix.
        mBaiduMap.setMyLocationEnabled(false);
        // Without a fix yet, the layer stays off until the listener gets one.
        if (mCurLocation != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(mCurLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(mCurLocation.getLatitude())
                    .longitude(mCurLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            mBaiduMap.setMyLocationEnabled(true);
            LatLng ll = new LatLng(mCurLocation.getLatitude(), mCurLocation
                    .getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).overlook(0.0f).zoom(21.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));

        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The location layer is turned off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        // A walk still running ends here: the timer reposts itself on the app's global handler.
        mHandler.removeCallbacks(mTimer);

        // Once mMapView is null, later fixes and pet-list broadcasts are ignored.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
