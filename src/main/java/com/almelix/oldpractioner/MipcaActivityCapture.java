/*
 * Opens the camera when the preview surface exists and asks for one preview frame at a time,
 * decoding each as a QR code. A failed decode registers the one-shot callback again, so frames are
 * asked for one after another until a code is found. Destroying the surface stops and releases the
 * camera, so the preview lives only as long as the surface.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.almelix.patient.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码:相机预览的每一帧交给zxing识别,识别出后以RESULT_OK返回,extra "value"为二维码内容
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.saoma_back:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If Camera.open returns null or any later step throws, control reaches the catch,
			// which shows a toast and finishes.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame per registration, so decoding never
			// falls behind the preview.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", 500).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// camera is null if it was never opened or was already released; setting it to null
		// prevents a second release.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Read on every frame so the luminance buffer is always read with the current preview
		// size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String value = decode(data, size.width, size.height);
		if (value == null) {
			// 没有识别出来,再取下一帧
			camera.setOneShotPreviewCallback(this);
		} else {
			Intent intent = new Intent();
			intent.putExtra("value", value);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 识别一帧预览图像(YUV,前width*height字节为亮度),没有二维码时返回null
	 */
	static String decode(byte[] data, int width, int height) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
