/*
 * Two-mode page client for the com.tencent.smtt WebView: mode 0 serves a BrowserActivity and its
 * x5WebView, other modes a BrowserView. Besides the scheduled handler message, nav-button refresh
 * and script injection, mode 0 samples the status bar color from the finished page when no theme
 * color is configured. Mode 0 URL routing sits after the switch and runs only because that case
 * breaks out of it. A mode besides 0 or 1 follows 0 in some callbacks and 1 in others.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;
import config.AppConfig;
import ui.WebUtils;
import app.webview.client.BrowserView;

public final class TencentPageClient extends WebViewClient {

  public final int mode;
  /**
   * Held as Object and cast per mode at each use; a wrong pairing throws ClassCastException.
   */
  public final Object target;

  public TencentPageClient(final int mode, final Object target) {
    super();
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onLoadResource(final WebView view, final String url) {
    switch (this.mode) {
      case 0: {
        super.onLoadResource(view, url);
        return;
      }
      default: {
        super.onLoadResource(view, url);
        return;
      }
    }
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    switch (this.mode) {
      case 1: {
        // Mode 1 shows the starting URL in the search field instead of calling the superclass.
        final BrowserActivity browser = ((BrowserView) this.target).browser;
        if (browser != null) {
          browser.setSearchQuery(url);
        }
        return;
      }
      default: {
        super.onPageStarted(view, url, favicon);
        return;
      }
    }
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    final Object target = this.target;
    switch (this.mode) {
      case 0: {
        super.onPageFinished(view, url);
        // Without a configured color, the color is sampled from the rendered page.
        if ("".equals(AppConfig.themeColor)) {
          // getDrawingCache returns null when no cache is available, and the color is then left
          // unchanged.
          final Bitmap bitmap = view.getDrawingCache();
          if (bitmap != null) {
            // Reads the pixel at x 100, y 3, near the top edge; a bitmap narrower than 101 or
            // shorter than 4 pixels makes getPixel throw IllegalArgumentException.
            final int pixel = bitmap.getPixel(100, 3);
            WebUtils.setStatusBarColor((BrowserActivity) target, pixel);
          }
        }
        ((BrowserActivity) target).messageHandler.sendEmptyMessageDelayed(0, 5000);
        // The SDK string is parsed as an int, so "15" gives 15 and skips the nav-button refresh,
        // which needs 16 or more.
        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
          ((BrowserActivity) target).updateNavButtons();
        }
        // Scripts run in a fixed order: the configured one if non-empty, the default one unless
        // skipDefaultScript, then the always-run one whose middle part depends on
        // extraScriptEnabled.
        if (!AppConfig.injectedScript.equals("")) {
          ((BrowserActivity) target).x5WebView.evaluateJavascript(AppConfig.injectedScript, null);
        }
        if (!AppConfig.skipDefaultScript) {
          ((BrowserActivity) target).x5WebView.evaluateJavascript(StringCrypt.decrypt(""), null);
        }
        ((BrowserActivity) target).x5WebView.evaluateJavascript(StringCrypt.decrypt("") + (AppConfig.extraScriptEnabled ? StringCrypt.decrypt("") : "") + StringCrypt.decrypt(""), null);
        return;
      }
      default: {
        ((BrowserView) target).progressBar.setVisibility(View.GONE);
        ((BrowserView) target).webContent.setVisibility(View.VISIBLE);
        // The title reaches the search field only when a browser is attached.
        final BrowserActivity browser = ((BrowserView) target).browser;
        if (browser != null) {
          browser.setSearchQuery(view.getTitle());
        }
        super.onPageFinished(view, url);
        return;
      }
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    final Object target = this.target;
    switch (this.mode) {
      // Mode 0 breaks out and runs the checks after the switch; every other mode returns inside
      // default.
      case 0:
        break;
      default: {
        // Breaking out of external skips the Intent path, so prefixed, ftp, scheme-less or
        // unparsable URLs load in the view.
        external: {
          Uri uri;
          boolean firstPrefix;
          try {
            if (url.startsWith(StringCrypt.decrypt("")) || url.startsWith(StringCrypt.decrypt("")) || url.startsWith("ftp")) {
              break external;
            }
            uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getScheme())) {
              break external;
            }
            firstPrefix = url.startsWith(StringCrypt.decrypt(""));
          } catch (final Exception exception) {
            break external;
          }
          final String lastPrefix = StringCrypt.decrypt("");
          try {
            if (!firstPrefix && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith("") && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith(StringCrypt.decrypt("")) && !url.startsWith(lastPrefix) && !url.startsWith(StringCrypt.decrypt(""))) {
              return true;
            }
            url.startsWith(lastPrefix);
            // An Intent built with the parsed Uri is started from the BrowserView's context; true
            // then stops the WebView loading it.
            final Intent intent = new Intent(StringCrypt.decrypt(""), uri);
            ((BrowserView) target).context.startActivity(intent);
            return true;
          } catch (final Exception exception) {
          }
        }
        // The URL is loaded in the view, so the progress bar starts over.
        ((BrowserView) target).progress = 0;
        ((BrowserView) target).progressBar.setProgress(0);
        ((BrowserView) target).progressBar.setVisibility(View.VISIBLE);
        ((BrowserView) target).animateProgress(0, 95, 400);
        // A failed startActivity, such as one with no handler for the Uri, is swallowed and lands
        // here, so the URL loads in the view with the bar reset and animated toward 95.
        return false;
      }
    }
    // Non-special URLs, judged on the lowercase form, go to launchIntentOrFallback and are not
    // loaded here.
    if (!BrowserActivity.isSpecialUrl((BrowserActivity) target, url.toLowerCase())) {
      BrowserActivity.launchIntentOrFallback((BrowserActivity) target, url);
      return true;
    }
    // URLs that contain none of the configured keywords are handed to another app.
    if (!AppConfig.allowedUrlKeywords.equals("")) {
      boolean matched = false;
      // Entries are not trimmed and matching is case-insensitive by substring: "shop,pay" accepts
      // a URL with "PAY" in it, yet "shop, pay" demands " pay".
      for (String keyword : AppConfig.allowedUrlKeywords.split(",")) {
        if (!url.toLowerCase().contains(keyword.toLowerCase())) {
          continue;
        }
        matched = true;
        break;
      }
      if (!matched) {
        BrowserActivity.shareUrlToApp(((BrowserActivity) target).activity, url);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    switch (this.mode) {
      case 1: {
        // Only mode 1 routes request-based calls through the string overload; others fall back to
        // the superclass.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
      }
      default: {
        return super.shouldOverrideUrlLoading(view, request);
      }
    }
  }

  @Override
  public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
    switch (this.mode) {
      case 1: {
        // Mode 1 aborts on any SSL error instead of deferring to the superclass.
        handler.cancel();
        return;
      }
      default: {
        super.onReceivedSslError(view, handler, error);
        return;
      }
    }
  }

  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
    switch (this.mode) {
      case 0: {
        super.onReceivedError(view, errorCode, description, failingUrl);
        return;
      }
      default: {
        super.onReceivedError(view, errorCode, description, failingUrl);
        return;

      }
    }
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
    switch (this.mode) {
      case 1: {
        // Mode 1 never supplies a response, so the WebView loads each request itself.
        return null;
      }
      default: {
        return super.shouldInterceptRequest(view, url);
      }
    }
  }

}
