/*
 * Saves a page's data URL payload to a file and reports each outcome with a toast. run() first
 * checks storage permission through the BrowserActivity host. With no name given, it builds a
 * random one from the MIME type. It then strips the data: header and checks that the target path
 * stays inside the save folder. Finally it writes the data, optionally corrects the extension from
 * the file's content and passes the file to FileHelper. Failures end in a toast and an early
 * return rather than a thrown exception.
 */
package app.webview.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import browserapp.resources.R;

import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;

import config.AppConfig;
import fileinfo.FileExtensionUtil;
import util.FileHelper;
import permission.PermissionUtil;
import ui.ToastUtil;

public final class DownloadTask implements Runnable {
	public final int mode;
	public final Context context;
	public final String fileName;
	public final String dataUrl;

	/**
	 * The message argument becomes fileName and localPath becomes dataUrl; an empty fileName asks
	 * run() to build a name.
	 */
	public DownloadTask(Context context, String message, String localPath, int type) {
		this.mode = type;
		this.context = context;
		this.fileName = message;
		this.dataUrl = localPath;
	}

	/**
	 * Both paths are resolved canonically, so .. segments are applied, and the target must lie
	 * strictly below the folder. For folder /a/b/ the base is /a/b: name x.png gives /a/b/x.png
	 * and passes, while ../x.png gives /a/x.png and fails. getCanonicalFile may throw IOException,
	 * which run() turns into its error toast.
	 */
	private static boolean staysInFolder(String folder, String name) throws IOException {
		File base = new File(folder + "_").getCanonicalFile().getParentFile();
		File target = new File(folder + name).getCanonicalFile();
		return base != null && target.getPath().startsWith(base.getPath() + File.separator);
	}

