package menu;

import java.util.List;

import app.wrap.WrappedTarget;

/**
 * Runs a hover over an item a while after it began: the hovered menu becomes the current (last) one of the
 * cascade, the menus shown after it are closed, and the item is performed in the hovered menu.
 */
public class HoverRunnable implements Runnable {
	public final WrappedTarget owner;
	public final CascadingMenuEntry next;
	public final MenuItemEntry item;
	public final MenuPopupHelper menu;

	public HoverRunnable(WrappedTarget owner, CascadingMenuEntry next, MenuItemEntry item, MenuPopupHelper menu) {
		this.owner = owner;
		this.next = next;
		this.item = item;
		this.menu = menu;
	}

	@Override
	public void run() {
		if (next != null) {
			List<CascadingMenuEntry> menus = ((CascadingPopup) owner.target).menus;
			int index = menus.indexOf(next);
			while (index >= 0 && menus.size() > index) {
				menus.remove(menus.size() - 1).menu.close(false);
			}
		}
		menu.performItemAction(item);
	}
}
