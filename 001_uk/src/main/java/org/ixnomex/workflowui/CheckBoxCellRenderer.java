/*
 * One check box is reused to draw every entry of the list; each call resets its text, check,
 * enabled state and colours from the CheckBoxListModel and the list's selection.
 */
package org.ixnomex.workflowui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each entry of a CheckBoxListModel as a check box.
 */
public class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setText(String.valueOf(value));
		// The list's model must be a CheckBoxListModel, or this cast throws ClassCastException.
		CheckBoxListModel model = (CheckBoxListModel) list.getModel();
		setSelected(model.isSelectedAt(index));
		setEnabled(model.isEnabledAt(index));
		// Colours are set on every call because the same component draws each row; otherwise a row
		// would keep the last row's colours.
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
