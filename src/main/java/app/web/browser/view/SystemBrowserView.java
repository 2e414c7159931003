/*
 * System WebView with JavaScript and DOM storage enabled from construction, so script-driven pages
 * and localStorage work at once.
 */
package app.web.browser.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The page view of the system engine. */
public class SystemBrowserView extends WebView {
	public SystemBrowserView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