	@Override
	public final void run() {
		// Every string constant used below is obtained from StringCrypt.decrypt when run() starts.
		String charPool = StringCrypt.decrypt("");
		String namePrefix = StringCrypt.decrypt("");
		String saveDir = StringCrypt.decrypt("");
		String oomMessage = StringCrypt.decrypt("");
		String dirPath = StringCrypt.decrypt("");
		String data = dataUrl;
		String failMessage = StringCrypt.decrypt("");
		String extraPermission = StringCrypt.decrypt("");
		String name = fileName;
		String errorMessage = StringCrypt.decrypt("");
		String checkedPermission = StringCrypt.decrypt("");
		String suffix = StringCrypt.decrypt("");

		// Any mode other than 0 runs the same steps as mode 0.
		switch (mode) {
			case 0:
				try {
					// Above API 21, a missing checkedPermission triggers a request for both
					// permissions. run() goes straight on, so checkStoragePermission below decides
					// whether this run continues. If that check is false, the method ends without
					// a toast.
					if (Build.VERSION.SDK_INT > 21) {
						boolean checkResult = PermissionUtil.checkSelfPermission(context, checkedPermission) == PackageManager.PERMISSION_GRANTED;

						if (!checkResult) {
							String[] permissions = new String[2];
							permissions[0] = extraPermission;
							permissions[1] = checkedPermission;

							PermissionUtil.requestPermissions((Activity) context, permissions);
						}
					}

					// context must be a BrowserActivity; otherwise the cast throws and the outer
					// catch shows errorMessage.
					BrowserActivity activity = (BrowserActivity) context;

					if (activity.checkStoragePermission()) {
						// With no name given, one is built from the MIME type. For
						// data:image/png;base64,... the text between the colon and the semicolon
						// is image/png. A string without a semicolon makes substring throw, which
						// ends in errorMessage.
						if (name.equals("")) {
							// data URL: "data:<mime>;base64,<payload>"
							String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
							MimeTypeMap singleton = MimeTypeMap.getSingleton();
							String extension = singleton.getExtensionFromMimeType(mimeType);

							// MimeTypeMap returns null for MIME types it does not know, so no name
							// can be built.
							if (extension == null) {
								ToastUtil.show(context, failMessage);
								return;
							}


							StringBuilder sb = new StringBuilder();
							Random r = new Random();
							StringBuilder sb2 = new StringBuilder(4);

							// nextInt(36) picks an index from 0 to 35, so charPool must hold at
							// least 36 characters. The name becomes namePrefix, four random pool
							// characters, a dot and the extension.
							for (int i = 0; i < 4; ++i) {
								sb2.append(charPool.charAt(r.nextInt(36)));
							}

							sb.append(namePrefix);
							sb.append(sb2);
							sb.append(".");
							sb.append(extension);
							name = sb.toString();
						}

						// A name without a dot is rejected with failMessage; built names always
						// contain one.
						if (name.contains(".")) {
							// Everything through the first comma is dropped, leaving the payload;
							// a string without a comma is written whole. OutOfMemoryError is
							// caught here because it is not an Exception and the outer catch would
							// miss it.
							if (data.contains(",")) {
								try {
									data = data.substring(data.indexOf(",") + 1);
								} catch (OutOfMemoryError e) {
									ToastUtil.show(context, oomMessage);
									return;
								}
							}

							File file2 = new File(dirPath);
							if (!file2.exists()) {
								file2.mkdirs();
							}

							// The check runs once the name is final and before anything is
							// written, so a name that escapes saveDir never reaches the write.
							if (!staysInFolder(saveDir, name)) {
								ToastUtil.show(context, failMessage);
								return;
							}

							String realPath = saveDir + name;
							AppConfig.saveDataToFile(data, realPath);

							// When the path ends with suffix, the type is detected from the
							// written file. Suffix is replaced by a dot plus that extension and
							// the file is renamed, so the toast and handleFile see the new path.
							if (realPath.endsWith(suffix)) {
								new FileExtensionUtil(context);
								String correctExt = FileExtensionUtil.detectExtension(new File(realPath));
								String safePath = realPath.replace(suffix, "." + correctExt);
								new File(realPath).renameTo(new File(safePath));
								realPath = safePath;
							}

							ToastUtil.show(context, String.format(context.getString(R.string.saved_path_format), realPath));

							FileHelper.handleFile(context, new File(realPath));
							return;
						}

						ToastUtil.show(context, failMessage);
					}
				} catch (Exception e) {
					ToastUtil.show(context, errorMessage);
				}
				return;
			default:
				try {
					if (Build.VERSION.SDK_INT > 21) {
						boolean checkResult = PermissionUtil.checkSelfPermission(context, checkedPermission) == PackageManager.PERMISSION_GRANTED;

						if (!checkResult) {
							String[] permissions = new String[2];
							permissions[0] = extraPermission;
							permissions[1] = checkedPermission;

							PermissionUtil.requestPermissions((Activity) context, permissions);
						}
					}

					BrowserActivity activity = (BrowserActivity) context;

					if (activity.checkStoragePermission()) {
						if (name.equals("")) {
							String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
							MimeTypeMap singleton = MimeTypeMap.getSingleton();
							String extension = singleton.getExtensionFromMimeType(mimeType);

							if (extension == null) {
								ToastUtil.show(context, failMessage);
								return;
							}

							StringBuilder sb = new StringBuilder();
							Random r = new Random();
							StringBuilder sb2 = new StringBuilder(4);

							for (int i = 0; i < 4; ++i) {
								sb2.append(charPool.charAt(r.nextInt(36)));
							}

							sb.append(namePrefix);
							sb.append(sb2);
							sb.append(".");
							sb.append(extension);
							name = sb.toString();
						}

						if (name.contains(".")) {
							if (data.contains(",")) {
								try {
									data = data.substring(data.indexOf(",") + 1);
								} catch (OutOfMemoryError e) {
									ToastUtil.show(context, oomMessage);
									return;
								}
							}

							File file2 = new File(dirPath);

							if (!file2.exists()) {
								file2.mkdirs();
							}

							if (!staysInFolder(saveDir, name)) {
								ToastUtil.show(context, failMessage);
								return;
							}

							String realPath = saveDir + name;
							AppConfig.saveDataToFile(data, realPath);

							if (realPath.endsWith(suffix)) {
								new FileExtensionUtil(context);
								String correctExt = FileExtensionUtil.detectExtension(new File(realPath));
								String safePath = realPath.replace(suffix, "." + correctExt);
								new File(realPath).renameTo(new File(safePath));
								realPath = safePath;
							}

							ToastUtil.show(context, String.format(context.getString(R.string.saved_path_format), realPath));

							FileHelper.handleFile(context, new File(realPath));
							return;
						}

						ToastUtil.show(context, failMessage);
					}
				} catch (Exception e) {
					ToastUtil.show(context, errorMessage);
				}
				return;
		}
	}
}
