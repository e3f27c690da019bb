package calbezo.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A frame that shows one component in a scroll pane and opens at once.
 */
public class ScrollTestFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public ScrollTestFrame(Component component) {
		super(component.getClass().getSimpleName());
		getContentPane().add(new JScrollPane(component), BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setVisible(true);
	}

	/**
	 * The closest enclosing scroll pane of the component, or null.
	 */
	public static JScrollPane getNearestScrollPane(Component component) {
		for (Component c = component.getParent(); c != null; c = c.getParent()) {
			if (c instanceof JScrollPane) {
				return (JScrollPane) c;
			}
		}
		return null;
	}
}
