/*
 * Gathers dialog options in a DialogParams and turns them into an AppDialog. Only options that are
 * not null are applied, so an unset title, message, item list, negative text or listener simply
 * does not appear. The positive button appears only after setListener, with its label taken from a
 * string resource.
 */
package wrap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.shell.R;

public final class DialogBuilder {
	public final DialogParams params;

	public DialogBuilder(Context context) {
		this.params = new DialogParams(context);
	}

	// The positive button
	public final void setListener(DialogInterface.OnClickListener listener) {
		params.positiveListener = listener;
	}

	public final AppDialog create() {
		DialogParams p = params;
		AlertDialog.Builder builder = new AlertDialog.Builder(p.context);
		if (p.title != null) {
			builder.setTitle(p.title);
		}
		if (p.message != null) {
			builder.setMessage(p.message);
		}
		if (p.items != null) {
			builder.setItems(p.items, p.itemClickListener);
		}
		if (p.negativeText != null) {
			builder.setNegativeButton(p.negativeText, p.negativeListener);
		}
		if (p.positiveListener != null) {
			builder.setPositiveButton(p.context.getText(R.string.dialog_positive), p.positiveListener);
		}
		if (p.cancelListener != null) {
			builder.setOnCancelListener(p.cancelListener);
		}
		return new AppDialog(builder.create());
	}
}
