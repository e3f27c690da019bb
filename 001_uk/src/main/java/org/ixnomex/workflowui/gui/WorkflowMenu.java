/*
 * Builds and maintains the Swing "Workflow" menu through one shared instance: fixed commands for
 * creating, saving, showing the path of, exporting, importing and managing workflows, then
 * predefined workflows between two separators and user workflows after them. createWorkflowMenu
 * must run before the add and remove methods, because it sets the menu and the CpmPanel that
 * rebuilding writes into. User workflows are kept in a set, and any change to that set rebuilds
 * only the top-level entries recorded for them. Saving asks for a name and categories, writes the
 * descriptor, stores the workflow settings, adds a menu entry and reopens the saved file.
 */
package org.ixnomex.workflowui.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.InvalidXMLException;
import org.ixnomex.workflowui.Workflow;
import org.ixnomex.workflowui.WorkflowCategoryPanel;
import org.ixnomex.workflowui.WorkflowsConfiguration;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.ComponentEditButtonsPanel;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.ixnomex.workflowui.workflow.ExportDialog;
import org.ixnomex.workflowui.workflow.ImportDialog;

import uk.ac.fenbelia.WorkflowToWebSerivce.CreateWebServiceForm;
import uk.ac.fenbelia.WorkflowToWebSerivce.WorkflowControls;

/**
 * This class creates the workflow menu containing commands for opening
 * workflows and writing them to file/s
 * 
 */
public class WorkflowMenu {
	private static final String WORKFLOW_MENU_TITLE = "Workflow";

	/**
	 * Eagerly created single instance; its menu and panel fields stay null until
	 * createWorkflowMenu is called.
	 */
	private static final WorkflowMenu instance = new WorkflowMenu();

	private JMenu workflowMenu;

	private CpmPanel cpmPanel;

	public static WorkflowMenu getInstance() {
		return instance;
	}

	/**
	 * Holds only user-defined workflows; predefined ones are built once into the menu and never
	 * enter this set.
	 */
	private Set<Workflow> workflows = new HashSet<Workflow>();

	/**
	 * Top-level entries (category menus and uncategorised items) created for user workflows, so a
	 * rebuild can remove exactly those and leave the fixed commands and predefined entries in
	 * place.
	 */
	private Set<JMenuItem> topLevelMenuItems = new HashSet<JMenuItem>();

	public void removeWorkflowMenuItem(Workflow workflow) {
		// Rebuilds only when the set really changed, so removing a workflow that is not present
		// leaves the menu untouched.
		if (workflows.remove(workflow)) {
			rebuildWorkflowMenuItems(workflows, true);
		}
	}

	public void removeWorkflowMenuItems(Collection<Workflow> workflow) {
		// removeAll returns true if at least one element was removed; the menu is then rebuilt
		// from the whole remaining set.
		if (workflows.removeAll(workflow)) {
			rebuildWorkflowMenuItems(workflows, true);
		}
	}

	public void addWorkflowMenuItem(Workflow workflow) {
		// A duplicate (by the Workflow's equals/hashCode) is not added again and causes no
		// rebuild.
		if (workflows.add(workflow)) {
			rebuildWorkflowMenuItems(workflows, true);
		}
	}

	public void addWorkflowMenuItems(Collection<Workflow> workflow) {
		if (workflows.addAll(workflow)) {
			rebuildWorkflowMenuItems(workflows, true);
		}
	}

