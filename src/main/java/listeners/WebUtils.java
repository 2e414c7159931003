package listeners;

import download.DownloadItem;

/** Base of download listeners: every event does nothing unless overridden. */
public abstract class WebUtils {
	public void onQueued() {
	}

	public void onStarted() {
	}

	public void onProgress(DownloadItem item, int current, int total) {
	}

	public void onCompleted(DownloadItem item) {
	}

	public void onPaused() {
	}

	public void onResumed() {
	}

	public void onCancelled() {
	}

	public void onFailed() {
	}
}
