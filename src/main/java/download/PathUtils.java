package download;

import java.io.File;
import java.util.Locale;

/** Small path and string helpers of the downloads. */
public class PathUtils {
	/** The path of the file name inside the directory. */
	public static String join(String dir, String name) {
		return new File(dir, name).getPath();
	}

	public static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}
}
