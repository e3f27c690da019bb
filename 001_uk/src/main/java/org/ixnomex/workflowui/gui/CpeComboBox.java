/*
 * Offers a workflow chooser whose entries name CPE descriptors, backed by a vector of paths from
 * the caller that runs parallel to the model. The constructor fills both in step: a prompt, a
 * clear entry and a separator with empty paths, then one entry per parameter of each external
 * resource in the bundled cpes.xml. A custom renderer adds an icon on the right of each row. The
 * item listener treats each selection as a command: it resets the box to the prompt, then clears
 * the workflow, deletes a saved descriptor when the pointer is over that icon, or opens the chosen
 * descriptor through the CpmPanel.
 */
package org.ixnomex.workflowui.gui;

import d.D;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import org.apache.uima.UIMAFramework;
import org.apache.uima.resource.CustomResourceSpecifier;
import org.apache.uima.resource.ExternalResourceDescription;
import org.apache.uima.resource.Parameter;
import org.apache.uima.resource.metadata.ResourceManagerConfiguration;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.workflow.CpmPanel;

public class CpeComboBox extends JComboBox {

	/**
	 * Text of the clear entry; the listener recognises it by a substring match on the selected
	 * element.
	 */
	public static String clearCurrentWorkflow = "Clear current workflow";

	private CpmPanel cpmPanel;
	private int previousSelectedIndex = -1;

