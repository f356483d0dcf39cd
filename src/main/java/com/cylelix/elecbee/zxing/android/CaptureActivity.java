/*
 * Scans QR codes from the camera preview and opens the meter-reading page for the scanned device.
 * Frames are requested one at a time with a one-shot preview callback, decoded with ZXing on a
 * background HandlerThread, and the result is posted back to the main thread. A miss requests the
 * next frame; a hit sets handling, reads the devId, queries the server, and either starts
 * ErweimaActivity or waits RESTART_DELAY ms and scans again. hasSurface, the camera permission and
 * the camera count decide whether onResume, surfaceCreated or the permission result opens the
 * camera.
 */
package com.cylelix.elecbee.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.meter_reading.ErweimaActivity;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.HttpParams;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.net.URLs;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码抄表：相机预览（SurfaceView），每一帧 NV21 数据用 ZXing 解码二维码。
 * 二维码内容是表计配置页生成的 JSON（可能经过 URL 编码），取出 devId 后向
 * queryDevInfoByDevId.do 查询该表计，成功则打开 ErweimaActivity（extra json、devId）。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 0x43;
	/** 一次识别失败后重新开始扫描的间隔 */
	private static final int RESTART_DELAY = 1500;
	/**
	 * The Object tag passed to IRequest.get with this screen's request.
	 */
	private static final Object TAG = "CaptureActivity";

	private SurfaceView surfaceView;
	private TextView tipView;
	private View flashView;

	/**
	 * Non-null only between openCamera and closeCamera; every camera call checks it first.
	 */
	private Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; the camera can only be opened while
	 * it is true.
	 */
	private boolean hasSurface = false;
	private boolean torchOn = false;
	/** 已经识别出结果，正在处理，暂不解码新的帧 */
	private boolean handling = false;
	/** 预览帧的宽高 */
	private int previewWidth = 640;
	/**
	 * Overwritten by the size the camera actually accepted, and copied by each frame before
	 * decoding.
	 */
	private int previewHeight = 480;

	/**
	 * Used only on the decode thread, so no two decodes run on it at the same time.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		tipView = (TextView) findViewById(R.id.qr_tip);
		flashView = findViewById(R.id.img_flashlight);
		findViewById(R.id.capture_imageview_back).setOnClickListener(this);
		flashView.setOnClickListener(this);

		// Limiting formats to QR_CODE and setting TRY_HARDER trades speed for accuracy on every
		// frame; UTF-8 lets the Chinese text in codes decode correctly.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);

		// Decoding runs off the main thread so that slow frames do not freeze the UI; the thread
		// lives until onDestroy.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any result still being handled from before the pause, so frames are accepted
		// again.
		handling = false;
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		if (Camera.getNumberOfCameras() == 0) {
			showMessage("未检测到可用的摄像头，无法扫码");
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			showMessage("需要相机权限才能扫码");
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		if (hasSurface) {
			// With no surface yet, surfaceCreated opens the camera instead once the surface
			// exists.
			openCamera(holder);
		}
	}

	@Override
	protected void onPause() {
		// The camera must be released on pause so that other apps can use it.
		closeCamera();
		if (!hasSurface) {
			// While the surface exists, the callback stays registered so that surfaceDestroyed can
			// still clear hasSurface.
			surfaceView.getHolder().removeCallback(this);
		}
		// Drops any pending restart or decode result so that it cannot run after the pause.
		mainHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// Opens the camera here only when the surface already exists; otherwise surfaceCreated
			// does it.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showMessage("将二维码放入框内，即可自动扫描");
				if (hasSurface) {
					openCamera(surfaceView.getHolder());
				}
			} else {
				showMessage("未获得相机权限，无法扫码。\n请到\"设置\"页面打开相机权限。");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_imageview_back:
			finish();
			break;
		case R.id.img_flashlight:
			toggleTorch();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void showMessage(String msg) {
		tipView.setText(msg);
	}

	/** 打开后置摄像头并开始预览 */
	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null on devices without a back camera, so camera 0 is tried
			// next.
			camera = Camera.open();
			if (camera == null) {
				camera = Camera.open(0);
			}
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			showMessage("无法打开摄像头，请检查相机是否被占用");
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = bestPreviewSize(parameters);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			// The driver may adjust the requested size, so the accepted size is read back and used
			// for decoding.
			Camera.Size used = camera.getParameters().getPreviewSize();
			if (used != null) {
				previewWidth = used.width;
				previewHeight = used.height;
			}
			// This rotates only the on-screen preview for portrait; frames still arrive in sensor
			// orientation and are decoded as they are.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			showMessage("将二维码放入框内，即可自动扫描");
			requestFrame();
		} catch (IOException e) {
			closeCamera();
			showMessage("无法打开摄像头");
		} catch (RuntimeException e) {
			closeCamera();
			showMessage("无法打开摄像头");
		}
	}

	/** 选与屏幕宽高比最接近、面积不超过 1280x720 的预览尺寸 */
	private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Uses the larger and the smaller of the inherited width and height fields, so the ratio
		// is the same in either orientation, e.g. 1080×1920 gives 1.78.
		int w = Math.max(width, height);
		int h = Math.min(width, height);
		float ratio = h > 0 ? (float) w / h : 16f / 9f;
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size s : sizes) {
			// Sizes larger than 1280×720 are skipped, e.g. 1920×1080 has 2,073,600 pixels, more
			// than 921,600.
			if (s.width * s.height > 1280 * 720) {
				continue;
			}
			float diff = Math.abs((float) s.width / s.height - ratio);
			// The closest ratio wins and the wider size breaks ties, e.g. at 1.78 1280×720
			// (difference 0) beats 640×480 (difference 0.44).
			if (best == null || diff < bestDiff || (diff == bestDiff && s.width > best.width)) {
				best = s;
				bestDiff = diff;
			}
		}
		// When every size is larger than the limit, the first listed size is used.
		return best != null ? best : sizes.get(0);
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				// Clears the callback before stopping, so no frame arrives for a camera that has
				// been released.
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Release still runs when stopping fails.
			camera.release();
			camera = null;
			// A reopened camera starts with the flash off, so the flag is reset to match.
			torchOn = false;
		}
	}

	private void toggleTorch() {
		if (camera == null) {
			Toast.makeText(this, "摄像头不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			// The flag is flipped first and put back in the catch, so it matches the hardware
			// after a failure.
			torchOn = !torchOn;
			parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			torchOn = false;
			Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
		}
	}

	/** 请求下一帧预览数据 */
	private void requestFrame() {
		if (camera != null && !handling) {
			// One-shot callbacks deliver one frame per request, so the next frame only comes after
			// this one is decoded.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 预览帧的宽高（相机打开时取自相机参数） */
	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	/**
	 * 一帧 NV21 预览数据：在解码线程中识别二维码，识别出后回到主线程处理，否则请求下一帧。
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (handling || data == null) {
			return;
		}
		// Copies the dimensions now, so the decode thread uses the size that belongs to this
		// frame.
		final int w = previewWidth;
		final int h = previewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, w, h);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A result that arrives after finish() is dropped.
						if (isFinishing()) {
							return;
						}
						if (text != null) {
							handleDecode(text);
						} else {
							requestFrame();
						}
					}
				});
			}
		});
	}

	/** 从 NV21 数据中识别二维码，失败返回 null */
	private String decode(byte[] data, int w, int h) {
		// NV21 puts the w×h luminance plane first; a shorter buffer cannot hold one.
		if (data.length < w * h) {
			return null;
		}
		try {
			// Only the luminance plane is read; the crop covers the whole frame and is not
			// mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// decodeWithState keeps state between calls, and resetting it keeps each frame
			// independent.
			reader.reset();
		}
	}

	/**
	 * 处理识别出的二维码内容：取 devId（或 devInfo.id），查询表计后打开抄表页面。
	 */
	public void handleDecode(String text) {
		// Blocks new frames until restartScan clears the flag or the activity finishes.
		handling = true;
		String json = text == null ? "" : text.trim();
		// Text that starts with %7B or contains %22, the percent codes for { and ", is
		// URL-decoded; if decoding fails the raw text is parsed as it is.
		if (json.regionMatches(true, 0, "%7B", 0, 3) || json.contains("%22")) {
			try {
				json = URLDecoder.decode(json, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		String devId = "";
		try {
			JSONObject obj = new JSONObject(json);
			devId = obj.optString("devId", "");
			// Falls back to the nested id, e.g. {"devInfo":{"id":"12"}} gives devId "12".
			if (devId.length() == 0 && obj.optJSONObject("devInfo") != null) {
				devId = obj.optJSONObject("devInfo").optString("id", "");
			}
		} catch (JSONException e) {
			devId = "";
		}
		if (devId.length() == 0) {
			restartScan("无法识别的二维码");
			return;
		}
		queryDev(devId);
	}

	/** 提示后过一会儿重新扫描 */
	private void restartScan(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// handling stays true during the delay, so no frames are decoded while the Toast is
		// showing.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handling = false;
				requestFrame();
			}
		}, RESTART_DELAY);
	}

	private void queryDev(final String devId) {
		showMessage("正在查询表计信息...");
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put(HttpParams.DEV_ID, devId);
		IRequest.get(TAG, URLs.QUERYDEVINFOBYDEVID, params, new RequestListener() {

			@Override
			public void requestSuccess(Object tag, String json) {
				boolean ok = false;
				String msg = "未查到该表计";
				try {
					JSONObject obj = new JSONObject(json);
					// Opens the reading page only when status is true and info is a non-empty
					// array; otherwise the server's msg, if any, is shown.
					ok = obj.optBoolean("status", false);
					if (obj.has("msg")) {
						msg = obj.optString("msg");
					}
					JSONArray info = obj.optJSONArray("info");
					if (ok && (info == null || info.length() == 0)) {
						// ErweimaActivity 显示 info 的第一项
						ok = false;
						msg = "未查到该表计";
					}
				} catch (JSONException e) {
					ok = false;
				}
				if (ok) {
					Intent intent = new Intent(CaptureActivity.this, ErweimaActivity.class);
					intent.putExtra("json", json);
					intent.putExtra("devId", devId);
					startActivity(intent);
					// The scanner finishes after handing off, so going back does not return to it.
					finish();
				} else {
					showMessage("将二维码放入框内，即可自动扫描");
					restartScan(msg);
				}
			}

			@Override
			public void requestError(Object tag, VolleyError e) {
				showMessage("将二维码放入框内，即可自动扫描");
				restartScan(getString(R.string.request_failed));
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			// Opens the camera only when onResume would also allow it; otherwise the permission
			// result opens it later.
			if (Camera.getNumberOfCameras() > 0
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				openCamera(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed in onPause, not here.
		hasSurface = false;
	}
}
