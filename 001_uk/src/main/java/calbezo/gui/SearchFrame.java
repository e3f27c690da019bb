/*
 * A frame whose centre holds the searched content and whose bottom bar runs findNext when Enter is
 * pressed in the query field or the button is clicked. findNext walks the content tree depth
 * first, starting just after the last hit and wrapping round. mark gives the previous hit its
 * saved border back, then selects the match in a text component or draws a red border round any
 * other component.
 */
package calbezo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * A frame with a search bar: each search finds the next label, button or text component inside
 * the frame whose text contains the query (ignoring case), scrolls it into view and marks it.
 */
public class SearchFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JTextField queryField = new JTextField(20);
	/**
	 * The last hit and, when it is not a text component, the border it had before marking; mark
	 * restores that border before marking the next hit.
	 */
	private Component lastFound;
	private Border lastBorder;

	public SearchFrame() {
		super();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		JPanel searchBar = new JPanel();
		searchBar.add(new JLabel("Search:"));
		searchBar.add(queryField);
		JButton findButton = new JButton("Find next");
		searchBar.add(findButton);
		ActionListener find = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext(queryField.getText());
			}
		};
		queryField.addActionListener(find);
		findButton.addActionListener(find);
		getContentPane().add(searchBar, BorderLayout.SOUTH);
	}

	public SearchFrame(Component component) {
		this();
		addComponent(component);
		pack();
	}

	public void addComponent(Component component) {
		mainPanel.add(component, BorderLayout.CENTER);
		mainPanel.revalidate();
	}

	/**
	 * Marks the next component after the last one found that holds the query; wraps round.
	 * Returns the component found, or null.
	 */
	public Component findNext(String query) {
		if (query == null || query.length() == 0) {
			return null;
		}
		List<Component> all = new ArrayList<Component>();
		collect(mainPanel, all);
		// indexOf gives -1 when there is no last hit or it has left the tree, so the search starts
		// at 0; with 7 components and the last hit at 5, start is 6 and i = 3 reaches index 2.
		int start = all.indexOf(lastFound) + 1;
		for (int i = 0; i < all.size(); i++) {
			Component c = all.get((start + i) % all.size());
			String text = textOf(c);
			// Both sides are lower-cased to ignore case; at is the offset the text selection
			// starts from.
			int at = text == null ? -1 : text.toLowerCase().indexOf(query.toLowerCase());
			if (at >= 0) {
				mark(c, at, query.length());
				return c;
			}
		}
		return null;
	}

	private void mark(Component c, int at, int length) {
		// Text components were marked by selection rather than by border, so only other components
		// get their border back.
		if (lastFound instanceof JComponent && !(lastFound instanceof JTextComponent)) {
			((JComponent) lastFound).setBorder(lastBorder);
		}
		lastFound = c;
		// The cast holds because textOf returns text only for labels, buttons and text components.
		JComponent jc = (JComponent) c;
		if (c instanceof JTextComponent) {
			((JTextComponent) c).select(at, at + length);
			((JTextComponent) c).getCaret().setSelectionVisible(true);
		} else {
			lastBorder = jc.getBorder();
			jc.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
		}
		jc.scrollRectToVisible(new java.awt.Rectangle(0, 0, jc.getWidth(), jc.getHeight()));
		repaint();
	}

	private static String textOf(Component c) {
		if (c instanceof JLabel) return ((JLabel) c).getText();
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
		return null;
	}

	private static void collect(Container container, List<Component> out) {
		for (Component c : container.getComponents()) {
			out.add(c);
			// Every component is a Container, so the walk also enters labels and buttons.
			if (c instanceof Container) {
				collect((Container) c, out);
			}
		}
	}
}
