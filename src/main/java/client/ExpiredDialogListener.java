/*
 * Click listener that opens the activation dialog with the title and server URL given at
 * construction.
 */
package client;

import android.content.DialogInterface;

import config.AppConfig;
import portal.client.main.BrowserActivity;

// The expiry dialog's button: asks for an activation
public final class ExpiredDialogListener implements DialogInterface.OnClickListener {
	public final BrowserActivity activity;
	public final String title;
	public final String url;

	public ExpiredDialogListener(BrowserActivity activity, String title, String url) {
		this.activity = activity;
		this.title = title;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The activation dialog cannot be cancelled and reopens after any non-positive answer, so
		// the user stays in it until activated.
		AppConfig.showActivationDialog(activity, title, url);
	}
}
