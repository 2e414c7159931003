/*
 * Fetches a URL's body and posts it on the event bus as AnalyticsEvent 33221. run reads the whole
 * response into memory, decodes it as UTF-8 and trims it. Any failure is only logged, and then
 * nothing is posted. run must be called off the main thread, because Android refuses network calls
 * there.
 */
package common;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import portal.client.main.BrowserActivity;

/** Asks resInfoUrl for a URL (the response body) and posts it as AnalyticsEvent 33221, which the activity loads. */
public final class ResInfoTask implements Runnable {
	public final BrowserActivity activity;
	public final String url;
	public final boolean useWakeLock;

	public ResInfoTask(BrowserActivity activity, String url, boolean useWakeLock) {
		this.activity = activity;
		this.url = url;
		this.useWakeLock = useWakeLock;
	}

	@Override
	public void run() {
		PowerManager.WakeLock wakeLock = null;
		if (useWakeLock) {
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the request is in flight, even with
			// the screen off.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "browser:resinfo");
			wakeLock.acquire();
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The stream closes here, and disconnect runs even when reading fails; for HTTP status
			// 400 and above getInputStream throws and the catch logs it.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			// Trimming drops a trailing newline or spaces around the URL; an empty body still
			// posts an empty string.
			EventBus.getDefault().post(new AnalyticsEvent(33221, body.toString("UTF-8").trim()));
		} catch (Exception e) {
			// getMessage can be null; String.valueOf makes it loggable text.
			Log.e("ResInfoTask", String.valueOf(e.getMessage()));
		} finally {
			// wakeLock stays null when none was asked for; releasing in finally frees it on
			// failure too.
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}
}
