/*
 * Runs the app under Robolectric as a tool that prints the screen rather than asserting anything.
 * It copies -D system properties onto matching AppConfig fields, builds and sets up
 * BrowserActivity, and lets the main looper run for a chosen number of seconds. It then prints the
 * visible view tree of the activity window, any dialog still showing and the last toast. Finally
 * it draws the window into a PNG file. NATIVE graphics mode makes Bitmap and Canvas render real
 * pixels.
 */
package portal.client.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

/**
 * Starts the app as Android does (the manifest's application, then the launcher activity), lets its main looper run
 * and prints what the screen shows. Every static setting of config.AppConfig can be given as -D<name>=<value>, e.g.
 * mvn -q test -Dtest=StartApp -DhomeUrls=https://example.org -Dpng=target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		for (Field f : AppConfig.class.getFields()) {
			String value = System.getProperty(f.getName());
			// A field is written only if its property is set and it is static and not final; every
			// other field keeps its value.
			if (value == null || !Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			// Boolean.valueOf gives true only for "true" in any case, so any other text sets
			// false; every field that is not boolean gets the raw string.
			f.set(null, f.getType() == boolean.class ? Boolean.valueOf(value) : value);
		}
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// The seconds property sets how long the looper runs, 2 by default.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 2)));

		System.out.println("== screen of " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("open dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = activity.getWindow().getDecorView();
		// Math.max keeps each side at least 1, since createBitmap rejects a width or height of 0,
		// which a window that was never laid out can have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Without a png property, the image goes to target/screen.png.
		String png = System.getProperty("png", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved to " + png);
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() > 0) {
			try {
				// getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
				// an id that has no resource entry; the line then keeps just the class name.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// a view without a named id
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof WebView) {
			line += " loaded: " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		System.out.println(line);
		// A WebView's children are not walked; its loaded URL is printed in their place.
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
