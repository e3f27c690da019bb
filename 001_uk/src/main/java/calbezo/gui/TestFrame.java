package calbezo.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A frame that shows one component, or several stacked, and opens at once.
 */
public class TestFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public TestFrame(Component component) {
		super(component.getClass().getSimpleName());
		getContentPane().add(component, BorderLayout.CENTER);
		open();
	}

	public TestFrame(JComponent[] components) {
		super("Properties");
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (JComponent component : components) {
			panel.add(component);
		}
		getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		open();
	}

	/**
	 * An empty frame; the caller fills it and shows it when visible is false.
	 */
	public TestFrame(String title, boolean visible) {
		super(title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(600, 400);
		setVisible(visible);
	}

	private void open() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setSize(Math.min(getWidth(), 1000), Math.min(getHeight(), 800));
		setVisible(true);
	}
}
