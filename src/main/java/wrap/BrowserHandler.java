/*
 * Both messages run on the main looper, so they touch views on the UI thread whichever thread
 * sends them. Message 1 adds the chosen engine's view to webContainer and records it as
 * currentView. It attaches page, chrome and download clients and a DownloadBridge script
 * interface. With the top search bar on, the page client wraps a BrowserView that holds the
 * progress bar. Message codes other than 0 and 1 are ignored.
 */
package wrap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.shell.R;
import app.web.browser.view.SystemBrowserView;
import app.web.browser.view.X5BrowserView;
import app.webview.ClipboardClearer;
import app.webview.DownloadStartListener;
import app.webview.FileChooserClient;
import app.webview.SystemPageClient;
import app.webview.TencentPageClient;
import app.webview.client.BrowserView;
import app.webview.client.DownloadBridge;
import app.webview.client.WebViewChromeClient;
import app.wrap.WrappedTarget;
import config.AppConfig;
import portal.client.main.BrowserActivity;

/**
 * The activity's messages. 0: a page finished a while ago, the progress bar goes. 1 (sent by onCreate): builds the
 * page view, in the engine that AppConfig.useX5 names, and loads the home page unless the welcome screen shows.
 */
public final class BrowserHandler extends Handler {
	public final BrowserActivity activity;

	public BrowserHandler(BrowserActivity activity) {
		// Any thread may send messages, but each one is handled on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		BrowserActivity a = this.activity;
		switch (msg.what) {
			case 0:
				a.progressBar.setVisibility(View.GONE);
				break;
			case 1: {
				// Runs first because both BrowserView holders below take a.progressBar.
				a.initProgressBar();
				FrameLayout container = a.findViewById(R.id.webContainer);
				FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (AppConfig.useX5) {
					X5BrowserView view = new X5BrowserView(a);
					container.addView(view, fill);
					a.x5WebView = view;
					a.currentView = view;
					BrowserView holder = new BrowserView(a, a.progressBar, view);
					// Mode 1 sends page events through the holder, and mode 0 gives the client the
					// activity itself.
					view.setWebViewClient(AppConfig.showTopSearchBar
							? new TencentPageClient(1, holder)
							: new TencentPageClient(0, a));
					// The engines differ here: X5 uses FileChooserClient and WrappedTarget, while
					// the system view uses WebViewChromeClient on the holder and
					// DownloadStartListener.
					view.setWebChromeClient(new FileChooserClient(a));
					view.setDownloadListener(new WrappedTarget(a));
					// Page scripts reach this object under the global name DownloadBridge.
					view.addJavascriptInterface(new DownloadBridge(a), "DownloadBridge");
				} else {
					SystemBrowserView view = new SystemBrowserView(a);
					container.addView(view, fill);
					a.systemWebView = view;
					a.currentView = view;
					BrowserView holder = new BrowserView(a, a.progressBar, view);
					view.setWebViewClient(AppConfig.showTopSearchBar
							? new SystemPageClient(1, holder)
							: new SystemPageClient(0, a));
					view.setWebChromeClient(new WebViewChromeClient(holder));
					view.setDownloadListener(new DownloadStartListener(a));
					view.addJavascriptInterface(new DownloadBridge(a), "DownloadBridge");
				}
				// Runs for either engine, once the view exists.
				a.configureX5Extension();
				// While the welcome screen shows, the home page is not loaded here.
				if (!AppConfig.showWelcome) {
					a.loadHomePage();
				}
				if (AppConfig.clearClipboard) {
					// Posted rather than run, so the clearer starts on the main thread after this
					// message returns.
					post(new ClipboardClearer(a, this, 0));
				}
				break;
			}
		}
	}
}
