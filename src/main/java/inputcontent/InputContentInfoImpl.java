package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/** Content committed by an input method (API 25 and above): its content Uri, description and link Uri. */
public class InputContentInfoImpl {
	public final Uri contentUri;
	public final ClipDescription description;
	public final Uri linkUri;

	public InputContentInfoImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
		this.contentUri = contentUri;
		this.description = description;
		this.linkUri = linkUri;
	}
}
