package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class FileHelper {
	public static int mode;

	/** Announces a saved file to the media scanner, so that galleries and file apps list it. */
	public static void handleFile(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
