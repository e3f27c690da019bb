package calbezo.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel whose body can be folded away. While folded it shows an ExpandableButton (click to
 * open), while open an ExpandedButton (click to fold). In bracket style the body is drawn inside
 * square brackets, as attribute-value matrices are.
 */
public class ExpandablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Shown while the body is folded. */
	public static class ExpandableButton extends JButton {
		private static final long serialVersionUID = 1L;

		public ExpandableButton() {
			super(ResourceManager.oneRightArrowIcon);
			setMargin(new Insets(0, 0, 0, 0));
		}
	}

	/** Shown while the body is open. */
	public static class ExpandedButton extends JButton {
		private static final long serialVersionUID = 1L;

		public ExpandedButton() {
			super(ResourceManager.oneDownArrowIcon);
			setMargin(new Insets(0, 0, 0, 0));
		}
	}

	private final JComponent body;
	private final ExpandableButton expandableButton = new ExpandableButton();
	private final ExpandedButton expandedButton = new ExpandedButton();

	public ExpandablePanel(JComponent head, JComponent body) {
		super(new BorderLayout());
		this.body = body;
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		buttons.add(expandableButton);
		buttons.add(expandedButton);
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(buttons, BorderLayout.WEST);
		if (head != null) top.add(head, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
		setOpaque(false);
		expandableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setExpanded(true);
			}
		});
		expandedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setExpanded(false);
			}
		});
		setExpanded(true);
		setBracketStyle(true);
	}

	public void setExpanded(boolean expanded) {
		body.setVisible(expanded);
		expandableButton.setVisible(!expanded);
		expandedButton.setVisible(expanded);
		revalidate();
	}

	/**
	 * Square brackets round the body (a thick left and right rule) or none.
	 */
	public void setBracketStyle(boolean bracket) {
		body.setBorder(bracket ? BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 2, 1, 2, java.awt.Color.BLACK),
				BorderFactory.createEmptyBorder(1, 3, 1, 3)) : BorderFactory.createEmptyBorder(2, 5, 2, 5));
	}

	public static void setAllBracketStyles(boolean bracket, Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof ExpandablePanel) {
				((ExpandablePanel) c).setBracketStyle(bracket);
			}
			if (c instanceof Container) {
				setAllBracketStyles(bracket, (Container) c);
			}
		}
	}

	/**
	 * Shows or hides every component of the class (or a subclass) under the container.
	 */
	public static void setVisibleToAllDescestorComponents(Class<?> componentClass, boolean visible,
			Container container) {
		for (Component c : container.getComponents()) {
			if (componentClass.isInstance(c)) {
				c.setVisible(visible);
			}
			if (c instanceof Container) {
				setVisibleToAllDescestorComponents(componentClass, visible, (Container) c);
			}
		}
	}
}
