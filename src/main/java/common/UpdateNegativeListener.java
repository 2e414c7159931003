package common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
			// the dialog's context wraps the activity that shows it (no owner activity is set)
			Context owner = ((Dialog) dialog).getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (owner instanceof Activity) {
				((Activity) owner).finish();
			}
		}
	}
}