	/**
	 * Appends one entry per workflow under each of its categories, split into language submenus
	 * where the category has languages; with userDefined true it first removes the entries
	 * recorded by the previous user rebuild.
	 */
	private void rebuildWorkflowMenuItems(Collection<Workflow> workflows,
			boolean userDefined) {
		if (userDefined) {
			// Nested category and language menus need no separate removal, since they hang under
			// the recorded category menus.
			for (JMenuItem item : topLevelMenuItems) {
				workflowMenu.remove(item);
			}

			topLevelMenuItems.clear();
		}

		// These maps live for one call only, so entries share a category menu only within the same
		// rebuild; a user workflow in a category that a predefined workflow also uses gets its own
		// menu of that name.
		Map<String, JMenu> categoryToMenuMap = new HashMap<String, JMenu>();
		Map<JMenu, Map<String, JMenu>> categoryToLanguageMap = new HashMap<JMenu, Map<String, JMenu>>();

		// Iteration order follows the collection passed in, which for the HashSet of user
		// workflows is unordered, so menu order is not stable across rebuilds.
		for (Workflow workflow : workflows) {
			Set<String> categories = workflow.getCategories();
			for (String category : categories) {
				JMenu catMenu = categoryToMenuMap.get(category);

				if (catMenu == null) {
					catMenu = new JMenu(category);
					categoryToMenuMap.put(category, catMenu);
					// New menus are appended at the end of the menu, so user entries land after
					// the second separator added in createWorkflowMenu.
					workflowMenu.add(catMenu);

					if (userDefined) {
						topLevelMenuItems.add(catMenu);
					}
				}

				// Example: categories {A} with languages {en, ja} gives A > en > item and A > ja >
				// item, two items for one workflow; with no languages the item goes straight under
				// A.
				Set<String> languages = workflow.getLanguages(category);
				if (languages == null || languages.isEmpty()) {
					WorkflowMenuItem workflowMenuItem = new WorkflowMenuItem(
							workflow, cpmPanel, catMenu);

					catMenu.add(workflowMenuItem);
				} else {
					Map<String, JMenu> languageToMenuMap = categoryToLanguageMap
							.get(catMenu);

					if (languageToMenuMap == null) {
						languageToMenuMap = new HashMap<String, JMenu>();
						categoryToLanguageMap.put(catMenu, languageToMenuMap);
					}

					for (String language : languages) {
						JMenu langMenu = languageToMenuMap.get(language);

						if (langMenu == null) {
							langMenu = new JMenu(language);
							languageToMenuMap.put(language, langMenu);
							catMenu.add(langMenu);
						}

						WorkflowMenuItem workflowMenuItem = new WorkflowMenuItem(
								workflow, cpmPanel, langMenu);

						langMenu.add(workflowMenuItem);
					}
				}
			}

			// A workflow with no categories is placed directly in the main menu; one with several
			// categories appears once per category.
			if (categories.isEmpty()) {
				WorkflowMenuItem workflowMenuItem = new WorkflowMenuItem(
						workflow, cpmPanel, workflowMenu);

				workflowMenu.add(workflowMenuItem);

				if (userDefined) {
					topLevelMenuItems.add(workflowMenuItem);
				}
			}
		}
	}

