package app.webview;

import android.content.ClipboardManager;
import android.os.Handler;

import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;

/**
 * Runnable that periodically clears the clipboard.
 * Posts itself back to the handler every 2000ms.
 */
public final class ClipboardClearer implements Runnable {
	public final BrowserActivity activity;
	public final Handler handler;
	public final int actionId;

	public ClipboardClearer(BrowserActivity activity, Handler handler, int actionId) {
		this.activity = activity;
		this.handler = handler;
		this.actionId = actionId;
	}

	@Override
	public final void run() {
		String serviceName = StringCrypt.decode("");
		switch (this.actionId) {
			case 0:
				// Re-set the current clip, then clear it
				ClipboardManager cm = (ClipboardManager) this.activity.getSystemService(serviceName);
				if (cm != null) {
					try {
						cm.setPrimaryClip(cm.getPrimaryClip());
						cm.setText("");
					} catch (Exception ignored) {
					}
				}
				// Repeat every two seconds
				handler.postDelayed(this, 2000L);
				break;
			default:
				// Same as case 0
				ClipboardManager cm2 = (ClipboardManager) this.activity.getSystemService(serviceName);
				if (cm2 != null) {
					try {
						cm2.setPrimaryClip(cm2.getPrimaryClip());
						cm2.setText("");
					} catch (Exception ignored) {
					}
				}
				// Repeat every two seconds
				handler.postDelayed(this, 2000L);
				break;
		}
	}
}
