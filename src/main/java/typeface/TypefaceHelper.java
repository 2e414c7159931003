package typeface;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.wrap.WrappedTarget;

/** Makes typefaces from font resources and caches them by resource key. */
public final class TypefaceHelper {
	// kind 8: its target maps native typeface handles to their font families
	public static final WrappedTarget IMPL = new WrappedTarget(8);

	public static final LruCache<String, Typeface> CACHE = new LruCache<>(16);

	private TypefaceHelper() {
	}

	/** A key unique to one font resource in one style. */
	public static String createResourceUid(Resources resources, int id, String path, int cookie, int style) {
		return resources.getResourcePackageName(id) + '-' + id + '-' + path + '-' + cookie + '-' + style;
	}
}
