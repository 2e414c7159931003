package menu;

import android.view.MenuItem;

/** Told when an item of a menu is chosen and when a menu changes. */
public interface MenuBuilderCallback {
	boolean onMenuItemAction(MenuPopupHelper menu, MenuItem item);

	void onMenuChanged(MenuPopupHelper menu);
}
