/*
 * Shows a non-modal dialog that lists the user's saved workflows from WorkflowsConfiguration, with
 * buttons that act on the list selection. Open loads the chosen workflow's descriptor into the
 * given CpmPanel. Rename and Delete change the workflow both in the stored configuration and in
 * the WorkflowMenu. Errors are shown through the panel. The list model is filled once, when the
 * dialog is made; after that it only shrinks as workflows are deleted.
 */
package org.ixnomex.workflowui.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.ixnomex.workflowui.Workflow;
import org.ixnomex.workflowui.WorkflowsConfiguration;
import org.ixnomex.workflowui.workflow.CpmPanel;

/**
 * Lists the user's saved workflows: open, rename or delete them.
 */
public class WorkflowManagementFrame extends JDialog {

	private static final long serialVersionUID = 1L;

	public WorkflowManagementFrame(Frame owner, final WorkflowMenu workflowMenu, final CpmPanel cpmPanel) {
		super(owner, "Manage Workflows", false);
		final DefaultListModel model = new DefaultListModel();
		for (Workflow workflow : WorkflowsConfiguration.getInstance().getUserWorkflows()) {
			model.addElement(workflow);
		}
		final JList list = new JList(model);
		JButton open = new JButton("Open");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list allows several selected rows; getSelectedValue gives the first of them,
				// and with no selection the button does nothing.
				Workflow workflow = (Workflow) list.getSelectedValue();
				if (workflow != null) {
					try {
						cpmPanel.openCpeDescriptor(workflow.getPath());
					} catch (Exception ex) {
						cpmPanel.displayError(ex);
					}
				}
			}
		});
		JButton rename = new JButton("Rename");
		rename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Workflow workflow = (Workflow) list.getSelectedValue();
				if (workflow == null) {
					return;
				}
				String name = JOptionPane.showInputDialog(WorkflowManagementFrame.this, "New name:", workflow.getName());
				// A cancelled prompt gives null and blank input is ignored; the name is stored
				// trimmed.
				if (name != null && name.trim().length() > 0) {
					// The workflow's menu item is removed before the rename and added again after
					// it, so the menu is rebuilt from the renamed workflow.
					workflowMenu.removeWorkflowMenuItem(workflow);
					workflow.setName(name.trim());
					workflowMenu.addWorkflowMenuItem(workflow);
					try {
						WorkflowsConfiguration.getInstance().updateWorkflow(workflow);
					} catch (IOException ex) {
						cpmPanel.displayError(ex);
					}
					// The model still holds the same object, so a repaint is enough to show the
					// changed name.
					list.repaint();
				}
			}
		});
		JButton delete = new JButton("Delete");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List<Workflow> selected = new ArrayList<Workflow>();
				for (Object o : list.getSelectedValuesList()) {
					selected.add((Workflow) o);
				}
				// An empty selection, or any answer other than Yes, ends the action before
				// anything is removed.
				if (selected.isEmpty() || JOptionPane.showConfirmDialog(WorkflowManagementFrame.this,
						"Delete " + selected.size() + " workflow(s)?", "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					WorkflowsConfiguration.getInstance().removeWorkflows(selected);
				} catch (IOException ex) {
					cpmPanel.displayError(ex);
				}
				workflowMenu.removeWorkflowMenuItems(selected);
				for (Workflow workflow : selected) {
					model.removeElement(workflow);
				}
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(open);
		buttons.add(rename);
		buttons.add(delete);
		buttons.add(close);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}
}
