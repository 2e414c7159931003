package textclass;

import android.widget.TextView;

/** Text classification helper of one TextView. */
public class TextClassifierHelper {
	public final TextView textView;

	public TextClassifierHelper(TextView textView) {
		this.textView = textView;
	}
}
