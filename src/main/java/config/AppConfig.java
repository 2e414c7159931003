package config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import permission.PermissionUtil;
import portal.client.main.BrowserActivity;
import portal.client.main.StringCrypt;

/**
 * The app's settings, with their defaults (no settings file), and the small helpers that the pages call.
 * Every server address and the home URLs are plain settings, so a run can point them anywhere.
 */
public final class AppConfig {
	/** Set by MainApplication.onCreate. */
	public static Context appContext;

	// Engine and clipboard: nothing in the app chooses these, so they are settings here.
	/** true: Tencent X5 web view; false: the system WebView. */
	public static boolean useX5 = false;
	/** Whether the ClipboardClearer runs. */
	public static boolean clearClipboard = false;

	// Pages
	/** Home page(s); several are separated by commas and one is picked at random. */
	public static String homeUrls = "https://www.example.com";
	/** Script run on every finished page ("" = none). */
	public static String injectedScript = "";
	public static boolean skipDefaultScript = true;
	public static boolean extraScriptEnabled = false;
	/** Comma list; a URL with none of them goes to another app ("" = every URL stays). */
	public static String allowedUrlKeywords = "";
	/** Page colour ("" = sampled from the rendered page). */
	public static String themeColor = "";

	// Window
	public static boolean fullScreen = false;
	/** "true" = portrait, other = landscape, "" = not fixed. */
	public static String portraitOrientation = "";
	/** Status bar colour, as Color.parseColor takes it ("" = unchanged). */
	public static String statusBarColor = "";
	public static boolean allowScreenshot = true;
	public static boolean showTopSearchBar = true;
	public static boolean showBottomBar = true;
	public static boolean showExitDialog = false;

	// Welcome screen and terms
	public static boolean showWelcome = false;
	public static boolean showTerms = false;
	public static boolean showCountdown = false;
	public static boolean layerLocked = false;

	// Video
	public static boolean customViewDisabled = false;
	public static boolean showPlayPopup = false;
	public static boolean goBackOnExitFullscreen = false;

	// Downloads
	public static boolean downloadEnabled = true;

	// Analytics and permissions
	/** "" = no analytics. */
	public static String umengAppKey = "";
	public static boolean requestStartupPermissions = false;
	/** Four booleans, comma separated: which permission groups are asked for at start. */
	public static String permissionFlags = "false,false,false,false";

	// Update dialog
	public static boolean showUpdateDialog = false;
	public static String updateMessage = "";
	public static String updateUrl = "";
	public static boolean updateCancelable = true;

	// Resource info (a GET whose body is a URL to load)
	public static boolean resInfoEnabled = false;
	public static String resInfoUrl = "";
	public static boolean useWakeLock = false;

	// Activation (licence)
	public static boolean activationRequired = false;
	public static String activationTitle = "";
	public static String activationUrl = "";

	/** A byte count as text: "512B", "1.50KB", "2.00MB", ... */
	public static String formatSize(long size) {
		if (size < 1024L) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size;
		int unit = -1;
		while (value >= 1024d && unit < units.length - 1) {
			value /= 1024d;
			unit++;
		}
		return new DecimalFormat("0.00").format(value) + units[unit];
	}

	/** Whether every one of the permissions is granted. */
	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (PermissionUtil.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Decodes base64 data and writes it to the file at path. */
	public static void saveDataToFile(String base64Data, String path) throws IOException {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/** Before the file chooser menu: asks for the permissions that its items need. */
	public static void prepareMenu(BrowserActivity activity) {
		if (!hasPermissions(activity, BrowserActivity.schemes)) {
			PermissionUtil.requestPermissions(activity, BrowserActivity.schemes);
		}
	}

	/**
	 * Asks for an activation code and sends it with the device code to the activation server at url (off the main
	 * thread). Only a positive answer (HTTP 200 with the body "true") stores the activation, under the keys that
	 * BrowserActivity's check reads; any other answer asks again.
	 */
	public static void showActivationDialog(final BrowserActivity activity, final String title, final String url) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(input)
				.setCancelable(false)
				.setPositiveButton(activity.getString(app.shell.R.string.dialog_positive), (dialog, which) -> {
					final String code = input.getText().toString();
					new Thread(() -> {
						boolean activated = false;
						try {
							URL request = new URL(url + (url.contains("?") ? "&" : "?")
									+ "code=" + URLEncoder.encode(code, "UTF-8")
									+ "&device=" + URLEncoder.encode(getDeviceCode(activity), "UTF-8"));
							HttpURLConnection connection = (HttpURLConnection) request.openConnection();
							try {
								if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(connection.getInputStream(), "UTF-8"));
									StringBuilder body = new StringBuilder();
									String line;
									while ((line = reader.readLine()) != null) {
										body.append(line);
									}
									reader.close();
									activated = body.toString().trim().equals("true");
								}
							} finally {
								connection.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						final boolean positive = activated;
						activity.runOnUiThread(() -> {
							if (positive) {
								activity.getPreferences(0).edit()
										.putString(StringCrypt.decode(""), "true")
										.putString(StringCrypt.decode(""), getDeviceCode(activity))
										.apply();
							} else {
								showActivationDialog(activity, title, url);
							}
						});
					}).start();
				})
				.show();
	}

	/** This device's code: its ANDROID_ID ("" when there is none). */
	public static String getDeviceCode(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
