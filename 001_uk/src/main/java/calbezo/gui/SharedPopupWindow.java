package calbezo.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Points out the shared part a label refers to: the part is framed in red where it stands, and
 * a picture of it is shown beside the pointer, so it can be seen even when it is scrolled away.
 */
public class SharedPopupWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	private final NavigationMenuPanel navigationMenuPanel;
	private final JLabel picture = new JLabel();
	private JComponent popup;
	private Border popupBorder;

	public SharedPopupWindow(NavigationMenuPanel navigationMenuPanel) {
		this.navigationMenuPanel = navigationMenuPanel;
		picture.setBorder(BorderFactory.createLineBorder(Color.RED));
		getContentPane().add(picture);
		setFocusableWindowState(false);
	}

	public JComponent getPopup() {
		return popup;
	}

	/**
	 * Marks the component and shows its picture just below and right of the screen point.
	 */
	public void setPopup(JComponent component, Point screenPoint) {
		clearPopup();
		popup = component;
		if (component == null) return;
		popupBorder = component.getBorder();
		component.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
		int w = Math.max(1, component.getWidth()), h = Math.max(1, component.getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		component.printAll(g);
		g.dispose();
		picture.setIcon(new ImageIcon(image));
		pack();
		setLocation(screenPoint.x + 16, screenPoint.y + 16);
		if (navigationMenuPanel.isShowing()
				&& (!component.isShowing() || component.getVisibleRect().isEmpty())) {
			setVisible(true);
		}
	}

	/**
	 * Takes the mark off the current component and hides the picture.
	 */
	public void clearPopup() {
		if (popup != null) {
			popup.setBorder(popupBorder);
			navigationMenuPanel.clearCrossReferredPopupLink(popup);
		}
		popup = null;
		setVisible(false);
	}
}
