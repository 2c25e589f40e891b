/*
 * Shows nearby friends' pets as a list, a grid or map markers, plus a mode that maps one chosen
 * pet beside an info panel in the host activity. Fixes from the app's shared location service,
 * started in onStart and stopped in onStop, land in mCurLocation and may call initData, which
 * sends the position to the server. mGetListHandler stores the reply in mDataList, which both
 * adapters and the marker code read. switchMode sets each view and menu icon for a mode and keeps
 * the mode left in mCurBeforeState, and the host activity keeps the current mode between rebuilt
 * views.
 */
package com.app.contacts;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.chat.ChatActivity;
import com.app.chat.ChatConversation;
import com.app.http.api.impl.NetApi;
import com.app.location.LocationService;
import com.app.utils.JsonTools;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.hyphenate.easeui.EaseConstant;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.ReqNearbyListBean;
import com.soldelor.app.response.ResGetMyPetListBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the item-click listener for both the list and the grid, and is passed as the click
 * listener for the menu icons, the chat icon and marker views, whose clicks onClick handles.
 */
public class NearbyFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Map widget whose pause, resume and destroy calls are forwarded from this fragment's own
     * lifecycle; it is set to null in onDestroy so that late location fixes are ignored.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    
    /**
     * Taken from the App in onStart's posted task, so it stays null until that task has run.
     */
    private LocationService mLocationService;
    /**
     * A single listener instance, so the object registered in onStart is the same one unregistered
     * in onStop.
     */
    private LocationListenner mDBLocationListener = new LocationListenner();
    
    /**
     * Reset to true in each onStart, so the first fix after the fragment becomes visible again
     * recentres the map and reloads the list.
     */
    boolean isFirstLoc = true;// 是否首次定位
    
    private GridView mGridView;
    private ListView mListView;
    /**
     * mImgMenuMap switches to map mode and is shown in list and grid mode; mImgMenuList and
     * mImgMenuGrid each switch to the other of those two modes.
     */
    private ImageView mImgMenuMap;
    private ImageView mImgMenuList;
    private ImageView mImgMenuGrid;
    /**
     * The copy icons appear only in the map modes, one at a time, and lead back to list or grid,
     * whichever mode was active before the map.
     */
    private ImageView mImgMenuListCopy;
    private ImageView mImgMenuGridCopy;
    
    /**
     * Last fix from the location listener; it is null until the first one, and initData sends
     * nothing while it is null.
     */
    private BDLocation mCurLocation = null;
    /**
     * True after a marker tap has zoomed to 21; the next touch on the map then returns to the own
     * location at zoom 15 and clears the flag.
     */
    private boolean mFriendZoomViewPort = false; 
    
    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;
    
    /**
     * The four modes taken by switchMode and stored by the host activity; VIEW_MODE_FRDMAP maps a
     * single chosen pet and shows its info panel.
     */
    public static final int VIEW_MODE_LIST = 1;
    public static final int VIEW_MODE_GRID = 2;
    public static final int VIEW_MODE_MAP = 3;
    public static final int VIEW_MODE_FRDMAP = 4;

    /**
     * The mode now shown; initView sets it to mCurBeforeState just before switching.
     */
    private int mCurState = VIEW_MODE_LIST;
    /**
     * The mode shown before the current one. The back button of the friend panel returns to it,
     * and a view built again (initView) switches to the saved mode from it.
     */
    private int mCurBeforeState = VIEW_MODE_LIST;
    
    /**
     * Pets from the last successful reply, replaced whole on each one; null before any reply,
     * which both adapters treat as zero rows.
     */
    private List<BasePetBean> mDataList;
    
    private ListAdapter mListAdatper;
    private GridViewAdapter mGridAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getInt(BUNDLE_KEY_FRAGMENT_ARGS);
        
        // Set before the view is built, since a failed marker icon load draws the default icon
        // through this displayer.
        mDisplayer = new CircleBitmapDisplayer();
        mInflater = inflater;
        View v = inflateView(R.layout.fragment_nearby);
        initView(v);
        return v;
    }

    protected void initView(View v) {
        
        mListView = (ListView) v.findViewById(R.id.listview_friends);
        mGridView = (GridView) v.findViewById(R.id.gridview_friends);
        
        mImgMenuMap = (ImageView) v.findViewById(R.id.img_flowmenu_map);
        mImgMenuList = (ImageView) v.findViewById(R.id.img_flowmenu_listview);
        mImgMenuListCopy = (ImageView) v.findViewById(R.id.img_flowmenu_listview_copy);
        mImgMenuGridCopy = (ImageView) v.findViewById(R.id.img_flowmenu_gridview_copy);
        mImgMenuGrid = (ImageView) v.findViewById(R.id.img_flowmenu_gridview);
        
        mMapView = (MapView) v.findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        
        mListAdatper = new ListAdapter(getActivity());
        mListView.setAdapter(mListAdatper);
        
        mGridAdapter = new GridViewAdapter(getActivity());
        mGridView.setAdapter(mGridAdapter);
        
        // Map settings and marker listeners are in place before any mode switch can add markers.
        initLoc();
        
        setListener();
        
        // The cast requires the host to be a TabMainActivity; -1 from it means no mode was saved
        // yet, and the map is then shown.
        int savedMode = ((TabMainActivity)getActivity()).getNearbyFriendFragmentVar();
        if (savedMode == -1) {
            savedMode = VIEW_MODE_MAP;
        }
        
        // Must run after initLoc and setListener, since switchMode touches every menu view and may
        // call initData. A view built again returns to the saved mode from the mode before it.
        mCurState = mCurBeforeState;
        // Example: on a first open the saved mode is -1, so the mode becomes VIEW_MODE_MAP while
        // mCurState is VIEW_MODE_LIST; the map branch then shows the list copy icon, and
        // mCurBeforeState becomes VIEW_MODE_LIST.
        switchMode(savedMode);
    }
    
    /**
     * Sends the nearby-friend request for the current fix; with no fix yet it does nothing, and
     * the listener's first fix calls it again. The reply is handled by mGetListHandler.
     */
    private void initData() {
        if (mCurLocation != null) {
            String lot = String.valueOf(mCurLocation.getLongitude());
            String lat = String.valueOf(mCurLocation.getLatitude());
            // lot carries the longitude and goes before the latitude in the request bean.
            NetApi.request(new ReqNearbyListBean(lot, lat, "pets/searchnearbymyfriend"), mGetListHandler);
        }
    }
    
    /**
     * Hides the host activity's tab bar and fills the friend info panel from mFriendPetBean, which
     * must be set first, as onItemClick does. The panel's back icon returns to the mode before the
     * friend map, and its chat icon reaches jumoToChat through onClick.
     */
    private void showTabFriend(){
        View vgTabHost = getActivity().findViewById(R.id.vg_tabhost);
        View vgTabFriend = getActivity().findViewById(R.id.vg_tab_friendinfo);
        vgTabHost.setVisibility(View.GONE);
        vgTabFriend.setVisibility(View.VISIBLE);
        ImageView imgback = (ImageView) vgTabFriend.findViewById(R.id.img_bm_back);
        // A new listener is set on each call, and it reads mCurBeforeState as it stands when
        // tapped.
        imgback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switchMode(mCurBeforeState);
            }
        });
        
        View imgChat = vgTabFriend.findViewById(R.id.img_bm_chat);
        imgChat.setOnClickListener(this);
        
        if (mFriendPetBean.getDefaulticon() != null) {
            ImageView imgPetIcon = (ImageView) vgTabFriend.findViewById(R.id.img_pet_icon);
            String iconUrl = Config.getDownlaodUrl(mFriendPetBean.getDefaulticon());
            ImageLoader.getInstance().displayImage(iconUrl, imgPetIcon, ContactsHelper.getGroupImageLoaderOption());
        }
        
        TextView textView = (TextView) vgTabFriend.findViewById(R.id.tv_nick);
        textView.setText(mFriendPetBean.getNick());
        textView = (TextView) vgTabFriend.findViewById(com.base.fun.R.id.tv_cultivar);
        textView.setText(mFriendPetBean.getCultivarname());
        textView = (TextView) vgTabFriend.findViewById(R.id.tv_gender_age);
        textView.setText(mFriendPetBean.getAge());
        
    }
    /**
     * Undoes showTabFriend; every mode except the friend map calls it, as does onPause, so the
     * panel does not stay over other tabs.
     */
    private void showTabHost() {
        View vgTabHost = getActivity().findViewById(R.id.vg_tabhost);
        View vgTabFriend = getActivity().findViewById(R.id.vg_tab_friendinfo);
        vgTabHost.setVisibility(View.VISIBLE);
        vgTabFriend.setVisibility(View.GONE);
    }

    /**
     * Each branch sets every list, grid, map and menu view for its mode, then moves mCurState into
     * mCurBeforeState. List, grid and map reload the data through initData; the friend map does
     * not reload and shows the info panel instead. Any other value changes nothing. Switching to
     * the mode already shown makes mCurBeforeState equal to it.
     */
    private void switchMode(int mode) {
        if (mode == VIEW_MODE_LIST) {
            // list
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mImgMenuMap.setVisibility(View.VISIBLE);
            mImgMenuList.setVisibility(View.GONE);
            mImgMenuGrid.setVisibility(View.VISIBLE);
            mImgMenuListCopy.setVisibility(View.GONE);
            mImgMenuGridCopy.setVisibility(View.GONE);
            
            // INVISIBLE keeps the map laid out in its space while the list is shown.
            mMapView.setVisibility(View.INVISIBLE);

            showTabHost();
            
            mCurBeforeState = mCurState;
            mCurState = mode;
            initData();
        } else if (mode == VIEW_MODE_GRID) {
            // grid
            mListView.setVisibility(View.GONE);
            mImgMenuMap.setVisibility(View.VISIBLE);
            
            mGridView.setVisibility(View.VISIBLE);
            mImgMenuList.setVisibility(View.VISIBLE);
            mImgMenuGrid.setVisibility(View.GONE);
            mImgMenuListCopy.setVisibility(View.GONE);
            mImgMenuGridCopy.setVisibility(View.GONE);
            
            mMapView.setVisibility(View.INVISIBLE);
            showTabHost();
            
            mCurBeforeState = mCurState;
            mCurState = mode;
            initData();
        } else if (mode == VIEW_MODE_MAP) {
            // map
            if (mCurState == VIEW_MODE_LIST) {
                // Coming from list mode the list copy icon offers the way back, and coming from
                // the grid the grid copy icon does; coming from a map mode, neither copy icon is
                // changed.
                mImgMenuListCopy.setVisibility(View.VISIBLE);
                mImgMenuGridCopy.setVisibility(View.GONE);
            } else if (mCurState == VIEW_MODE_GRID) {
                mImgMenuGridCopy.setVisibility(View.VISIBLE);
                mImgMenuListCopy.setVisibility(View.GONE);
            }
            mImgMenuMap.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            // Asks the map view to redraw now that it is visible again.
            mMapView.invalidate();
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mImgMenuList.setVisibility(View.GONE);
            mImgMenuGrid.setVisibility(View.GONE);
            
            showTabHost();
            
            mCurBeforeState = mCurState;
            mCurState = mode;
            initData();
        } else if (mode == VIEW_MODE_FRDMAP) {
            // frdmap
            if (mCurState == VIEW_MODE_LIST) {
                mImgMenuListCopy.setVisibility(View.VISIBLE);
                mImgMenuGridCopy.setVisibility(View.GONE);
            } else if (mCurState == VIEW_MODE_GRID) {
                mImgMenuGridCopy.setVisibility(View.VISIBLE);
                mImgMenuListCopy.setVisibility(View.GONE);
            }
            mImgMenuMap.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.invalidate();
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mImgMenuList.setVisibility(View.GONE);
            mImgMenuGrid.setVisibility(View.GONE);
            mCurBeforeState = mCurState;
            mCurState = mode;
            // Runs after mCurState is set and needs mFriendPetBean, which onItemClick sets before
            // switching here.
            showTabFriend();
        }
    }

    @Override
    public void onStop() {

        // The release is posted to the same global handler as the start in onStart, so a quick
        // stop and start run in the order they were posted.
        Handler handler = ((App) getApplication()).getGlobalHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLocationService.unregisterListener(mDBLocationListener); // 注销掉监听
                mLocationService.stop(); // 停止定位服务
            }
        });
        super.onStop();
    }

    @Override
    public void onStart() {
        // Set before the location request so that the next fix counts as the first.
        isFirstLoc = true;
        super.onStart();
        
        // onPause hides the friend panel, so it is shown again here when the friend map was the
        // mode left.
        if (mCurState == VIEW_MODE_FRDMAP) {
            showTabFriend();
        }
        
        Handler handler = ((App) getApplication()).getGlobalHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLocationService = ((App) getApplication()).mLocationService;
                mLocationService.registerListener(mDBLocationListener);
                // The service is given its default client options before each start.
                mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
                mLocationService.start();

                // If no fix has arrived within 2000 ms, the service is started a second time,
                // unless onStop has stopped it by then.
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
    
    private BasePetBean mFriendPetBean;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks the position against the current mDataList, which a reply may have replaced since
        // the rows were drawn.
        if (mDataList != null && position >= 0 && position < mDataList.size()) {
            mFriendPetBean = mDataList.get(position); 
            switchMode(VIEW_MODE_FRDMAP);
            // the friend map shows the chosen pet only
            mBaiduMap.clear();
            // The marker appears only once the icon load ends, in MyImageLoadingListener.
            markOnMap(mFriendPetBean);
        }
    }

    private void setListener() {
        // The list and the grid both route taps to onItemClick; each menu icon, the copy icons
        // included, goes to onClick.
        mListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(this);
        mImgMenuMap.setOnClickListener(this);
        mImgMenuList.setOnClickListener(this);
        mImgMenuGrid.setOnClickListener(this);
        mImgMenuListCopy.setOnClickListener(this);
        mImgMenuGridCopy.setOnClickListener(this);
    }
    
    /**
     * Sets up the map once per view: normal map type, the own-location layer in normal mode with
     * direction shown and the default icon, no tilt gesture, and a compass.
     */
    private void initLoc() {
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.getUiSettings().setCompassEnabled(true);
        
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            
            @Override
            public boolean onMarkerClick(Marker marker) {
                // zoom in on the clicked marker
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 21 centres closely on the tapped pet; the flag set below lets the next
                // touch undo it.
                builder.target(marker.getPosition()).zoom(21.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                mFriendZoomViewPort = true;
                return false;
            }
        }); 
        
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only the first touch after a marker zoom acts, and only with a known fix; the
                // flag is then cleared, so later touches pan freely.
                if (mCurLocation != null && mFriendZoomViewPort) {
                    LatLng ll = new LatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(15.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    
                    mFriendZoomViewPort = false;
                }
            }
        });
    }

    /**
     * Adds one pet's marker: a marker view is inflated, its icon is loaded, and
     * MyImageLoadingListener turns the view into the marker when loading ends. A null bean adds
     * nothing.
     */
    private void markOnMap(BasePetBean bean) {
        if (bean != null) {
            logd("mark bean[" + bean.getNick() + "] on map loc: latitude" + bean.getLat() + ", longitude :" + bean.getLot());
            // The bean's lat and lot strings are parsed, with latitude first as LatLng takes it.
            LatLng latlng = new LatLng(Double.parseDouble(bean.getLat()), Double.parseDouble(bean.getLot()));

            View markView = getActivity().getLayoutInflater().inflate(R.layout.part_mapmark_friend, null);
            ImageView markFrView = (ImageView)markView.findViewById(R.id.img_friend_markfr);
            markView.setTag(bean);
            markView.setOnClickListener(this);
            
            String iconUrl = Config.getDownlaodUrl(bean.getDefaulticon());
            
            // The view is captured as a bitmap only after the icon is in place, so the marker
            // shows the loaded picture.
            ImageLoader.getInstance().displayImage(iconUrl, markFrView, ContactsHelper.getPetImageLoaderOption(), new MyImageLoadingListener(markFrView, markView, latlng));
        }
    }
    
    /**
     * Carries the marker view and position of one pet from markOnMap to the end of its icon load;
     * a new instance per pet keeps concurrent loads apart.
     */
    class MyImageLoadingListener implements ImageLoadingListener {

        private ImageView markFrView;
        private View markView ;
        private LatLng latlng ;
        
        MyImageLoadingListener(ImageView markFrView, View markView, LatLng latlng) {
            this.markFrView = markFrView; 
            this.markView = markView;
            this.latlng = latlng;
        }
        
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the default pet icon is drawn into the marker view through the circle
            // displayer, so the pet still gets a marker.
            ImageViewAware imageViewAware = new ImageViewAware(markFrView);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_peticon_default);
            mDisplayer.display(bitmap, imageViewAware, null);
            
            //构建Marker图标
            MarkerOptions option = new MarkerOptions()
                .position(latlng).icon(BitmapDescriptorFactory.fromView(markView)).zIndex(9);
            mBaiduMap.addOverlay(option);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            //构建Marker图标
            MarkerOptions option = new MarkerOptions()
                .position(latlng).icon(BitmapDescriptorFactory.fromView(markView)).zIndex(9);
            // Uses the same snapshot call and z-index as the failure path.
            mBaiduMap.addOverlay(option);
        }

        /**
         * A cancelled load adds no marker for that pet.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Set in onCreateView; used only when a marker icon fails to load.
     */
    BitmapDisplayer mDisplayer ;
    
    /**
     * Redraws all markers: clears every overlay, then adds one per pet; markers appear as their
     * icons finish loading, not in list order. A null list leaves the map as it is.
     */
    private void markOnMap() {
        if (mDataList != null) {
            mBaiduMap.clear();
            for (int i=0; i< mDataList.size(); i++) {
                BasePetBean bean = mDataList.get(i);
                markOnMap(bean);
            }
        }
    }
    
    @Override
    public void onPause() {

        // The friend panel lives in the host activity's layout, so it is hidden before leaving;
        // onStart shows it again for the friend map.
        showTabHost();
        
        // The MapView needs its pause forwarded from the fragment.
        mMapView.onPause();
        // The activity keeps the mode being left, for a view built again. mCurState stays, as the
        // views still show that mode when the screen resumes.
        ((TabMainActivity)getActivity()).setNearbyFriendFragmentVar(mCurState);
        super.onPause();
        
    }

    @Override
    public void onResume() {

        mMapView.onResume();

        // The own-location layer is switched off and, when a fix is known, switched on again with
        // that fix while the map recentres at zoom 15; without a fix it stays off until the
        // listener's next fix.
        mBaiduMap.setMyLocationEnabled(false);

        if (mCurLocation != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(mCurLocation.getRadius()).direction(100)
                    .latitude(mCurLocation.getLatitude()).longitude(mCurLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(true);

            LatLng ll = new LatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(15.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Turns off the own-location layer before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Cleared so that the location listener, which checks for null, skips fixes arriving after
        // this point.
        mMapView = null;
        super.onDestroy();
    }
    
    /**
     * Reply handler for initData. The body is decoded as UTF-8 and parsed into
     * ResGetMyPetListBean; any exception while handling it, such as bad JSON, goes to onFailure,
     * which shows the same failure toast as a non-success status.
     */
    private final AsyncHttpResponseHandler mGetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResGetMyPetListBean bean = (ResGetMyPetListBean) JsonTools.json2BeanObject(json,
                            ResGetMyPetListBean.class);
                    if (bean.isOK()) {
                        mDataList = bean.getPetList();
                        // Both adapters read mDataList, so both are told of every change, in any
                        // mode and for an empty list too; else the list or grid shown later
                        // lays out rows that are no longer there.
                        mListAdatper.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();
                        
                        // An empty or missing list leaves the map untouched.
                        if (mDataList != null && mDataList.size() > 0) {
                            // In the friend map only the chosen pet is drawn again, after the
                            // overlays are cleared; in the full map every pet is drawn; list and
                            // grid modes add no markers.
                            if (mCurState == VIEW_MODE_FRDMAP) {
                                if (mBaiduMap != null ) {
                                    mBaiduMap.clear();
                                }
                                markOnMap(mFriendPetBean);
                                
                            } else if (mCurState == VIEW_MODE_MAP) {
                                markOnMap();
                            }
                        }
                    } else {
                        // A server refusal shows the server's message, or the fixed failure text
                        // when that message is empty.
                        App.toast(TextUtils.isEmpty(bean.getMessage()) ? "获取我的附近狗友列表失败!" : bean.getMessage());
                    }
                } else {
                    App.toast("获取我的附近狗友列表失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            App.toast("获取我的附近狗友列表失败!");
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the menu icons and the friend panel's chat icon; each copy icon shares the case
        // of the icon it mirrors.
        switch (v.getId()) {
        case R.id.img_flowmenu_map:
            switchMode(VIEW_MODE_MAP);
            // The cached list is drawn at once; the reply to the fetch that switchMode started
            // later clears the markers and draws them again.
            markOnMap();
            break;
        case R.id.img_flowmenu_listview_copy:
        case R.id.img_flowmenu_listview:
            switchMode(VIEW_MODE_LIST);
            break;
        case R.id.img_flowmenu_gridview_copy:
        case R.id.img_flowmenu_gridview:
            switchMode(VIEW_MODE_GRID);
            break;
        case R.id.img_bm_chat:
            jumoToChat();
            break;
        }
    }
    
    /**
     * Opens a single chat with the owner of the chosen pet, found by the pet's owner id; it needs
     * mFriendPetBean, which is set whenever the friend panel is showing. The owner's member number
     * serves as both chat id and user id, and the pet's nick and icon name the chat.
     */
    private void jumoToChat() {
        ContactsHelper.getInstance();
        UserInfo owner = ContactsHelper.findUserById(mFriendPetBean.getOwner()); 
        UserStateMgr.getInstance().getUserState();
        
        ChatConversation chatConversation = new ChatConversation();
        chatConversation.setChatId(owner.getMemberno()); 
        chatConversation.setUserId(owner.getMemberno());
        chatConversation.setChatName(mFriendPetBean.getNick());
        chatConversation.setIconUrl(mFriendPetBean.getDefaulticon()); 
        
        Bundle data = new Bundle();
        data.putInt("chatType", EaseConstant.CHATTYPE_SINGLE);
        data.putSerializable("flag_data", chatConversation); 
        data.putString("userId", chatConversation.getChatId()); 
        ChatActivity.jumpTo(getActivity(), data);
    }
    
    /**
     * Row adapter that reads the fragment's mDataList directly, so notifyDataSetChanged is all a
     * new reply needs; it has zero rows while the list is null. GridViewAdapter reuses its count
     * and item lookup.
     */
    private class ListAdapter extends BaseAdapter {

        protected LayoutInflater mLayoutInflater;
        
        public ListAdapter(Context ctx) {
            mLayoutInflater = LayoutInflater.from(ctx);            
        }
        
        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public BasePetBean getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            
            // Called only for positions below getCount, so mDataList is set here.
            BasePetBean bean = mDataList.get(position);

            ViewHolder holder;
            // A new row caches its views in a ViewHolder stored as the view tag; a recycled row
            // reads that holder back.
            if (view == null) {
                holder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.item_nearby_friendlist, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.tvLable = (TextView) view.findViewById(com.base.fun.R.id.tv_label);
                holder.tvCenter = (TextView) view.findViewById(com.base.fun.R.id.tv_cultivar);
                holder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);

                view.setTag(holder);
            } else {
                // update datas: a recycled row is bound again to the pet now at its position
                holder = (ViewHolder) view.getTag();
            }

                if (bean != null) {
                    holder.tvLable.setText(bean.getNick());
                    holder.tvCenter.setText(bean.getCultivarname());
                    holder.tvDistance.setText(bean.getDistance() + "米 | 遛狗中");
                    if (bean.getDefaulticon() != null) {
                        String iconUrl = Config.getDownlaodUrl(bean.getDefaulticon());
                        ImageLoader.getInstance().displayImage(iconUrl, holder.icon, ContactsHelper.getGroupImageLoaderOption());
                    }
                }

            return view;
        }
        
        class ViewHolder {
            ImageView icon;
            TextView tvLable;
            TextView tvCenter;
            TextView tvDistance;
        }

    }
    
    /**
     * Grid cells with the same data and count as ListAdapter, but a grid item layout showing only
     * the nick, distance and icon; its own ViewHolder has no cultivar field.
     */
    private class GridViewAdapter extends ListAdapter{

        public GridViewAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            
            BasePetBean bean = mDataList.get(position);

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.item_nearby_friendgrid, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.tvLable = (TextView) view.findViewById(com.base.fun.R.id.tv_label);
                holder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);

                view.setTag(holder);
            } else {
                // update datas: as in the list, a recycled cell is bound again
                holder = (ViewHolder) view.getTag();
            }
                
                if (bean != null) {
                    holder.tvLable.setText(bean.getNick());
                    holder.tvDistance.setText(bean.getDistance() + "米 | 遛狗中");
                    if (bean.getDefaulticon() != null) {
                        String iconUrl = Config.getDownlaodUrl(bean.getDefaulticon());
                        ImageLoader.getInstance().displayImage(iconUrl, holder.icon, ContactsHelper.getGroupImageLoaderOption());
                    }
                }

            return view;
        }
        
        class ViewHolder {
            ImageView icon;
            TextView tvLable;
            TextView tvDistance;
        }
    }
    
    /**
     * Keeps every fix, shows it on the own-location layer, and decides whether the list must be
     * fetched again.
     */
    public class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            Log.d("ckLoc","-----NearByFriend---->");
            if (location == null || mMapView == null)
                return;
            boolean isPosChange = false;
            // A move counts only above 0.00001 degrees in latitude or longitude. Example: latitude
            // 30.000000 then 30.000005 differs by 0.000005, so no reload; 30.000020 differs by
            // 0.00002 and reloads. The first fix counts as a move because mCurLocation is null.
            if (mCurLocation == null || Math.abs(mCurLocation.getLatitude() - location.getLatitude()) > 0.00001
                    || Math.abs(mCurLocation.getLongitude() - location.getLongitude()) > 0.00001) {
                isPosChange = true;
            }
            // Stored even when the move is too small to count, so the next comparison starts from
            // this fix.
            mCurLocation = location;
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(true);

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // The first fix centres the map at zoom 15 and loads the data; it loads again on a
            // later fix that has moved, or when a mode switch finds a known location.
            if (isFirstLoc) {
                isFirstLoc = false;

                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(15.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                initData();

            } else {
                if (isPosChange) {
                    initData();
                }
            }
        }

        /**
         * POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
