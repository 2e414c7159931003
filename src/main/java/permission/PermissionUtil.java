package permission;

import android.app.Activity;
import android.content.Context;

/** The one permission helper. Requests use code 1, which BrowserActivity.onRequestPermissionsResult reads. */
public final class PermissionUtil {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		activity.requestPermissions(permissions, 1);
	}
}
