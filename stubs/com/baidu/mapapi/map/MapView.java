// Stand-in for the Baidu map SDK's MapView: a plain View without tiles. It draws a light
// background with a grid that moves with the camera, the markers of its BaiduMap (their
// BitmapDescriptor bitmaps, standing on their points), the my-location dot with its accuracy
// circle, the compass and the zoom buttons when enabled. Points are placed with the Web
// Mercator projection at the camera's zoom (256 dp world at zoom 0). Touches go to the map's
// touch listener; a drag pans; a tap on a marker's icon calls the marker-click listener, a tap
// elsewhere the map-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

	private final BaiduMap mMap = new BaiduMap(this);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean mZoomControlsShown = true;

	private boolean mPaused = false;

	private boolean mDestroyed = false;

	private float mDownX, mDownY, mLastX, mLastY;

	private boolean mDragging;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControlsShown = show;
		invalidate();
	}

	public boolean isZoomControlsShown() {
		return mZoomControlsShown;
	}

	public void onResume() {
		mPaused = false;
		invalidate();
	}

	public void onPause() {
		// Only sets the flag, which onDraw never reads, so drawing goes on; the Baidu SDK's
		// MapView stops rendering until onResume.
		mPaused = true;
	}

	public void onDestroy() {
		mDestroyed = true;
		mMap.clear();
		mMap.mMarkerClickListener = null;
		mMap.mMapTouchListener = null;
		mMap.mMapClickListener = null;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}

	// ---- projection ----

	private double worldSize() {
		return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, mMap.getMapStatus().zoom);
	}

	private static double mercatorX(double lng, double world) {
		return (lng + 180.0) / 360.0 * world;
	}

	private static double mercatorY(double lat, double world) {
		double r = Math.toRadians(Math.max(-85.0, Math.min(85.0, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world;
	}

	/** The view pixel of a point under the current camera. */
	public PointF toScreenLocation(LatLng point) {
		// The camera's overlook is never used, so points are placed as on a flat map seen straight
		// down, while the Baidu SDK tilts the map.
		double world = worldSize();
		LatLng target = mMap.getMapStatus().target;
		float x = (float) (getWidth() / 2.0 + mercatorX(point.longitude, world) - mercatorX(target.longitude, world));
		float y = (float) (getHeight() / 2.0 + mercatorY(point.latitude, world) - mercatorY(target.latitude, world));
		return new PointF(x, y);
	}

	/** The point under a view pixel under the current camera. */
	public LatLng fromScreenLocation(float x, float y) {
		double world = worldSize();
		LatLng target = mMap.getMapStatus().target;
		double mx = mercatorX(target.longitude, world) + x - getWidth() / 2.0;
		double my = mercatorY(target.latitude, world) + y - getHeight() / 2.0;
		double lng = mx / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / world))));
		return new LatLng(lat, lng);
	}

	private float metersToPixels(double meters, double lat) {
		double metersPerPixel = Math.cos(Math.toRadians(lat)) * EARTH_CIRCUMFERENCE / worldSize();
		return (float) (meters / metersPerPixel);
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dp = getResources().getDisplayMetrics().density;
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

		// grid, moving with the camera
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
		float cell = 64 * dp;
		double world = worldSize();
		LatLng target = mMap.getMapStatus().target;
		float offX = (float) (-(mercatorX(target.longitude, world) - w / 2.0) % cell);
		float offY = (float) (-(mercatorY(target.latitude, world) - h / 2.0) % cell);
		for (float x = offX; x < w; x += cell) {
			canvas.drawLine(x, 0, x, h, mPaint);
		}
		for (float y = offY; y < h; y += cell) {
			canvas.drawLine(0, y, w, y, mPaint);
		}

		// markers, lowest z-index first
		for (Overlay overlay : mMap.getOverlays()) {
			if (overlay instanceof Marker) {
				Matrix matrix = markerMatrix((Marker) overlay);
				if (matrix != null) {
					canvas.drawBitmap(((Marker) overlay).getIcon().getBitmap(), matrix, null);
				}
			}
		}

		// my position
		MyLocationData loc = mMap.getLocationData();
		if (mMap.isMyLocationEnabled() && loc != null) {
			PointF p = toScreenLocation(new LatLng(loc.latitude, loc.longitude));
			float radius = metersToPixels(loc.accuracy, loc.latitude);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(p.x, p.y, radius, mPaint);
			// Only enableDirection and customMarker are read here, never the configuration's mode,
			// so unlike the Baidu SDK a following or compass mode neither moves nor turns the
			// camera.
			MyLocationConfiguration config = mMap.getLocationConfigeration();
			Bitmap custom = config.customMarker == null ? null : config.customMarker.getBitmap();
			if (custom != null && !custom.isRecycled()) {
				canvas.drawBitmap(custom, p.x - custom.getWidth() / 2f, p.y - custom.getHeight() / 2f, mPaint);
			} else {
				if (config.enableDirection) {
					double a = Math.toRadians(loc.direction);
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(3 * dp);
					mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
					canvas.drawLine(p.x, p.y, (float) (p.x + Math.sin(a) * 16 * dp),
							(float) (p.y - Math.cos(a) * 16 * dp), mPaint);
				}
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(p.x, p.y, 8 * dp, mPaint);
				mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(p.x, p.y, 6 * dp, mPaint);
			}
		}

		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * dp);
		if (mMap.getUiSettings().isCompassEnabled()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
			canvas.drawCircle(28 * dp, 28 * dp, 16 * dp, mPaint);
			mPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
			canvas.drawText("N", 28 * dp, 33 * dp, mPaint);
		}
		if (mZoomControlsShown) {
			RectF in = zoomButton(true), out = zoomButton(false);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(in, mPaint);
			canvas.drawRect(out, mPaint);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText("+", in.centerX(), in.centerY() + 5 * dp, mPaint);
			canvas.drawText("-", out.centerX(), out.centerY() + 5 * dp, mPaint);
		}
	}

	/** Places a marker's icon: bottom centre on its point, rotated about it; null if no icon. */
	private Matrix markerMatrix(Marker marker) {
		Bitmap bmp = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		PointF p = toScreenLocation(marker.getPosition());
		Matrix matrix = new Matrix();
		matrix.postTranslate(p.x - bmp.getWidth() / 2f, p.y - bmp.getHeight());
		matrix.postRotate(-marker.getRotate(), p.x, p.y);
		return matrix;
	}

	/** The rectangle a marker's icon is drawn in, in view pixels (empty without an icon). */
	public RectF getMarkerBounds(Marker marker) {
		Matrix matrix = markerMatrix(marker);
		if (matrix == null) {
			return new RectF();
		}
		Bitmap bmp = marker.getIcon().getBitmap();
		RectF bounds = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		matrix.mapRect(bounds);
		return bounds;
	}

	private RectF zoomButton(boolean zoomIn) {
		float dp = getResources().getDisplayMetrics().density;
		float right = getWidth() - 8 * dp;
		float bottom = getHeight() - 8 * dp - (zoomIn ? 36 * dp : 0);
		return new RectF(right - 32 * dp, bottom - 32 * dp, right, bottom);
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDestroyed) {
			return false;
		}
		if (mMap.mMapTouchListener != null) {
			mMap.mMapTouchListener.onTouch(event);
		}
		float x = event.getX(), y = event.getY();
		// Only the first pointer is followed, and extra pointers fall to the default case, so
		// there is no pinch, double-tap, rotate or overlook gesture as in the Baidu SDK.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > slop) {
				mDragging = true;
			}
			if (mDragging) {
				// the point that was under the finger stays under it
				mMap.moveCamera(fromScreenLocation(getWidth() / 2f - (x - mLastX), getHeight() / 2f - (y - mLastY)));
				mLastX = x;
				mLastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				onTap(x, y);
				performClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void onTap(float x, float y) {
		if (mZoomControlsShown && (zoomButton(true).contains(x, y) || zoomButton(false).contains(x, y))) {
			MapStatus.Builder builder = new MapStatus.Builder(mMap.getMapStatus());
			builder.zoom(mMap.getMapStatus().zoom + (zoomButton(true).contains(x, y) ? 1 : -1));
			mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			return;
		}
		// the top-most marker drawn under the finger
		java.util.List<Overlay> overlays = mMap.getOverlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && getMarkerBounds((Marker) overlay).contains(x, y)) {
				if (mMap.mMarkerClickListener != null) {
					mMap.mMarkerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
		if (mMap.mMapClickListener != null) {
			mMap.mMapClickListener.onMapClick(fromScreenLocation(x, y));
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
