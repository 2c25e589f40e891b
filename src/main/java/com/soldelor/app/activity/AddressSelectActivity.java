/*
 * Screen for picking a map point and naming it. initView sets up the map and routes taps to
 * setSelPoint. onStart registers mLocationListener with the application's LocationService and
 * starts it; onStop undoes both. The first location fix places the selection at the device
 * position and zooms there, while later fixes only move the location dot. doConfirm needs both a
 * point and a title before returning them as result extras.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.location.LocationService;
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
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.Const_Actions;

/**
 * 选择地址: 地图从当前位置开始, 点地图把选点移过去, 在输入框里给地点起名, 确定后以
 * key_address_sel_title (String), key_address_sel_tat (纬度 double), key_address_sel_tng (经度 double)
 * 返回 RESULT_OK.
 */
public class AddressSelectActivity extends BaseCustActionbarActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private EditText mEditTitle;
	private TextView mTextViewLatLng;

	/** 选中的点; 第一次定位时设为当前位置, 之后随点击移动 */
	private LatLng mSelPoint;
	/**
	 * The single marker for the selection; replaced on every move.
	 */
	private Marker mMarker;

	private LocationService mLocationService;

	/**
	 * The result comes back to srcCtx's onActivityResult with the given requestCode.
	 */
	public static void jumpToAddressSelectActivity(Activity srcCtx, int requestCode) {
		Intent it = new Intent(srcCtx, AddressSelectActivity.class);
		srcCtx.startActivityForResult(it, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_select;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_address_sel;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected void addReceiverActions() {
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
	}

	@Override
	protected void initView() {
		super.initView();
		mMapView = (MapView) findViewById(R.id.mapview);
		mEditTitle = (EditText) findViewById(R.id.et_address_title);
		mTextViewLatLng = (TextView) findViewById(R.id.tv_address_latlng);
		findViewById(R.id.tv_confirm).setOnClickListener(this);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Normal mode, no direction and the default icon, so fixes move the location dot but not
		// the camera.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, null));
		// Tilt gestures are off, which keeps the map flat.
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				setSelPoint(point);
			}
		});
	}

	private final BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so a fix arriving after that is ignored.
			if (location == null || mMapView == null) {
				return;
			}
			mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
			mBaiduMap.setMyLocationEnabled(true);
			// 只有第一次定位把选点放到当前位置, 之后不覆盖用户的选择
			if (mSelPoint == null) {
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				setSelPoint(ll);
				MapStatus.Builder builder = new MapStatus.Builder();
				// The camera is animated to the first fix, not jumped there.
				builder.target(ll).zoom(17.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		}
	};

	private void setSelPoint(LatLng point) {
		mSelPoint = point;
		// Removing the old marker keeps exactly one marker on the map.
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).zIndex(9));
		// Locale.US keeps a dot as the decimal separator; six decimals are shown.
		mTextViewLatLng.setText(String.format(java.util.Locale.US, "%.6f, %.6f", point.latitude, point.longitude));
	}

	private void doConfirm() {
		if (mSelPoint == null) {
			toast(R.string.tip_address_nopoint);
			return;
		}
		// The title is trimmed, so it is returned without surrounding spaces.
		String title = mEditTitle.getText().toString().trim();
		if (isEmptyText(title)) {
			toast(R.string.tip_address_notitle);
			return;
		}
		Intent data = new Intent();
		data.putExtra(Const_Actions.KEY_ADDRESS_SEL_TITLE, title);
		// Latitude and longitude are sent as double extras.
		data.putExtra(Const_Actions.KEY_ADDRESS_SEL_LAT, mSelPoint.latitude);
		data.putExtra(Const_Actions.KEY_ADDRESS_SEL_LNG, mSelPoint.longitude);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			doConfirm();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationService = ((App) getApplication()).mLocationService;
		mLocationService.registerListener(mLocationListener);
		// Runs on every start, so returning to the screen restarts location updates with the
		// default options.
		mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
		mLocationService.start();
	}

	@Override
	protected void onStop() {
		// Mirrors onStart, so no updates arrive while the screen is stopped.
		mLocationService.unregisterListener(mLocationListener);
		mLocationService.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		// MapView needs the activity's resume, pause and destroy calls forwarded to it.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
