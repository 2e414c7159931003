/*
 * Runnable whose run, for kind 7, reaches the BrowserActivity through a DownloadCallback owner and
 * resets its download panel.
 */
package androidx.activity;

import android.view.View;

import app.webview.DownloadCallback;
import portal.client.main.BrowserActivity;

public final class e_2 implements Runnable {
	public final int kind;
	public final Object owner;

	public e_2(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Any kind other than 7 matches no case, so run does nothing.
		switch (kind) {
			case 7:
				// download finished: hide the panel and reset its buttons
				BrowserActivity activity = (BrowserActivity) ((DownloadCallback) owner).owner.activity;
				activity.downloadView.setVisibility(View.GONE);
				activity.downloadAddButton.setEnabled(true);
				activity.downloadPauseButton.setEnabled(false);
				break;
		}
	}
}
