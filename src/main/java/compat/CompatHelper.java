package compat;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import portal.client.main.BrowserActivity;

/**
 * Keeps any version-specific API calls out of the main codebase.
 */
public abstract class CompatHelper {

	/** Sets text direction on a StaticLayout.Builder (API 23+) */
	public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
		builder.setTextDirection(heuristic);
	}

	/** Requests Android 6+ runtime permissions */
	public static void requestPermissions(BrowserActivity activity, String[] perms) {
		activity.requestPermissions(perms, 100);
	}

}
