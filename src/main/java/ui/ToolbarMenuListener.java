package ui;

import java.util.concurrent.CopyOnWriteArrayList;

/** The menu item listener of a toolbar, which reaches the toolbar's menu providers. */
public class ToolbarMenuListener implements MenuItemClickListener {
	public final Toolbar toolbar;

	public ToolbarMenuListener(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	/** A toolbar with a menu host. */
	public static class Toolbar {
		public final MenuHostHelper menuHostHelper = new MenuHostHelper();
	}

	/** Holds the providers that add items to a host's menu. */
	public static class MenuHostHelper {
		public final CopyOnWriteArrayList<Object> menuProviders = new CopyOnWriteArrayList<>();
	}
}
