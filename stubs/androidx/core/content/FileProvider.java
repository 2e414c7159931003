/*
 * Stand-in for androidx.core.content.FileProvider (AndroidX core, not served to this build).
 * It has only getUriForFile, which names the file as content://<authority>/<absolute path>.
 * It is no ContentProvider: it serves no file and reads no paths XML, so do not declare it in the manifest.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}
}
