package fontres;

/** A font family declared in resources: its font files. */
public class FontFamilyEntry {
	public final FontFileEntry[] entries;

	public FontFamilyEntry(FontFileEntry[] entries) {
		this.entries = entries;
	}
}
