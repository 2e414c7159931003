/*
 * A modal dialog with a tips title, an HTML body and two buttons. The caller fills its text fields
 * after construction, and onCreate reads them when the dialog is first shown. The constructors
 * size the window from a dimension resource with wrap-content height. If that setup throws,
 * showAlert reports the error in a plain AlertDialog instead.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import browserapp.resources.R;

public final class MessageDialog extends Dialog {
	public final Context context;
	public int width = 0;
	public int height = 300;
	public CharSequence tipsText = null;
	public String contentHtml = null;
	public String sureText = null;
	public String cancelText = null;

	public DialogInterface.OnClickListener sureListener = null;
	public DialogInterface.OnClickListener cancelListener = null;

	/**
	 * Any exception from the framework dismiss is swallowed, so callers need not guard this call.
	 */
	@Override
	public final void dismiss() {
		try {
			super.dismiss();
		} catch (Exception ee) {
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// tipsText, contentHtml and both button texts are read here, so they must be assigned
		// before the first show().
		View layout = View.inflate(context, R.layout.dialog_message, null);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		TextView tv_tips = (TextView) layout.findViewById(R.id.tv_tips);
		TextView sure = (TextView) layout.findViewById(R.id.sure);
		TextView content_text = (TextView) layout.findViewById(R.id.content_text);
		content_text.setText(Html.fromHtml(contentHtml));

		tv_tips.setText(tipsText);
		cancel.setOnClickListener(new DialogButtonListener(this, 0));
		sure.setOnClickListener(new DialogButtonListener(this, 1));
		cancel.setText(cancelText);
		sure.setText(sureText);

		// The constructors set width to the dimension resource and height to WRAP_CONTENT. If
		// their try block throws before those assignments, the initial width 0 and height 300 are
		// used here instead.
		addContentView(layout, new android.view.ViewGroup.LayoutParams(width, height));
	}

	@Override
	public final void show() {
		// The cast requires context to be an Activity; showing is skipped while that activity is
		// finishing or destroyed.
		Activity activity = (Activity) context;
		if (activity != null) {
			if (activity.isFinishing()) {
				return;
			}
			if (activity.isDestroyed()) {
				return;
			}
		}
		super.show();
	}

	public MessageDialog(Context context) {
		super(context, R.style.MessageDialogTheme);
		this.context = context;
		try {
			context.getResources();
			Window window = getWindow();
			width = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
			height = WindowManager.LayoutParams.WRAP_CONTENT;
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = width;
			layoutParams.height = height;
			window.setAttributes(layoutParams);
			// Outside touches and the back key cannot cancel this variant, so only its buttons
			// close it.
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		} catch (Exception ee) {
			showAlert(context, ee.getLocalizedMessage());
		}
	}

	// Same layout, but the dialog can be cancelled
	public MessageDialog(Context context, int message) {
		// The int argument is not read; it only selects this cancelable variant.
		super(context, R.style.MessageDialogTheme);
		this.context = context;
		try {
			context.getResources();
			Window window = getWindow();
			width = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
			height = WindowManager.LayoutParams.WRAP_CONTENT;
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = width;
			layoutParams.height = height;
			window.setAttributes(layoutParams);
			setCanceledOnTouchOutside(true);
			setCancelable(true);
		} catch (Exception ee) {
			showAlert(context, ee.getLocalizedMessage());
		}
	}

	public static void showAlert(Context context, String message) {
		if (context == null) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_tips_title)).setMessage(message)
				.setIcon(R.drawable.dialog_icon).setPositiveButton(context.getString(R.string.dialog_ok), new DismissListener()).create();
		// TYPE_SYSTEM_ALERT places the alert in a system window rather than in the activity's
		// window.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
