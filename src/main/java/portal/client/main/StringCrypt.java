package portal.client.main;

/** The app's hidden strings stay hidden: nothing is decoded. */
public final class StringCrypt {
	public static String decode(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return decode(s);
	}
}
