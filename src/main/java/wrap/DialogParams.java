/*
 * Holds a dialog's options for DialogBuilder.create. Every field except context starts null, stays
 * optional and is written directly.
 */
package wrap;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
	public final Context context;
	public CharSequence title;
	public CharSequence message;
	public CharSequence negativeText;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener positiveListener;
	public CharSequence[] items;
	public DialogInterface.OnClickListener itemClickListener;
	public DialogInterface.OnCancelListener cancelListener;

	public DialogParams(Context context) {
		this.context = context;
	}
}
