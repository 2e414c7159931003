/*
 * Tests the download paths of BrowserActivity against a local HttpServer that serves a fixed body
 * of 100 KiB. /missing.bin answers 404. /slow.bin sends its first 1000 bytes, releases entered and
 * waits on gate before sending the rest. Every other path is sent whole. Tests start a BrowserTask
 * or fire a web view's download listener, then wait for the app's background work with
 * afterDownloads or afterDispatcher. After that they run the posted main-thread work and check
 * files, the download panel, toasts, dialogs and media-scanner broadcasts. reset opens the gate so
 * a blocked handler can end, then stops the server and restores the AppConfig flags these tests
 * change.
 */
package portal.client.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.shell.R;
import app.task.TaskDispatcher;
import app.webview.MessageDialog;
import app.webview.client.DownloadBridge;
import app.wrap.WrappedTarget;
import config.AppConfig;
import download.DownloadManager;
import task.BrowserTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * 100 * 1024 = 102400 bytes, filled in serve with a repeating pattern whose period is 251. The
	 * bytes differ from one another, so a shifted or missing chunk fails the array comparison.
	 */
	static final byte[] BODY = new byte[100 * 1024];
	HttpServer server;
	String base;
	/**
	 * Gains one permit each time a /slow.bin request has sent its first part, so a test can wait
	 * until a download is midway.
	 */
	final Semaphore entered = new Semaphore(0);
	/**
	 * volatile because the server thread reads it while a test swaps in a new latch; at count 0,
	 * await returns at once and slow responses do not block.
	 */
	volatile CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) {
			BODY[i] = (byte) (i % 251);
		}
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean slow = ex.getRequestURI().getPath().equals("/slow.bin");
			if (ex.getRequestURI().getPath().equals("/missing.bin")) {
				// A length of -1 sends the 404 with no body.
				ex.sendResponseHeaders(404, -1);
			} else {
				// Content-Length is always the full 102400, so a slow response that stops early
				// leaves the client short of bytes.
				ex.sendResponseHeaders(200, BODY.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(BODY, 0, slow ? 1000 : BODY.length);
					out.flush();
					if (slow) {
						entered.release();
						// The wait is capped at 10 s so a handler cannot block forever if a test
						// never opens the gate.
						gate.await(10, TimeUnit.SECONDS);
						out.write(BODY, 1000, BODY.length - 1000);
					}
				} catch (Exception e) {
					// the app let go of the download
				}
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void reset() {
		// Counting down first releases any handler still waiting before the server stops.
		gate.countDown();
		server.stop(0);
		AppConfig.useX5 = false;
		AppConfig.downloadEnabled = true;
	}

	static BrowserActivity start() {
		BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Waits until DownloadManager's one worker has ended every download so far, then runs what they posted. */
	static void afterDownloads() throws Exception {
		// The executor runs its tasks on one worker in order, so an empty task submitted now
		// completes only after every download queued before it has ended.
		Field worker = DownloadManager.class.getDeclaredField("worker");
		worker.setAccessible(true);
		((ExecutorService) worker.get(null)).submit(() -> {}).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void afterDispatcher() throws Exception {
		// Waits until a marker task run by TaskDispatcher counts down, failing after 10 s, then
		// runs what was posted to the main looper.
		CountDownLatch marker = new CountDownLatch(1);
		TaskDispatcher.getInstance().execute(marker::countDown);
		assertTrue(marker.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogText() {
		return ((MessageDialog) ShadowDialog.getLatestDialog()).contentHtml;
	}

	/**
	 * Counts ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts sent so far; each file saved is expected to
	 * add one.
	 */
	static long scans() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
	}

	@Test
	public void systemListenerShowsNoticeAndLoadsScriptUrl() throws Exception {
		BrowserActivity a = start();
		String url = base + "/a.bin";
		shadowOf(a.systemWebView).getDownloadListener().onDownloadStart(url, "", "", "", 0);
		afterDispatcher();
		assertEquals(a.getString(R.string.download_notice), dialogText());
		assertEquals(url + url, shadowOf(a.systemWebView).getLastLoadedUrl());
	}

	@Test
	public void x5ListenerShowsNoticeAndLoadsScriptUrl() throws Exception {
		AppConfig.useX5 = true;
		BrowserActivity a = start();
		String url = base + "/b.bin";
		new WrappedTarget(a).onDownloadStart(url, "", "", "", 0);
		afterDispatcher();
		assertEquals(a.getString(R.string.download_notice), dialogText());
		assertEquals(url + url, shadowOf((WebView) a.x5WebView.getView()).getLastLoadedUrl());
	}

	@Test
	public void downloadsOffShowMessageOnly() throws Exception {
		AppConfig.downloadEnabled = false;
		BrowserActivity a = start();
		// Keeps the page loaded at start; with downloads disabled it must still be the last load.
		String home = shadowOf(a.systemWebView).getLastLoadedUrl();
		shadowOf(a.systemWebView).getDownloadListener().onDownloadStart(base + "/c.bin", "", "", "", 0);
		afterDispatcher();
		assertEquals(a.getString(R.string.download_disabled), dialogText());
		assertEquals(home, shadowOf(a.systemWebView).getLastLoadedUrl());
	}

	@Test
	public void browserTaskDownloadsWithProgressAndSavedToast() throws Exception {
		BrowserActivity a = start();
		new BrowserTask(a, a, base + "/file.bin", 3).run();
		// The panel shows at once, before the worker has fetched anything.
		assertEquals(View.VISIBLE, a.downloadView.getVisibility());
		afterDownloads();
		assertEquals(View.GONE, a.downloadView.getVisibility());
		File f = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "file.bin");
		assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
		// 102400 bytes / 1024 = 100.00KB, shown as both done and total at 100%.
		assertEquals("file.bin\n100.00KB/100.00KB (100%), size 100.00KB", a.downloadInfoLabel.getText().toString());
		assertEquals(a.getString(R.string.download_saved, f.getPath()), ShadowToast.getTextOfLatestToast());
		assertEquals(1, scans());
	}

	@Test
	public void pauseAndCancelStopDownloadsAndAddRestarts() throws Exception {
		BrowserActivity a = start();
		File f = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "slow.bin");
		// A new latch with count 1 makes the next slow response stop after its first 1000 bytes.
		gate = new CountDownLatch(1);
		new BrowserTask(a, a, base + "/slow.bin", 3).run();
		// Pausing only after the server has sent its first part makes the pause land in the middle
		// of the transfer.
		assertTrue(entered.tryAcquire(10, TimeUnit.SECONDS));
		a.downloadPauseButton.performClick();
		// Pausing enables the add button and disables the pause button.
		assertTrue(a.downloadAddButton.isEnabled());
		assertFalse(a.downloadPauseButton.isEnabled());
		// Opening the gate lets the server finish; even so, the paused download must leave no file
		// and no scan.
		gate.countDown();
		afterDownloads();
		assertEquals(View.VISIBLE, a.downloadView.getVisibility());
		assertFalse(f.exists());
		assertEquals(0, scans());

		// The add button restarts the download; gate is already open, so the whole body arrives
		// and one scan is sent.
		a.downloadAddButton.performClick();
		afterDownloads();
		assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
		assertEquals(1, scans());

		gate = new CountDownLatch(1);
		new BrowserTask(a, a, base + "/slow.bin", 3).run();
		// The restart also released a permit that no one took, so the third request brings the
		// count to 2.
		assertTrue(entered.tryAcquire(2, 10, TimeUnit.SECONDS));
		a.downloadCancelButton.performClick();
		// Cancel hides the panel at once; afterwards the file is gone and the scan count stays at
		// 1.
		assertEquals(View.GONE, a.downloadView.getVisibility());
		gate.countDown();
		afterDownloads();
		assertFalse(f.exists());
		assertEquals(1, scans());
	}

	@Test
	public void failedDownloadSavesNothing() throws Exception {
		BrowserActivity a = start();
		new BrowserTask(a, a, base + "/missing.bin", 3).run();
		afterDownloads();
		// A 404 leaves the panel showing and writes no file.
		assertEquals(View.VISIBLE, a.downloadView.getVisibility());
		assertFalse(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "missing.bin").exists());
		assertEquals(0, scans());
	}

	@Test
	public void bridgeSavesDataUrlOrShowsFailure() throws Exception {
		BrowserActivity a = start();
		// Robolectric has no storage volume until one is added (checkStoragePermission reads it)
		ShadowEnvironment.addExternalDir("sdcard");
		DownloadBridge bridge = (DownloadBridge) shadowOf(a.systemWebView).getJavascriptInterface("DownloadBridge");
		// An unknown MIME type must save nothing, so no scan is sent.
		bridge.save("", "data:application/x-none-such;base64,AAAA");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertEquals(0, scans());

		// saved under the working directory (the hidden folder is ""); the hidden suffix "" names the type
		File f = new File("target/saved-5.png");
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
		// Flag 0 is Base64.DEFAULT, which the bridge must decode back to the same eight bytes.
		bridge.save(f.getPath(), "data:image/png;base64," + android.util.Base64.encodeToString(png, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(png, Files.readAllBytes(f.toPath()));
		// The file is deleted once read; only its path is used after this.
		f.delete();
		assertEquals(a.getString(R.string.saved_path_format, f.getPath().replace("", ".png")),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, scans());
	}
}
