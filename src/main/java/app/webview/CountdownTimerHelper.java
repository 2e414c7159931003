/*
 * Counts down on the main activity, with the id given at construction fixing the behaviour for the
 * timer's whole life. Id 0 shows the remaining seconds and then opens the home page. Any other id
 * keeps re-applying the screen orientation on each tick. As with any CountDownTimer, nothing runs
 * until start() is called.
 */
package app.webview;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;

import portal.client.main.BrowserActivity;
import portal.client.main.MainApplication;

public final class CountdownTimerHelper extends CountDownTimer {
	public final BrowserActivity activity;
	public final int actionId;

	public CountdownTimerHelper(BrowserActivity activity, long millisInFuture, long countDownInterval, int id) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.actionId = id;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		BrowserActivity a = this.activity;
		switch (this.actionId) {
			case 0:
				// Update countdown view
				a.countDownView.setText(millisUntilFinished / 1000L + "");
				break;
			default:
				// Update orientation based on enabled state
				a.setRequestedOrientation(MainApplication.enabled ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	@Override
	public final void onFinish() {
		switch (this.actionId) {
			case 0:
				// Countdown finished: load the home page
				String[] schemesRes = BrowserActivity.schemes;
				// Only the id-0 timer navigates when it ends; any other id does nothing on finish.
				this.activity.loadHomePage();
				break;
			default:
				break;
		}
	}
}
