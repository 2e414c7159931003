/*
 * Hands every WebView download to TaskDispatcher as a DownloadMessage built from this listener,
 * the code 9 and the URL, dropping user agent, content disposition, MIME type and length.
 */
package app.webview;

import android.webkit.DownloadListener;

import portal.client.main.BrowserActivity;
import app.message.DownloadMessage;
import app.task.TaskDispatcher;

public final class DownloadStartListener implements DownloadListener {

  public final BrowserActivity browser;

  public DownloadStartListener(final BrowserActivity browser) {
    this.browser = browser;
  }

  @Override
  public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
    TaskDispatcher.getInstance().execute(new DownloadMessage(this, 9, url));
  }

}
