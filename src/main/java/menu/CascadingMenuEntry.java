package menu;

/** One menu shown in a cascade of menus. */
public class CascadingMenuEntry {
	public final MenuPopupHelper menu;

	public CascadingMenuEntry(MenuPopupHelper menu) {
		this.menu = menu;
	}
}
