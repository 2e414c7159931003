package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A cascade of menus: the shown ones, first to last, and the handler that runs delayed hover actions. */
public class CascadingPopup {
	public final Handler handler = new Handler(Looper.getMainLooper());

	public final List<CascadingMenuEntry> menus = new ArrayList<>();
}
