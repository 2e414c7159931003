package menu;

/** Told when a menu's item is checked, and asked whether a menu's items may be selected. */
public interface MenuPresenterCallback {
	void dispatchItemChecked(MenuPopupHelper menu, boolean checked);

	boolean isItemSelectable(MenuPopupHelper menu);
}
