/*
 * Scans QR codes from the camera preview. onCreate registers the surface callback, and onResume
 * opens the camera. Preview needs both the open camera and a live surface, so whichever comes
 * second calls startPreview, with surfaceReady recording the surface side. Each preview frame goes
 * to onPreviewFrame until one decodes. The camera is released on pause, destroy and the first
 * successful decode.
 */
package app.browser.core.camera.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

import app.browser.R;
import common.AnalyticsEvent;

/**
 * QR-code scanner: shows the camera preview and decodes its frames with ZXing. The text of the first code found is
 * posted as AnalyticsEvent(33221, text), which BrowserActivity loads, and the scanner closes.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public Camera camera;
	public SurfaceView surfaceView;
	/**
	 * True only between surfaceCreated and surfaceDestroyed, so onResume starts the preview itself
	 * when the surface survived a pause.
	 */
	public boolean surfaceReady = false;
	public final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null when there is no back-facing camera; the next call then
			// throws, and the catch turns that into the toast and finish.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			camera = null;
			Toast.makeText(this, getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (surfaceReady) {
			startPreview(surfaceView.getHolder());
		}
	}

	public void startPreview(SurfaceHolder holder) {
		// surfaceCreated can come before onResume has opened the camera, or after a failed open;
		// the preview then starts from onResume instead.
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/** Decodes one NV21 preview frame; a frame without a QR code is ignored and scanning goes on. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop spans the whole frame (offset 0,0, full width and height, not mirrored);
		// PlanarYUVLuminanceSource reads the first width*height bytes, the NV21 Y plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A ReaderException means this frame holds no readable code; returning waits for the
			// next frame.
			return;
		} finally {
			// Runs on both the success and the failure path, so decoder state never carries from
			// one frame to the next.
			reader.reset();
		}
		// Clearing the preview callback before posting stops later frames from posting a second
		// result.
		releaseCamera();
		EventBus.getDefault().post(new AnalyticsEvent(33221, result.getText()));
		finish();
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera for other apps; onResume opens it again.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A second call is harmless: releaseCamera does nothing once camera is null.
		releaseCamera();
		super.onDestroy();
	}
}
