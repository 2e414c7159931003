/*
 * Tests the file chooser and page-permission handling of BrowserActivity's chrome clients. Each
 * chooser call opens a menu dialog. pick clicks one of its items and returns a result to the
 * activity started for result. Every value the app hands back through a callback is added to got,
 * and each test compares got with the expected URIs or nulls. The system web view client hands
 * back Uri arrays, and the client used with useX5 hands back single values. The permission test
 * checks that a request made on another thread is granted only once the main looper runs.
 */
package portal.client.main;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.webview.FileChooserClient;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/**
	 * Collects callback values in the order they arrive; the permission test records grant and
	 * deny calls here too.
	 */
	final List<Object> got = new ArrayList<>();
	final Uri file = Uri.parse("content://docs/picked/1");

	@After
	public void reset() {
		// AppConfig is static and shared, so the flag set by the x5 test is cleared after each
		// test.
		AppConfig.useX5 = false;
	}

	/** Picks an item of the open chooser menu (DialogAction 3) and answers the activity that it started. */
	static void pick(BrowserActivity a, int item, int result, Intent data) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Takes the intent that the app started for result, so the answer goes to the request the
		// app made.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, result, data);
	}

	@Test
	public void systemChooserTakesPhotoOrPicksFile() {
		BrowserActivity a = DownloadTest.start();
		WebChromeClient chrome = shadowOf(a.systemWebView).getWebChromeClient();
		chrome.onShowFileChooser(a.systemWebView, got::add, null);
		// Item 0 with RESULT_OK and no data must yield a.photoUri, a content URI whose path lies
		// under the app's files directory.
		pick(a, 0, RESULT_OK, null);
		assertEquals("content", a.photoUri.getScheme());
		assertTrue(a.photoUri.getPath().startsWith(a.getFilesDir().getPath()));
		chrome.onShowFileChooser(a.systemWebView, got::add, null);
		pick(a, 2, RESULT_OK, new Intent().setData(file));
		// The system client hands back an array per choice: first the photo URI, then the picked
		// file.
		assertArrayEquals(new Uri[] {a.photoUri}, (Uri[]) got.get(0));
		assertArrayEquals(new Uri[] {file}, (Uri[]) got.get(1));
	}

	@Test
	public void x5ChooserHandsPickedFileOrNullOnCancel() {
		AppConfig.useX5 = true;
		BrowserActivity a = DownloadTest.start();
		FileChooserClient chrome = (FileChooserClient) a.x5WebView.getWebChromeClient();
		chrome.openFileChooser(got::add, "", "");
		// On the x5 client, item 1 with RESULT_OK hands back the picked file as a single value.
		pick(a, 1, RESULT_OK, new Intent().setData(file));
		chrome.onShowFileChooser(a.x5WebView, got::add, null);
		// A cancelled item 0 hands back null instead.
		pick(a, 0, RESULT_CANCELED, null);
		assertEquals(Arrays.asList(file, null), got);
	}

	@Test
	public void cancellingMenuOrPickerGivesNull() {
		BrowserActivity a = DownloadTest.start();
		WebChromeClient chrome = shadowOf(a.systemWebView).getWebChromeClient();
		chrome.onShowFileChooser(a.systemWebView, got::add, null);
		// Cancelling the menu itself must also hand back null; idling runs the cancel handling
		// before the next chooser opens.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		chrome.onShowFileChooser(a.systemWebView, got::add, null);
		// A cancelled item 2 hands back null as well.
		pick(a, 2, RESULT_CANCELED, null);
		assertEquals(Arrays.asList(null, null), got);
	}

	@Test
	public void pagePermissionRequestIsGrantedOnMainThread() throws Exception {
		BrowserActivity a = DownloadTest.start();
		PermissionRequest request = new PermissionRequest() {
			public Uri getOrigin() {
				return file;
			}

			public String[] getResources() {
				return new String[] {RESOURCE_VIDEO_CAPTURE};
			}

			public void grant(String[] resources) {
				got.add(Looper.myLooper() == Looper.getMainLooper());
				got.addAll(Arrays.asList(resources));
			}

			public void deny() {
				got.add("denied");
			}
		};
		// The request comes from a thread other than main, as it does from a web page.
		Thread page = new Thread(() -> shadowOf(a.systemWebView).getWebChromeClient().onPermissionRequest(request));
		page.start();
		page.join();
		// Nothing is granted while only that thread has run; the grant waits on the main looper.
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// The grant ran on the main looper, recorded as true, and passed the requested
		// video-capture resource unchanged.
		assertEquals(Arrays.asList(true, PermissionRequest.RESOURCE_VIDEO_CAPTURE), got);
	}
}
