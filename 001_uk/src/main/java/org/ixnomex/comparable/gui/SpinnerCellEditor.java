package org.ixnomex.comparable.gui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Edits a number cell with a spinner; integers step by 1, other numbers by 0.1.
 */
public class SpinnerCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;
	private final JSpinner spinner = new JSpinner();
	private Class<?> valueClass;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		valueClass = value == null ? Integer.class : value.getClass();
		boolean integral = value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
		Number number = value instanceof Number ? (Number) value : 0;
		spinner.setModel(integral
				? new SpinnerNumberModel(number.longValue(), Long.MIN_VALUE, Long.MAX_VALUE, 1L)
				: new SpinnerNumberModel(number.doubleValue(), -Double.MAX_VALUE, Double.MAX_VALUE, 0.1));
		return spinner;
	}

	/**
	 * Listeners are told in the order they were added, so those that read the table's editing cell
	 * run before the table's own listener (added when editing starts) ends the edit.
	 */
	@Override
	protected void fireEditingStopped() {
		ChangeEvent event = new ChangeEvent(this);
		CellEditorListener[] listeners = getCellEditorListeners(); // last added first
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].editingStopped(event);
		}
	}

	public Object getCellEditorValue() {
		Number number = (Number) spinner.getValue();
		if (valueClass == Integer.class) {
			return number.intValue();
		} else if (valueClass == Long.class) {
			return number.longValue();
		} else if (valueClass == Short.class) {
			return number.shortValue();
		} else if (valueClass == Byte.class) {
			return number.byteValue();
		} else if (valueClass == Float.class) {
			return number.floatValue();
		}
		return number.doubleValue();
	}
}
