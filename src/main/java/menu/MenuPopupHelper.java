package menu;

/** A shown menu: it can be closed and can perform one of its items. */
public interface MenuPopupHelper {
	void close(boolean allMenusAreClosing);

	boolean performItemAction(MenuItemEntry item);
}
