package callback;

import android.text.Editable;
import android.text.TextWatcher;

import portal.client.main.BrowserActivity;

/** Watches the search field. Its text is only read when Enter is pressed (EnterKeyListener), so typing does nothing. */
public final class SearchTextWatcher implements TextWatcher {
	public final BrowserActivity activity;
	public final int kind;

	public SearchTextWatcher(BrowserActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
