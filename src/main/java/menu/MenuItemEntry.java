package menu;

/** An item of a menu. */
public interface MenuItemEntry {
}
