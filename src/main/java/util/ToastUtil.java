package util;

import android.content.Context;
import android.content.res.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** File and stream helpers (despite the name; the toast is ui.ToastUtil). */
public final class ToastUtil {
	private ToastUtil() {
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}

	/** A new empty file in the cache directory, or null if none can be made. */
	public static File getTempFile(Context context) {
		try {
			return File.createTempFile("tmp", null, context.getCacheDir());
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the whole stream to the file; false if that fails. */
	public static boolean copyToFile(File file, InputStream in) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** Writes the raw resource to the file; false if that fails. */
	public static boolean copyToFile(File file, Resources resources, int id) {
		InputStream in = null;
		try {
			in = resources.openRawResource(id);
			return copyToFile(file, in);
		} finally {
			closeQuietly(in);
		}
	}
}
