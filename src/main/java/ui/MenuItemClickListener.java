package ui;

/** A listener for clicks on menu items. */
public interface MenuItemClickListener {
}
