/*
 * Routes the web view's file-chooser callbacks to the BrowserActivity host: each callback is
 * stored on a host field and the host's menu dialog is opened, so the host answers the page later.
 */
package app.webview;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import portal.client.main.BrowserActivity;

public final class FileChooserClient extends WebChromeClient {
	public final BrowserActivity host;

	public FileChooserClient(BrowserActivity activitiy) {
		this.host = activitiy;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		BrowserActivity host = this.host;
		host.x5UploadCallbackMulti = filePathCallback;
		host.showMenuDialog();
		return true;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		BrowserActivity host = this.host;
		// The older entry point fills x5UploadCallback, a separate field from the
		// x5UploadCallbackMulti used by onShowFileChooser.
		host.x5UploadCallback = uploadMsg;
		host.showMenuDialog();
	}
}
