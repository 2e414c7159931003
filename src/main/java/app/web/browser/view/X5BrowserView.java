/*
 * Tencent X5 WebView with JavaScript and DOM storage enabled at construction; implementing
 * WebViewContainer lets other code tell it apart from the system view.
 */
package app.web.browser.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.web.browser.widget.WebViewContainer;

/** The page view of the Tencent X5 engine. */
public class X5BrowserView extends WebView implements WebViewContainer {
	public X5BrowserView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
