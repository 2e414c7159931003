package menu;

/** A submenu; its root is the menu it was opened from, at the top. */
public interface SubMenuModel extends MenuPopupHelper {
	MenuPopupHelper getRootMenu();
}
