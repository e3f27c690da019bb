/*
 * Gives every tab a header made of a label and an "x" button, so any tab can be closed from its
 * own header. All addTab overloads go through insertTab, so the header is built there, and
 * setTitleAt keeps the label in step. Pressing the button calls closeTab. That method asks each
 * registered listener in turn and stops at the first veto. It then removes the tab and tells every
 * listener that the tab is gone.
 */
package org.ixnomex.workflowui.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs carry a close button. Listeners may veto a close.
 */
public class CloseButtonTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in the order the listeners were added; closeTab asks them in this order.
	 */
	private final List<TabClosingListener> tabClosingListeners = new ArrayList<TabClosingListener>();

	public CloseButtonTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public void addTabClosingListeners(TabClosingListener listener) {
		tabClosingListeners.add(listener);
	}

	public void addTab(String title, Component component, String tooltip) {
		addTab(title, null, component, tooltip);
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		// super.insertTab must run first, because setTabComponentAt needs a tab already at that
		// index.
		setTabComponentAt(index, createTabComponent(title, icon, component));
	}

	@Override
	public void setTitleAt(int index, String title) {
		super.setTitleAt(index, title);
		Component tab = getTabComponentAt(index);
		// Only a header built by createTabComponent, a panel whose first child is the label, gets
		// the new text; any other tab component is left alone.
		if (tab instanceof JPanel && ((JPanel) tab).getComponent(0) instanceof JLabel) {
			((JLabel) ((JPanel) tab).getComponent(0)).setText(title);
		}
	}

	private Component createTabComponent(String title, Icon icon, final Component component) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		panel.setOpaque(false);
		panel.add(new JLabel(title, icon, JLabel.LEFT));
		JButton closeButton = new JButton("x");
		closeButton.setMargin(new Insets(0, 2, 0, 2));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setToolTipText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index is looked up at click time, because tabs before this one may have been
				// added or removed since. A component no longer in the pane gives -1, which
				// closeTab ignores.
				closeTab(indexOfComponent(component));
			}
		});
		panel.add(closeButton);
		return panel;
	}

	/**
	 * Closes the tab unless a listener vetoes it.
	 */
	public void closeTab(int index) {
		if (index < 0) {
			return;
		}
		// The loop runs over a copy, so a listener may add listeners while it is called. The first
		// listener that returns false ends the close, and later listeners are not asked.
		for (TabClosingListener listener : new ArrayList<TabClosingListener>(tabClosingListeners)) {
			if (!listener.tabClosing(index)) {
				return;
			}
		}
		removeTabAt(index);
		for (TabClosingListener listener : new ArrayList<TabClosingListener>(tabClosingListeners)) {
			// The index passed is that of the removed tab; the tabs after it have already moved
			// down by one.
			listener.tabClosed(index);
		}
	}
}
