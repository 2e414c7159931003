package fontprovider;

import android.net.Uri;

/** One font that a font provider offers: where to read it, its weight and whether it is italic. */
public class FontInfo {
	public final Uri uri;
	public final int weight;
	public final boolean italic;

	public FontInfo(Uri uri, int weight, boolean italic) {
		this.uri = uri;
		this.weight = weight;
		this.italic = italic;
	}
}
