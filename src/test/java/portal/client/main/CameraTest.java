/*
 * Drives the QR scanner end to end under Robolectric. tapQrIcon starts the browser activity,
 * clicks its QR icon and builds the scanner from the intent that click started. frame renders a QR
 * code, or nothing, into a buffer of the preview's size, and the tests pass that buffer straight
 * to onPreviewFrame. A decoded code must finish the scanner and load its text in the browser's
 * system web view. A frame with no code must leave the scanner open with the same camera. The
 * browser field is kept so the tests can still read its web view after the scanner finishes.
 */
package portal.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.R;
import app.browser.core.camera.activity.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	static final String URL = "https://example.org/scanned";
	BrowserActivity browser;

	// the app's own start, then a tap on the QR icon; the scanner is built from the intent it started
	CameraActivity tapQrIcon() {
		// Granting CAMERA before setup lets the scanner open the camera without asking, so
		// scanner.camera is set when the tests read it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// Two seconds of main-looper time run whatever the browser posts at start before the icon
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		browser.findViewById(R.id.QR_code_icon).performClick();
		return Robolectric.buildActivity(CameraActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
	}

	// an NV21 frame of the camera's preview size: the Y plane holds the code (or nothing), chroma neutral
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size Y plane followed by interleaved chroma at quarter resolution, so
		// 640x480 needs 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Only the first width*height bytes, the Y plane, are written: dark modules
					// become 0 and the rest stays 255.
					data[y * size.width + x] = m.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return data;
	}

	@Test
	public void scannedUrlIsLoaded() throws Exception {
		CameraActivity scanner = tapQrIcon();
		Camera camera = scanner.camera;
		assertNotNull(camera);
		// The frame is passed in directly with the scanner's own Camera object, as a preview
		// callback would deliver it.
		scanner.onPreviewFrame(frame(camera, URL), camera);
		// Idling runs any work the scan posted to the main looper before the assertions read the
		// scanner and the web view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.isFinishing());
		assertEquals(URL, shadowOf(browser.systemWebView).getLastLoadedUrl());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		CameraActivity scanner = tapQrIcon();
		Camera camera = scanner.camera;
		scanner.onPreviewFrame(frame(camera, null), camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(scanner.isFinishing());
		assertEquals(camera, scanner.camera);
		assertNotEquals(URL, shadowOf(browser.systemWebView).getLastLoadedUrl());
	}
}
