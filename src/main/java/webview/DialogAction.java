/*
 * Handles dialog clicks for the main activity, with the id fixed at construction choosing the
 * behaviour. The choices are: open a decoded action, dismiss, re-request permissions, start a file
 * or camera picker, do nothing, or finish the activity. Picker results return through
 * startActivityForResult under code 10000 for choosers and 11 for camera capture.
 */
package webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import permission.PermissionUtil;
import ui.ToastUtil;
import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;

public final class DialogAction implements DialogInterface.OnClickListener {
	public final BrowserActivity activity;
	public final int actionId;

	public DialogAction(BrowserActivity activity, int id) {
		this.activity = activity;
		this.actionId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BrowserActivity a = this.activity;
		switch (this.actionId) {
			case 0: {
				// Start an activity for the configured action
				dialog.dismiss();
				Intent intent = new Intent(StringCrypt.decode(""));
				a.startActivity(intent);
				break;
			}
			case 1:
				// Cancel
				dialog.dismiss();
				break;
			case 2: {
				// Retry: request the permissions again
				dialog.dismiss();
				String[] perms = BrowserActivity.schemes;
				PermissionUtil.requestPermissions(a, perms);
				break;
			}
			case 3: {
				// File/image picker selection
				if (which != 0) {
					String chooserTitle = StringCrypt.decode("");
					if (which == 1) {
						// Pick with a category and type filter
						String[] perms = BrowserActivity.schemes;
						String action = StringCrypt.decode("");
						Intent pickIntent = new Intent(action);
						String category = StringCrypt.decode("");
						pickIntent.addCategory(category);
						String mime = StringCrypt.decode("");
						pickIntent.setType(mime);
						Intent chooser = Intent.createChooser(pickIntent, chooserTitle);
						a.startActivityForResult(chooser, 10000);
					} else if (which == 2) {
						// Pick any file type
						String[] perms = BrowserActivity.schemes;
						String action = StringCrypt.decode("");
						Intent filePickIntent = new Intent(action);
						filePickIntent.setType("*/*");
						Intent chooser = Intent.createChooser(filePickIntent, chooserTitle);
						a.startActivityForResult(chooser, 10000);
					}
				} else {
					// Capture into a new file under the app's files directory
					String[] perms = BrowserActivity.schemes;
					String action = StringCrypt.decode("");
					Intent cameraIntent = new Intent(action);
					String fileSuffix = StringCrypt.decode("");
					// A millisecond timestamp plus the decoded suffix gives a new name per click;
					// an existing file of that name is deleted, and a missing parent directory is
					// created.
					File imageFile = new File(a.getFilesDir(), System.currentTimeMillis() + fileSuffix);
					if (!imageFile.exists()) {
						File parent = imageFile.getParentFile();
						parent.mkdirs();
					} else if (imageFile.exists()) {
						imageFile.delete();
					}
					try {
						Intent captureIntent = new Intent(action);
						// The URI is stored on the activity before launching, so it is already set
						// when the capture result arrives; the authority is the package name plus
						// a decoded suffix.
						a.photoUri = FileProvider.getUriForFile(a, a.getPackageName() + StringCrypt.decode(""), imageFile);
						captureIntent.putExtra(StringCrypt.decode(""), a.photoUri);
						a.startActivityForResult(captureIntent, 11);
					} catch (Exception ex) {
						// On failure the error message is toasted and pending file callbacks are
						// cancelled, so nothing keeps waiting for a photo.
						ToastUtil.show(a, ex.getMessage());
						a.cancelFileCallbacks();
					}
				}
				break;
			}
			case 4:
				// Do nothing
				break;
			default:
				// Default: finish
				a.finish();
				break;
		}
	}
}
