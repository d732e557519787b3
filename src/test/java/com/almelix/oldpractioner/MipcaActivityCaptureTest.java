/*
 * Feeds MipcaActivityCapture's preview callback a synthetic NV21 frame, sized from Robolectric's
 * camera preview size, instead of real camera output. An all-white frame must leave the activity
 * running. The same frame with a QR code written into its luminance plane must finish the activity
 * with RESULT_OK and the decoded text in the "value" extra.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Test
	public void aPreviewFrameWithAQrCodeReturnsItsTextAndABlankOneWaitsForMore() throws Exception {
		MipcaActivityCapture capture = Robolectric.setupActivity(MipcaActivityCapture.class);
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21: luminance plane first, then half as much chroma
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);

		capture.onPreviewFrame(frame, camera);
		assertFalse(capture.isFinishing());

		// The code is square with the preview height as its side, so it fits even in a landscape
		// frame. Each row of the luminance plane is width bytes long, so pixel (x, y) sits at y *
		// width + x. Dark modules become 0 on the white 255 background.
		BitMatrix qr = new QRCodeWriter().encode("88017", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				if (qr.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		capture.onPreviewFrame(frame, camera);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("88017", shadowOf(capture).getResultIntent().getExtras().getString("value"));
	}
}
