package app.webview.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.webview.MessageDialog;

import java.util.ArrayList;

import browserapp.resources.R;

import portal.client.main.BrowserActivity;
import portal.client.main.MainApplication;

import config.AppConfig;
import common.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.message.DownloadMessage;

/**
 * Connects a platform WebView's page events to a BrowserView controller and its host activity.
 * JavaScript alert and confirm calls become MessageDialogs whose buttons answer the JsResult. Page
 * progress drives the progress bar and content visibility, and titles go to the host's search
 * field. Full-screen video is shown by adding the page's custom view to the window's decor view,
 * and onHideCustomView removes it. The controller holds the shared state: customView and
 * customViewCallback are set on show and cleared on hide, and loadingView is cached once inflated.
 */
public final class WebViewChromeClient extends WebChromeClient {
	public static final int DEFAULT_STATE = 0;
	public final BrowserView controller;

	public WebViewChromeClient(BrowserView controller) {
		this.controller = controller;
		ArrayList<WebView> subWebViews = new ArrayList<WebView>();
	}

	@Override
	public final View getVideoLoadingProgressView() {
		// The loading view is inflated once and cached on the controller, so later calls return
		// the same view.
		if (controller.loadingView == null) {
			LayoutInflater inflater = LayoutInflater.from(controller.context);
			controller.loadingView = inflater.inflate(R.layout.video_loading_progress, null);
		}

		return controller.loadingView;
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override
	public final void onHideCustomView() {
		// With custom views disabled, onShowCustomView never attaches one, so there is nothing to
		// undo.
		if (AppConfig.customViewDisabled) {
			return;
		}

		if (controller.customView == null) {
			return;
		}

		Activity context = (Activity) controller.context;
		// Any portraitOrientation value other than the text false restores portrait; false
		// restores landscape.
		int orientation = !AppConfig.portraitOrientation.equals("false") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		context.setRequestedOrientation(orientation);

		controller.customView.setVisibility(View.GONE);
		ViewGroup decor = (ViewGroup) context.getWindow().getDecorView();
		decor.removeView(controller.customView);

		// customView is cleared before the callback runs, so a nested onHideCustomView call would
		// stop at the null check above.
		controller.customView = null;
		controller.customViewCallback.onCustomViewHidden();
		controller.webContent.setVisibility(View.VISIBLE);

		if (controller.context instanceof BrowserActivity) {
			BrowserActivity host = (BrowserActivity) controller.context;
			// The host returns to its configured fullScreen state, undoing the setFullscreen(true)
			// from onShowCustomView.
			host.setFullscreen(AppConfig.fullScreen);
		}
	}

	@Override
	public final boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
		// Returning true tells the WebView this client handles the alert; the dialog buttons reach
		// the JsResult through JsResultListener with codes 1 and 0. Failures while building the
		// dialog are swallowed, and true is still returned.
		MessageDialog dialog = null;
		try {
			Context context = controller.context;
			Context localeContext = controller.context;

			dialog = new MessageDialog(context);
			dialog.tipsText = localeContext.getString(R.string.dialog_tips_title);
			dialog.contentHtml = message;
			dialog.sureText = localeContext.getString(R.string.dialog_ok);
			dialog.sureListener = new JsResultListener(result, 1);
			dialog.cancelText = localeContext.getString(R.string.dialog_cancel);
			dialog.cancelListener = new JsResultListener(result, 0);
			dialog.show();
		} catch (Exception ee) {
		}
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// Works like onJsAlert with the confirm title and codes 3 and 2, but without a try block,
		// so a failure here propagates to the caller.
		Context context = controller.context;
		MessageDialog dialog = new MessageDialog(context);
		dialog.tipsText = context.getString(R.string.dialog_confirm_title);
		dialog.contentHtml = message;
		dialog.sureText = context.getString(R.string.dialog_ok);
		dialog.sureListener = new JsResultListener(result, 3);
		dialog.cancelText = context.getString(R.string.dialog_cancel);
		dialog.cancelListener = new JsResultListener(result, 2);
		dialog.show();

		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Example: with controller.progress at 96 and newProgress at 45, animateProgress(96, 100,
		// 100) runs and the progress bar is hidden. The page content is shown once newProgress
		// reaches 60. controller.progress is only read here.
		int progress = controller.progress;
		if (progress >= 95 && newProgress >= 40) {
			controller.animateProgress(progress, 100, 100);
		}

		if (newProgress >= 40) {
			if (controller.progressBar.getVisibility() == View.VISIBLE) {
				controller.progressBar.setVisibility(View.GONE);
			}
		}

		if (newProgress >= 60) {
			if (controller.webContent.getVisibility() != View.VISIBLE) {
				controller.webContent.setVisibility(View.VISIBLE);
			}
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The title reaches the search field only when the controller has a browser host.
		BrowserActivity host = controller.browser;
		if (host != null) {
			host.setSearchQuery(title);
		}
	}


	@Override
	public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// The event is posted and both MainApplication flags are set on every call, even when the
		// view is refused below.
		EventBus.getDefault().post(new AnalyticsEvent(332341));
		MainApplication.enabled = true;
		MainApplication.initialized = true;
		if (controller.context instanceof BrowserActivity) {
			BrowserActivity selforc = (BrowserActivity) controller.context;
			selforc.setFullscreen(true);
		}

		Context context = (Context) controller.context;

		if (AppConfig.customViewDisabled) {
			// The page's view is dismissed at once and never attached, although the host was
			// already switched to fullscreen above.
			callback.onCustomViewHidden();
		} else {
			controller.webContent.setVisibility(View.GONE);

			// if a view already exists, then immediately terminate the new one
			if (controller.customView != null) {
				// webContent was already hidden above and stays hidden; returning here also skips
				// the play popup.
				callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);
				return;
			}

			// A view can have only one parent, so it is detached before being added to the decor
			// view.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}

			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
			);

			controller.customView = view;
			ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
			decor.addView(controller.customView, layoutParameters);
			// The callback is kept so that onHideCustomView can notify the WebView when the view
			// is removed.
			controller.customViewCallback = callback;
		}

		if (AppConfig.showPlayPopup) {
			// This path needs the host to be a BrowserActivity; the popup is anchored below
			// R.id.playPos and handed to PopupDismissTask.
			BrowserActivity host = (BrowserActivity) context;
			PopupWindow videoPopup = host.videoPopup;
			videoPopup.showAsDropDown(host.findViewById(R.id.playPos));
			PopupDismissTask timerTask = new PopupDismissTask(videoPopup);
			timerTask.start();
		}

		super.onShowCustomView(view, callback);
	}

	@Override
	public final void onPermissionRequest(PermissionRequest request) {
		Activity context = (Activity) controller.context;
		// This method neither grants nor denies the request; DownloadMessage receives it with code
		// 10 on the UI thread.
		context.runOnUiThread(new DownloadMessage(this, 10, request));
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback uploadMsg, FileChooserParams fileChooserParams) {
		Context context = (Context) controller.context;
		BrowserActivity browser = (BrowserActivity) context;
		// The callback goes into systemUploadCallback, separate from both FileChooserClient
		// fields, and returning true leaves the host to answer it.
		browser.systemUploadCallback = uploadMsg;
		browser.showMenuDialog();
		return true;
	}
}
