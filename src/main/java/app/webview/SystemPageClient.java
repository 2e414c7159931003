/*
 * Adapts the platform WebViewClient to two hosts chosen by mode: with 0, target is the
 * BrowserActivity whose systemWebView it serves, otherwise a BrowserView. In mode 0 a finished
 * page schedules a handler message, refreshes navigation buttons and injects scripts, and
 * navigation passes BrowserActivity's URL check and keyword filter. Other modes may hand
 * navigation to an activity as an Intent, and the BrowserView's progress bar and search field
 * follow the load. Some callbacks test for 1 rather than 0, so a mode other than 0 or 1 mixes both
 * behaviours.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;
import config.AppConfig;
import app.webview.client.BrowserView;

public final class SystemPageClient extends WebViewClient {

  public final int mode;
  /**
   * Cast to BrowserActivity or BrowserView at each use according to mode, so a mismatched pair
   * throws ClassCastException in the first callback.
   */
  public final Object target;

  public SystemPageClient(final int mode, final Object target) {
    super();
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    final Object target = this.target;
    switch (this.mode) {
      case 0: {
        super.onPageFinished(view, url);
        ((BrowserActivity) target).messageHandler.sendEmptyMessageDelayed(0, 5000);
        // Build.VERSION.SDK is the API level as a string, e.g. "21" parses to 21, so buttons
        // refresh only from API 16 up.
        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
          ((BrowserActivity) target).updateNavButtons();
        }
        // The configured script runs first and is skipped when empty; the default script follows
        // unless skipDefaultScript, and the last call always runs, its middle part added only when
        // extraScriptEnabled.
        if (!"".equals(AppConfig.injectedScript)) {
          ((BrowserActivity) target).systemWebView.evaluateJavascript(AppConfig.injectedScript, null);
        }
        if (!AppConfig.skipDefaultScript) {
          ((BrowserActivity) target).systemWebView.evaluateJavascript(StringCrypt.decrypt(""), null);
        }  
        ((BrowserActivity) target).systemWebView.evaluateJavascript(StringCrypt.decrypt("") + (AppConfig.extraScriptEnabled ? StringCrypt.decrypt("") : "") + StringCrypt.decrypt(""), null);
        return;
      }
      default: {
        ((BrowserView) target).progressBar.setVisibility(View.GONE);
        ((BrowserView) target).webContent.setVisibility(View.VISIBLE);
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
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    final Object target = this.target;
    switch (this.mode) {
      case 0: {
        // isSpecialUrl sees the lowercased URL; a false result hands the original URL to
        // launchIntentOrFallback, and returning true stops the WebView from loading it.
        if (!BrowserActivity.isSpecialUrl(((BrowserActivity) target), url.toLowerCase())) {
          BrowserActivity.launchIntentOrFallback((BrowserActivity) target, url);
          return true;
        } else if (!AppConfig.allowedUrlKeywords.equals("")) {
          // URLs that contain none of the configured keywords are handed to another app.
          boolean isMatch = false;
          // Keywords are split on commas without trimming and compared as lowercase substrings, so
          // "shop,pay" lets a URL containing "/Pay/" load, while "shop, pay" would need " pay"
          // with the space.
          for (String kw : AppConfig.allowedUrlKeywords.split(",")) {
            if (!url.toLowerCase().contains(kw.toLowerCase())) {
              continue;
            }
            isMatch = true;
            break;
          }
          if (!isMatch) {
            BrowserActivity.shareUrlToApp(((BrowserActivity) target).activity, url);
            return true;
          }
        }
        return false;
      }
      default: {
        // Any break out of this block skips the Intent path and loads the URL in the view with a
        // fresh progress bar.
        external: {
          Uri uri;
          boolean firstPrefix;
          try {
            if (url.startsWith(StringCrypt.decrypt("")) || url.startsWith(StringCrypt.decrypt("")) || url.startsWith("ftp")) {
              break external;
            }
            // Anything that throws here, or a URI with no scheme, stays in the view.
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
            // The parsed Uri is sent in an Intent from the BrowserView's context, and true keeps
            // the WebView from loading it.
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
        // If startActivity throws, for instance when no app handles the Uri, control falls through
        // here; false loads the URL in the view, whose bar was reset and animated up to 95 before
        // onPageFinished hides it.
        return false;
      }
    }
  }

  @Override
  public void onLoadResource(WebView view, String url) {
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
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    switch (this.mode) {
      // Mode 1 only mirrors the starting URL into the search field and does not call the
      // superclass.
      case 1: {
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
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    switch (this.mode) {
      case 1: {
        return null;
      }
      default: {
        return super.shouldInterceptRequest(view, url);
      }
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    switch (this.mode) {
      // Mode 1 routes the request-based overload into the string one so both share its rules; in
      // other modes the superclass decides, so mode 0's string logic runs only when the WebView
      // calls that overload.
      case 1: {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
      }
      default: {
        return super.shouldOverrideUrlLoading(view, request);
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
  public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
    switch (this.mode) {
      case 1: {
        // Mode 1 cancels the load on any SSL error; other modes keep the superclass handling.
        handler.cancel();
        return;
      }
      default: {
        super.onReceivedSslError(view, handler, error);
        return;
      }
    }
  }

}
