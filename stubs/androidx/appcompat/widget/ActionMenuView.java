package androidx.appcompat.widget;

import menu.MenuBuilderCallback;
import ui.MenuItemClickListener;

/**
 * Stand-in for androidx.appcompat.widget.ActionMenuView (AndroidX appcompat is not served here).
 * It holds ONLY the two fields that the code reads, under the names the code uses: {@code E}, the menu item click
 * listener, and {@code v}, the menu builder callback. It is no View and draws, lays out and handles nothing.
 */
public class ActionMenuView {
	public MenuItemClickListener E;

	public MenuBuilderCallback v;
}
