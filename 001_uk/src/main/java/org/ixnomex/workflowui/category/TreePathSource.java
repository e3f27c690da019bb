/*
 * Carries a drag from the component library as a Transferable under one custom flavor.
 * getTransferData returns the object itself, so a drop target calls getSourcePaths or
 * getSourceObjects; the latter reads the user object of each path's last node.
 */
package org.ixnomex.workflowui.category;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * What is dragged out of the component library: the selected tree paths and their entries.
 */
public class TreePathSource implements Transferable {

	/**
	 * Drop targets match against this one instance, obtained through getFlavor.
	 */
	private static final DataFlavor FLAVOR = new DataFlavor(TreePathSource.class, "Library components");
	private final TreePath[] sourcePaths;

	public TreePathSource(TreePath[] sourcePaths) {
		this.sourcePaths = sourcePaths;
	}

	public static DataFlavor getFlavor() {
		return FLAVOR;
	}

	public TreePath[] getSourcePaths() {
		return sourcePaths;
	}

	public Object[] getSourceObjects() {
		Object[] objects = new Object[sourcePaths.length];
		for (int i = 0; i < sourcePaths.length; i++) {
			// Each path must end in a DefaultMutableTreeNode; the result has one object per path,
			// in the order of the selection paths.
			objects[i] = ((DefaultMutableTreeNode) sourcePaths[i].getLastPathComponent()).getUserObject();
		}
		return objects;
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
		// The payload is this transferable itself, not a copy of the paths.
		return this;
	}
}
