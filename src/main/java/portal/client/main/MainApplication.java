package portal.client.main;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import common.PrefsCache;
import config.AppConfig;

public class MainApplication extends Application {
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public static int mainThreadId;
	/** Set while a page shows its video full screen (see WebViewChromeClient.onShowCustomView). */
	public static boolean enabled;
	public static boolean initialized;

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		mainThreadId = Process.myTid();
		AppConfig.appContext = getApplicationContext();
		// The preferences file where ClickAction 12 stores the consent, so that it is remembered across starts.
		PrefsCache.values.putAll(getSharedPreferences(StringCrypt.decode(""), Context.MODE_PRIVATE).getAll());
	}
}
