package app.webview.client;

import android.webkit.JavascriptInterface;

import portal.client.main.BrowserActivity;

/** JavaScript bridge of the main web view: pages hand it a data URL to save (DownloadTask, on the main thread). */
public final class DownloadBridge {
	public final BrowserActivity activity;

	public DownloadBridge(BrowserActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public final void save(String fileName, String dataUrl) {
		activity.runOnUiThread(new DownloadTask(activity, fileName, dataUrl, 0));
	}
}
