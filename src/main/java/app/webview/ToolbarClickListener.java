/*
 * Click handler that hides the browser's lawLayer and calls handleBackExit, unless
 * AppConfig.layerLocked is set and force is false; both mode branches run the same code, so mode
 * does not change the result.
 */
package app.webview;

import android.view.View;

import portal.client.main.BrowserActivity;
import config.AppConfig;

public final class ToolbarClickListener implements View.OnClickListener {

  public final int mode;
  public final BrowserActivity browser;
  /**
   * True lets the click act even while layerLocked is set.
   */
  public final boolean force;

  public ToolbarClickListener(final BrowserActivity browser, final boolean force, final int mode) {
    this.mode = mode;
    this.browser = browser;
    this.force = force;
  }

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      case 0: {
        if (!AppConfig.layerLocked || this.force) {
          browser.lawLayer.setVisibility(View.GONE);
          browser.handleBackExit();
        }
        return;
      }
      default: {
        if (!AppConfig.layerLocked || this.force) {
          browser.lawLayer.setVisibility(View.GONE);
          browser.handleBackExit();
        }
      }
    }
  }

}