	@SuppressWarnings("serial")
	public CpeComboBox(final Vector<String> predefinedCpeDescriptions, final CpmPanel cpmPanel) {
		this.cpmPanel = cpmPanel;

		setToolTipText("Click X to delete specified workflow");

		setMaximumRowCount(20);

		// JComboBox.setSelectedIndex goes through setSelectedItem, so this override keeps the
		// separator unselectable by index as well as by item.
		defaultComboBoxModel = new DefaultComboBoxModel () { // separators cannot be selected

			@Override
			public void setSelectedItem(Object o) {
				if (o instanceof JSeparator) {
					return;
				}
				super.setSelectedItem(o);
			}
		};

		try {

			{
				// Each placeholder path keeps the vector aligned with the model, so the path for
				// model index i sits at vector index i. The renderer and the listener depend on
				// this, which assumes the vector arrives empty.
				defaultComboBoxModel.addElement("Choose workflow (CPE descriptor) ...");
				predefinedCpeDescriptions.add("");
				
				defaultComboBoxModel.addElement(clearCurrentWorkflow);
				predefinedCpeDescriptions.add("");
				
				defaultComboBoxModel.addElement(new JSeparator());
				predefinedCpeDescriptions.add("");
			}

			// Each parameter becomes one entry, shown by its name, with its value as the path. If
			// the file cannot be read or parsed the exception is caught and ignored, and only the
			// entries added so far remain.
			XMLInputSource source = new XMLInputSource(Resources
					.getURL("/descriptors/cpes.xml"));
			ResourceManagerConfiguration spec = UIMAFramework.getXMLParser().parseResourceManagerConfiguration(source);
			ExternalResourceDescription[] esx = spec.getExternalResources();
			for (int i = 0; i < esx.length; i++) {
				ExternalResourceDescription ex = esx[i];
				// Every external resource in the file must use a custom resource specifier, or
				// this cast fails.
				CustomResourceSpecifier customSpecifier = (CustomResourceSpecifier) ex.getResourceSpecifier();
				Parameter[] params = customSpecifier.getParameters();
				String path = null;
				for (int j = 0; j < params.length; j++) {
					Parameter param = params[j];
					path = param.getValue();
					String name = param.getName();
					predefinedCpeDescriptions.add(path);
					defaultComboBoxModel.addElement(name);
				}
			}
		} catch (InvalidXMLException e) {
		} catch (IOException e) {
		}

		super.setModel(defaultComboBoxModel);

		{// disable the first component, 'Choose...',
			// Index 0 is skipped by the arrow keys but can still be selected in code; the listener
			// relies on that to show the prompt again.
			HashSet<Integer> disabledHashSet = new HashSet<Integer>();
			disabledHashSet.add(0);
			setDisableIndex(disabledHashSet);
		}

		ListCellRenderer defaultRenderer = getRenderer();
		final ListCellRenderer _defaultCellRenderer = defaultRenderer;

		final ListCellRenderer listCellRenderer = new ListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				// Separators are drawn as they are, without the icon panel.
				if (value instanceof JSeparator) {
					return (JSeparator) value;
				}

				// The default label goes into a horizontal box with glue, which pushes the icon
				// label to the right edge of the row; the listener's delete check looks at that
				// strip. The panel copies the label's background, so a highlighted row is filled
				// across its full width.
				Component c = _defaultCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				c.setEnabled(true);
				JLabel l = (JLabel) c;
				c = new JPanel();
				Container container = (Container) c;
				container.setBackground(l.getBackground());
				BoxLayout layout = new BoxLayout(container, BoxLayout.X_AXIS);
				container.setLayout(layout);
				container.add(l);
				container.add(Box.createHorizontalGlue());
				JLabel iconLabel = new JLabel();
				container.add(iconLabel);

				{ // all stored ones including user's saved ones
					// The path comes first from the properties manager, looked up by display name,
					// and otherwise from the parallel vector. A file URL gets the normal icon and
					// any other URL gets the grayed one, which marks entries that cannot be
					// deleted. The closed box renders with index -1 and also lands in the else
					// branch.
					if (index > 1) { // skip the 'Choose...' prompt and <clear all>
						String path = cpmPanel.getPropertiesManager().getCpePath(value.toString());
						if (path == null) {
							path = predefinedCpeDescriptions.get(index);
						}
						if (path != null) {
							URL url = Resources.getURL(path);
							if (url != null) {
								boolean isFile = Resources.isFile(url);
								if (isFile) {
									iconLabel.setIcon(Resources.getImageIcon("/org/ixnomex/resources/application_exit-16.png"));
								} else { // e.g. predefined ones in jar
									iconLabel.setIcon(Resources.getImageIcon("/org/ixnomex/resources/application_exit-16-grayout.png"));
								}
							}
						}
					} else {
						iconLabel.setIcon(null);
					}
				}

				return c;
			}

		};

		setRenderer(listCellRenderer);

		// Up and down step past indices in the disable set, and the selection stays put if no
		// enabled index is left in that direction. Binding the arrow keystrokes to new action keys
		// routes them here instead of to the combo box's default actions.
		Action up = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int si = getSelectedIndex();
				for (int i = si - 1; i >= 0; i--) {
					if (!disableIndexSet.contains(i)) {
						setSelectedIndex(i);
						break;
					}
				}
			}
		};

		Action down = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int si = getSelectedIndex();
				for (int i = si + 1; i < getModel().getSize(); i++) {
					if (!disableIndexSet.contains(i)) {
						setSelectedIndex(i);
						break;
					}

				}

			}
		};

		ActionMap am = getActionMap();
		am.put("selectPrevious3", up);
		am.put("selectNext3", down);

		InputMap im = getInputMap();
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPrevious3");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), "selectPrevious3");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNext3");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), "selectNext3");

		addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {

				Object item = e.getItem();
				// Swing fires DESELECTED for the old item before SELECTED for the new one, so this
				// records the index the selection came from.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					previousSelectedIndex = defaultComboBoxModel.getIndexOf(item);
					if (D.d) System.out.println("previousselected = " + previousSelectedIndex + " " + Thread.currentThread().getStackTrace()[1]);
				} else if (e.getStateChange() == ItemEvent.SELECTED) {

					CpeComboBox predefinedWorkspaceComboBox = CpeComboBox.this;
					CpmPanel cpmPanel = CpeComboBox.this.cpmPanel;

					if (D.d) System.out.println("item = " + item + " " + Thread.currentThread().getStackTrace()[1]);
					// Index 0 is the prompt. Returning on it also ends the nested event raised
					// when the box is reset to the prompt below.
					int index = defaultComboBoxModel.getIndexOf(item);
					if (index <= 0 || index >= defaultComboBoxModel.getSize()) {
						return;
					} else if (D.d) System.out.println("here index = " + index + " " + Thread.currentThread().getStackTrace()[1]);

					// Resetting to the prompt makes every entry a one-shot command, so choosing
					// the same entry again fires a new selection.
					predefinedWorkspaceComboBox.setSelectedIndex(0);

					Object element = predefinedWorkspaceComboBox.getModel().getElementAt(index);
					if (element instanceof JSeparator) {
						return;
					}

					if (element.toString().contains(clearCurrentWorkflow)) {
						// PropertiesManager.isModifiedVariationName is called for the selected
						// variation only when no descriptor is marked as modified, and clearAll
						// then runs in every case.
						if (cpmPanel.getPropertiesManager().collectAllModificationMarkedDescriptors().isEmpty()) {
							PropertiesManager.isModifiedVariationName(cpmPanel.getEditButtonsPanel().getSelectedVariationName());
						}
						cpmPanel.clearAll();
						return;
					}

					// Saved workflows are found by display name; predefined ones fall back to the
					// path stored at the same index.
					String path = cpmPanel.getPropertiesManager().getCpePath(element.toString());
					if (path == null) {
						path = predefinedCpeDescriptions.get(index);
					}
					URL url = Resources.getURL(path);
					boolean isFile = Resources.isFile(url);
					Point location = MouseInfo.getPointerInfo().getLocation();
					if (D.d) System.out.println("location = " + location + " " + Thread.currentThread().getStackTrace()[1]);
					// checking whether the user is trying to delete a workflow
					Point locationOnScreen = CpeComboBox.this.getLocationOnScreen();
					if (D.d) System.out.println("locationOnScreen = " + locationOnScreen + " " + Thread.currentThread().getStackTrace()[1]);
					int rendererWidth = CpeComboBox.this.getWidth();
					// The delete strip is the rightmost 22 pixels of the box on screen, where the
					// renderer puts the icon. For a box at x 100 that is 300 wide, the pointer
					// must lie between 378 and 400. Entries that are not files, such as those
					// inside the jar, cannot be deleted, and the click is ignored.
					if (locationOnScreen.x + rendererWidth - 22 <= location.x && location.x <= locationOnScreen.x + rendererWidth) { // 22 is a guess ...
						if (isFile == false) {
							return;
						}
						if (D.d) System.out.println("right clicked combobox, deleteing: " + element + " " + Thread.currentThread().getStackTrace()[1]);
						if (JOptionPane.showConfirmDialog(CpeComboBox.this.getTopLevelAncestor(), "<html>Are you sure to delete workflow: <b>" + element
								+ "</b>?</html>",
								"Deleting workflow", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
							// After confirmation the entry is removed from the properties manager,
							// the model and the vector at the same index, which keeps model and
							// vector aligned. The frame title is then refreshed.
							cpmPanel.getPropertiesManager().deleteCpeDescriptor(element.toString());
							predefinedWorkspaceComboBox.removeItem(element);
							if (D.d) System.out.println("predefinedCpeDescriptions = " + predefinedCpeDescriptions + " " + Thread.currentThread().getStackTrace()[1]);
							predefinedCpeDescriptions.remove(index);
							cpmPanel.setFrameTitle();
						}
						return;
					}

					if (path == null) {
						path = predefinedCpeDescriptions.get(index);
					}

					// With no path, nothing is opened.
					if (path == null) {
						return;
					}

					if (D.d) System.out.println("path = " + path + " " + Thread.currentThread().getStackTrace()[1]);

					// The wait cursor is restored in finally, even when opening fails. Failures
					// are printed and reported to the user.
					CpeComboBox.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {

						// If openCpeDescriptor throws, the overrides update is skipped.
						cpmPanel.openCpeDescriptor(path);
						cpmPanel.updateCpeDescriptionParameterOverrides(false);
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(CpeComboBox.this.getTopLevelAncestor(), "Could not open workflow: " + path
								+ "\n" + ex, "Opening workflow", JOptionPane.ERROR_MESSAGE);
					} finally {
						CpeComboBox.this.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		});

	}

	/**
	 * Field initializers run before the constructor body, so this set already exists when the
	 * constructor calls setDisableIndex.
	 */
	private final HashSet<Integer> disableIndexSet = new HashSet<Integer>();
	private boolean isDisableIndex = false;
	private DefaultComboBoxModel defaultComboBoxModel;

	/**
	 * Replaces the contents instead of the set itself, so the final field keeps its identity and
	 * later changes to the caller's set do not carry over.
	 */
	public void setDisableIndex(HashSet<Integer> set) {
		disableIndexSet.clear();
		for (Integer i : set) {
			this.disableIndexSet.add(i);
		}
	}

	@Override
	public void setSelectedIndex(int index) {
		if (disableIndexSet.contains(index)) {
			isDisableIndex = true;
			super.setSelectedIndex(index);
		} else {
			super.setSelectedIndex(index);
		}
	}

}
