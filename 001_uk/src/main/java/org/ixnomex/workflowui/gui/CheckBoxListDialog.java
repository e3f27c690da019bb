/*
 * Shows a list of entries, each with a check box and all checked at first, and reports the checked
 * ones to registered listeners. The CheckBoxListModel holds both the entries and their check
 * states, and ListChecker toggles them on mouse clicks through the renderer. OK notifies only the
 * listeners registered at that moment, after the dialog is disposed.
 */
package org.ixnomex.workflowui.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.ixnomex.workflowui.CheckBoxCellRenderer;
import org.ixnomex.workflowui.CheckBoxListModel;
import org.ixnomex.workflowui.ListChecker;

/**
 * A dialog listing entries with check boxes (all checked at first). The OK button hands the
 * checked entries to the listeners; Cancel and ignore() close it without.
 */
public class CheckBoxListDialog<T> extends JDialog {

	private static final long serialVersionUID = 1L;

	public interface ListSelectionListener<T> {
		void listSelected(List<T> selected);
	}

	private final List<ListSelectionListener<T>> listeners = new ArrayList<ListSelectionListener<T>>();
	private final CheckBoxListModel model = new CheckBoxListModel();

	public CheckBoxListDialog(Frame owner, Collection<T> entries, boolean modal, JLabel message, String okText, String cancelText, String title) {
		super(owner, title, modal);
		for (T entry : entries) {
			model.addElement(entry);
			// Checks the entry just added, at the last index, so every entry starts selected.
			model.setSelectedAt(model.getSize() - 1, true);
		}
		JList list = new JList(model);
		CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();
		list.setCellRenderer(renderer);
		list.addMouseListener(new ListChecker(list, renderer));
		JButton ok = new JButton(okText);
		ok.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				List<T> selected = new ArrayList<T>();
				for (int i = 0; i < model.getSize(); i++) {
					if (model.isSelectedAt(i)) {
						// The cast is unchecked, but the model is private and receives entries
						// only from the constructor, all of type T.
						selected.add((T) model.getElementAt(i));
					}
				}
				// The dialog is closed before the listeners run. Each listener receives the same
				// list instance, in list order.
				dispose();
				for (ListSelectionListener<T> listener : listeners) {
					listener.listSelected(selected);
				}
			}
		});
		JButton cancel = new JButton(cancelText);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ignore();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(message, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void addListSelectionListener(ListSelectionListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * Closes the dialog as if "Ignore" was chosen.
	 */
	public void ignore() {
		// Only disposes the dialog. No listener is told, so to listeners Cancel and ignore look
		// the same as never answering.
		dispose();
	}
}
