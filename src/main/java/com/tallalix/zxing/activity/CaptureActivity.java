/*
 * Scans QR codes from the camera preview. onResume checks the camera permission on API 23 and
 * later, then opens the camera. The preview starts only when both the camera and the surface
 * exist, whichever becomes ready second. Every preview frame is decoded as it arrives. The first
 * decoded frame sets mDone, closes the camera, and sends the text both as a broadcast and as the
 * activity result. onPause always releases the camera, and mDone stops it from being reopened
 * after a result.
 */
package com.tallalix.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.app.base.BroadcastHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.soldelor.app.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描界面: 打开摄像头预览, 用 ZXing 解码预览帧; 扫到后发本地广播 action_qr_scan_result
 * (extra flag_qr_result), 同时作为 RESULT_OK 的结果返回并关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String ACTION_QR_SCAN_RESULT = "action_qr_scan_result";
	public static final String FLAG_QR_RESULT = "flag_qr_result";
	/**
	 * Matches the permission request in onResume with its answer in onRequestPermissionsResult.
	 */
	private static final int REQ_CAMERA = 1;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * One reader is reused for every frame, with the hints from onCreate limiting it to QR codes
	 * read as UTF-8.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private boolean mDone;

	public static void jumpTo(Activity srcCtx) {
		srcCtx.startActivity(new Intent(srcCtx, CaptureActivity.class));
	}

	public static void jumpTo(Activity srcCtx, int requestCode) {
		srcCtx.startActivityForResult(new Intent(srcCtx, CaptureActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		mReader.setHints(hints);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.CAMERA}, REQ_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// onResume runs again after the dialog; without the permission there is nothing to show.
		if (requestCode == REQ_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, R.string.tip_camera_denied, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void openCamera() {
		// This guard prevents a second open when onResume runs again, for example after the
		// permission dialog, and blocks reopening once a code has been found.
		if (mCamera != null || mDone) {
			return;
		}
		try {
			// Camera.open returns null when there is no back-facing camera and throws when the
			// camera is in use; both cases end in the toast and finish below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.tip_camera_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			// Continuous focus is set only when the device lists it; otherwise the default focus
			// mode stays.
			if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);
			}
			// This rotates only the on-screen preview; the frame bytes passed to onPreviewFrame
			// keep the sensor's orientation.
			mCamera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			// A parameter failure is only logged, and the preview still starts.
			e.printStackTrace();
		}
		// The callback is set before the preview starts, so the first frame already reaches the
		// decoder.
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		// If the surface does not exist yet, surfaceCreated will call this method again once it
		// does.
		if (mCamera != null && mHolder != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not stopped here; onPause releases it.
		mHolder = null;
	}

	/** 解码一帧(NV21, 前 w*h 字节为亮度), 扫不到就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For a 640x480 preview, the frame needs at least 307200 bytes of luminance; shorter data
		// is skipped.
		if (size == null || data.length < size.width * size.height) {
			return;
		}
		Result result = null;
		try {
			// The whole frame is used, with no cropping and no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			// decodeWithState keeps the hints set in onCreate, whereas
			// MultiFormatReader.decode(image) would clear them.
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧无二维码
		} finally {
			// reset runs after every attempt, whether it succeeded or failed, so the next frame
			// starts clean.
			mReader.reset();
		}
		if (result != null) {
			handleResult(result.getText());
		}
	}

	private void handleResult(String text) {
		// mDone is set first, so frames delivered before the camera is closed are ignored.
		mDone = true;
		closeCamera();
		Intent it = new Intent(ACTION_QR_SCAN_RESULT);
		it.putExtra(FLAG_QR_RESULT, text);
		// The broadcast serves callers that used jumpTo(Activity), and the result below serves
		// callers that used the requestCode overload.
		BroadcastHelper.sendLocalBroadcast(it);
		setResult(RESULT_OK, new Intent().putExtra(FLAG_QR_RESULT, text));
		finish();
	}
}
