package callback;

import android.view.MotionEvent;
import android.view.View;

import portal.client.main.BrowserActivity;

/** A touched text field takes the focus; the touch goes on to the field. */
public final class EditTouchListener implements View.OnTouchListener {
	public final int kind;
	public final BrowserActivity activity;

	public EditTouchListener(int kind, BrowserActivity activity) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.requestFocus();
		}
		return false;
	}
}
