/*
 * Handles a click on a workflow menu item according to where the pointer is. A click in the
 * horizontal band from borderWidth up to deleteIconWidth past the item's left edge deletes a local
 * workflow file after confirmation. Any other click opens the workflow in the panel.
 */
package org.ixnomex.workflowui.gui;

import d.D;

import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.ixnomex.workflowui.workflow.CpmPanel;

/**
 * Action listener for our custom menuItem click
 * 
 * 
 */
class ItemClickListener implements ActionListener {
	final WorkflowMenuItem item;
	private final int borderWidth;
	private final int deleteIconWidth;
	/**
	 * Only file-backed workflows can be deleted.
	 */
	private final boolean isFile;
	private final CpmPanel cpmPanel;

	ItemClickListener(WorkflowMenuItem item, int borderWidth,
			int deleteIconWidth, boolean isFile, CpmPanel cpmPanel) {
		this.item = item;
		this.borderWidth = borderWidth;
		this.deleteIconWidth = deleteIconWidth;
		this.isFile = isFile;
		this.cpmPanel = cpmPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (D.d)
			System.out.println("e = " + e + " "
					+ Thread.currentThread().getStackTrace()[1]);

        // check if the item is clicked within the size of a file png
        PointerInfo pointerInfo = MouseInfo.getPointerInfo();

        // Reads the pointer's current screen position rather than the event's coordinates.
        int x = pointerInfo.getLocation().x;
        Point locationOnScreen = item.getLocationOnScreen();

        if (D.d)
	        System.out.println("x = " + x + " " + Thread.currentThread().getStackTrace()[1]);
        if (D.d)
	        System.out.println("locationOnScreen = " + locationOnScreen
	                + " " + Thread.currentThread().getStackTrace()[1]);
        // deleteIconWidth is an offset from the left edge, not a width. With borderWidth 4,
        // deleteIconWidth 20 and the item at screen x 100, clicks at x 104 to 119 hit the icon.
        if (borderWidth <= x - locationOnScreen.x
                && x - locationOnScreen.x < deleteIconWidth) {
            // if "delete" button is clicked for a local workflow
            // file, deletes it.
            if (!isFile) {
                // An icon click on a workflow that is not a file does nothing, and the workflow is
                // not opened either.
                return;
            }
            if (JOptionPane
                    .showConfirmDialog(
                    		item.getTopLevelAncestor(),
                    		"<html>Are you sure you want to delete the workflow: <b>"
                                    + item.getWorkflow().getPath() + "</b>?</html>",
                                    "Delete Workflow",
                                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                // goes to delete...

            	cpmPanel.getPropertiesManager().deleteCpeDescriptor(
            			item.getWorkflow().getPath());
                // The item is removed only after the descriptor is deleted, and the frame title is
                // then refreshed.
                item.getParent().remove(item);
                cpmPanel.setFrameTitle();

            }
        } else {
            // The finally block restores the default cursor even when opening throws.
            item.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
            	cpmPanel.openCpeDescriptor(item.getWorkflow()
                        .getPath());
            	// Runs only after openCpeDescriptor succeeds.
            	cpmPanel.updateCpeDescriptionParameterOverrides(false);
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(item.getTopLevelAncestor(),
                        "Could not open the workflow: "
                                + item.getWorkflow().getPath() + "\n"
                                + e1.getMessage(),
                        "Open Workflow", JOptionPane.ERROR_MESSAGE);
            } finally {
                item.setCursor(Cursor.getDefaultCursor());
            }
        }
	}
}
