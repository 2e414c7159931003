/*
 * Guesses a file's type from its first bytes and returns a fitting extension.
 */
package fileinfo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileExtensionUtil {
	public final Context context;

	public FileExtensionUtil(Context context) {
		this.context = context;
	}

	/** The extension that the file's first bytes (its magic number) show; "bin" when they show none of these. */
	public static String detectExtension(File file) {
		byte[] head = new byte[8];
		int n = 0;
		try (InputStream in = new FileInputStream(file)) {
			int r;
			// read may return fewer bytes than asked for, so the loop keeps reading until 8 bytes
			// are in or the stream ends; n counts the bytes actually read.
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
				n += r;
			}
		} catch (IOException e) {
			return "bin";
		}
		if (starts(head, n, 0x89, 'P', 'N', 'G')) {
			return "png";
		}
		if (starts(head, n, 0xFF, 0xD8, 0xFF)) {
			return "jpg";
		}
		if (starts(head, n, 'G', 'I', 'F', '8')) {
			return "gif";
		}
		if (starts(head, n, '%', 'P', 'D', 'F')) {
			return "pdf";
		}
		if (starts(head, n, 'P', 'K', 3, 4)) {
			return "zip";
		}
		return "bin";
	}

	/**
	 * False when fewer bytes were read than the signature has, so a short file never matches
	 * against unread zeros. & 0xFF turns the signed byte into 0–255; for example, byte 0x89 is
	 * -119, and -119 & 0xFF gives 137.
	 */
	private static boolean starts(byte[] head, int n, int... magic) {
		if (n < magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if ((head[i] & 0xFF) != magic[i]) {
				return false;
			}
		}
		return true;
	}
}
