package callback;

import portal.client.main.BrowserActivity;

/** Loads a URL in the activity's current web view (posted to the view, so it runs on the main thread). */
public final class BrowserRunnable implements Runnable {
	public final BrowserActivity activity;
	public final int kind;
	public final String url;

	public BrowserRunnable(BrowserActivity activity, int kind, String url) {
		this.activity = activity;
		this.kind = kind;
		this.url = url;
	}

	@Override
	public void run() {
		activity.loadUrl(url);
	}
}
