/*
 * Loads the search field's text through the browser when Enter goes down; the key-up of the same
 * press is ignored, so each press loads once.
 */
package app.webview;

import android.view.KeyEvent;
import android.view.View;

import portal.client.main.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {

  public final BrowserActivity browser;

  public EnterKeyListener(final BrowserActivity browser) {
    this.browser = browser;
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
      this.browser.loadUrl(browser.searchText.getText().toString());
    }
    // The event is never consumed, so other handlers still receive it.
    return false;
  }

}
