/*
 * Handles drag-and-drop and clipboard transfers for a workflow editor: its component lists, a
 * collection reader drop panel and text area, and a trash label. canImport checks the target
 * component against the transferable's flavors, which are a single list entry (ListSource) or tree
 * selections (TreePathSource), and fixes the drop action. importData then carries out the accepted
 * drop: it installs a collection reader, reorders or inserts analysis engines, or deletes through
 * the trash. Non-drop transfers are plain text pasted into text components. The constructor
 * installs this handler on the reader text area taken from the CpmPanel.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.im.InputContext;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.uima.UIMAFramework;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.util.InvalidXMLException;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.category.CategorizedAEDescriptor;
import org.ixnomex.workflowui.category.CategorizedCRDescriptor;
import org.ixnomex.workflowui.category.CategorizedDescriptor;
import org.ixnomex.workflowui.category.TreePathSource;

public class CpmListTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 6036684764391847615L;
	/**
	 * Target and source components are compared by identity in canImport and importData to pick
	 * which drop rule applies.
	 */
	private JList predefinedCategoryList;
	private JList aeList;
	private JPanel collectionReaderPanel;
	private JTextArea readerTextArea;
	private JLabel trashLabel;
	private CpmPanel cpmPanel;

	public CpmListTransferHandler(final CpmPanel cpmPanel,
			final JList predefinedCategoryList, final JList aeList,
			final JPanel collectionReaderPanel, final JLabel trashLabel) {
		this.cpmPanel = cpmPanel;
		this.predefinedCategoryList = predefinedCategoryList;
		this.aeList = aeList;
		this.collectionReaderPanel = collectionReaderPanel;
		this.trashLabel = trashLabel;
		// The text area comes from the panel's viewer rather than the constructor arguments, and
		// this handler is set on it, so drops and pastes into it land in canImport and importData.
		readerTextArea = cpmPanel.getSourceTextAreaViewer().getTextArea();
		this.readerTextArea.setTransferHandler(this);
	}

	/**
	 * The AE list offers only MOVE because dragging inside it reorders entries. Other lists allow
	 * COPY_OR_MOVE, so their entries can be copied into the workflow or moved onto the trash.
	 */
	public int getSourceActions(final JComponent c) {
		return c == aeList ? MOVE : COPY_OR_MOVE;
	}

	/**
	 * Returning null when nothing is selected cancels the drag. Otherwise the list, index and
	 * value are captured at drag start so import can tell where the entry came from.
	 */
	protected Transferable createTransferable(final JComponent c) {
		JList list = (JList) c;
		return (list.getSelectedValue() == null) ? null
				: new ListSource(list, list.getSelectedIndex(),
						list.getSelectedValue());
	}

	/**
	 * Nothing is removed from the source here. Moves within the AE list and onto the trash are
	 * completed in importData.
	 */
	protected void exportDone(JComponent c, Transferable data, int action) {
	}

	public boolean canImport(final TransferHandler.TransferSupport support) {
		// Paste path: accepted only into an editable, enabled text component whose transfer offers
		// the string flavor.
		if (!support.isDrop()) {

			if (!(support.getComponent() instanceof JTextComponent)) {
				return false;
			}
			JTextComponent c = (JTextComponent) support.getComponent();
			if (!c.isEditable() || !c.isEnabled()) {
				return false;
			}

			DataFlavor flavor = getFlavor(support.getDataFlavors());
			if (flavor != null) {
				return true;
			}
			return false;
		}
		Transferable transferable = support.getTransferable();

		boolean isListSource = transferable.isDataFlavorSupported(ListSource
				.getFlavor());
		boolean isTreePathSource = transferable.isDataFlavorSupported(TreePathSource
				.getFlavor());
		boolean copySupported = (COPY & support.getSourceDropActions()) == COPY;
		try {
			// Trash accepts only list entries, and only custom categories from the predefined
			// category list (checked by the entry's index). The drop is forced to MOVE.
			if (support.getComponent() == trashLabel) {
				if (!isListSource) {
					return false;
				}
				ListSource data = (ListSource) transferable
						.getTransferData(ListSource.getFlavor());
				if (data.sourceList == predefinedCategoryList) {
					if (!cpmPanel.isCustomCategoryChoosed(data.sourceIndex)) {
						return false;
					}
				}
				support.setDropAction(MOVE);
			} else if (support.getComponent() == aeList) {
				// AE list targets accept list entries that are either library descriptors
				// (CategorizedAEDescriptor) or workflow components (AEDescriptionController).
				if (isListSource) {
					ListSource data = (ListSource) transferable
							.getTransferData(ListSource.getFlavor());
					if (!(data.selectedObject instanceof CategorizedAEDescriptor)
							&& !(data.selectedObject instanceof AEDescriptionController)) {
						return false;
					}
					// A drop from the AE list onto itself is a reorder (MOVE). Entries from any
					// other list are copied in.
					if (data.sourceList == aeList) {
						support.setDropAction(MOVE);
					} else {

						
						// While an inner aggregate is being edited, a component that is both
						// isUcompareAcceptable and aggregate is refused. importData applies the
						// same rule and shows a dialog.
						if (data.selectedObject instanceof AEDescriptionController) {
							AEDescriptionController aeDesc = (AEDescriptionController) data.selectedObject;
							if (!cpmPanel.isTopAE()) {
								if (aeDesc.isUcompareAcceptable()) {
									if (aeDesc.isAggregate()) {
										return false;
									}
								}
							}
						}

						support.setDropAction(COPY);
					}
				} else if (isTreePathSource) {
					// Every selected tree node must be a DefaultMutableTreeNode holding a
					// CategorizedAEDescriptor; one mismatch rejects the whole drop.
					TreePathSource treePathSourceData = (TreePathSource) transferable
							.getTransferData(TreePathSource.getFlavor());
					TreePath[] sourcepaths = treePathSourceData.getSourcePaths();
					for (TreePath p:sourcepaths) {
						if (!(((DefaultMutableTreeNode) p
								.getLastPathComponent()).getUserObject() instanceof CategorizedAEDescriptor)) {
							return false;
						}
					}
					support.setDropAction(COPY);
				} else {
					return false;
				}

			} else if (support.getComponent() == collectionReaderPanel
					|| support.getComponent() == readerTextArea) {

				// Reader targets take only collection reader descriptors, whether from a list or
				// from a tree.
				if (isListSource) {
					ListSource data = (ListSource) transferable
							.getTransferData(ListSource.getFlavor());
					if (!(data.selectedObject instanceof CategorizedCRDescriptor)) {
						return false;

					}
					support.setDropAction(COPY);
				} else if (isTreePathSource) {
					TreePathSource treePathSourceData = (TreePathSource) transferable
							.getTransferData(TreePathSource.getFlavor());
					TreePath[] sourcepaths = treePathSourceData.getSourcePaths();
					for (TreePath p:sourcepaths) {
						if (!(((DefaultMutableTreeNode) p
								.getLastPathComponent()).getUserObject() instanceof CategorizedCRDescriptor)) {
							return false;
						}
					}
					support.setDropAction(COPY);
				} else {
					return false;
				}
			} else {
				// component is not supported, return false
				return false;
			}
		} catch (IOException e) {
			return false;
		} catch (UnsupportedFlavorException e) {
			return false;
		}
		// The drop location is shown only once a drop has been accepted.
		support.setShowDropLocation(true);
		return true;
	}

	/**
	 * Returns the string flavor if it is offered, otherwise null; a null array also yields null.
	 */
	private DataFlavor getFlavor(DataFlavor[] flavors) {
		if (flavors != null) {
			for (int counter = 0; counter < flavors.length; counter++) {
				if (flavors[counter].equals(DataFlavor.stringFlavor)) {
					return flavors[counter];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Only text components put anything on the clipboard. Their selected text goes out as a
	 * StringSelection and is deleted afterwards when the action is MOVE (cut). An empty selection
	 * (start equal to end) does nothing.
	 */
	public void exportToClipboard(JComponent comp, Clipboard clipboard,
			int action) throws IllegalStateException {
		if (comp instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) comp;

			int start = text.getSelectionStart();
			int end = text.getSelectionEnd();

			if (start != end) {
				try {
					Document doc = text.getDocument();
					String srcData = doc.getText(start, end - start);
					StringSelection contents = new StringSelection(srcData);

					clipboard.setContents(contents, null);

					if (action == MOVE) {
						doc.remove(start, end - start);
					}
				} catch (BadLocationException ble) {
				}
			}
		}
	}

	public boolean importData(final TransferHandler.TransferSupport support) {
		if (!support.isDrop()) {
			// For cut and paste
			if (!(support.getComponent() instanceof JTextComponent)) {
				return false;
			}
			DataFlavor flavor = getFlavor(support.getDataFlavors());
			if (flavor != null) {
				// Ending composition commits any input-method text in progress before the
				// selection is replaced.
				InputContext ic = support.getComponent().getInputContext();
				if (ic != null) {
					ic.endComposition();
				}
				try {
					String data = (String) support.getTransferable()
							.getTransferData(flavor);
					((JTextComponent) support.getComponent())
							.replaceSelection(data);
					return true;
				} catch (UnsupportedFlavorException ufe) {
				} catch (IOException ieo) {
				}
			}
		}
		// A non-drop transfer that lacks the string flavor, or whose read fails, continues into
		// the drop handling below instead of returning.
		Transferable transferable = support.getTransferable();
		boolean isListSource = transferable.isDataFlavorSupported(ListSource
				.getFlavor());
		boolean isTreePathSource = transferable.isDataFlavorSupported(TreePathSource
				.getFlavor());

		if (D.d)
			System.out.println("support.getComponent() = "
					+ support.getComponent() + " "
					+ Thread.currentThread().getStackTrace()[1]);
		try {
			// Reader drop: crs holds one descriptor per tree path, or the single list value. The
			// modified flag is set once per descriptor taken.
			if (support.getComponent() == collectionReaderPanel
					|| support.getComponent() == readerTextArea) {
				CategorizedCRDescriptor[] crs;
				if (!isListSource) {
					if (isTreePathSource) {
						TreePathSource treePathSourceData = (TreePathSource) transferable
								.getTransferData(TreePathSource.getFlavor());
						TreePath[] sourcepaths = treePathSourceData.getSourcePaths();
						crs = new CategorizedCRDescriptor[sourcepaths.length];
						int cr_idx = 0;
						for (TreePath tp:sourcepaths) {
							if (!(((DefaultMutableTreeNode) tp
									.getLastPathComponent()).getUserObject() instanceof CategorizedCRDescriptor)) {
								return false;
							}
							crs[cr_idx++] = (CategorizedCRDescriptor) ((DefaultMutableTreeNode) tp
									.getLastPathComponent()).getUserObject();
							cpmPanel.getEditButtonsPanel().checkAndSetModified(
									true);
						}
					} else {
						return false;
					}
				} else {
					crs = new CategorizedCRDescriptor[1];
					ListSource data = (ListSource) transferable
							.getTransferData(ListSource.getFlavor());
					if (!(data.selectedObject instanceof CategorizedCRDescriptor)) {
						return false;
					}
					crs[0] = (CategorizedCRDescriptor) data.selectedObject;
					cpmPanel.getEditButtonsPanel().checkAndSetModified(
							true);
				}
				if (D.d)
					for (CategorizedCRDescriptor c:crs) {
						System.out.println("c.getImport() = "
								+ c.getImport() + " "
								+ Thread.currentThread().getStackTrace()[1]);
					}
				// Only the first descriptor is installed. Dropping three tree nodes marks the flow
				// modified three times but uses only node one.
				CategorizedCRDescriptor c = crs[0];
				org.apache.uima.resource.metadata.Import iImport = c
						.getImport();
				// The clone passed to the controller below is taken after these two calls, so it
				// reflects whatever they change on the Import.
				Resources.changeLocationToName(iImport);
				cpmPanel.getPropertiesManager()
						.overrideByUsersDefault(iImport);

				CpmPanel.ResetableMetaDataPanel metaDataPanel = new CpmPanel.ResetableMetaDataPanel(
						2, cpmPanel);

				metaDataPanel.populate(c.getSpecifier().getMetaData(), null);
				AEDescriptionController controller = new AEDescriptionController(
						cpmPanel,
						c.getUrl(), (org.apache.uima.resource.metadata.Import) c
								.getImport().clone(), metaDataPanel, c
								.getSpecifier(), Resources
								.getDefaultResourceManager());
				String controllerName = controller.getImports().getName();
				if (D.d)
					System.out.println("controllerName = " + controllerName
							+ " " + Thread.currentThread().getStackTrace()[1]);
				// Installs the new controller as the workflow's collection reader.
				cpmPanel.setCollectionReaderDescription(controller, false);
			} else if (support.getComponent() == trashLabel) {
				// A workflow component goes as its remove button takes it; a library entry leaves
				// its custom category as the library's own delete takes it.
				ListSource data = (ListSource) transferable.getTransferData(ListSource.getFlavor());
				// canImport admitted only list entries here, so the flavor is read without
				// checking. A list entry that is neither kind is accepted with no change.
				if (data.selectedObject instanceof AEDescriptionController) {
					((AEDescriptionController) data.selectedObject).getRemoveButton().doClick();
				} else if (data.sourceList == predefinedCategoryList) {
					// Removes the descriptor, by its import name, from the category at the dragged
					// index, then triggers the category tree's save button action.
					cpmPanel.getPredefinedCategoryTree().getCategories().get(data.sourceIndex)
							.deleteDescriptorByName(((CategorizedDescriptor) data.selectedObject).getImport().getName());
					cpmPanel.getPredefinedCategoryTree().getSaveComponentsButton().doClick();
				}
			} else if (support.getComponent() == aeList) {
				// The drop index is the gap before which the entry lands, counted in the list as
				// it stands before any removal.
				JList.DropLocation location = (JList.DropLocation) support
						.getDropLocation();
				int targetIndex = location.getIndex();

				CategorizedAEDescriptor[] aeDescs;
				if (!isListSource) {
					if (!isTreePathSource) {
						return false;
					}

					TreePathSource treePathSourceData = (TreePathSource) transferable
							.getTransferData(TreePathSource.getFlavor());

					TreePath[] sourcepaths = treePathSourceData.getSourcePaths();
					aeDescs = new CategorizedAEDescriptor[sourcepaths.length];
					int ae_idx = 0;
					// The array is sized from the path count but filled from getSourceObjects in
					// order, so the two counts must match.
					for (Object o : treePathSourceData.getSourceObjects()) {
						if (!(o instanceof CategorizedAEDescriptor)) {
							return false;
						}
						aeDescs[ae_idx++] = (CategorizedAEDescriptor) o;
					}
				} else {

					aeDescs = new CategorizedAEDescriptor[1];

					ListSource data = (ListSource) transferable
							.getTransferData(ListSource.getFlavor());
					if (data.sourceList == aeList) {
						// Removing the source first shifts later entries up by one. Dragging entry
						// 1 to the gap at index 4 gives target 3.
						if (targetIndex > data.sourceIndex) {
							targetIndex -= 1;
						}
						// Reorders the top-level flow or the aggregate being edited, whichever is
						// shown.
						if (cpmPanel.isTopAE()) {
							cpmPanel.moveAE(data.sourceIndex, targetIndex);
						} else {
							cpmPanel.moveCurrentAggregateAE(data.sourceIndex,
									targetIndex);
						}
						cpmPanel
								.getEditButtonsPanel().checkAndSetModified(
										true);
						return true;
					} else {
						if (!(data.selectedObject instanceof CategorizedAEDescriptor)) {
							return false;
						}
						aeDescs[0] = (CategorizedAEDescriptor) data.selectedObject;
					}
				}

				for (CategorizedAEDescriptor aeDesc : aeDescs) {

					// The dialog and return false stop the loop. Descriptors already added earlier
					// in the loop stay in the flow.
					if (!cpmPanel.isTopAE()) {
						if (aeDesc.isUcompareAcceptable()) {
							if (aeDesc.isAggregate()) {
								if (D.d)
									System.out.println("Before Dialog 2!!! "
											+ Thread.currentThread()
													.getStackTrace()[1]);
								JOptionPane
										.showConfirmDialog(
												cpmPanel.getTopLevelAncestor(),
												"U-Compare parallel flow component could be added to the top level flow only.",
												"U-Compare parallel component not allowed to be added here",
												JOptionPane.DEFAULT_OPTION);
								return false;
							}
						}
					}

					Import iImport = aeDesc.getImport();
					String name = iImport.getName();

					// The descriptor name is turned into a resource path. The two template
					// descriptors get a fresh Import and a new copy made by createTemplateCopy
					// with the given title. Any other descriptor keeps its own Import and URL.
					String loc = "/" + Resources.convertNameToLocation(name);
					URL aeSpecifierFileUrl = null;
					if (loc.equals("/descriptors/analysisEngine/advanced/system/ComparableTemplate.xml")) {
						iImport = UIMAFramework.getResourceSpecifierFactory()
								.createImport();
						aeSpecifierFileUrl = cpmPanel.createTemplateCopy(name,
								iImport, "New Parallel Aggregate");
					}
					if (loc.equals("/descriptors/analysisEngine/advanced/system/emptyAnalysisEngineDescriptor.xml")) {
						iImport = UIMAFramework.getResourceSpecifierFactory()
								.createImport();
						aeSpecifierFileUrl = cpmPanel.createTemplateCopy(name,
								iImport, "New Fixed Flow Aggregate");
					}
					try {

						if (aeSpecifierFileUrl == null) {
							aeSpecifierFileUrl = aeDesc.getUrl();
						}

						if (D.d)
							System.out.println("aeSpecifierFileUrl = "
									+ aeSpecifierFileUrl + " "
									+ Thread.currentThread().getStackTrace()[1]);
						// At top level outside U-compare mode, dropping an acceptable aggregate
						// first wraps the existing top processors into one aggregate. The target
						// is then shifted by one to account for the wrap, so a drop at index 0
						// inserts at 1.
						if (cpmPanel.isTopAE()) {
							if (!cpmPanel.isUcompareMode()) {
								if (aeDesc.isAggregate()) {
									if (aeDesc.isUcompareAcceptable()) {

										if (D.d)
											System.out
													.println("forcing to be u-compare mode "
															+ Thread.currentThread()
																	.getStackTrace()[1]);
										cpmPanel.wrapTopLevelProcessorsToBeUcompareAggregate();

										targetIndex += 1;

									}
								}
							}
						}
						if (D.d)
							System.out.println("targetIndex = " + targetIndex
									+ " "
									+ Thread.currentThread().getStackTrace()[1]);
						// Top-level inserts use only the import name. Inserts into an aggregate
						// pass the URL and the Import.
						if (cpmPanel.isTopAE()) {
							cpmPanel.addAE(iImport.getName(), targetIndex);
						} else {
							cpmPanel.addCurrentAggregateAE(
									aeSpecifierFileUrl, iImport, targetIndex);
						}
						cpmPanel
								.getEditButtonsPanel().checkAndSetModified(
										true);
						// The list is refreshed after each inserted descriptor, not once per drop.
						cpmPanel.refreshAEList(false);
						cpmPanel.dumpTopProcessorsList();
					} catch (InvalidXMLException e) {
						cpmPanel.displayError(e);
					} catch (ResourceConfigurationException e) {
						cpmPanel.displayError(e);
					} catch (CpeDescriptorException e) {
						cpmPanel.displayError(e);
					} catch (IOException e) {
						cpmPanel.displayError(e);
					} catch (ResourceInitializationException e) {
						cpmPanel.displayError(e);

					}
				}
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (InvalidXMLException e) {
			e.printStackTrace();
			return true;
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

}
