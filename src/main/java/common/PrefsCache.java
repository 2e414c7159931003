package common;

import java.util.Hashtable;

/** The stored preferences in memory; MainApplication fills it at start. */
public final class PrefsCache {
	public static Hashtable<String, Object> values = new Hashtable<>();
}
