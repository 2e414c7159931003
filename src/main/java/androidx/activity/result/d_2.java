package androidx.activity.result;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Own class (not part of AndroidX, the name is kept as the code calls it): content committed by an input method,
 * the fallback below API 25; holds its content Uri, description and link Uri.
 */
public class d_2 {
	public final Uri contentUri;
	public final ClipDescription description;
	public final Uri linkUri;

	public d_2(Uri contentUri, ClipDescription description, Uri linkUri) {
		this.contentUri = contentUri;
		this.description = description;
		this.linkUri = linkUri;
	}
}
