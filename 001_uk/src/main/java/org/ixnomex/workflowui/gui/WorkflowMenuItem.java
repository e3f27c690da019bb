package org.ixnomex.workflowui.gui;

import d.D;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.ixnomex.workflowui.Workflow;
import org.ixnomex.workflowui.WorkflowsConfiguration;
import org.ixnomex.workflowui.workflow.CpmPanel;

/**
 * A menu item for a workflow.
 * 
 */
public class WorkflowMenuItem extends JMenuItem {
	private static final long serialVersionUID = -6624883972428234524L;

	/**
	 * The workflow corresponding to this menu item.
	 */
	private Workflow workflow;

	public Workflow getWorkflow() {
		return workflow;
	}

	private URL url;

	/**
	 * Constructor.
	 * 
	 * @param workflow
	 *            The real {@link Workflow} related to this menu item.
	 * @param cpmPanel
	 *            Current panel.
	 * @param addedMenu
	 *            parent menu of this item.
	 */
	public WorkflowMenuItem(final Workflow workflow, final CpmPanel cpmPanel,
			JMenu addedMenu) {
		super(workflow.getName());

		final String name = workflow.getName();
		String path = workflow.getPath();
		// ensure no slash at beginning
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		if (D.d)
			System.out.println("reading = " + name + " " + path + " "
					+ Thread.currentThread().getStackTrace()[1]);
		url = org.ixnomex.workflowui.Resources.getURL(path);

		if (url == null && D.d)
			System.out.println("url was null: " + path + " "
					+ Arrays.deepToString(Thread.currentThread().getStackTrace()));
		boolean isFile = org.ixnomex.workflowui.Resources.isFile(url);

		// When a workflow is a file, place the text to the right of the
		// icon.
		if (isFile) {
			this.setHorizontalTextPosition(SwingConstants.RIGHT);
		}

		// when this menu is clicked, the cpe descriptor is loaded
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The wait cursor covers the load, and the finally block restores it even when
				// opening throws. Exceptions are printed and reported to the user, so the menu keeps working.
				WorkflowMenuItem.this.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					cpmPanel.openCpeDescriptor(workflow.getPath());
					// Overrides are refreshed only after the descriptor opened without an
					// exception.
					cpmPanel.updateCpeDescriptionParameterOverrides(false);
				} catch (Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(WorkflowMenuItem.this,
							"Could not open workflow " + name + ": " + e1,
							"Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					WorkflowMenuItem.this.setCursor(Cursor
							.getDefaultCursor());
				}
			}
		});
	}

	/**
	 * Records a new user workflow and adds its entry to the Workflow menu.
	 */
	public static Workflow addNewWorkflow(CpmPanel cpmPanel, JMenu menu, String name, String path) {
		Workflow workflow = WorkflowsConfiguration.getInstance().createWorkflow(name, path);
		WorkflowMenu.getInstance().addWorkflowMenuItem(workflow);
		return workflow;
	}
}
