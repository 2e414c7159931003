package androidx.fragment.app;

/**
 * Own class (not part of AndroidX, the name is kept as the code calls it): tells which font entry type a best-match
 * search is given: 0 = fontprovider.FontInfo, otherwise fontres.FontFileEntry.
 */
public class u_2 {
	public final int a;

	public u_2(int a) {
		this.a = a;
	}
}
