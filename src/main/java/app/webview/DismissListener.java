/*
 * Dialog button listener whose only action is dismissing the clicked dialog.
 */
package app.webview;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
