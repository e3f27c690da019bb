/*
 * Mouse listener for a JList drawn by a CheckBoxCellRenderer: a click is mapped to an entry, whose
 * check is flipped in the CheckBoxListModel before that row is repainted.
 */
package org.ixnomex.workflowui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Toggles the check of the entry clicked in a list shown by a CheckBoxCellRenderer.
 */
public class ListChecker extends MouseAdapter {

	private final JList list;
	private final CheckBoxCellRenderer renderer;

	public ListChecker(JList list, CheckBoxCellRenderer renderer) {
		this.list = list;
		this.renderer = renderer;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int index = list.locationToIndex(e.getPoint());
		// locationToIndex gives the nearest row even for a click below the last one, so the bounds
		// test drops clicks that land outside every cell.
		if (index < 0 || !list.getCellBounds(index, index).contains(e.getPoint())) {
			return;
		}
		CheckBoxListModel model = (CheckBoxListModel) list.getModel();
		// A click on a disabled entry changes nothing, since setSelectedAt ignores it.
		model.setSelectedAt(index, !model.isSelectedAt(index));
		list.repaint(list.getCellBounds(index, index));
	}

	public CheckBoxCellRenderer getRenderer() {
		return renderer;
	}
}
