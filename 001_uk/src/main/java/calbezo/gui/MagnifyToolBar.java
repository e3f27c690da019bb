package calbezo.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The overview map of a NavigationMenuPanel: the whole main component drawn small, with the
 * visible part framed in red. Clicking or dragging in the map moves the main component so that
 * the visible part is centred on that spot.
 */
public class MagnifyToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private final NavigationMenuPanel navigationMenuPanel;
	private MagnifyingGlassFrame frame;

	public MagnifyToolBar(NavigationMenuPanel navigationMenuPanel) {
		this.navigationMenuPanel = navigationMenuPanel;
		setFloatable(false);
		MouseAdapter pan = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				centreOn(e.getPoint());
			}

			public void mouseDragged(MouseEvent e) {
				centreOn(e.getPoint());
			}
		};
		addMouseListener(pan);
		addMouseMotionListener(pan);
	}

	public void showFrame() {
		if (frame == null) {
			frame = new MagnifyingGlassFrame(this);
		}
		frame.setVisible(true);
		repaint();
	}

	/** Map units per main component pixel. */
	double getScale() {
		JComponent main = navigationMenuPanel.getMainComponent();
		if (main == null || main.getWidth() == 0 || main.getHeight() == 0) return 0;
		return Math.min(getWidth() / (double) main.getWidth(), getHeight() / (double) main.getHeight());
	}

	/**
	 * The part of the main component that the navigation panel shows, in main component pixels.
	 */
	Rectangle getVisibleArea() {
		JComponent main = navigationMenuPanel.getMainComponent();
		Rectangle view = navigationMenuPanel.getVisibleRect();
		return new Rectangle(view.x - main.getX(), view.y - main.getY(), view.width, view.height);
	}

	void centreOn(Point mapPoint) {
		double scale = getScale();
		if (scale == 0) return;
		Rectangle visible = getVisibleArea();
		int targetX = (int) (mapPoint.x / scale) - visible.width / 2;
		int targetY = (int) (mapPoint.y / scale) - visible.height / 2;
		navigationMenuPanel.moveMainComponent(visible.x - targetX, visible.y - targetY);
		navigationMenuPanel.repaint();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double scale = getScale();
		if (scale == 0) return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		navigationMenuPanel.getMainComponent().printAll(g2);
		g2.dispose();
		Rectangle visible = getVisibleArea();
		g.setColor(Color.RED);
		g.drawRect((int) (visible.x * scale), (int) (visible.y * scale), (int) (visible.width * scale),
				(int) (visible.height * scale));
	}
}
