/*
 * Positive-button listener that starts an ACTION_VIEW intent for the stored update URL, letting
 * the system choose the app that opens it.
 */
package common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import portal.client.main.BrowserActivity;

// The update dialog's positive button: opens the update URL
public final class UpdatePositiveListener implements DialogInterface.OnClickListener {
	public final BrowserActivity activity;
	public final String url;

	public UpdatePositiveListener(BrowserActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
