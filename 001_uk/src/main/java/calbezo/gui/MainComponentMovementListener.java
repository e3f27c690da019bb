package calbezo.gui;

/**
 * Told when the main component of a NavigationMenuPanel is moved by dx, dy.
 */
public interface MainComponentMovementListener {

	void mainComponentMoved(NavigationMenuPanel navigationMenuPanel, int dx, int dy);
}
