package logging;

import android.util.Log;

import java.util.Locale;

/** Log messages of the downloads, tagged with the class of their source. */
public class DownloadLog {
	public static void warn(Object source, String message, Object... args) {
		String tag = source == null ? "DownloadLog" : source.getClass().getSimpleName();
		Log.w(tag, String.format(Locale.ENGLISH, message, args));
	}
}
