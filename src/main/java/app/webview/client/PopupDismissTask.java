package app.webview.client;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

// Dismisses the orientation popup a few seconds after it was shown
public final class PopupDismissTask extends CountDownTimer {
	public final PopupWindow popup;

	public PopupDismissTask(PopupWindow popup) {
		super(3000L, 1000L);
		this.popup = popup;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		popup.dismiss();
	}
}
