/*
 * Builds the toolbar used while editing one component of a workflow: a Confirm Changes button, a
 * Cancel button and, inside a titled Configuration border, a combo box that lists configuration
 * variations beside action entries such as "Save Config as ...", "Set as Default" and "Add to
 * Library". The combo box's item listener does most of the work. Picking an action entry runs it
 * and puts the old selection back, while picking a variation loads it, either by reopening the CPE
 * descriptor at top level or by replacing the edited child controller below it. Confirm and Cancel
 * first write or restore the edited controller's settings, then pop it off the CpmPanel's
 * tree-processor stack and rebuild the combo box for the parent. The paths share the selection
 * history kept in the combo box and the modification marks kept by the properties manager, so
 * changes made in code go through the WithoutEvents helpers, which keep the listener from reacting
 * to them.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.util.InvalidXMLException;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.Category;
import org.apache.uima.tools.cpm.ConfigField;
import org.apache.uima.tools.cpm.MetaDataPanel;

public class ComponentEditButtonsPanel extends JPanel{
	
	private static final String CONFIRM_EDITING_BUTTON_TOOLTIP = "Accept changes made to this component if any, and return to higher level";
	private static final String CONFIRM_EDITING_BUTTON_TEXT = "Confirm Changes";
	private static final String CANCEL_EDITING_BUTTON_TEXT = "Cancel";
	private static final String CANCEL_EDITING_BUTTON_TOOLTIP = "Discard latest changes made to this component and return to higher level";
	private static final String CONFIGURATION_BORDER_TITLE =
		"Configuration";

	//Container which contains all GUI components of the top level.
	@SuppressWarnings("unused")
	private ComponentEditButtonsPanel editButtonsPanel = this;
	private JButton editOKButton;
	private JButton editCancelButton;
	private JButton saveCpeButton;
	private JButton newConfigButton;
	private JButton deleteConfigButton;
	@SuppressWarnings("unused")
	private JButton saveConfigButton;
	/**
	 * Created in the constructor; every method that reads its selection relies on the constructor
	 * having run.
	 */
	private ConfigNameComboBox configComboBox;
	/**
	 * Decides from the text of the selected entry, so a selection must exist, since toString is
	 * called on it.
	 */
	public void setDeleteConfigButtonEnabledOrNot(URL variationURL) {
		// modified variations and predefined default variations cannot be deleted
		if (PropertiesManager.isModifiedVariationName(configComboBox.getSelectedItem().toString())
				|| PropertiesManager.isPredefinedDefaultVariationName(configComboBox.getSelectedItem().toString())) {
			deleteConfigButton.setEnabled(false);
		} else {
			deleteConfigButton.setEnabled(true);
		}
	}

	/**
	 * Check whether it is deletable.
	 * It is not deletable when it is not a file, e.g. inside a CPE package.
	 */
	public static boolean canDelete(URL variationURL) {
		// A null URL, as when no variation file is found, counts as not deletable; otherwise
		// Resources.isFile decides.
		if (variationURL == null) {
			return false;
		}
		if (Resources.isFile(variationURL)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Combo box whose model mixes three kinds of entries: action entries that trigger a command, a
	 * JSeparator drawn as a divider, and variation names. It keeps a short selection history that
	 * its listener and the outer class read, either to undo a selection or to find the entry that
	 * was shown before an action entry was picked.
	 */
	public final class ConfigNameComboBox extends JComboBox {
		private static final String DISCARD_CHANGES_MESSAGE =
			"Unsaved changes exist. " +
			"Do you wish to discard these Changes?";			
		private static final String DISCARD_CHANGES_TITLE =
			"Discard Changes?";
		
		// whether the config combo box indicate a modified variation
		public boolean isModified() {
			// Any entry whose text starts with "* modified" counts as a modified variation.
			return getSelectedItem().toString().startsWith("* modified");
		}
		/**
		 * Rebuilds the list from scratch for the current AE controller: the action entries ("Add
		 * to Library" only below top level), a separator, then the default variation. When the
		 * default descriptor is not a deletable file, an "archived" entry is added and the default
		 * is named "default " with a trailing space, so the two entries stay distinct; otherwise
		 * the single entry is "default". The WithoutEvents helpers keep the listener from loading
		 * anything while the list is being built.
		 */
		public void clearAndSetDefaultConfigComboBox() {
			configComboBox.removeAllItems();
			configComboBox.addItemWithoutEvents("Save Config as ...");
			AEDescriptionController currentAESpecifier = cpmPanel.getCurrentAEController();
			String defaultDescriptorPath = cpmPanel.getPropertiesManager().getDefaultDescriptorPath(
					Resources.convertNameToLocation(currentAESpecifier.getImport().getName()));
			URL variationURL = Resources.getURL(defaultDescriptorPath); 
			configComboBox.addItemWithoutEvents("Set as Default");
			if (!cpmPanel.isTopAE()) {
				configComboBox.addItemWithoutEvents("Add to Library");
			}
			configComboBox.addItemWithoutEvents(new JSeparator());
			String defaultVariationName = "default";
			if (!canDelete(variationURL)) {
				String archiveVariationName = "archived";
				configComboBox.addItemWithoutEvents(archiveVariationName);
				defaultVariationName = "default ";
			}
			configComboBox.addItemWithoutEvents(defaultVariationName);
			configComboBox.setSelectedItemWithoutEvents(defaultVariationName);
		}
		/**
		 * Tests by exact equality with "archived", which clearAndSetDefaultConfigComboBox adds
		 * only when the default descriptor is not deletable.
		 */
		public boolean containsArchivedDefaultVariation() {
			for (int i = 0; i < configComboBox.getItemCount(); i++) {
				Object object = configComboBox.getItemAt(i);
				String item = object.toString();
				if (item.equals("archived")) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the first entry whose text starts with "default", so it finds either "default"
		 * or "default ". Example: entries "Save Config as ...", "archived", "default " yield
		 * "default ". With no such entry it falls back to "default ", which may not be in the
		 * list.
		 */
		public String getPriorDefaultVariationName() {
			for (int i = 0; i < configComboBox.getItemCount(); i++) {
				Object object = configComboBox.getItemAt(i);
				String item = object.toString();
				if (item.startsWith("default")) {
					return item;
				}
			}
			return "default ";
		}
		
		/**
		 * Picking the entry that is already selected produces no item event from the model. This
		 * override detects that case, where the popup was open, is now closing, and the selection
		 * equals previousSelectedItem. It then fires a synthetic DESELECTED and SELECTED pair, so
		 * the listener sees deselectedItem equal to the item. That is how a click on the delete
		 * icon of the current variation reaches deleteConfig.
		 */
		@Override
		public void setPopupVisible(boolean v) {
			// Read before delegating, because the super call changes the popup state.
			boolean popupVisible = super.isPopupVisible();
			super.setPopupVisible(v);
			
			if (!v && popupVisible && getSelectedItem().equals(previousSelectedItem)) { // this mean the current value is reselected
				// Action entries, predefined defaults and modified names are excluded, so
				// reselecting them neither reruns an action nor reaches the delete path.
				if (!PropertiesManager.isPredefinedDefaultVariationName(getSelectedItem().toString()) &&
						!PropertiesManager.isModifiedVariationName(getSelectedItem().toString()) && 	// not automatically modified item
						!getSelectedItem().toString().equals("Save Config as ...")	&& 					// not "Save Config as ..."
						!getSelectedItem().toString().equals("Add to Library") &&					// not "Add to library ..."
						!getSelectedItem().toString().equals("Set as Default") // not "Set as Default ..."
				){					
					// DESELECTED goes first so the listener stores this item in deselectedItem
					// before the SELECTED event compares against it.
					fireItemStateChanged(new ItemEvent(this,
							ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(),
							ItemEvent.DESELECTED));
					if (D.d)
						System.out.println("triggered event!! " + Thread.currentThread().getStackTrace()[1]);
					fireItemStateChanged(new ItemEvent(this,
							ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(),
							ItemEvent.SELECTED));	
					
				}
			}
		}
		
		/**
		 * Width in pixels of the strip at the right of each row that counts as the delete icon;
		 * the renderer recomputes it on each paint and the listener uses it to hit-test the mouse.
		 */
		private int itemRightBorder = 0;
		/**
		 * Item from the latest DESELECTED event; the listener restores it whenever a selection has
		 * to be undone.
		 */
		private Object deselectedItem = null;
		/**
		 * Latest selected item, set both by events and by setSelectedItemWithoutEvents; the next
		 * field holds the one before it, which is the real configuration whenever the latest is an
		 * action entry.
		 */
		private Object previousSelectedItem = null;
		private Object previousPreviousSelectedItem = null;

		/**
		 * Installs the row renderer, a model that refuses separators, and the item listener that
		 * turns each selection into an action or a variation load.
		 */
		public ConfigNameComboBox() {
			this.setMaximumRowCount(20); // show more rows
			@SuppressWarnings("rawtypes")
			ListCellRenderer lcr = this.getRenderer();
			@SuppressWarnings("rawtypes")
			ListCellRenderer r = new ListCellRenderer() {

				public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// The separator entry is drawn as itself, without the wrapping panel.
					if (value instanceof JSeparator) {
						JSeparator separator = (JSeparator) value;
						return separator;
					}

					JLabel l = (JLabel) lcr.getListCellRendererComponent(list,
							value, index, isSelected, cellHasFocus);

					// A null value, as in an empty list, is shown as a blank label; the delegate
					// call above has already received the null.
					if (value == null) {
						return new JLabel("");
					}
					String string = value.toString();
					// Autosave entries are greyed out; the listener also refuses to keep them
					// selected.
					if (string.startsWith("autosave-")) {
						l.setEnabled(false);
					} else {
						l.setEnabled(true);
					}
					// The label goes into a horizontal box with glue, which pushes the delete icon
					// to the right edge where the listener's hit test expects it.
					JPanel c = new JPanel();
					c.setBackground(l.getBackground());
					BoxLayout layout = new BoxLayout(c, BoxLayout.X_AXIS);
					c.setLayout(layout);
					c.add(l);
					c.add(Box.createHorizontalGlue());

					{ // show delete icons
						JLabel deleteLabel = new JLabel();
						c.add(deleteLabel);
						ImageIcon deleteImageIcon = null;
						deleteLabel.setIcon(deleteImageIcon);
						AEDescriptionController currentAESpecifier = cpmPanel.getCurrentAEController();
						// Index is -1 when the closed combo box itself is painted, so the icon
						// only appears in popup rows, and never on action entries, predefined
						// defaults or modified names.
						if (index != -1 && 
								!value.toString().equals("Save Config as ...") &&
								!value.toString().equals("Add to Library") &&
								!value.toString().equals("Set as Default") &&
								!PropertiesManager.isPredefinedDefaultVariationName(value.toString()) &&
								!PropertiesManager.isModifiedVariationName(value.toString()) 
						) { // by default it is a deletable variation
							ImageIcon item = Resources.getImageIcon("/org/ixnomex/resources/application_exit-16.png");
							deleteImageIcon = item;
							deleteLabel.setIcon(deleteImageIcon);								
						}
						
						// reset right border width
						itemRightBorder = 22 + c.getInsets().right;
						// The strip is 22 pixels plus the panel's right inset and any border
						// inset. For example, with no insets it is 22, so on a 200-pixel box at
						// screen x 100 the delete zone runs from x 278 to 300.
						if (c.getBorder() != null)
							itemRightBorder += c.getBorder().getBorderInsets(c).right;
					}
					return c;
				}
			};
			this.setRenderer(r);
			

			DefaultComboBoxModel model = new DefaultComboBoxModel() {
				@Override
				public void setSelectedItem(Object o) {
					// A separator can be clicked in the popup but never becomes the selection; the
					// old selection stays and no event fires.
					if (o instanceof JSeparator) {
						return;
					}

					super.setSelectedItem(o);
				}
			};
			this.setModel(model);
			
			// Dispatcher for selections. Every branch that must keep the old entry calls
			// setSelectedItemWithoutEvents(deselectedItem), so the undo does not re-enter this
			// listener.
			this.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						// Recorded so later branches can fall back to it.
						deselectedItem = e.getItem();
						if (D.d) System.out.println("deselected: " + e.getItem() + " " + Thread.currentThread().getStackTrace()[1]);

					} else {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// Shifts the history. After an action entry is picked,
							// previousSelectedItem is that entry and previousPreviousSelectedItem
							// is the configuration shown before it.
							previousPreviousSelectedItem = previousSelectedItem;
							previousSelectedItem = e.getItem();
							final AEDescriptionController currentAESpecifier = cpmPanel.getCurrentAEController();
							if (D.d) System.out.println("e.getItem() = " + e.getItem() + " " + Thread.currentThread().getStackTrace()[1]);
							
							// Asks for a name and saves; on cancel or refusal the old entry comes
							// back. On success saveCurrentConfigAs has already selected the new
							// name.
							if (e.getItem().toString().startsWith("Save Config as ...")) {
								boolean result = saveCurrentConfigAs(cpmPanel);
								if (!result) {
									// back to deselected item
									setSelectedItemWithoutEvents(deselectedItem);
								}
								return;
							}
							
							if (e.getItem().toString().startsWith("Set as Default")) {
								// Uses previousPreviousSelectedItem because previousSelectedItem
								// is now "Set as Default" itself. If the configuration shown
								// before it starts with "default", or the predefined-default test
								// on the entry holds, only a notice is shown.
								if (!previousPreviousSelectedItem.toString().startsWith("default") &&
										!PropertiesManager.isPredefinedDefaultVariationName(e.getItem().toString())) {
									boolean result = saveCurrentConfigDefault(cpmPanel, true);
									if (!result) {
										// back to deselected item
										setSelectedItemWithoutEvents(deselectedItem);
									}
								} else {
									JOptionPane.showConfirmDialog(
											cpmPanel.getTopLevelAncestor(),
											"You are trying to set this as default, but your current configuration is already default.",
											"Current Config is Default",
											JOptionPane.DEFAULT_OPTION);	
								}

								return;
							}		
							
							if (e.getItem().toString().startsWith("Add to Library")) {
								// Refused while the configuration being left is a modified one;
								// the user has to save it first.
								if (PropertiesManager.isModifiedVariationName(deselectedItem.toString())) {
									JOptionPane.showConfirmDialog(
											cpmPanel.getTopLevelAncestor(),
											"Please save the modified configuration before adding this set to the component library.",
											"Trying to Add Modified to Component Library",
											JOptionPane.DEFAULT_OPTION);									
									return;
								}
								int result = JOptionPane.showConfirmDialog(
										cpmPanel.getTopLevelAncestor(),
										"Would you like to add this component to the component library?",
										"Add to Component Library",
										JOptionPane.OK_CANCEL_OPTION);
								if (result == JOptionPane.OK_OPTION) {
									// The library entry is built from the component's default
									// descriptor path, not from the selected variation. The
									// category tree's save button is then clicked in code to run
									// its save action.
									String defaultDescriptorPath = cpmPanel.getPropertiesManager()
											.getDefaultDescriptorPath(Resources.convertNameToLocation(currentAESpecifier.getImport().getName()));
									try {
										CategorizedDescriptor categorySpecifier = Category.loadPredefinedCategorySpecifier(defaultDescriptorPath, true);
										cpmPanel.getPredefinedCategoryTree().addToCustomCategory(categorySpecifier);	
										cpmPanel.getPredefinedCategoryTree().getSaveComponentsButton().doClick();
									} catch (InvalidXMLException e1) {
										e1.printStackTrace();
										JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
												"The component could not be added to the component library.",
												"Add to Component Library", JOptionPane.ERROR_MESSAGE);
									} catch (ResourceInitializationException e1) {
										e1.printStackTrace();
										JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
												"The component could not be added to the component library.",
												"Add to Component Library", JOptionPane.ERROR_MESSAGE);
									}
								}							
								// Whatever the outcome, the selection goes back to the
								// configuration shown before this action entry.
								setSelectedItemWithoutEvents(deselectedItem);
								
								return;
							}		
							
							// Autosave entries cannot be chosen; the selection silently goes back.
							if (e.getItem().toString().startsWith("autosave-")) {
								setSelectedItemWithoutEvents(deselectedItem);
								return;
							}
							
							String selectedItem = configComboBox.getSelectedItem().toString();
							// The "archived" entry is looked up under the variation name
							// "default".
							if (selectedItem.equals("archived")) {
								selectedItem = "default";
							}
							URL variationURL = cpmPanel.getPropertiesManager().
									getVariationFile(selectedItem, currentAESpecifier, cpmPanel, false /* do not delete when unmatched*/);
							String variationImportPath = cpmPanel.getPropertiesManager().
									getVariationImportPath(selectedItem, currentAESpecifier);
							// In the other direction, "default " with no import path of its own
							// borrows the path registered for "archived".
							if (selectedItem.equals("default ") && variationImportPath == null) {
								variationImportPath = cpmPanel.getPropertiesManager().getVariationImportPath("archived", currentAESpecifier);
							}
							setDeleteConfigButtonEnabledOrNot(variationURL);
							
							// whether delete button is show and is pressed
							if (configComboBox.isShowing()
									&& !deselectedItem.toString().equals("Set as Default")
									&& !deselectedItem.toString().equals("Save Config as ...")) {
								// if delete icon is pressed
								Point location = MouseInfo.getPointerInfo().getLocation();

								Point locationOnScreen = configComboBox
										.getLocationOnScreen();
								int rendererWidth = getWidth();
								// Delete fires only when the variation is a deletable file and not
								// a predefined default, and the pointer's screen x lies in the
								// rightmost itemRightBorder pixels of the combo box's width. The
								// enclosing test needs the box showing, since getLocationOnScreen
								// throws otherwise, and skips the case where the entry left was
								// "Set as Default" or "Save Config as ...".
								if (canDelete(variationURL) 
										&& !PropertiesManager.isPredefinedDefaultVariationName(e.getItem().toString())
										&& (locationOnScreen.x + rendererWidth - itemRightBorder) <= location.x
										&& location.x <= (locationOnScreen.x + rendererWidth) ) {
									
									if (D.d) System.out.println("delete button pressed. " + Thread.currentThread().getStackTrace()[1]);
									// returnToDefault is true only when the deleted entry is the
									// one already shown, that is, reselected through
									// setPopupVisible; deleting another entry just removes it and
									// puts the current one back.
									deleteConfig(e.getItem(), true, e.getItem().equals(deselectedItem));
									setSelectedItemWithoutEvents(deselectedItem);
									if (D.d) System.out.println("e.getItem() = " + e.getItem() + " " + Thread.currentThread().getStackTrace()[1]);
									if (D.d) System.out.println("deselectedItem = " + deselectedItem + " " + Thread.currentThread().getStackTrace()[1]);
									return;
								}																
							}


							// A reselection that did not hit the delete icon changes nothing.
							if (e.getItem().equals(deselectedItem)) {
								// do nothing
								return;			
							}
							
							// Leaving unsaved work, shown by marked descriptors or a modified
							// entry, needs confirmation; if the user declines, the old entry is
							// restored.
							if (cpmPanel.getPropertiesManager().hasModificationMarkedDescriptors(currentAESpecifier)
									|| PropertiesManager.isModifiedVariationName(deselectedItem.toString())) {
								if (JOptionPane.showConfirmDialog(
										cpmPanel.getTopLevelAncestor(),
										DISCARD_CHANGES_MESSAGE,
										DISCARD_CHANGES_TITLE,
										JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
									setSelectedItemWithoutEvents(deselectedItem);
									return;
								}
							}

							// At top level the variation is a whole CPE descriptor, opened in
							// place, after which the combo box is rebuilt for the new top
							// controller. Each of the four failures puts the old entry back and
							// shows the same error.
							if (cpmPanel.isTreepathProcessorsEmpty() || cpmPanel.isTopAE()) { // the top level
								try {
									cpmPanel.openCpeDescriptor(variationImportPath);
									cpmPanel.getPropertiesManager().initComboBox(configComboBox, cpmPanel.getCurrentAEController(), cpmPanel);
								} catch (InvalidXMLException e1) {
									e1.printStackTrace();
									setSelectedItemWithoutEvents(deselectedItem);
									JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
											"The selected configuration could not be opened.",
											"Open Configuration", JOptionPane.ERROR_MESSAGE);
								} catch (ResourceConfigurationException e1) {
									e1.printStackTrace();
									setSelectedItemWithoutEvents(deselectedItem);
									JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
											"The selected configuration could not be opened.",
											"Open Configuration", JOptionPane.ERROR_MESSAGE);
								} catch (IOException e1) {
									e1.printStackTrace();
									setSelectedItemWithoutEvents(deselectedItem);
									JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
											"The selected configuration could not be opened.",
											"Open Configuration", JOptionPane.ERROR_MESSAGE);
								} catch (CpeDescriptorException e1) {
									e1.printStackTrace();
									setSelectedItemWithoutEvents(deselectedItem);
									JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
											"The selected configuration could not be opened.",
											"Open Configuration", JOptionPane.ERROR_MESSAGE);
								}	
							} else {
								// Below top level the edited child is popped first, without
								// restoring its backup, so the current controller becomes the
								// parent that receives the replacement.
								cancelCurrentEdition(false);
								
								Import newImport = UIMAFramework
										.getResourceSpecifierFactory()
										.createImport();
								// Turns the path into a dotted import name, e.g. "/a/b/c.xml"
								// becomes ".a.b.c.xml", then ".a.b.c", then "a.b.c".
								String variationImportName = variationImportPath.replaceAll("\\/", ".");
								if (variationImportName.endsWith(".xml")) {
									variationImportName = variationImportName.substring(0, variationImportName.length() - 4);
								}
								if (variationImportName.startsWith(".")) {
									variationImportName = variationImportName.substring(1);
								}
								newImport.setName(variationImportName);		
								// Clears whatever the right pane still shows for the parent before
								// the new child is read.
								if (!cpmPanel.isTreepathProcessorsEmpty() ) {
									// clear any right pane residual
									cpmPanel.getCurrentAEController().resetChildPanel(true);										
								}
								
								
								try {
									// The variation is read into a new child controller, swapped
									// into the parent in place of the popped one, and entered for
									// editing again. The new child takes over the old child's
									// backup clone.
									AEDescriptionController childController = cpmPanel.readAggregate(null,
											variationURL, newImport, false);
									AEDescriptionController parentController = cpmPanel
											.getCurrentAEController();
									parentController.replaceChild(childController, currentAESpecifier);
									parentController.replaceAggregates();
									cpmPanel.transientToChildController(childController, false, false);
									childController.setBackupedCloneController(currentAESpecifier.getBackupedCloneController());
									// The freshly loaded variation starts unmodified, and the
									// replaced child's modification-marked descriptors are
									// deleted.
									cpmPanel.getCurrentAEController().resetModificationStatus();
									
									cpmPanel.dumpTreeProcessors();
									cpmPanel.getPropertiesManager().deleteModificationMarkedDescriptors(currentAESpecifier);
									// A leftover modified entry is dropped when the tracked
									// previous selection carries a modified name.
									if (PropertiesManager.isModifiedVariationName(previousSelectedItem.toString())) {
										configComboBox.removeItemWithoutEvents(previousSelectedItem);
									}
								} catch (InvalidXMLException | ResourceInitializationException | IOException e1) {
									e1.printStackTrace();
									// The variation did not load, so the child popped above is
									// edited again under the entry it had.
									cpmPanel.transientToChildController(currentAESpecifier, false, true);
									// The old entry is reselected silently so the list matches the
									// child that is being edited again.
									setSelectedItemWithoutEvents(deselectedItem);
									JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
											"The selected configuration could not be opened.",
											"Open Configuration", JOptionPane.ERROR_MESSAGE);
								}
								
															
							}					
						}
					}
				}
			});

		}
		/**
		 * Method to set selected item without triggering any event.
		 */
		public void setSelectedItemWithoutEvents(Object object) {
			// Listeners are detached around super.setSelectedItem so nothing reacts, but the
			// history fields still shift as a SELECTED event would; deselectedItem is left as it
			// was.
			ItemListener[] itemListeners = super.getItemListeners();
			for (int i = 0; i < itemListeners.length; i++) { // temporarily remove listeners
				super.removeItemListener(itemListeners[i]);
			}
			super.setSelectedItem(object);
			previousPreviousSelectedItem = previousSelectedItem;
			previousSelectedItem = object;
			for (int i = 0; i < itemListeners.length; i++) { // reinstate listeners
				super.addItemListener(itemListeners[i]);
			}
		}		
		
		/**
		 * Method to add an item without triggering any item state change event.
		 */
		public void addItemWithoutEvents(Object object) {
			// Duplicates are judged by text. For example, adding "default" twice keeps one entry,
			// while "default " with its trailing space is a separate entry.
			for (int i = 0; i < this.getModel().getSize(); i++) { // no duplication
				Object element = this.getModel().getElementAt(i);
				if (element.toString().equals(object.toString())) {
					return;
				}
			}

			ItemListener[] itemListeners = super.getItemListeners();
			for (int i = 0; i < itemListeners.length; i++) { // temporarily remove listeners
				super.removeItemListener(itemListeners[i]);
			}
			// In an empty list addItem also selects the new item; with listeners detached, that
			// selection fires no event to them.
			super.addItem(object);
			for (int i = 0; i < itemListeners.length; i++) { // reinstate listeners
				super.addItemListener(itemListeners[i]);
			}
		}
		
		/**
		 * Method to remove an item without triggering any item state change event.
		 */
		public void removeItemWithoutEvents(Object object) {
			ItemListener[] itemListeners = super.getItemListeners();
			for (int i = 0; i < itemListeners.length; i++) { // temporarily remove listeners
				super.removeItemListener(itemListeners[i]);
			}
			// Removing the selected entry makes the model pick another one; with listeners
			// detached, that change is not reported.
			super.removeItem(object);
			for (int i = 0; i < itemListeners.length; i++) { // reinstate listeners
				super.addItemListener(itemListeners[i]);
			}
		}				
	}

	/**
	 * return the cancel button itself no control logic here.
	 */
	public JButton getEditCancelButton() {
		return editCancelButton;
	}
	/**
	 * return the OK button itself no control logic here.
	 */
	public JButton getEditOKButton() {
		return this.editOKButton;
	}
	/**
	 * Owner of the tree-processor stack and the properties manager; set once in the constructor
	 * and used throughout.
	 */
	private CpmPanel cpmPanel;
	/**
	 * Make widgets writable or not
	 * @param variationURL
	 */
	private void setWritables(URL variationURL) {
		// All three buttons follow one test: they are enabled together when the variation is a
		// plain file and disabled together otherwise.
		if (!Resources.isFile(variationURL)) {
			saveConfigButton.setEnabled(false);
			editOKButton.setEnabled(false);
			deleteConfigButton.setEnabled(false);
		} else {
			saveConfigButton.setEnabled(true);
			editOKButton.setEnabled(true);
			deleteConfigButton.setEnabled(true);
		}		
	}
	
	/**
	 * Set the top level mode in configuration panel
	 * @param toplevel
	 */
	public void setTopLevelMode(boolean toplevel) {
		// Both buttons end an edit and return to the higher level, so they are hidden at top
		// level.
		editOKButton.setVisible(!toplevel);
		editCancelButton.setVisible(!toplevel);
	}
	
	/**
	 * Check whether to add a modified result name.
	 * If it is currently modified or forceModified is true,
	 * then add the modified variation name.
	 * @param forceModified
	 */
	public void checkAndSetModified(boolean forceModified) {
		// Returns early while a modified entry is selected, so repeated calls do not stack up
		// modified names.
		if (PropertiesManager.isModifiedVariationName(configComboBox.getSelectedItem().toString())) {
			// already marked as modified
			return;
		}
		AEDescriptionController controller = cpmPanel.getCurrentAEController();
		if (D.d) System.out.println("controller.isModified() = " + controller.isModified() + " " + Thread.currentThread().getStackTrace()[1]);

		if (controller.isModified() || forceModified) {
			// The new name is added and selected without events, so no variation is loaded, and
			// Cancel is enabled so the change can be thrown away.
			String variationName = PropertiesManager.createModifiedVariationName(configComboBox);
			configComboBox.addItemWithoutEvents(variationName);
			configComboBox.setSelectedItemWithoutEvents(variationName);
			this.getEditCancelButton().setEnabled(true);
		}
	}

	/**
	 * Scans every entry, without stopping at the first match, and reports whether any of them
	 * carries a modified name.
	 */
	private boolean modifiedVariationExist() {
		boolean itemFound = false;
		for (int i = 0; i < configComboBox.getItemCount(); i++) {
			Object itemAt = configComboBox.getItemAt(i);
			if (PropertiesManager.isModifiedVariationName(itemAt.toString())) {
				itemFound = true;
			}
		}
		return itemFound;
	}
	public void clearAndSetDefaultConfigComboBox() {
		configComboBox.clearAndSetDefaultConfigComboBox();
	}
	
	/**
	 * Constructor
	 * @param cpmPanel
	 */
	public ComponentEditButtonsPanel(final CpmPanel cpmPanel) {
		// Builds the widgets in display order: OK, then Cancel, then the Configuration border
		// holding the combo box. The Delete and Save Config buttons are also created and wired
		// here.
		this.cpmPanel = cpmPanel;
		editOKButton = new CpmPanel.ResizedButton(
				CONFIRM_EDITING_BUTTON_TEXT);
		editOKButton.setToolTipText(CONFIRM_EDITING_BUTTON_TOOLTIP);
		editOKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// While the edited child is still current, its settings are written: straight into
				// its specifier when the entry is not modified, or saved as a variation under the
				// modified name with its backup dropped.
				AEDescriptionController previousController = cpmPanel.getCurrentAEController();
				if (D.d) System.out.println("previousController.isModified() = " + previousController.isModified() + " " + Thread.currentThread().getStackTrace()[1]);

				String variationName = configComboBox.getSelectedItem()
							.toString();
				
				if (!PropertiesManager
							.isModifiedVariationName(variationName)) {
					updateParameters(previousController);
					if (D.d) System.out.println("not modified varname " + Thread.currentThread().getStackTrace()[1]);

				} else {
					previousController = saveConfig(variationName);
					previousController.deleteBackup();
					configComboBox.addItemWithoutEvents(variationName);
					configComboBox.setSelectedItemWithoutEvents(variationName);
				}
				if (D.d) System.out.println("previousController.getImports() = " + previousController.getImports() + " " + Thread.currentThread().getStackTrace()[1]);
				cpmPanel.dumpTreeProcessors();
				
				if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);
				
				// Only after that is the child popped, the parent made current, and the popped
				// child's edit button shown again against the parent.
				final AEDescriptionController lastTreeProcessor = cpmPanel
						.removeLastTreeProcessor();
				cpmPanel.setCurrentAEs();
					
				final AEDescriptionController currentAEController = cpmPanel
						.getCurrentAEController();

			
				if (D.d) System.out.println("previousController.getImports() = " + previousController.getImports() + " " + Thread.currentThread().getStackTrace()[1]);
				if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);
					
				lastTreeProcessor.showEditButton(true, currentAEController);
				
				cpmPanel.dumpTreeProcessors();

				if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);
				
				// Rebuilds the combo box from the properties manager for the parent, which is now
				// current.
				setCurrentController(previousController, false, true);

				if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);
				

				cpmPanel.setCurrentAEs();
				cpmPanel.dumpTreeProcessors();

				// If the parent reports modifications, a "* modified" entry is added and selected
				// so the parent's unsaved state is visible.
				if (cpmPanel.getCurrentAEController().isModified()) {
					configComboBox.addItemWithoutEvents("* modified");
					configComboBox.setSelectedItemWithoutEvents("* modified");	
				}
				
				if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);					
					
			}
			
		});
		
		// editButtonsPanel is this panel, so the buttons are added straight to it.
		this.editButtonsPanel.add(editOKButton);

