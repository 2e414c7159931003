package app.webview.client;

import android.content.DialogInterface;
import android.webkit.JsResult;

// 0, 1: the buttons of a JavaScript alert (both confirm); 2: confirm's cancel, 3: confirm's OK
public final class JsResultListener implements DialogInterface.OnClickListener {
	public final JsResult result;
	public final int kind;

	public JsResultListener(JsResult result, int kind) {
		this.result = result;
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (kind == 2) {
			result.cancel();
		} else {
			result.confirm();
		}
	}
}
