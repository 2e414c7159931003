package common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

// The update dialog's negative button: when the update may be skipped the dialog closes and the
// app goes on; when it may not, the app does not go on (its activity is finished).
public final class UpdateNegativeListener implements DialogInterface.OnClickListener {
	public final boolean cancelable;

	public UpdateNegativeListener(boolean cancelable) {
		this.cancelable = cancelable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!cancelable) {
			Activity owner = ((Dialog) dialog).getOwnerActivity();
			if (owner != null) {
				owner.finish();
			}
		}
	}
}
