package ui;

import android.view.MenuItem;

import menu.MenuItemEntry;
import menu.MenuPopupHelper;

/** Told when the pointer enters and leaves the items of a menu. */
public interface MenuHoverListener {
	void cancelPending(MenuPopupHelper menu, MenuItem item);

	void postMenuAction(MenuPopupHelper menu, MenuItemEntry item);
}
