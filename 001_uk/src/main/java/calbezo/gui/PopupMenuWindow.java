/*
 * A borderless window holding a vertical menu panel with a raised bevel, whose first entry is a
 * button that only hides the window, so the same window can be shown again.
 */
package calbezo.gui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The right-click menu window of a NavigationMenuPanel.
 */
public class PopupMenuWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	protected final JPanel menuPanel = new JPanel();

	public PopupMenuWindow() {
		menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
		menuPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JButton close = new JButton("Close menu");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		menuPanel.add(close);
		getContentPane().add(menuPanel);
	}

	/**
	 * Shows the menu with its top left corner at the screen point.
	 */
	public void showPopup(Point screenPoint) {
		// Packing on each showing sizes the window to whatever entries the panel holds at that
		// moment, including any added after construction.
		pack();
		setLocation(screenPoint);
		setVisible(true);
	}
}
