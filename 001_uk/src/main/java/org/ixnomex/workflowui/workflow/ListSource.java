/*
 * Carries a drag-and-drop payload from a Swing list (the list, the row index and the entry) under
 * a single custom data flavor, so a drop handler can tell where the drag started.
 */
package org.ixnomex.workflowui.workflow;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JList;

/**
 * What is dragged out of a list of the workflow panel: the list, the row and its entry.
 */
public class ListSource implements Transferable {

	private static final DataFlavor FLAVOR = new DataFlavor(ListSource.class, "Workflow list entry");
	public final JList sourceList;
	public final int sourceIndex;
	public final Object selectedObject;

	public ListSource(JList sourceList, int sourceIndex, Object selectedObject) {
		this.sourceList = sourceList;
		this.sourceIndex = sourceIndex;
		this.selectedObject = selectedObject;
	}

	public static DataFlavor getFlavor() {
		return FLAVOR;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Returning the object itself lets the receiver cast the transfer data back to ListSource
		// and read its public fields.
		return this;
	}
}
