/*
 * Exercises each startup and in-page dialog of BrowserActivity under Robolectric, starting the
 * activity as the app does and clicking real views and dialog buttons. AppConfig's settings are
 * public static fields that every test in the JVM shares, so setUp snapshots each non-final one
 * and tearDown writes them back. PrefsCache is emptied on both sides of each test so no consent or
 * stored value leaks between tests. The helpers wrap common steps: start runs setup plus 100 ms of
 * looper time, latest returns the last dialog shown, and button clicks an AlertDialog button and
 * then idles briefly. The activation test runs a local LicenceServer, which tearDown stops.
 */
package portal.client.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.shell.R;
import app.webview.MessageDialog;
import app.webview.client.DownloadBridge;
import common.PrefsCache;
import config.AppConfig;
import licence.LicenceServer;

/** Issue 4: the dialogs, each from the app's own start. No path here reaches System.exit. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	/**
	 * Maps each non-final AppConfig field to its value at setUp, so tearDown can restore whatever
	 * a test changed.
	 */
	private final Map<Field, Object> saved = new HashMap<>();
	private final LicenceServer licence = new LicenceServer();

	@Before
	public void setUp() throws Exception {
		// getFields returns public fields only, and final ones are skipped because a static final
		// field cannot be set through reflection.
		for (Field f : AppConfig.class.getFields()) {
			if (!Modifier.isFinal(f.getModifiers())) {
				saved.put(f, f.get(null));
			}
		}
		// Emptying the cache makes each test read its preferences afresh instead of reusing values
		// cached by an earlier test.
		PrefsCache.values.clear();
		// handleBackExit's second press within 2 s calls System.exit: keep every press a first one
		BrowserActivity.lastBackPressTime = 0;
	}

	@After
	public void tearDown() throws Exception {
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			// The fields are static, so null is passed as the instance.
			e.getKey().set(null, e.getValue());
		}
		PrefsCache.values.clear();
		licence.stop();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static BrowserActivity start() {
		BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// 100 ms of looper time runs the work the activity posts during start before a test looks
		// at it.
		idle(100);
		return a;
	}

	private static String loaded(BrowserActivity a) {
		return shadowOf(a.systemWebView).getLastLoadedUrl();
	}

	private static void click(BrowserActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static void button(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		// The short idle runs anything the click posted before the caller asserts.
		idle(10);
	}

	@Test
	public void welcomeCountdownLoadsHome() {
		AppConfig.showWelcome = true;
		BrowserActivity a = start();
		// Before the countdown runs out, nothing has been loaded and the welcome layout is still
		// up.
		assertNull(loaded(a));
		assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());
		// 3.5 s of looper time carries the start past the welcome countdown, which loads a home
		// URL and hides the layout.
		idle(3500);
		assertTrue(loaded(a).startsWith(AppConfig.homeUrls));
		assertEquals(View.GONE, a.welcomeLayout.getVisibility());
	}

	@Test
	public void agreeStoresConsentRememberedAtNextStart() {
		AppConfig.showWelcome = AppConfig.showTerms = AppConfig.requestStartupPermissions = true;
		AppConfig.permissionFlags = "false,true,false,false";
		BrowserActivity a = start();
		idle(5000);
		assertEquals(View.VISIBLE, a.lawLayer.getVisibility());
		assertNull(loaded(a));
		// While the terms layer waits for consent, no permission has been requested; agreeing
		// hides the layer, loads home and requests with code 1.
		assertNull(shadowOf(a).getLastRequestedPermission());
		click(a, R.id.tv_agree);
		assertEquals(View.GONE, a.lawLayer.getVisibility());
		assertTrue(loaded(a).startsWith(AppConfig.homeUrls));
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		// next start: a new process reads the consent from the preferences file
		PrefsCache.values.clear();
		RuntimeEnvironment.getApplication().onCreate();
		// With layerLocked set, the layer would be expected to stay up, so seeing it GONE shows
		// that the stored consent was read.
		AppConfig.layerLocked = true;
		BrowserActivity b = start();
		assertEquals(View.GONE, b.lawLayer.getVisibility());
		assertNotNull(shadowOf(b).getLastRequestedPermission());
		click(b, R.id.iv_welcome); // consent given: a locked layer still lets a tap through
		assertEquals(b.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		idle(3500);
		assertTrue(loaded(b).startsWith(AppConfig.homeUrls));
	}

	@Test
	public void termsLayerDisagreeLinksAndLock() {
		AppConfig.showWelcome = AppConfig.showTerms = AppConfig.layerLocked = true;
		BrowserActivity a = start();
		click(a, R.id.tv_disagree);
		// Disagreeing opens a dialog whose content_text holds the manual text.
		assertEquals(a.getString(R.string.manual_text),
				((TextView) latest().findViewById(R.id.content_text)).getText().toString());
		click(a, R.id.linkLaws);
		assertEquals(View.VISIBLE, a.websiteFrame.getVisibility());
		click(a, R.id.btnCloseWeb);
		assertEquals(View.GONE, a.websiteFrame.getVisibility());
		// With layerLocked set, tapping the welcome image leaves the terms layer visible.
		click(a, R.id.iv_welcome);
		assertEquals(View.VISIBLE, a.lawLayer.getVisibility());
		AppConfig.layerLocked = false;
		// After unlocking, counterDown hides the layer and the exit toast appears.
		click(a, R.id.counterDown);
		assertEquals(View.GONE, a.lawLayer.getVisibility());
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitToastOrDialog() {
		BrowserActivity a = start();
		click(a, R.id.btnExit1);
		// The first press only toasts, because setUp cleared lastBackPressTime and so no earlier
		// press counts.
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		AppConfig.showExitDialog = true;
		// With showExitDialog set, the same button opens a MessageDialog instead of the toast.
		click(a, R.id.btnExit1);
		Dialog stay = latest();
		assertTrue(stay instanceof MessageDialog && stay.isShowing());
		press(stay, R.id.sure); // DialogAction 4: stays
		assertFalse(stay.isShowing() || a.isFinishing());
		click(a, R.id.btnExit1);
		press(latest(), R.id.cancel); // DialogAction 5: finish (no System.exit)
		assertTrue(a.isFinishing());
	}

	private static void update(boolean cancelable) {
		// These three settings must be in place before start, because the update dialog appears
		// during startup.
		AppConfig.showUpdateDialog = true;
		AppConfig.updateCancelable = cancelable;
		AppConfig.updateUrl = "https://update.example/app.apk";
	}

	@Test
	public void updateOpensUrlOrSkipsWhenCancelable() {
		update(true);
		BrowserActivity a = start();
		Dialog d = latest();
		// On a cancelable dialog the negative button only closes it; the activity keeps running.
		button(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing() || a.isFinishing());
		// The positive button then starts an ACTION_VIEW intent on updateUrl.
		button(d, AlertDialog.BUTTON_POSITIVE);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(AppConfig.updateUrl, open.getDataString());
	}

	@Test
	public void updateNotCancelableStopsApp() {
		update(false);
		BrowserActivity a = start();
		button(latest(), AlertDialog.BUTTON_NEGATIVE);
		// When the dialog is not cancelable, the negative button finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void activationRefusedStaysLocked() throws Exception {
		licence.start(0);
		AppConfig.activationRequired = true;
		// Points the activation check at the local licence server started just above.
		AppConfig.activationUrl = licence.url();
		BrowserActivity a = start();
		AlertDialog ask = (AlertDialog) latest();
		// A back press must not dismiss the activation dialog.
		ask.onBackPressed();
		assertTrue(ask.isShowing());
		((EditText) shadowOf(ask).getView()).setText("123456");
		button(ask, AlertDialog.BUTTON_POSITIVE);
		// Polls for up to 100 rounds of a 50 ms sleep plus 10 ms of looper time, about 6 s, until
		// a dialog other than ask is shown, giving the server reply time to arrive and post its
		// result.
		for (int i = 0; i < 100 && latest() == ask; i++) {
			Thread.sleep(50);
			idle(10);
		}
		assertNotSame(ask, latest());
		// A refused code leads to a fresh input dialog that holds an EditText again.
		assertTrue(latest().isShowing() && shadowOf((AlertDialog) latest()).getView() instanceof EditText);
		assertNotEquals("true", a.getPreferences(0).getString("", ""));
	}

	@Test
	public void expiredAsksForActivation() {
		AppConfig.activationRequired = true;
		ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class);
		// Writing through c.get() before setup puts the stored value in place before the
		// activity's creation reads it.
		c.get().getPreferences(0).edit().putString("", "1/1/2000").commit();
		c.setup();
		AlertDialog expired = (AlertDialog) latest();
		// The expired notice has no custom view; its negative button leads to the input dialog
		// with an EditText.
		assertNull(shadowOf(expired).getView());
		button(expired, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf((AlertDialog) latest()).getView() instanceof EditText);
	}

	private static JsResult js(WebChromeClient client, BrowserActivity a, boolean confirm, int button) {
		// The receiver ignores the outcome; callers read it later through getResult and
		// wasCancelled.
		JsResult r = new JsResult(x -> { });
		if (confirm) {
			client.onJsConfirm(a.systemWebView, "", "sure?", r);
		} else {
			client.onJsAlert(a.systemWebView, "", "hi", r);
		}
		Dialog d = latest();
		// Presses a view of the MessageDialog that the chrome client opened, then requires that
		// the dialog has closed.
		press(d, button);
		assertFalse(d.isShowing());
		return r;
	}

	@Test
	public void webAlertsConfirmOrCancel() {
		BrowserActivity a = start();
		WebChromeClient c = shadowOf(a.systemWebView).getWebChromeClient();
		// Even the cancel view of an alert confirms its JsResult, so getResult is true.
		assertTrue(js(c, a, false, R.id.cancel).getResult());
		assertTrue(js(c, a, true, R.id.sure).getResult());
		JsResult no = js(c, a, true, R.id.cancel);
		// Cancelling a confirm both marks the result cancelled and leaves getResult false.
		assertTrue(shadowOf(no).wasCancelled() && !no.getResult());
		MessageDialog.showAlert(a, "note");
		Dialog alert = latest();
		button(alert, AlertDialog.BUTTON_POSITIVE);
		assertFalse(alert.isShowing());
	}

	@Test
	public void storagePermissionDialog() {
		// checkStoragePermission reads a storage volume, and Robolectric has none until one is
		// added.
		ShadowEnvironment.addExternalDir("sdcard");
		BrowserActivity a = start();
		assertTrue(a.checkStoragePermission());
		// With access granted, the check passes and no dialog has been shown.
		assertNull(latest());
		// MODE_ERRORED for this app's uid denies manage-storage access, so the next save shows the
		// storage permission dialog.
		shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				a.getApplicationInfo().uid, a.getPackageName(), AppOpsManager.MODE_ERRORED);
		DownloadBridge bridge = (DownloadBridge) shadowOf(a.systemWebView).getJavascriptInterface("DownloadBridge");
		bridge.save("a.txt", "data:text/plain;base64,aGk=");
		idle(100);
		AlertDialog first = (AlertDialog) latest();
		assertEquals(a.getString(R.string.storage_permission_message), shadowOf(first).getMessage());
		button(first, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(first.isShowing());
		// Two more saves show two more dialogs; the assertion requires the earlier of them, index
		// 1 of the shown list, to be closed already, so only the newest stays open.
		bridge.save("a.txt", "data:text/plain;base64,aGk=");
		bridge.save("a.txt", "data:text/plain;base64,aGk=");
		idle(100);
		AlertDialog last = (AlertDialog) latest();
		assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
		// Its positive button closes it and starts an activity.
		button(last, AlertDialog.BUTTON_POSITIVE);
		assertFalse(last.isShowing());
		assertEquals("", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}
}
