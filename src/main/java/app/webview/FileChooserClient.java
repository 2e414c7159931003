package app.webview;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import portal.client.main.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
	public final FileChooserActivity host;

	public FileChooserClient(FileChooserActivity activitiy) {
		this.host = activitiy;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		FileChooserActivity host = this.host;
		host.uploadMessageAboveL = filePathCallback;
		FileChooserActivity.launchFileChooser(host);
		return true;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		FileChooserActivity host = this.host;
		host.uploadMessage = host.uploadMessage;
		FileChooserActivity.launchFileChooser(host);
	}
}
