package ui;

import menu.MenuPopupHelper;
import menu.MenuPresenterCallback;

/** Presents a menu as actions and passes item events on to its callback. */
public class ActionPresenter {
	public MenuPopupHelper menu;

	public MenuPresenterCallback callback;
}
