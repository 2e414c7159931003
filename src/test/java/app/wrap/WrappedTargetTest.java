/*
 * Tests WrappedTarget, whose behaviour depends on its constructor arguments and shows in its kind
 * field, with Robolectric in place of Android. Each test builds one kind and checks it:
 * Reed-Solomon correction against zxing's encoder, an HTTP connection against a local server, a
 * download database, font choice, hover timing in cascading menus, menu callbacks, content info
 * wrappers, a byte reader and the targets of the other kinds. Menu writes every call it gets into
 * log, so a test checks which callbacks ran, and in what order, by comparing the log.
 */
package app.wrap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.ContentInfo;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskDispatcher;
import compat.Api30Impl;
import config.DefaultConfig;
import connection.DownloadConnection;
import database.DownloadMaintainer;
import fontprovider.FontInfo;
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;
import galois.DecodeException;
import galois.GaloisField;
import inputcontent.InputContentInfoImpl;
import menu.*;
import model.ConnectionModel;
import observer.UpdateListener;
import textclass.TextClassifierHelper;
import typeface.TypefaceHelper;
import ui.ActionPresenter;
import ui.ToolbarMenuListener;

import portal.client.main.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class WrappedTargetTest {
	/**
	 * JUnit 4 makes a new test instance per test, so the log starts empty in each test.
	 */
	final List<String> log = new ArrayList<>();

	// a shown menu that logs what is done to it
	class Menu implements MenuPopupHelper, MenuPresenterCallback, MenuBuilderCallback {
		final String name;
		Menu(String name) { this.name = name; }
		public void close(boolean all) { log.add("close " + name); }
		/**
		 * Returns the result of log.add, which is always true for an ArrayList.
		 */
		public boolean performItemAction(MenuItemEntry item) { return log.add("perform " + name); }
		/**
		 * The cast expects every menu passed in to be a Menu. The entry is the name followed by
		 * the flag, for example "checked subtrue".
		 */
		public void dispatchItemChecked(MenuPopupHelper m, boolean checked) { log.add("checked " + ((Menu) m).name + checked); }
		public boolean isItemSelectable(MenuPopupHelper m) { return true; }
		public boolean onMenuItemAction(MenuPopupHelper m, android.view.MenuItem i) { return true; }
		public void onMenuChanged(MenuPopupHelper m) { log.add("changed " + ((Menu) m).name); }
	}

	/**
	 * A submenu logged under the name "sub" that reports the given menu as its root.
	 */
	class Sub extends Menu implements SubMenuModel {
		final Menu root;
		Sub(Menu root) { super("sub"); this.root = root; }
		public MenuPopupHelper getRootMenu() { return root; }
	}

	@Test
	public void reedSolomonCorrectsWithinCapacityOnly() throws Exception {
		// QR's field has generator base 0, Data Matrix's base 1
		Object[][] fields = {{GenericGF.QR_CODE_FIELD_256, GaloisField.DEFAULT},
				{GenericGF.DATA_MATRIX_FIELD_256, new GaloisField(0x012D, 256, 1)}};
		// Each pair holds the zxing field that encodes and the GaloisField given to the decoder.
		// They must agree on polynomial and base, or correction fails.
		for (Object[] f : fields) {
			WrappedTarget rs = new WrappedTarget(0, f[1]);
			// 20 symbols: 10 data, plus 10 parity that the encoder writes into the tail.
			int[] sent = new int[20];
			for (int i = 0; i < 10; i++) {
				// The values 0, 25, ..., 225 all stay below 256, inside the field.
				sent[i] = i * 25; // a leading zero
			}
			new ReedSolomonEncoder((GenericGF) f[0]).encode(sent, 10);
			// 10 parity symbols correct at most 5 errors; 6 must throw DecodeException rather than
			// return a wrong block.
			for (int errors = 0; errors <= 6; errors++) {
				int[] block = sent.clone();
				for (int i = 0; i < errors; i++) {
					// For 6 errors the positions are 19, 16, 13, 10, 7 and 4, so errors hit both
					// parity and data. XOR with 0x5A always changes a symbol.
					block[19 - i * 3] ^= 0x5A;
				}
				try {
					// Corrects in place, so block itself is then compared with the original.
					rs.correctErrors(block, 10);
					assertTrue(errors <= 5);
					assertArrayEquals(sent, block);
				} catch (DecodeException e) {
					assertEquals(6, errors);
				}
			}
		}
	}

	@Test
	public void factoryConnectionTalksHttp() throws Exception {
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Echoes the Range header as the body, which shows that the header set on the
			// connection was really sent.
			byte[] body = ex.getRequestHeaders().getFirst("Range").getBytes();
			ex.getResponseHeaders().add("Etag", "v1");
			ex.sendResponseHeaders(206, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			DownloadConnection c = new WrappedTarget(21).openConnectionTo(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/f");
			c.setHeader("Range", "bytes=2-");
			// Headers set before connecting can be read back as lists, as in the JDK's
			// URLConnection.
			assertEquals(List.of("bytes=2-"), c.getRequestProperties2().get("Range"));
			assertThrows(ProtocolException.class, c::configureGet); // the method name is hidden
			c.connect2();
			assertEquals(206, c.getResponseCode2());
			assertEquals("v1", c.getHeaderField2("Etag"));
			assertEquals(List.of("v1"), c.getHeaderFields2().get("Etag"));
			// The body equals the Range value, so the request carried it.
			assertEquals("bytes=2-", new String(c.openInputStream2().readAllBytes()));
			c.closeStream();
		} finally {
			server.stop(0);
		}
		File file = File.createTempFile("local", null);
		// A file URI gives kind 23, which sets up no GET and reports response code 0.
		DownloadConnection local = new WrappedTarget(file.toURI().toString());
		assertEquals(23, ((WrappedTarget) local).kind);
		assertFalse(local.configureGet());
		assertEquals(0, local.getResponseCode2());
		file.delete();
	}

	@Test
	public void downloadDatabaseMakesItsTables() {
		WrappedTarget db = new WrappedTarget(24);
		SQLiteDatabase sql = (SQLiteDatabase) db.target;
		// Both tables exist straight after construction, before anything is saved.
		assertEquals(2, DatabaseUtils.queryNumEntries(sql, "sqlite_master", "type='table' AND name IN ('downloads','connections')"));
		// the table names are hidden: a null entry is only logged, a connection entry reaches no table
		db.saveEntry(null);
		db.insertEntry(new ConnectionModel());
		assertEquals(0, DatabaseUtils.queryNumEntries(sql, "connections"));
		// The helper returned is a DownloadMaintainer whose database is this same wrapper.
		assertSame(db, ((DownloadMaintainer) db.createMenuHelper()).database);
	}

	@Test
	public void typefacesTakeTheClosestFont() {
		Context ctx = RuntimeEnvironment.getApplication();
		FontInfo regular = new FontInfo(Uri.parse("content://fonts/r"), 400, false);
		FontInfo italic = new FontInfo(Uri.parse("content://fonts/i"), 400, true);
		FontInfo boldItalic = new FontInfo(Uri.parse("content://fonts/bi"), 700, true);
		// The array order differs from the expected picks, so a match can't come from position
		// alone.
		FontInfo[] fonts = {italic, new FontInfo(Uri.parse("content://fonts/b"), 700, false), boldItalic, regular};
		WrappedTarget impl = TypefaceHelper.IMPL;
		assertEquals(8, impl.kind);
		// Styles follow Typeface's constants: 0 asks for 400 upright, 2 for 400 italic, 3 for 700
		// italic.
		assertSame(regular, impl.selectFontEntry(0, fonts));
		assertSame(italic, impl.selectFontEntry(2, fonts));
		assertSame(boldItalic, impl.selectFontEntry(3, fonts));
		// the weight counts before the style
		assertSame(regular, impl.selectFontEntry(2, new FontInfo[]{new FontInfo(null, 500, true), regular}));
		// from a provider: only the chosen font's stream is there
		assertNull(impl.createFromFontSources(ctx, new FontInfo[0], 0));
		// Only boldItalic's URI has a stream behind it, so index 3 must read just that font.
		shadowOf(ctx.getContentResolver()).registerInputStream(boldItalic.uri, new ByteArrayInputStream(new byte[8]));
		assertNotNull(impl.createFromFontSources(ctx, fonts, 3));
		// from resources, cached under the resource key
		int id = app.browser.R.drawable.ic_qr_scan;
		FontFileEntry bold = new FontFileEntry("res/font/b.ttf", 700, false, id);
		FontFamilyEntry family = new FontFamilyEntry(new FontFileEntry[]{new FontFileEntry("res/font/r.ttf", 400, false, 0), bold});
		// Style 1 is bold, so the 700 entry should be loaded; the cache key below is built from
		// that entry's id and file name.
		Typeface typeface = impl.createTypeface(ctx, family, ctx.getResources(), 1);
		assertNotNull(typeface);
		assertSame(typeface, TypefaceHelper.CACHE.get(TypefaceHelper.createResourceUid(ctx.getResources(), id, bold.fileName, 0, 1)));
		// An unknown resource path yields null instead of a typeface.
		assertNull(impl.createFromResource(ctx, ctx.getResources(), 0, "none", 0));
		assertEquals(0, ctx.getCacheDir().list().length); // temporary files are removed
	}

	@Test
	public void hoverRunsItemInHoveredMenuAfter200ms() {
		CascadingPopup cascade = new CascadingPopup();
		Menu first = new Menu("first"), second = new Menu("second"), third = new Menu("third");
		for (Menu m : new Menu[]{first, second, third}) {
			// The cascade lists first, second, third in that order.
			cascade.menus.add(new CascadingMenuEntry(m));
		}
		WrappedTarget hover = new WrappedTarget(0, cascade);
		MenuItemEntry item = new MenuItemEntry() {};
		// This menu is not in the cascade, so its action must never run.
		hover.postMenuAction(new Menu("not shown"), item);
		hover.postMenuAction(second, item);
		// Cancelling second's action before the clock moves leaves nothing pending.
		hover.cancelPending(second, null);
		// A full second passes with an empty log, so both earlier posts were dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(), log);
		hover.postMenuAction(first, item);
		// Nothing has run at 199 ms; the action fires at 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertEquals(List.of(), log);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// the menus after the hovered one close, last first
		assertEquals(List.of("close third", "close second", "perform first"), log);
		// Only first is left in the cascade once the later menus close.
		assertEquals(1, cascade.menus.size());
	}

	@Test
	public void menuCallbacksPassOn() {
		Menu root = new Menu("root"), callback = new Menu("callback");
		Sub sub = new Sub(root);
		ActionPresenter presenter = new ActionPresenter();
		presenter.menu = root;
		WrappedTarget actions = new WrappedTarget(0, presenter);
		actions.dispatchItemChecked(sub, true); // no callback yet
		// With no callback, even a submenu is not selectable.
		assertFalse(actions.isItemSelectable(sub));
		presenter.callback = callback;
		actions.dispatchItemChecked(sub, true);
		actions.dispatchItemChecked(root, false);
		// The whole order is asserted: two closes of root come before the two forwarded checked
		// calls.
		assertEquals(List.of("close root", "close root", "checked subtrue", "checked rootfalse"), log);
		// Once a callback is set, a submenu is selectable but the root menu is not.
		assertTrue(actions.isItemSelectable(sub));
		assertFalse(actions.isItemSelectable(root));
		log.clear();
		ActionMenuView view = new ActionMenuView();
		WrappedTarget menuView = new WrappedTarget(0, view);
		menuView.onMenuChanged(root);
		// With neither field set, onMenuChanged logs nothing and onMenuItemAction returns false.
		assertFalse(menuView.onMenuItemAction(root, null));
		view.v = callback;
		view.E = new ToolbarMenuListener(new ToolbarMenuListener.Toolbar());
		menuView.onMenuChanged(root);
		assertFalse(menuView.onMenuItemAction(root, null));
		// Only the second onMenuChanged, made after both fields were set, reaches the callback.
		assertEquals(List.of("changed root"), log);
	}

	@Test
	public void contentInfoKinds() {
		ClipData clip = ClipData.newPlainText("label", "text");
		// The flag is set so getFlags2 is checked against a value that is not zero.
		ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD)
				.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
		WrappedTarget content = new WrappedTarget(info);
		assertEquals(10, content.kind);
		// Each getter returns the wrapped ContentInfo's own value, and toString is passed on as
		// well.
		assertSame(clip, content.getClip2());
		assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, content.getFlags2());
		assertEquals(ContentInfo.SOURCE_CLIPBOARD, content.getSource2());
		assertSame(info, content.getContentInfo());
		assertEquals(info.toString(), content.toString());
		// A null ContentInfo fails at construction with NullPointerException.
		assertThrows(NullPointerException.class, () -> new WrappedTarget((ContentInfo) null));
		Uri uri = Uri.parse("content://images/1");
		ClipDescription description = new ClipDescription("image", new String[]{"image/png"});
		// A Uri, a ClipDescription and a third argument give kind 13, whose target keeps the first
		// two objects.
		WrappedTarget input = new WrappedTarget(uri, description, null);
		assertEquals(13, input.kind);
		InputContentInfoImpl impl = (InputContentInfoImpl) input.target;
		assertSame(uri, impl.contentUri);
		assertSame(description, impl.description);
	}

	@Test
	public void byteReaderIsBigEndian() {
		// The buffer is set to little-endian, yet the expected values are big-endian, so the
		// buffer's own order must not decide the result.
		ByteBuffer bytes = ByteBuffer.wrap(new byte[]{-1, -1, -1, -2, 9, 9, 0, 0, 1, 2}).order(ByteOrder.LITTLE_ENDIAN);
		WrappedTarget reader = new WrappedTarget(bytes);
		assertEquals(16, reader.kind);
		// Bytes FF FF FF FE read as 0xFFFFFFFE, which is 4294967294 and stays positive as a long.
		assertEquals(0xFFFFFFFEL, reader.readUnsignedInt());
		// Skips 9 and 9; the next four bytes, 00 00 01 02, give 0x102, which is 258.
		reader.skipBytes(2);
		assertEquals(0x102L, reader.readUnsignedInt());
	}

	@Test
	public void remainingKindsHoldTheirTargets() {
		// An int argument picks the kind, and the kind sets the target.
		assertSame(DefaultConfig.INSTANCE, new WrappedTarget(21).target);
		assertTrue(new WrappedTarget(8).target instanceof java.util.concurrent.ConcurrentHashMap);
		assertTrue(new WrappedTarget(18).target instanceof java.util.HashMap);
		assertTrue(new WrappedTarget(11).target instanceof Api30Impl); // SDK 35
		assertTrue(new WrappedTarget(3).target instanceof java.util.ArrayDeque);
		// Kinds 22 and 25 hold no target.
		assertNull(new WrappedTarget(22).target);
		assertNull(new WrappedTarget(25).target);
		WrappedTarget listeners = new WrappedTarget(26);
		UpdateListener listener = new UpdateListener() {};
		((java.util.Set) listeners.target).add(listener);
		// removeListener takes the listener out of the set held as target.
		listeners.removeListener(listener);
		assertTrue(((java.util.Set) listeners.target).isEmpty());
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		WrappedTarget patterns = new WrappedTarget(text);
		assertEquals(17, patterns.kind);
		assertSame(text, ((TextClassifierHelper) patterns.target).textView);
		assertThrows(NullPointerException.class, () -> new WrappedTarget((TextView) null));
		// A null TextView throws, yet a null WrappedWidget still yields kind 7.
		assertEquals(7, new WrappedTarget((ui.WrappedWidget) null).kind);
		// The two factories build kinds 18 and 19.
		assertEquals(18, WrappedTarget.createPrimary().kind);
		assertEquals(19, WrappedTarget.createSecondary().kind);
	}

	@Test
	public void x5DownloadListenerHandsUrlOn() throws Exception {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// Two seconds of looper time let the startup messages, including building the page view,
		// run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// An activity argument gives kind 27, the download listener.
		WrappedTarget listener = new WrappedTarget(browser);
		assertEquals(27, listener.kind);
		// Arguments follow DownloadListener: URL, user agent, disposition, MIME type and content
		// length.
		listener.onDownloadStart("https://example.org/f.zip", "agent", "", "application/zip", 1);
		TaskDispatcher.getInstance().executor.submit(() -> {}).get(); // the message ran
		shadowOf(Looper.getMainLooper()).idle();
		// Only containment is checked, because the URL may be part of a longer loaded URL.
		assertTrue(shadowOf(browser.systemWebView).getLastLoadedUrl().contains("https://example.org/f.zip"));
	}
}
