/*
 * run points the pause button at ClickAction 2, the cancel button at ClickAction 1 and the add
 * button at this task. It then shows the panel and starts the first download by calling onClick
 * itself. Views are touched here, so run must be called on the main thread.
 */
package task;

import android.app.Activity;
import android.view.View;

import app.webview.DownloadCallback;
import download.DownloadManager;
import portal.client.main.BrowserActivity;
import state.ActivityHolder;
import webview.ClickAction;

/** Shows the download panel for a URL and downloads it; the panel's add button starts it again. */
public final class BrowserTask implements Runnable, View.OnClickListener {
	public final BrowserActivity activity;
	/**
	 * Passed to DownloadManager, which picks the save directory from it.
	 */
	public final Activity context;
	public final String url;
	public final int kind;

	public BrowserTask(BrowserActivity activity, Activity context, String url, int kind) {
		this.activity = activity;
		this.context = context;
		this.url = url;
		this.kind = kind;
	}

	@Override
	public final void run() {
		BrowserActivity a = activity;
		a.downloadInfoLabel.setText(url);
		a.downloadPauseButton.setOnClickListener(new ClickAction(a, 2));
		a.downloadCancelButton.setOnClickListener(new ClickAction(a, 1));
		a.downloadAddButton.setOnClickListener(this);
		a.downloadView.setVisibility(View.VISIBLE);
		// The view argument is ignored, so this starts the download without a tap.
		onClick(a.downloadAddButton);
	}

	@Override
	public final void onClick(View v) {
		activity.downloadAddButton.setEnabled(false);
		activity.downloadPauseButton.setEnabled(true);
		// Each press builds a new callback, and start stops any running download first, so
		// pressing again restarts the download rather than adding another.
		DownloadManager.start(context, url, new DownloadCallback(new ActivityHolder(activity)));
	}
}
