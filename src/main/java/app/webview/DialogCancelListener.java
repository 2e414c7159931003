/*
 * Cancels the main activity's pending file callbacks whenever the attached dialog is cancelled
 * rather than answered, for example by the back key.
 */
package app.webview;

import android.content.DialogInterface;

import portal.client.main.BrowserActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final BrowserActivity activity;

	public DialogCancelListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		String[] schemes = BrowserActivity.schemes;
		this.activity.cancelFileCallbacks();
	}
}
