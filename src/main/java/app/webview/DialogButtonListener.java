/*
 * Calls the dialog's cancel or sure listener, if set, with the matching DialogInterface button
 * constant, then always dismisses the dialog.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.View;

// A button of MessageDialog: 0 = cancel, 1 = sure
public final class DialogButtonListener implements View.OnClickListener {
	public final MessageDialog dialog;
	public final int button;

	public DialogButtonListener(MessageDialog dialog, int button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		// Every button value other than 0 counts as sure.
		if (button == 0) {
			if (dialog.cancelListener != null) {
				dialog.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		} else {
			if (dialog.sureListener != null) {
				dialog.sureListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		}
		dialog.dismiss();
	}
}
