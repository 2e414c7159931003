/*
 * Routes clicks on the main activity's controls by the id fixed at construction: panel visibility,
 * downloads, orientation, web navigation, camera launch, the manual dialog and the consent step.
 * Navigation and reload use the X5 web view when the current view is a WebViewContainer and the
 * system web view otherwise. Ids 13 and above all show the website frame and load the same decoded
 * link.
 */
package webview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.browser.R;

import common.DialogUtils;
import common.PrefsCache;
import compat.CompatHelper;
import download.DownloadManager;
import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;
import app.browser.core.camera.activity.CameraActivity;
import app.web.browser.widget.WebViewContainer;
import config.AppConfig;

public final class ClickAction implements View.OnClickListener {
	public final BrowserActivity activity;
	public final int actionId;

	public ClickAction(BrowserActivity activity, int id) {
		this.activity = activity;
		this.actionId = id;
	}

	@Override
	public final void onClick(View v) {
		BrowserActivity a = this.activity;
		switch (this.actionId) {
			case 0:
				// Close website frame
				a.websiteFrame.setVisibility(View.GONE);
				break;
			case 1:
				// Stop downloads and hide the download panel
				a.downloadAddButton.setEnabled(true);
				a.downloadPauseButton.setEnabled(false);
				DownloadManager.stopAll();
				a.downloadView.setVisibility(View.GONE);
				break;
			case 2:
				// Stop downloads
				a.downloadAddButton.setEnabled(true);
				a.downloadPauseButton.setEnabled(false);
				DownloadManager.stopAll();
				break;
			case 3:
				// Landscape mode
				a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 4:
				// Back navigation
				if (a.currentView instanceof WebViewContainer) {
					if (a.currentView != null && a.x5WebView.canGoBack()) {
						a.x5WebView.goBack();
					}
				} else {
					if (a.currentView != null && a.systemWebView.canGoBack()) {
						a.systemWebView.goBack();
					}
				}
				break;
			case 5:
				// Forward navigation
				if (a.currentView instanceof WebViewContainer) {
					if (a.currentView != null && a.x5WebView.canGoForward()) {
						a.x5WebView.goForward();
					}
				} else {
					if (a.currentView != null && a.systemWebView.canGoForward()) {
						a.systemWebView.goForward();
					}
				}
				break;
			case 6:
				// Portrait mode
				a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 7:
				// Reload
				if (a.currentView instanceof WebViewContainer) {
					// Reload has no null check, so with no current view it reloads the system web
					// view.
					a.x5WebView.reload();
				} else {
					a.systemWebView.reload();
				}
				break;
			case 8:
				// Load pending URL
				if (a.currentView != null) {
					a.loadUrl(a.homeUrl);
				}
				break;
			case 9:
				// Delegate to the activity
				a.handleBackExit();
				break;
			case 10:
				// Launch camera activity if a camera can be opened
				String[] permissions = {StringCrypt.decode("")};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& !AppConfig.hasPermissions(a, permissions)
						&& a != null
						&& !AppConfig.hasPermissions(a, permissions)) {
					CompatHelper.requestPermissions(a, permissions);
				}
				String[] cameraPerms = BrowserActivity.schemes;
				boolean cameraAvailable = true;
				Camera camera = null;
				try {
					// Opening the camera is only a probe: if it throws, the camera counts as
					// unavailable, and a handle that opens is released at once so CameraActivity
					// can open it.
					camera = Camera.open();
				} catch (Exception ex) {
					cameraAvailable = false;
				}
				if (cameraAvailable && camera != null) {
					camera.release();
				}
				if (cameraAvailable) {
					a.startActivity(new Intent(a, CameraActivity.class));
				} else {
					Toast.makeText(a, a.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
				}
				break;
			case 11:
				// Show manual dialog
				DialogUtils.showMessage(a, a.getString(R.string.manual_text));
				break;
				case 12:
				// Hide the consent layer, store the flag and continue
				a.lawLayer.setVisibility(View.GONE);
				String key = StringCrypt.decode("");
				// The flag goes both to the in-memory cache and to private shared preferences;
				// commit writes synchronously, so it is stored before the home page loads.
				PrefsCache.values.put(key, "true");
				SharedPreferences prefs = a.getSharedPreferences(StringCrypt.decode(""), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(key, "true");
				editor.commit();
				a.loadHomePage();
				// Analytics and permission setup start only after the consent layer is dismissed.
				a.initAnalyticsAndPermissions();
				break;
				case 13:	
					
				// Show website frame and load link
				a.websiteFrame.setVisibility(View.VISIBLE);
				a.welcomeWebView.loadUrl(StringCrypt.decode(""));
				break;
			default:
				// Same as 13
				a.websiteFrame.setVisibility(View.VISIBLE);
				a.welcomeWebView.loadUrl(StringCrypt.decode(""));
				break;
		}
	}
}
