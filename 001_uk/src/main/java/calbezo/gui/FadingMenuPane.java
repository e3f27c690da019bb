package calbezo.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A pane that holds one main component, freely placed in a content pane, under a transparent
 * glass pane that takes every mouse event; subclasses handle the events and pass them on to
 * the component under the pointer with redispatchEvents. The menu component made by
 * createFadingComponent, if any, shows at the top left while the pointer is inside.
 */
public abstract class FadingMenuPane extends JComponent {

	private static final long serialVersionUID = 1L;

	protected final JPanel contentPane = new JPanel(null);
	protected final JComponent glassPane = new JComponent() {
		private static final long serialVersionUID = 1L;
	};

	private JComponent mainComponent;
	private JComponent fadingComponent;

	public FadingMenuPane() {
		setLayout(null);
		add(glassPane);
		add(contentPane);
		// a listener makes the glass pane take the mouse events before the content
		glassPane.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (fadingComponent != null) fadingComponent.setVisible(true);
			}

			public void mouseExited(MouseEvent e) {
				if (fadingComponent != null && !glassPane.contains(e.getPoint())) {
					fadingComponent.setVisible(false);
				}
			}
		});
	}

	/**
	 * The component the subclass offers as its menu, or null for none.
	 */
	public abstract JComponent createFadingComponent();

	/**
	 * Puts the main component at the given location (top left when null), at its preferred size.
	 * With visibleMenu the menu component shows from the start.
	 */
	public void addMainComponent(JComponent component, Point location, boolean visibleMenu) {
		if (mainComponent != null) {
			contentPane.remove(mainComponent);
		}
		mainComponent = component;
		contentPane.add(component);
		Point p = location == null ? new Point(0, 0) : location;
		component.setBounds(p.x, p.y, component.getPreferredSize().width, component.getPreferredSize().height);
		if (fadingComponent != null) {
			remove(fadingComponent);
			repaint();
		}
		fadingComponent = createFadingComponent();
		if (fadingComponent != null) {
			add(fadingComponent, 0);
			fadingComponent.setBounds(0, 0, fadingComponent.getPreferredSize().width,
					fadingComponent.getPreferredSize().height);
			fadingComponent.setVisible(visibleMenu);
		}
		revalidate();
	}

	public JComponent getMainComponent() {
		return mainComponent;
	}

	public JPanel getContentPane() {
		return contentPane;
	}

	public JComponent getGlassPane() {
		return glassPane;
	}

	/**
	 * Lays the main component out again at its new preferred size, keeping its place.
	 */
	public void validateMainComponent() {
		if (mainComponent == null) return;
		mainComponent.setSize(mainComponent.getPreferredSize());
		mainComponent.validate();
		revalidate();
		repaint();
	}

	/**
	 * Hands a glass pane mouse event on to the deepest component of the main component under it.
	 */
	public void redispatchEvents(MouseEvent e) {
		if (mainComponent == null) return;
		Point p = SwingUtilities.convertPoint(glassPane, e.getPoint(), mainComponent);
		Component target = SwingUtilities.getDeepestComponentAt(mainComponent, p.x, p.y);
		if (target == null) return;
		target.dispatchEvent(SwingUtilities.convertMouseEvent(glassPane, e, target));
	}

	/** Once shown, the main component takes its preferred size with the real fonts. */
	@Override
	public void addNotify() {
		super.addNotify();
		if (mainComponent != null) {
			mainComponent.setSize(mainComponent.getPreferredSize());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || mainComponent == null) return super.getPreferredSize();
		return mainComponent.getPreferredSize();
	}

	@Override
	public void doLayout() {
		contentPane.setBounds(0, 0, getWidth(), getHeight());
		glassPane.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
