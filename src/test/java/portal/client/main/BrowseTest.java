/*
 * Launches BrowserActivity through Robolectric and checks the main screen against AppConfig
 * settings: which engine and page client are built, window flags, how the home URL is chosen,
 * navigation buttons, URL routing, progress bar timing, fullscreen video, startup permissions, a
 * start page fetched from a server, and the clipboard clearer. AppConfig's public static fields
 * are saved before each test and written back after it, so a test can change settings before
 * calling start. start builds and resumes the activity, idles one second so the startup messages
 * run, and records the activity for cleanup. Js replaces script evaluation so a test can read
 * every script that ran.
 */
package portal.client.main;

import static android.content.pm.ActivityInfo.*;
import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.*;
import android.provider.Settings;
import android.util.PrintWriterPrinter;
import android.view.*;
import android.webkit.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import app.shell.R;
import app.webview.*;
import app.webview.client.*;
import common.PrefsCache;
import config.AppConfig;

/** Issue 3: the main screen, from the app's own start (BrowserActivity built by Robolectric). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.Js.class)
public class BrowseTest {
	/** Keeps every script a web view runs (Robolectric keeps only the last). */
	@Implements(WebView.class)
	public static class Js extends ShadowWebView {
		/**
		 * Static, so it is shared by every web view and every test; the test that reads it clears
		 * it first.
		 */
		static List<String> run = new ArrayList<>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			// The callback is never called, so no script sees a result.
			run.add(script);
		}
	}

	/**
	 * Field-to-value snapshot taken in save and written back in restore.
	 */
	final Map<Field, Object> saved = new HashMap<>();
	/**
	 * Activities to unregister from EventBus in restore. start adds each one, and a test that
	 * builds its own activity adds it by hand.
	 */
	final List<BrowserActivity> started = new ArrayList<>();
	/**
	 * Read when the test instance is built, before any test changes it, and put back in restore.
	 */
	final long backPress = BrowserActivity.lastBackPressTime;

	@Before
	public void save() throws Exception {
		for (Field f : AppConfig.class.getFields()) {
			saved.put(f, f.get(null));
		}
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		started.forEach(EventBus.getDefault()::unregister);
		// These flags and PrefsCache are static, so they are reset before the next test starts an
		// activity.
		MainApplication.enabled = MainApplication.initialized = false;
		PrefsCache.values.clear();
		BrowserActivity.lastBackPressTime = backPress;
	}

	BrowserActivity start() {
		BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// One second lets posted startup work, such as message 1 building the page view, run
		// before the test looks.
		idle(1000);
		started.add(a);
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static WebView web(BrowserActivity a) {
		// For X5 the view from getView is cast to WebView, so one shadow serves both engines.
		return a.x5WebView != null ? (WebView) a.x5WebView.getView() : a.systemWebView;
	}

	static ShadowWebView sw(BrowserActivity a) {
		return shadowOf(web(a));
	}

	static int shown(BrowserActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void startBuildsSystemPageInMode1AndLoadsHome() {
		BrowserActivity a = start();
		assertEquals(android.os.Process.myTid(), MainApplication.mainThreadId);
		assertSame(a.getApplicationContext(), AppConfig.appContext);
		assertSame(a.findViewById(R.id.webContainer), a.systemWebView.getParent());
		assertSame(a.systemWebView, a.currentView);
		assertNotNull(a.progressBar);
		SystemPageClient c = (SystemPageClient) sw(a).getWebViewClient();
		// By default the top search bar is on, which gives mode 1 and a BrowserView target that
		// holds the system view.
		assertEquals(1, c.mode);
		assertSame(a.systemWebView, ((BrowserView) c.target).webContent);
		assertTrue(sw(a).getWebChromeClient() instanceof WebViewChromeClient);
		assertTrue(sw(a).getDownloadListener() instanceof DownloadStartListener);
		// Only the start is compared because text is appended to the loaded home URL.
		assertTrue(sw(a).getLastLoadedUrl().startsWith(AppConfig.homeUrls));
		// the consent that ClickAction 12 stores is read at the next start
		a.getSharedPreferences("", 0).edit().putString("", "true").commit();
		// Running the application's onCreate again reloads PrefsCache from the stored preferences.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("true", PrefsCache.values.get(""));
	}

	@Test
	public void startAppliesWindowSettingsWithX5InMode0() {
		AppConfig.useX5 = AppConfig.fullScreen = true;
		AppConfig.allowScreenshot = AppConfig.showTopSearchBar = AppConfig.showBottomBar = false;
		AppConfig.statusBarColor = "#FF0000";
		AppConfig.portraitOrientation = "false";
		BrowserActivity a = start();
		WindowManager.LayoutParams w = a.getWindow().getAttributes();
		// Full screen asks for the short-edges cutout mode.
		assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, w.layoutInDisplayCutoutMode);
		// Masking checks only these two flags, and other window flags may be set too.
		assertEquals(FLAG_LAYOUT_NO_LIMITS | FLAG_SECURE, w.flags & (FLAG_LAYOUT_NO_LIMITS | FLAG_SECURE));
		assertEquals(Color.RED, a.getWindow().getStatusBarColor());
		// portraitOrientation is a string, and "false" yields landscape.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(View.GONE, shown(a, R.id.topSearchBar));
		assertEquals(View.GONE, shown(a, R.id.bottomNavigateBar));
		assertSame(a.x5WebView, a.currentView);
		TencentPageClient c = (TencentPageClient) a.x5WebView.getWebViewClient();
		// Without the search bar the X5 client is in mode 0 and targets the activity directly.
		assertEquals(0, c.mode);
		assertSame(a, c.target);
		assertTrue(a.x5WebView.getWebChromeClient() instanceof FileChooserClient);
		assertTrue(sw(a).getLastLoadedUrl().startsWith(AppConfig.homeUrls));
	}

	@Test
	public void homePagePicksOneUrlWithDeviceKeyAndHomeButtonReturns() {
		// Two home URLs separated by a comma; either one may be chosen.
		AppConfig.homeUrls = "http://a.test/p?q=1,http://b.test/";
		BrowserActivity a = start();
		// The key joins a secure setting, the package name and Build.SERIAL.
		String key = Settings.Secure.getString(a.getContentResolver(), "") + a.getPackageName() + Build.SERIAL;
		String home = sw(a).getLastLoadedUrl();
		assertTrue(home, home.equals("http://a.test/p?q=1&" + key) || home.equals("http://b.test/?" + key));
		a.loadUrl("http://c.test/");
		a.homeButton.performClick();
		// The home button reloads the URL chosen at start, not a fresh pick.
		assertEquals(home, sw(a).getLastLoadedUrl());
	}

	@Test
	public void navigationAndDimmedButtonsOnBothEngines() {
		// Runs once with the system engine and once with X5.
		for (boolean x5 : new boolean[] {false, true}) {
			AppConfig.useX5 = x5;
			BrowserActivity a = start();
			ShadowWebView s = sw(a);
			a.searchText.setText("http://typed.test/");
			// Enter in the search field loads the typed text as a URL.
			a.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals("http://typed.test/", s.getLastLoadedUrl());
			s.pushEntryToHistory("http://1.test/");
			s.pushEntryToHistory("http://2.test/");
			a.updateNavButtons();
			// Alpha 255 marks an enabled button and 120 a dimmed one: with two history entries,
			// back works and forward does not.
			assertEquals(255, a.backButton.getImageAlpha());
			assertEquals(120, a.forwardButton.getImageAlpha());
			a.backButton.performClick();
			a.updateNavButtons();
			assertEquals(120, a.backButton.getImageAlpha());
			assertEquals(255, a.forwardButton.getImageAlpha());
			a.forwardButton.performClick();
			a.moreButton.performClick();
			// Zeroing the last press time makes the next exit press count as a first press, which
			// shows the toast instead of exiting.
			BrowserActivity.lastBackPressTime = 0;
			for (int i = 0; i < 2; i++) { // hardware back: history first, then handleBackExit
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			// One goBack comes from the back button and one from the first hardware press; by the
			// second press no history is left, so the exit toast shows.
			assertEquals(2, s.getGoBackInvocations());
			assertEquals(1, s.getGoForwardInvocations());
			assertEquals(1, s.getReloadInvocations());
			assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
			a.searchText.clearFocus(); // focus comes back to the search bar: its text is selected
			a.searchText.requestFocus();
			// All of the text is selected, so the selection length equals the text length.
			assertEquals(a.searchText.length(), a.searchText.getSelectionEnd() - a.searchText.getSelectionStart());
		}
	}

	@Test
	public void mode0RoutesByKeywordsInjectsScriptAndHidesProgress() {
		AppConfig.showTopSearchBar = false;
		AppConfig.injectedScript = "inject()";
		for (boolean x5 : new boolean[] {false, true}) {
			AppConfig.useX5 = x5;
			// The keyword list is reset to empty before each engine starts.
			AppConfig.allowedUrlKeywords = "";
			BrowserActivity a = start();
			WebView w = web(a);
			WebViewClient c = sw(a).getWebViewClient();
			// With no keywords, even an intent URL is not overridden.
			assertFalse(c.shouldOverrideUrlLoading(w, "intent://x.test/"));
			AppConfig.allowedUrlKeywords = "x,good";
			// Case is ignored: GOOD matches the keyword good.
			assertFalse(c.shouldOverrideUrlLoading(w, "http://GOOD.test/"));
			// A URL that contains none of the keywords is overridden, so the view does not load
			// it.
			assertTrue(c.shouldOverrideUrlLoading(w, "http://bad.test/"));
			Js.run.clear();
			c.onPageFinished(w, "http://good.test/");
			// The configured script is the first one evaluated when the page finishes.
			assertEquals("inject()", Js.run.get(0));
			// In mode 0 the bar goes about 5 s after the page finishes: it is still visible at 4.9
			// s and gone by 5.1 s.
			idle(4900);
			assertEquals(View.VISIBLE, a.progressBar.getVisibility());
			idle(200);
			assertEquals(View.GONE, a.progressBar.getVisibility());
		}
	}

	@Test
	public void mode1ShowsProgressFillsSearchBarAndCancelsSslErrors() {
		for (boolean x5 : new boolean[] {false, true}) {
			AppConfig.useX5 = x5;
			BrowserActivity a = start();
			WebView w = web(a);
			WebViewClient c = sw(a).getWebViewClient();
			c.onPageFinished(w, "http://x.test/");
			// In mode 1 the bar is hidden as soon as the page finishes, with no delay.
			assertEquals(View.GONE, a.progressBar.getVisibility());
			// every scheme prefix is hidden (""), so each URL stays in the view
			assertFalse(c.shouldOverrideUrlLoading(w, "tel:123"));
			// Keeping the URL in the view shows the progress bar again and starts no activity.
			assertEquals(View.VISIBLE, a.progressBar.getVisibility());
			assertNull(shadowOf(a).getNextStartedActivity());
			c.onPageStarted(w, "http://y.test/", null);
			// onPageStarted copies the URL into the search field.
			assertEquals("http://y.test/", a.searchText.getText().toString());
			boolean[] cancelled = {false};
			// The handler only records cancel, and the test expects cancel to be called.
			c.onReceivedSslError(w, new SslErrorHandler() {
				@Override
				public void cancel() {
					cancelled[0] = true;
				}
			}, new android.net.http.SslError(0, (android.net.http.SslCertificate) null, "https://y.test/"));
			assertTrue(cancelled[0]);
		}
	}

	@Test
	public void fullscreenVideoPopupBackAndHide() {
		AppConfig.showPlayPopup = AppConfig.goBackOnExitFullscreen = true;
		AppConfig.portraitOrientation = "false";
		BrowserActivity a = start();
		WebChromeClient c = sw(a).getWebChromeClient();
		View video = new View(a);
		boolean[] hidden = {false};
		// The callback only records that it was called.
		c.onShowCustomView(video, () -> hidden[0] = true);
		// The video sits on the window's decor view while the page and the search bar are hidden.
		assertSame(a.getWindow().getDecorView(), video.getParent());
		assertEquals(View.GONE, a.systemWebView.getVisibility());
		assertEquals(View.GONE, shown(a, R.id.topSearchBar));
		assertTrue(a.videoPopup.isShowing());
		View popup = a.videoPopup.getContentView();
		// tv_landVideo asks for landscape, and 600 ms later the orientation is back to portrait.
		popup.findViewById(R.id.tv_landVideo).performClick();
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		idle(600); // AnalyticsEvent 332341: CountdownTimerHelper kind 1 turns it back
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		idle(1500);
		popup.findViewById(R.id.tv_landVideo).performClick();
		popup.findViewById(R.id.tv_portVideo).performClick();
		// Landscape and then portrait clicks leave the screen in portrait.
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		idle(1000);
		// One second later the popup is gone.
		assertFalse(a.videoPopup.isShowing());
		sw(a).pushEntryToHistory("http://1.test/");
		sw(a).pushEntryToHistory("http://2.test/");
		// With the video shown, back goes back once in history, returns to landscape, shows the
		// search bar again and reports the key as handled.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, sw(a).getGoBackInvocations());
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(View.VISIBLE, shown(a, R.id.topSearchBar));
		c.onHideCustomView();
		assertTrue(hidden[0]);
		// Hiding detaches the video and shows the page again.
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, a.systemWebView.getVisibility());
	}

	@Test
	public void startupPermissionsFollowTheFlags() {
		AppConfig.umengAppKey = "key";
		AppConfig.requestStartupPermissions = true;
		AppConfig.permissionFlags = "true,false,false,true";
		ShadowActivity.PermissionsRequest r = shadowOf(start()).getLastRequestedPermission();
		// With these four flags, four permissions are requested under request code 1.
		assertEquals(1, r.requestCode);
		assertEquals(4, r.requestedPermissions.length);
		AppConfig.permissionFlags = "true,true";
		// The flags true,true make no request.
		assertNull(shadowOf(start()).getLastRequestedPermission());
		AppConfig.permissionFlags = "false,true,false,false";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
		// With the grant above in place, these flags make no request either.
		assertNull(shadowOf(start()).getLastRequestedPermission());
	}

	@Test
	public void resInfoUrlIsLoaded() throws Exception {
		CountDownLatch built = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			try {
				// The server holds its answer until the page is built, waiting at most 10 s, so
				// the URL cannot arrive before the view exists.
				built.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// The body is one line, and the trailing newline is not part of the URL that gets
			// loaded.
			byte[] body = "http://res.test/page\n".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		AppConfig.resInfoEnabled = true;
		AppConfig.resInfoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/info";
		try {
			BrowserActivity a = start();
			built.countDown(); // answer once the page is built
			// Polls up to 200 times, sleeping 25 ms and idling the looper 10 ms each time, which
			// gives the background fetch about 5 s.
			for (int i = 0; i < 200 && !"http://res.test/page".equals(sw(a).getLastLoadedUrl()); i++) {
				Thread.sleep(25);
				idle(10);
			}
			assertEquals("http://res.test/page", sw(a).getLastLoadedUrl());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Writes the main looper's queue out as text so a test can search it for posted callbacks.
	 */
	static String queue() {
		StringWriter out = new StringWriter();
		Looper.getMainLooper().dump(new PrintWriterPrinter(new PrintWriter(out, true)), "");
		return out.toString();
	}

	@Test
	public void clipboardClearerRunsOnTheActivityHandlerBySetting() {
		start();
		// With the default setting, no clearer is queued.
		assertFalse(queue().contains("ClipboardClearer"));
		AppConfig.clearClipboard = true;
		org.robolectric.android.controller.ActivityController<BrowserActivity> c =
				Robolectric.buildActivity(BrowserActivity.class).setup();
		started.add(c.get());
		idle(3000); // ran at 10 ms and 2 s, and is queued again
		// The clearer is queued as a callback whose target is the activity's BrowserHandler.
		assertTrue(queue().contains("callback=app.webview.ClipboardClearer target=wrap.BrowserHandler"));
		c.destroy();
		// Destroying the activity removes the queued clearer.
		assertFalse(queue().contains("ClipboardClearer"));
	}
}
