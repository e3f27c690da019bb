/*
 * Saves the open workflow under a user-chosen name, adds it to the workflow menu, and switches the
 * panel to it. When the pseudo-root CPE location is replaced, the current config is also saved
 * under that name and the config combo box is updated without firing events.
 */
package org.ixnomex.workflowui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenu;

import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.InvalidXMLException;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.ComponentEditButtonsPanel;
import org.ixnomex.workflowui.workflow.CpmPanel;

class SaveAsActionListener implements ActionListener {
	private final CpmPanel cpmPanel;
	private final JMenu wfMenu;

	SaveAsActionListener(CpmPanel cpmPanel, JMenu wfMenu) {
		this.cpmPanel = cpmPanel;
		this.wfMenu = wfMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String fieldText = WorkflowMenu.askFilesystemAvailableName(
				cpmPanel, "",
				"Input a name to save the current workflow as:", "Save As");
		// A null name means the user cancelled, and nothing is saved.
		if (fieldText == null) {
			return;
		}

		ComponentEditButtonsPanel editButtonsPanel = cpmPanel
				.getEditButtonsPanel();
		ComponentEditButtonsPanel.ConfigNameComboBox configComboBox = editButtonsPanel
				.getConfigComboBox();

		// Only when this call reports a change are the config and the modification-marked
		// descriptors stored. The combo box then selects "autosave-<name>" and drops "* modified".
		boolean modified = cpmPanel.createAndReplacePsuedoRootCpeUrl();
		if (modified) {
			editButtonsPanel.saveConfig(fieldText);
			AEDescriptionController currentAEController = cpmPanel
					.getCurrentAEController();
			cpmPanel.getPropertiesManager()
					.registerModificationMarkedDescriptorsWithTopAsDefault(
							currentAEController, fieldText);
			configComboBox.setSelectedItemWithoutEvents("autosave-"
					+ fieldText);
			configComboBox.removeItemWithoutEvents("* modified");
		}

		// The saved location is added to the menu before it is opened.
		String newCpeUrl = cpmPanel.saveCpeDescriptorFromPsuedoRoot(
				true, true);
		WorkflowMenuItem.addNewWorkflow(cpmPanel, wfMenu, fieldText,
				newCpeUrl);
		// switch to the new workflow
		try {
			// On failure the exception is only printed; the menu item that was already added
			// stays.
			cpmPanel.openCpeDescriptor(newCpeUrl);
			cpmPanel.setFrameTitle();
		} catch (InvalidXMLException e1) {
			e1.printStackTrace();
		} catch (ResourceConfigurationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (CpeDescriptorException e1) {
			e1.printStackTrace();
		}
	}
}