//		"Cancel" Button
		editCancelButton = new CpmPanel.ResizedButton(
				CANCEL_EDITING_BUTTON_TEXT);
		editCancelButton
				.setToolTipText(CANCEL_EDITING_BUTTON_TOOLTIP);
		editCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel(cpmPanel);
			}
		});
		this.editButtonsPanel
				.add(editCancelButton);

		
//			"Configuration" border
		JPanel configBorderPanel = new JPanel();
			
		BoxLayout boxLayout = new BoxLayout(configBorderPanel, BoxLayout.X_AXIS);
		configBorderPanel.setLayout(boxLayout);
		configBorderPanel.setBorder(
			BorderFactory.createTitledBorder(
				CONFIGURATION_BORDER_TITLE));

		this.editButtonsPanel.add(configBorderPanel);
		
		// inside the configuration border
		configComboBox = new ConfigNameComboBox();
		
		// The combo box exists before any button can be clicked, so the listeners that read
		// configComboBox find it set.
		configBorderPanel.add(configComboBox);	

		{ // delete button
			deleteConfigButton = new CpmPanel.ResizedButton(		
					"Delete");
			deleteConfigButton.setToolTipText("Delete specified configuration set");
			deleteConfigButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					
					// Deletes the selected entry, with confirmation, and returns to the default
					// afterwards.
					Object selectedItem = configComboBox.getSelectedItem();
					deleteConfig(selectedItem, true, true);
					
				}
			});
		}
		
		// new button
		{
			newConfigButton = new CpmPanel.ResizedButton(		
					"Save Config");
			newConfigButton.setToolTipText("Create a new configuration set with right-side textfield string as name, then store current settings");
			newConfigButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same naming flow as the "Save Config as ..." entry; the result is ignored
					// because there is no selection to undo here.
					saveCurrentConfigAs(cpmPanel);	
				}
			});
			
		}
	}


	

	/**
	 * The cast assumes the selected entry is a String; the model refuses separators, and the other
	 * entries added in this class are strings.
	 */
	public String getSelectedVariationName() {
		return (String) configComboBox.getSelectedItem();
	}


	/**
	 * Works on the current AE controller, so callers must run it before popping the edited child.
	 * Panel values go into the specifier, the modification flag is cleared, replaceAggregates
	 * runs, and the properties manager stores the result under variationName; the controller is
	 * returned to the caller.
	 */
	public AEDescriptionController saveConfig(String variationName) {
		// write parameter settings of parent
		AEDescriptionController currentAESpecifier = cpmPanel
				.getCurrentAEController();
		
		updateParameters(currentAESpecifier);
		currentAESpecifier.resetModificationStatus();
		currentAESpecifier.replaceAggregates();
		
		cpmPanel.getPropertiesManager().saveVariation(variationName,
				currentAESpecifier, cpmPanel);

		return currentAESpecifier;
	}

	
	
	//	apply configuration
	private static void updateParameters(AEDescriptionController controller) {
		// The target is the first non-null of the analysis engine description, the CAS consumer
		// description and the collection reader description.
		MetaDataPanel aPanel = controller.getConfigPanel();
		AnalysisEngineDescription specifier = controller.getSpecifier();
		
		CasConsumerDescription casConsumerSpecifier = controller.getCasConsumerSpecifier();
		ResourceCreationSpecifier resourceCreationSpecifier;
		if (specifier != null) {
			resourceCreationSpecifier = specifier; 
		} else {
			if (casConsumerSpecifier != null) {
				resourceCreationSpecifier = casConsumerSpecifier;
			} else {
				resourceCreationSpecifier = controller.getCollectionReaderDescription();
			}
		}
		if (D.d) System.out.println("controller.getNameLabel().getText() = " + controller.getNameLabel().getText() + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("controller.getDescriptionField().getText() = " + controller.getDescriptionField().getText() + " " + Thread.currentThread().getStackTrace()[1]);
		// Name and description come from the editor's label and text field, not from the config
		// panel's list.
		resourceCreationSpecifier.getMetaData().setName(controller.getNameLabel().getText());
		resourceCreationSpecifier.getMetaData().setDescription(controller.getDescriptionField().getText());
		
		ConfigurationParameterSettings settings = resourceCreationSpecifier
				.getMetaData().getConfigurationParameterSettings();
		// Each ConfigField's value overwrites the setting with the same parameter name; parameters
		// with no field keep their current value.
		List values = aPanel.getValues();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			ConfigField configField = (ConfigField) iterator.next();
			String name = configField.getParameterName();

			Object value = configField.getFieldValue();
			if (D.d) System.out.println("resourceCreationSpecifier.getAttributeValue(name) = " + settings.getParameterValue(name) + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("name = " + name + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("value = " + value + " " + Thread.currentThread().getStackTrace()[1]);
			settings.setParameterValue(name, value);
			if (D.d) System.out.println("resourceCreationSpecifier.getAttributeValue(name) = " + settings.getParameterValue(name) + " " + Thread.currentThread().getStackTrace()[1]);
		}

	}

	
	
	/**
	 * Rebuilds the combo box from the properties manager for the panel's current AE controller.
	 */
	public void setCurrentController(AEDescriptionController controller, boolean updateOriginalController, boolean pop) {
		cpmPanel.getPropertiesManager().initComboBox(configComboBox, cpmPanel.getCurrentAEController(), cpmPanel);	
	}
	
	/**
	 * Undo current edition
	 * @param popOriginal
	 */
	private void cancelCurrentEdition(boolean popOriginal) {
		// The backup is restored while the child is still current, before it is popped. The
		// listener passes false when the child is about to be replaced by another variation, so
		// its backup is left alone.
		final AEDescriptionController controller = cpmPanel
				.getCurrentAEController();
		if (D.d) System.out.println("cancelling current edition. " + controller.getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);

		if (popOriginal) {
			controller.restoreFromBackup();
		}
		final AEDescriptionController lastTreeProcessor = cpmPanel
				.removeLastTreeProcessor();
		
		lastTreeProcessor.showEditButton(false, null);
		cpmPanel.setCurrentAEs();
		
		final AEDescriptionController currentAEController = cpmPanel.getCurrentAEController();
		// When no controller remains current, nothing is refreshed.
		if (currentAEController != null) {
			cpmPanel.dumpTreeProcessors();
			if (D.d) System.out.println("currentAEController.getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports() = " + currentAEController.getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports() + " " + Thread.currentThread().getStackTrace()[1]);
			setCurrentController(currentAEController, false, popOriginal);
			if (D.d) System.out.println("ComponentEditButtonsPanel.this.cpmPanel.getCurrentAEController().isModified() = " + cpmPanel.getCurrentAEController().isModified() + " " + Thread.currentThread().getStackTrace()[1]);
			
			cpmPanel.dumpTreeProcessors();
			
			// Modification marks on the parent are cleared only after a real cancel, and only when
			// the rebuilt selection is not a modified entry.
			if (popOriginal && !PropertiesManager.isModifiedVariationName(configComboBox.getSelectedItem().toString())) {
				cpmPanel.getPropertiesManager().deleteModificationMarkedDescriptors(currentAEController);	
			}			
		}
	}

	public JButton getSaveCpeButton() {
		return this.saveCpeButton;
	}

	/**
	 * Returns false when the user keeps the modified settings and true once the edit is undone.
	 * The child controller is captured first because after cancelling the current controller is
	 * the parent.
	 */
	public boolean doCancel(CpmPanel cpmPanel) {
		String variationName;
		final AEDescriptionController currentAEController2 = cpmPanel.getCurrentAEController();
		variationName = configComboBox.getSelectedItem().toString();
		if (PropertiesManager.isModifiedVariationName(variationName)) {
			// if current state is modified
			if (JOptionPane.showConfirmDialog(
					getTopLevelAncestor(),
					"<html>Settings have been modified. " +
					"Do you wish to discard these changes?</html>",
					"Discard Changes",
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				// go back to the previous state
				return false;
			}			
		}

		cancelCurrentEdition(true);
		// The child's modification-marked descriptors are dropped unless the parent's rebuilt
		// selection is a modified entry.
		if (!PropertiesManager.isModifiedVariationName(configComboBox.getSelectedItem().toString())) {
			cpmPanel.getPropertiesManager().deleteModificationMarkedDescriptors(currentAEController2);	
		}
		return true;
	}

	/**
	 * Method to check whether the title is possible as in current file system
	 * @param fieldText
	 */
	public static boolean isPossibleAsFileName(CpmPanel cpmPanel, String fieldText) {
		// The check is handed to Resources, with the properties manager's temporary directory as
		// the place where the name is tested.
		boolean fileSystemAllowed = true;
		{
			//check whether it can be used as filename in the file system
			File tempDirectory = cpmPanel.getPropertiesManager().getTempDirectory(); 
			fileSystemAllowed = Resources.isPossibleAsFileName(fieldText, tempDirectory);
			
		}
		return fileSystemAllowed;
	}
	
	public ConfigNameComboBox getConfigComboBox() {
		return configComboBox;
	}

	/**
	 * Save current config as default 
	 * 
	 * @param cpmPanel
	 * @param dialogConfirmation
	 * @return false if cancelled by the user
	 */
	public boolean saveCurrentConfigDefault(final CpmPanel cpmPanel,
			boolean dialogConfirmation) {
		// The controller comes from this panel's own cpmPanel field; the parameter is used only
		// for the dialog parent and the category tree.
		AEDescriptionController currentAESpecifier = this.cpmPanel.getCurrentAEController();
		if (dialogConfirmation) {
			if (JOptionPane.showConfirmDialog(
					cpmPanel.getTopLevelAncestor(),
					"Are you sure to override default setting? The original setting will be deleted.",
					"Overriding Default Setting",
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return false;
			}
		}
		
		// When an archived default is present, the editable default is "default " with a trailing
		// space; otherwise it is "default".
		String defaultVariationName = "default";
		if (getConfigComboBox().containsArchivedDefaultVariation()) {
			defaultVariationName = "default ";
		}
		
		saveConfig(defaultVariationName);

		this.cpmPanel.getPropertiesManager().registerModificationMarkedDescriptors(currentAESpecifier, defaultVariationName);					
		// Removes the entry that was selected before "Set as Default" was picked; this plain
		// removeItem can notify listeners if it changes the selection.
		configComboBox.removeItem(getConfigComboBox().previousPreviousSelectedItem);
		// The default name is added again only in the archived case.
		if (getConfigComboBox().containsArchivedDefaultVariation()) {
			configComboBox.addItemWithoutEvents(defaultVariationName);						
		}
		configComboBox.setSelectedItemWithoutEvents(defaultVariationName);

		// The component library's descriptor for this component is then recreated by its import
		// name.
		String name = currentAESpecifier.getImport().getName();
		cpmPanel.getPredefinedCategoryTree().recreateDescriptor(name );						

		
		
		return true;		
	}	

	private boolean saveCurrentConfigAs(CpmPanel cpmPanel) {
		if ( cpmPanel.isTopAE() & cpmPanel.isWorkflowUnsaved()) {
			//if the current is the CPE file and current CPE file is not saved.
			JOptionPane.showConfirmDialog(
					cpmPanel.getTopLevelAncestor(),
					"The current workflow is not saved. Please save the workflow before saving a config variation of it.",
					"Save Workflow First",
					JOptionPane.DEFAULT_OPTION
					);
			return false;
		}
		
		// name the variation file:
		AEDescriptionController currentAESpecifier =
			this.cpmPanel.getCurrentAEController();
		String fieldText = null;

		// Existing names are collected once, before the loop, and every attempt is checked against
		// them.
		List<String> variationNames = cpmPanel.getPropertiesManager().collectVariationNames();
		
		// Ends only on a valid name or a cancel; each rejected name shows a message and asks
		// again. Examples: "default-2" is refused for its prefix, "autosave-1" for the reserved
		// autosave prefix, and any name already in variationNames as a duplicate.
		while (true) { // keep trying until a valid name is input
			String message = "Input a name for the current workflow configuration.";
			String title = "Save Workflow Configuration";
			if (!cpmPanel.isTopAE()) {
				message = "Input a name for the current component configuration.";
				title = "Save Component Configuration";
			}
			fieldText = (String) JOptionPane.showInputDialog(
					cpmPanel.getTopLevelAncestor(),
					message,
					title,
					JOptionPane.INFORMATION_MESSAGE,
					null, null,
					"");
			// Cancel returns null, and an empty input also counts as a cancel.
			if (fieldText == null || fieldText.equals("")) {
				return false; // cancelled
			}
			
			if (PropertiesManager.isPredefinedDefaultVariationName(fieldText) ||
					fieldText.startsWith("default")) {

				JOptionPane.showConfirmDialog(
						cpmPanel.getTopLevelAncestor(),
						"Specified name is reserved by the system, please input another name.",
						"Input another name",
						JOptionPane.DEFAULT_OPTION
						);
				continue;
			}
			
			if (PropertiesManager.isModifiedVariationName(fieldText)) {

				JOptionPane.showConfirmDialog(
						cpmPanel.getTopLevelAncestor(),
						"Specified name is reserved by the system, please input another name.",
						"Input another name",
						JOptionPane.DEFAULT_OPTION
						);
				continue;
			} 
			
			// if it collides with existing names
			if (variationNames.contains(fieldText)) {
				JOptionPane.showConfirmDialog(
						cpmPanel.getTopLevelAncestor(),
						"Specified name already exists, please input another name.",
						"Input another name",
						JOptionPane.DEFAULT_OPTION
						);
				continue;
			} else if (fieldText.startsWith("autosave-")) {
				JOptionPane.showConfirmDialog(
						cpmPanel.getTopLevelAncestor(),
						"Specified name starts with autosave-, which is system reserved. please input another name.",
						"Input another name",
						JOptionPane.DEFAULT_OPTION
						);
				continue;				
			} else {
				boolean fileSystemAllowed = isPossibleAsFileName(cpmPanel, fieldText);
				if (!fileSystemAllowed) {
					JOptionPane.showConfirmDialog(
							cpmPanel.getTopLevelAncestor(),
							"Specified name contains prohibited letters in your file system, please input another name.",
							"Input another name",
							JOptionPane.DEFAULT_OPTION
							);
					continue;	
				}
			}
			break;
		}

		// In a non-empty list a plain addItem does not change the selection, so nothing is loaded
		// yet.
		configComboBox.addItem(fieldText);

		// this will generate the config file and component descriptor
		saveConfig(fieldText);
		// The variation is written and registered before it is selected, so the SELECTED event
		// below finds it.
		this.cpmPanel.getPropertiesManager().registerModificationMarkedDescriptors(currentAESpecifier, fieldText);		
		
		// this will lead to a itemStateChange event
		Object oldItem = getConfigComboBox().previousSelectedItem;
		// When reached through the action entry, previousSelectedItem is "Save Config as ..."
		// itself, so the configuration shown before it is taken from previousPreviousSelectedItem
		// instead, and that entry is removed from the list.
		if ("Save Config as ...".equals(oldItem)) {
			oldItem = getConfigComboBox().previousPreviousSelectedItem;
		}
		configComboBox.removeItemWithoutEvents(oldItem);
		// Selecting with events lets the listener load the new variation as a normal selection.
		configComboBox.setSelectedItem(fieldText);

		return true;		
	}

	/**
	 * 
	 * @param returnToDefault whether after deleting the config, return to default settings. This usually leads to a change event
	 */
	public boolean deleteConfig(Object selectedItem, boolean dialogConfirmation, boolean returnToDefault) {
		// Returns false only when the user declines the dialog; otherwise true.
		AEDescriptionController currentAESpecifier = cpmPanel.getCurrentAEController();
		
		
		
		String message = "<html>"
				+ "If this configuration is shared by another workflow, that workflow will not work. Are you sure you wish to delete \""
				+ selectedItem
				+ "\"?";
		// With returnToDefault the message also says the default will come back, and it closes the
		// html tag.
		if (returnToDefault) {
			message = "<html>"
					+ "If this configuration is shared by another workflow, that workflow will not work. Are you sure you wish to delete \""
					+ selectedItem
					+ "\""
					+ ", and return to the default configuration?</html>";
		}
		if (dialogConfirmation) {
			if (JOptionPane.showConfirmDialog(
					getTopLevelAncestor(),
					message,
					"Delete Configuration",
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return false;
			}
		}

		if (returnToDefault) {
			// The selection moves away, with events so the listener loads a default, before the
			// variation is deleted. "default " moves to "default"; any other entry moves to the
			// first default-like entry, e.g. "default " when an archive exists.
			if (selectedItem.equals("default ")) {
				configComboBox.setSelectedItem("default");
			} else {
				configComboBox.setSelectedItem(configComboBox.getPriorDefaultVariationName());
			}
			
		}
		
		// The variation is deleted through the properties manager by its text, and then its entry
		// is removed from the list.
		cpmPanel.getPropertiesManager().deleteVariation(selectedItem.toString(), currentAESpecifier);
		configComboBox.removeItem(selectedItem);
		

		return true;
	}

	/**
	 * Draws src into a new RGB image of the scaled size, truncated toward zero; e.g. scale 0.5 on
	 * a 32 by 16 image gives 16 by 8. The result has no alpha channel. A size that is not yet
	 * known, reported as -1, or that truncates to zero makes the BufferedImage constructor throw.
	 */
	private ImageIcon scale(Image src, double scale) {
		int w = (int) (scale * src.getWidth(this));
		int h = (int) (scale * src.getHeight(this));
		int type = BufferedImage.TYPE_INT_RGB;
		BufferedImage dst = new BufferedImage(w, h, type);
		Graphics2D g2 = dst.createGraphics();
		g2.drawImage(src, 0, 0, w, h, this);
		g2.dispose();
		return new ImageIcon(dst);
	}	



}
