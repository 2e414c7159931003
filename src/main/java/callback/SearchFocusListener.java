package callback;

import android.view.View;
import android.widget.EditText;

import portal.client.main.BrowserActivity;

/** When the search field gets the focus, its text (the page's URL or title) is selected, ready to be typed over. */
public final class SearchFocusListener implements View.OnFocusChangeListener {
	public final BrowserActivity activity;
	public final int kind;

	public SearchFocusListener(BrowserActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((EditText) v).selectAll();
		}
	}
}
