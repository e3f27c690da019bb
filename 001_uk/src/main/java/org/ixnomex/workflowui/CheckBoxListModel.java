/*
 * Keeps a list of two-flag arrays beside the entries, index 0 for checked and index 1 for enabled.
 * The add, insert, remove and clear overrides change both lists at the same index.
 */
package org.ixnomex.workflowui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * A list model whose entries each carry a check state and an enabled state (a disabled entry
 * cannot be checked).
 */
public class CheckBoxListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;
	private final List<boolean[]> states = new ArrayList<boolean[]>();

	@Override
	public void addElement(Object element) {
		// New entries start unchecked and enabled.
		states.add(new boolean[] { false, true });
		super.addElement(element);
	}

	@Override
	public void insertElementAt(Object element, int index) {
		states.add(index, new boolean[] { false, true });
		super.insertElementAt(element, index);
	}

	@Override
	public Object remove(int index) {
		// The states are removed first, so a bad index throws before either list has changed.
		states.remove(index);
		return super.remove(index);
	}

	@Override
	public void removeElementAt(int index) {
		states.remove(index);
		super.removeElementAt(index);
	}

	@Override
	public void clear() {
		states.clear();
		super.clear();
	}

	public boolean isSelectedAt(int index) {
		return states.get(index)[0];
	}

	public void setSelectedAt(int index, boolean selected) {
		// On a disabled entry nothing changes and no event fires.
		if (isEnabledAt(index)) {
			states.get(index)[0] = selected;
			fireContentsChanged(this, index, index);
		}
	}

	public boolean isEnabledAt(int index) {
		return states.get(index)[1];
	}

	public void setEnabledAt(int index, boolean enabled) {
		// Disabling an entry leaves its check as it is.
		states.get(index)[1] = enabled;
		fireContentsChanged(this, index, index);
	}
}
