package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

import app.webview.MessageDialog;
import browserapp.resources.R;

public final class DialogUtils {
	// A header value remembered per URL (the download's file name is taken from it)
	public static final Hashtable<String, String> headers = new Hashtable<String, String>();

	// Shows the message in a MessageDialog, on the main thread
	public static void showMessage(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(context, 1);
				dialog.tipsText = context.getString(R.string.dialog_tips_title);
				dialog.contentHtml = message;
				dialog.sureText = context.getString(R.string.dialog_ok);
				dialog.cancelText = context.getString(R.string.dialog_cancel);
				dialog.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void recordHeader(String url, String value) {
		headers.put(url, value);
	}

	public static String getHeader(String url) {
		return headers.get(url);
	}
}