	/**
	 * This method returns the workflow menu
	 * 
	 * @param panel
	 * @return the workflow menu
	 */
	public JMenu createWorkflowMenu(CpmPanel panel) {
		// Must precede every rebuild, because WorkflowMenuItem instances are given this panel.
		this.cpmPanel = panel;

		workflowMenu = new JMenu(WORKFLOW_MENU_TITLE);
		// A freshly created menu is already empty, so calling this again replaces the old menu
		// object rather than clearing it.
		workflowMenu.removeAll();
		panel.setWorkflowMenu(workflowMenu);

		JMenuItem newWorkflowMenuItem = new JMenuItem("New Workflow");
		newWorkflowMenuItem.setToolTipText("Clear current workflow and create new empty workflow");
		newWorkflowMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						cpmPanel.clearAll();
					}
				});
		workflowMenu.add(newWorkflowMenuItem);

		JMenuItem saveCpeButton = new JMenuItem("Save Workflow");
		saveCpeButton.setToolTipText("Save current workflow with specified name");
		saveCpeButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Null means the user cancelled or entered an empty name; nothing is saved
						// then.
						String name = askFilesystemAvailableName(cpmPanel, "",
								"Input a name to save the current workflow as:",
								"Save As");
						if (name == null) {
							return;
						}

						Frame topFrame = (Frame) SwingUtilities
								.getWindowAncestor(cpmPanel);
						WorkflowCategoryPanel categoriesDialog = new WorkflowCategoryPanel(
								topFrame, "Categories/Languages", true);
						categoriesDialog.pack();
						categoriesDialog.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
						categoriesDialog.setVisible(true);

						// Cancelling the category dialog aborts before anything is written.
						if (categoriesDialog.wasCancelled()) {
							return;
						}

						// If workflow saved after modified, use autogen method
						// to save
						ComponentEditButtonsPanel editButtonsPanel = cpmPanel
								.getEditButtonsPanel();
						final ComponentEditButtonsPanel.ConfigNameComboBox configComboBox = editButtonsPanel
								.getConfigComboBox();

						// The result decides whether the current configuration is first saved
						// under the chosen name and selected as "autosave-" plus that name, with
						// the "* modified" entry removed.
						boolean modified = cpmPanel.createAndReplacePsuedoRootCpeUrl();

						String fieldText = name;

						if (modified) {
							editButtonsPanel.saveConfig(fieldText);
							final AEDescriptionController currentAEController = cpmPanel
									.getCurrentAEController();
							cpmPanel.getPropertiesManager()
									.registerModificationMarkedDescriptorsWithTopAsDefault(
											currentAEController, fieldText);
							configComboBox
									.setSelectedItemWithoutEvents("autosave-"
											+ fieldText);
							configComboBox.removeItemWithoutEvents("* modified");
						}

						// The returned path is used both for the stored workflow record and for
						// reopening below.
						String location = cpmPanel.saveCpeDescriptorFromPsuedoRoot(true,true);

						// Also do workflow options save
						Workflow workflow = WorkflowsConfiguration.getInstance()
								.createWorkflow(name, location);
						for (String category : categoriesDialog
								.getSelectedCategories()) {
							Collection<String> languages = categoriesDialog
									.getSelectedLanguages(category);

							// A category whose language collection is null gets no
							// addCategoryLanguage call here.
							if (languages != null) {
								for (String language : languages) {
									workflow.addCategoryLanguage(category,
											language);
								}
							}
						}

						// A failure to store the workflow settings is reported to the user; the menu
						// entry is still added and the saved file still opened.
						try {
							WorkflowsConfiguration.getInstance()
									.updateWorkflow(workflow);
						} catch (IOException e2) {
							e2.printStackTrace();
							JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
									"Could not store the workflow settings: " + e2.getMessage(),
									"Save Workflow", JOptionPane.ERROR_MESSAGE);
						}

						// Rebuilds the user entries so the new workflow appears at once, even if
						// storing its settings failed.
						addWorkflowMenuItem(workflow);

						// The four catch blocks differ only in exception type and all report the
						// same message.
						try {
							// Open the saved CPE file
							cpmPanel.openCpeDescriptor(location);
							cpmPanel.setFrameTitle();
						} catch (InvalidXMLException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
									"Could not reopen the saved workflow: " + e1.getMessage(),
									"Save Workflow", JOptionPane.ERROR_MESSAGE);
						} catch (ResourceConfigurationException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
									"Could not reopen the saved workflow: " + e1.getMessage(),
									"Save Workflow", JOptionPane.ERROR_MESSAGE);
						} catch (java.io.IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
									"Could not reopen the saved workflow: " + e1.getMessage(),
									"Save Workflow", JOptionPane.ERROR_MESSAGE);
						} catch (CpeDescriptorException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
									"Could not reopen the saved workflow: " + e1.getMessage(),
									"Save Workflow", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
		workflowMenu.add(saveCpeButton);

		JMenuItem showWorkflowPathButton = new JMenuItem("Show Workflow Path");
		showWorkflowPathButton
				.setToolTipText("Show current workflow path");
		showWorkflowPathButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Only a saved workflow has a path worth showing; otherwise the user is
						// told to save first.
						if (cpmPanel.isWorkflowUnsaved()) {
							JOptionPane
									.showConfirmDialog(
											cpmPanel.getTopLevelAncestor(),
											"Current workflow is unsaved. Please save the workflow first.",
											"Workflow Unsaved",
											JOptionPane.DEFAULT_OPTION);

						} else {
							// The modal dialog blocks until closed; the text field is read-only so
							// the path can still be selected by hand.
							final JDialog dialog = new JDialog((Frame) cpmPanel.getTopLevelAncestor(), true);

							dialog.setTitle("Workflow Path");
							JPanel dialogPanel = new JPanel(new BorderLayout());

							final String workflowImportName = cpmPanel.getWorkflowImportName();
							
							JTextField textField = new JTextField(workflowImportName);
							textField.setEditable(false);
							dialogPanel.add(textField, BorderLayout.CENTER);

							JButton button = new JButton("Copy workflow path to clipboard");
							button.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									Toolkit kit = Toolkit.getDefaultToolkit();
								    Clipboard clip = kit.getSystemClipboard();
								    StringSelection ss = new StringSelection(workflowImportName);
								    // The selection is its own clipboard owner; the dialog is then
								    // closed and disposed in one step.
								    clip.setContents(ss, ss);
								    dialog.setVisible(false);
								    dialog.dispose();
								}
							});
							dialogPanel.add(button, BorderLayout.SOUTH);							
							
							dialog.getContentPane().add(dialogPanel);
							dialog.pack();
							dialog.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
							dialog.setVisible(true);
						}
					}
				});
		workflowMenu.add(showWorkflowPathButton);

		JMenuItem exportWorkflowAsWebServiceMenuItem = new JMenuItem("Export workflow as a web service");
		exportWorkflowAsWebServiceMenuItem.setToolTipText("Creates a new web service from this workflow");
		exportWorkflowAsWebServiceMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WorkflowControls workflowControls = new WorkflowControls();
				Vector<AEDescriptionController> listOfAggregates = new Vector<AEDescriptionController>();
				Vector<AEDescriptionController> listOfAnnotators = new Vector<AEDescriptionController>();
				ComponentEditButtonsPanel editButtonsPanel = cpmPanel.getEditButtonsPanel();
				final ComponentEditButtonsPanel.ConfigNameComboBox configComboBox = editButtonsPanel.getConfigComboBox();

				// Unlike saving, the result is ignored: the configuration is always saved under
				// "temp" and selected as "autosave-temp" before the aggregates are read.
				cpmPanel.createAndReplacePsuedoRootCpeUrl();

				String fieldText = "temp";

				editButtonsPanel.saveConfig(fieldText);
				final AEDescriptionController currentAEController = cpmPanel.getCurrentAEController();
				cpmPanel.getPropertiesManager().registerModificationMarkedDescriptorsWithTopAsDefault(currentAEController, fieldText);
				configComboBox.setSelectedItemWithoutEvents("autosave-" + fieldText);
				configComboBox.removeItemWithoutEvents("* modified");
				
				listOfAggregates = currentAEController.getAggregates();
				
				listOfAnnotators = workflowControls.getListOfAnnotators(listOfAggregates);
					
				// No aggregates is reported before no annotators, so only one error is shown.
				if (listOfAggregates.size() == 0)
				{
					JOptionPane.showMessageDialog(new JFrame(), "Create a workflow first", "Inane error", JOptionPane.ERROR_MESSAGE);
				}
				else if(listOfAnnotators.size() == 0)
				{
					JOptionPane.showMessageDialog(new JFrame(), "Your workflow does not contain any annotator. ", "Inane error", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					// Display web-service creation GUI
					CreateWebServiceForm createWebServiceForm = new CreateWebServiceForm(listOfAnnotators);
					createWebServiceForm.createAndShowGUI();	
				}
			}
		});
		workflowMenu.add(exportWorkflowAsWebServiceMenuItem);
		
		JMenuItem exportCpeButton = new JMenuItem("Export Workflow/Components");
		exportCpeButton.setToolTipText("Export current workflow and/or components as an archive file");
		exportCpeButton.addActionListener(new java.awt.event.ActionListener() {
					// Field on the anonymous listener so the callback below can set it; it is
					// reset on each action so an earlier result does not carry over.
					boolean isModified = false;

					public void actionPerformed(java.awt.event.ActionEvent e) {
						isModified = false;
						cpmPanel.gotoTopLevel(true, new CpmPanel.GotoTopLevelListener() {

							@Override
							public void topLevelReached() {
								isModified = cpmPanel.getEditButtonsPanel()
										.getConfigComboBox().isModified();
							}

						});

						// Read as soon as gotoTopLevel returns, so only a callback that has
						// already run by then can trigger the save.
						if (isModified) {
							String location = cpmPanel
									.saveCpeDescriptorFromPsuedoRoot(true,true);

							// After a save, the pseudo-root import points at the freshly written
							// descriptor before the export dialog is built.
							cpmPanel.setPsuedoRootImport(location);
						}

						// Create the dialog
						ExportDialog exportDialog = new ExportDialog(cpmPanel);

						// An empty component list ends the action without showing the export
						// dialog.
						if(exportDialog.isComponentListEmpty())
						{
							JOptionPane.showConfirmDialog(cpmPanel.getTopLevelAncestor(), 
									"<html>It is not possible to export predefined workflows. <br>Please create a new workflow or make changes to the current workflow before attempting to export it.</html>", "Cannot Export Workflow",JOptionPane.DEFAULT_OPTION);
							return;
						}
						// Bring the dialog to the foreground
						exportDialog.pack();
						exportDialog.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
						exportDialog.setVisible(true);
					}
				});
		workflowMenu.add(exportCpeButton);

		JMenuItem importCpeButton = new JMenuItem(
				"Import Workflow/Components");
		importCpeButton
				.setToolTipText("Import a specified workflow and/or components");
		importCpeButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						JFileChooser fileChooser = new JFileChooser();
						fileChooser
								.setFileFilter(new FileNameExtensionFilter(
										"U-Compare Exported Zip Archive (*.ucz)",
										"ucz"));
						// Only files with the .ucz extension can be picked.
						fileChooser.setAcceptAllFileFilterUsed(false);
						fileChooser.setDialogTitle("Select Import File");

						int returnVal = fileChooser
								.showOpenDialog(cpmPanel
										.getTopLevelAncestor());

						if (returnVal == JFileChooser.APPROVE_OPTION) {
							// Wait cursor covers only the ImportDialog constructor; the dialog
							// also receives the menu it may add entries to.
							cpmPanel.getTopLevelAncestor().setCursor(
									Cursor.getPredefinedCursor(
											Cursor.WAIT_CURSOR));

							ImportDialog importDialog = new ImportDialog(
									cpmPanel, workflowMenu, fileChooser
											.getSelectedFile());

							// Restored before the dialog is shown, so the cursor is normal while
							// the user works in it.
							cpmPanel.getTopLevelAncestor().setCursor(
									Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

							importDialog.pack();
							importDialog.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
							importDialog.setVisible(true);
						}
					}
				});
		workflowMenu.add(importCpeButton);

		JMenuItem manageWorkflowsButton = new JMenuItem("Manage Workflows");
		manageWorkflowsButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// The window ancestor is cast to JFrame, so the panel must sit inside a
						// JFrame.
						Frame topFrame = (JFrame) SwingUtilities
								.getWindowAncestor(cpmPanel);
						WorkflowManagementFrame wmf = new WorkflowManagementFrame(
								topFrame, WorkflowMenu.this, cpmPanel);
						wmf.pack();
						wmf.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
						wmf.setVisible(true);
					}
				});
		workflowMenu.add(manageWorkflowsButton);

		workflowMenu.add(new JSeparator());
		WorkflowsConfiguration workflowsConfig = WorkflowsConfiguration
				.getInstance();
		// Predefined workflows are built with userDefined false, so they are not recorded and
		// survive later user rebuilds.
		rebuildWorkflowMenuItems(workflowsConfig.getPredefinedWorkflows(),
				false);
		workflowMenu.add(new JSeparator());

		// Goes through addWorkflowMenuItems so the user workflows enter the tracked set; if none
		// are added, no rebuild happens.
		addWorkflowMenuItems(workflowsConfig.getUserWorkflows());

		return workflowMenu;
	}

	/**
	 * Asks the user to input a file name. The name returned will never contain
	 * illegal file characters. Returns null for cancellation.
	 */
	public static String askFilesystemAvailableName(CpmPanel cpmPanel,
			String initialName, final String message, String title) {
		// initialName must be non-null, since toString is called on it for the default text.
		String name = null;

		// Repeats the prompt until the name is accepted as a file name or the user cancels.
		while (true) {
			name = (String) JOptionPane.showInputDialog(cpmPanel
					.getTopLevelAncestor(), message, title,
					JOptionPane.INFORMATION_MESSAGE, null, null, initialName
							.toString());

			// An empty entry counts as cancellation, so callers never receive an empty string.
			if (name == null || name.equals("")) {
				return null;
			}

			boolean fileSystemAllowed = ComponentEditButtonsPanel
					.isPossibleAsFileName(cpmPanel, name);

			if (fileSystemAllowed) {
				break;
			} else {
				// The warning is shown, then the loop prompts again with the original initial
				// name, not the rejected one.
				JOptionPane.showConfirmDialog(cpmPanel
						.getTopLevelAncestor(),
						"Specified name contains prohibited letters in your file system, please input another name.",
						"Input another name", JOptionPane.DEFAULT_OPTION);
			}
		}

		return name;
	}
}
