/*
 * Keeps the workflow in two forms and holds them in step: the CPE description that is saved and
 * run, and a tree of AEDescriptionController objects that the screens show. aeSpecifiers lists the
 * CPE's CAS processors in order, and casProcessorsMap links each processor to its controller. The
 * pseudo-root's children are the reader, at index 0 when there is one, followed by the top-level
 * controllers in the same order. treepathProcessors is the stack of levels entered, and the list
 * and edit buttons show its last element. A run saves the descriptor, appends the XMI writer, then
 * makes and starts the engine, with StatusCallbackListenerImpl reporting back.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.collection.EntityProcessStatus;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.collection.impl.metadata.cpe.CpeDescriptorFactory;
import org.apache.uima.collection.metadata.CasProcessorConfigurationParameterSettings;
import org.apache.uima.collection.metadata.CpeCasProcessor;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeComponentDescriptor;
import org.apache.uima.collection.metadata.CpeConfiguration;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.analysis_engine.metadata.CapabilityLanguageFlow;
import org.apache.uima.analysis_engine.metadata.FixedFlow;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.URISpecifier;
import org.apache.uima.analysis_engine.metadata.FlowConstraints;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.MetaDataObject;
import org.apache.uima.resource.metadata.ResourceMetaData;
import org.apache.uima.tools.cpm.AnalysisEnginePanel;
import org.apache.uima.tools.cpm.ConfigField;
import org.apache.uima.tools.cpm.ConsumerPanel;
import org.apache.uima.tools.cpm.MetaDataPanel;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.rmi.Workflow;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.category.CPEdit;
import org.ixnomex.workflowui.category.Category;
import org.ixnomex.workflowui.category.CategoryTree;
import org.ixnomex.workflowui.gui.CpeComboBox;
import org.ixnomex.workflowui.session.PerformanceReportPanel;

/**
 * The main panel of the workflow window: the component library (left), the collection reader and
 * the list of components of the workflow (right), and the run controls. The workflow is a CPE
 * description; its components are shown through a pseudo-root controller whose children are the
 * reader and the top-level CAS processors. Drilling into an aggregate pushes its controller on the
 * tree path; the list then shows that aggregate's children.
 */
public class CpmPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Told when the panel is back at the top level of the workflow.
	 */
	public interface GotoTopLevelListener {
		void topLevelReached();
	}

	/**
	 * A button whose margins fit its text.
	 */
	public static class ResizedButton extends JButton {
		private static final long serialVersionUID = 1L;

		public ResizedButton(String text) {
			super(text);
			// Narrow side margins let a short label such as Stop take little room.
			setMargin(new Insets(1, 4, 1, 4));
		}
	}

	/**
	 * A configuration panel that can be filled again for another descriptor.
	 */
	public static class ResetableMetaDataPanel extends MetaDataPanel {
		private static final long serialVersionUID = 1L;
		private final CpmPanel cpmPanel;

		public ResetableMetaDataPanel(int nrColumns, CpmPanel cpmPanel) {
			super(nrColumns);
			this.cpmPanel = cpmPanel;
		}

		@Override
		public void populate(ResourceMetaData metaData, CasProcessorConfigurationParameterSettings overrides) {
			// Emptying the panel first keeps the fields of the earlier descriptor from staying
			// beside the new ones.
			clearAll();
			super.populate(metaData, overrides);
		}

		public CpmPanel getCpmPanel() {
			return cpmPanel;
		}
	}

	/**
	 * The text area shown where the collection reader goes while there is none.
	 */
	public static class SourceTextAreaViewer extends JScrollPane {
		private static final long serialVersionUID = 1L;
		private final JTextArea textArea;

		public SourceTextAreaViewer(JTextArea textArea) {
			super(textArea);
			this.textArea = textArea;
		}

		public JTextArea getTextArea() {
			return textArea;
		}
	}

	/**
	 * Follows a run: counts documents, shows the status, and hands the performance report of the
	 * run (its output folder) to the session window when it ends.
	 */
	public class StatusCallbackListenerImpl implements StatusCallbackListener {
		private final File sessionOutputDir;
		/**
		 * Counts every entityProcessComplete call, including those whose status carries
		 * exceptions.
		 */
		private int numDocs;

		public StatusCallbackListenerImpl(File sessionOutputDir) {
			this.sessionOutputDir = sessionOutputDir;
		}

		public void initializationComplete() {
			setStatusLabelText("Initialized; processing...");
		}

		public void entityProcessComplete(CAS cas, EntityProcessStatus status) {
			numDocs++;
			setStatusLabelText("Processed " + numDocs + " document(s)");
			// Failed documents are counted too; their exceptions are only printed.
			if (status != null && status.isException()) {
				for (Exception e : status.getExceptions()) {
					e.printStackTrace();
				}
			}
		}

		public void batchProcessComplete() {
		}

		public void collectionProcessComplete() {
			finish("Processing completed: " + numDocs + " document(s).");
		}

		public void aborted() {
			finish("Processing aborted after " + numDocs + " document(s).");
		}

		public void paused() {
			setStatusLabelText("Paused");
		}

		public void resumed() {
			setStatusLabelText("Resumed");
		}

		private void finish(final String message) {
			// mCPE is read when the callback arrives, so the report comes from the engine of this
			// run even if the field is replaced before the queued task runs.
			final CollectionProcessingEngine cpe = mCPE;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The engine calls back from its own threads, so all Swing work here is queued
					// to the event thread.
					resetScreen();
					setStatusLabelText(message);
					CpmFrame frame = CpmFrame.getCpmFrame(false);
					if (frame != null && cpe != null) {
						// The report goes to the session window marked as not saved; when
						// getCpmFrame(false) gives no frame, no report is added.
						PerformanceReportPanel panel = new PerformanceReportPanel(cpe.getPerformanceReport(), numDocs, message, sessionOutputDir, true);
						frame.addSessionResult(panel, getWorkflowTitle(), sessionOutputDir);
					}
				}
			});
		}
	}

	/** The list of components of the current level. */
	JList aeList;
	/**
	 * The model behind aeList; refreshAEList refills it from the current level's visible children.
	 */
	private final DefaultListModel aeListModel = new DefaultListModel();
	/** Set while the list is refilled: laying it out draws the cards, which call back here. */
	private boolean refreshingAEList;
	private final CpmListCellRenderer cpmListCellRenderer = new CpmListCellRenderer();
	private final PropertiesManager propertiesManager = new PropertiesManager();
	private final CategoryTree predefinedCategoryTree;
	private final ComponentEditButtonsPanel editButtonsPanel;
	private final JPanel collectionReaderPanel = new JPanel(new BorderLayout());
	private final SourceTextAreaViewer sourceTextAreaViewer;
	private final JPanel currentControllerPanel = new JPanel(new BorderLayout());
	private final JTabbedPane libraryTabs = new JTabbedPane();
	private final JSplitPane splitPane;
	private final JLabel statusLabel = new JLabel(" ");
	private final JLabel trashLabel;
	private final JToggleButton startButton = new JToggleButton("Start");
	private final JButton stopButton = new ResizedButton("Stop");
	private JProgressBar progressBar = new JProgressBar();
	/**
	 * Shows the seconds elapsed during a run. startProgress stops any earlier timer, so only one
	 * timer runs at a time.
	 */
	private Timer progressTimer;
	private JMenu workflowMenu;

	/**
	 * Replaced by clearAll and openCpeDescriptor; the CPE methods below change it in place.
	 */
	private CpeDescription currentCpeDesc;
	/**
	 * The engine of the latest run; null until the first start.
	 */
	private CollectionProcessingEngine mCPE;
	/**
	 * Descriptors read and controllers made use whatever manager this field holds at that moment.
	 */
	private ResourceManager defaultResourceManager = Resources.getDefaultResourceManager();
	/** The CAS processors of the CPE, in its order. */
	private final Vector<CpeCasProcessor> aeSpecifiers = new Vector<CpeCasProcessor>();
	/** By identity: CAS processors of one descriptor compare equal. */
	private final IdentityHashMap<CpeCasProcessor, AEDescriptionController> casProcessorsMap = new IdentityHashMap<CpeCasProcessor, AEDescriptionController>();
	/** The pseudo-root, then each aggregate drilled into. */
	private final Vector<AEDescriptionController> treepathProcessors = new Vector<AEDescriptionController>();
	/**
	 * Made anew by clearAll; its children list is the top level that the list shows.
	 */
	private AEDescriptionController pseudoRootController;
	/**
	 * When set, also child 0 of the pseudo-root; null while the workflow has no reader.
	 */
	private AEDescriptionController collectionReaderController;
	/** Name of the workflow's CPE descriptor; null while it is not saved. */
	private String workflowImportName;

	public CpmPanel() {
		super(new BorderLayout());
		predefinedCategoryTree = new CategoryTree(propertiesManager);
		editButtonsPanel = new ComponentEditButtonsPanel(this);

		JTextArea textArea = new JTextArea(3, 40);
		textArea.setToolTipText("Drop a collection reader from the library here");
		sourceTextAreaViewer = new SourceTextAreaViewer(textArea);
		collectionReaderPanel.setBorder(BorderFactory.createTitledBorder(Resources.COLLECTION_READER_LABEL));

		aeList = new JList(aeListModel);
		aeList.setCellRenderer(cpmListCellRenderer);
		aeList.setDragEnabled(true);
		aeList.setDropMode(DropMode.INSERT);
		aeList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The card is drawn by a renderer, so a click on its edit or remove button is
				// passed on to that button.
				int index = aeList.locationToIndex(e.getPoint());
				if (index < 0) {
					return;
				}
				AEDescriptionController controller = (AEDescriptionController) aeListModel.get(index);
				java.awt.Rectangle bounds = aeList.getCellBounds(index, index);
				// The card is laid out at the cell's bounds, so a point taken relative to the cell
				// lands on the same child that the renderer painted there.
				JPanel card = controller.getMainPanel(false, false);
				card.setBounds(bounds);
				card.doLayout();
				Component c = SwingUtilities.getDeepestComponentAt(card, e.getX() - bounds.x, e.getY() - bounds.y);
				// Only buttons react; a click elsewhere on the card does no more than the list
				// itself does.
				if (c instanceof AbstractButton) {
					((AbstractButton) c).doClick();
				}
			}
		});
		trashLabel = new JLabel("Trash", Resources.getImageIcon(Resources.trashIconString), JLabel.LEFT);
		trashLabel.setToolTipText("Drop a component here to remove it");
		// The same handler is set on all three drop targets: the list, the reader slot and the
		// trash.
		CpmListTransferHandler transferHandler = new CpmListTransferHandler(this, null, aeList, collectionReaderPanel, trashLabel);
		aeList.setTransferHandler(transferHandler);
		collectionReaderPanel.setTransferHandler(transferHandler);
		trashLabel.setTransferHandler(transferHandler);

		JPanel libraryPanel = new JPanel(new BorderLayout());
		libraryPanel.add(new JScrollPane(predefinedCategoryTree), BorderLayout.CENTER);
		libraryPanel.add(trashLabel, BorderLayout.SOUTH);
		libraryTabs.addTab("Library", libraryPanel);

		JPanel workflowPanel = new JPanel(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		JPanel chooserPanel = new JPanel(new BorderLayout());
		chooserPanel.add(new CpeComboBox(new Vector<String>(), this), BorderLayout.CENTER);
		chooserPanel.add(editButtonsPanel, BorderLayout.SOUTH);
		north.add(chooserPanel, BorderLayout.NORTH);
		north.add(collectionReaderPanel, BorderLayout.CENTER);
		// Between the reader and the list, currentControllerPanel shows the card of the aggregate
		// that has been drilled into.
		north.add(currentControllerPanel, BorderLayout.SOUTH);
		workflowPanel.add(north, BorderLayout.NORTH);
		JScrollPane aeScrollPane = new JScrollPane(aeList);
		aeScrollPane.setBorder(BorderFactory.createTitledBorder("Components"));
		workflowPanel.add(aeScrollPane, BorderLayout.CENTER);

		startButton.setIcon(Resources.getImageIcon(Resources.playIconPath));
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Start is a toggle. Only the press that selects it starts a run, and resetScreen
				// deselects it when the run ends or fails to start.
				if (startButton.isSelected()) {
					startProcessing(null, null);
				}
			}
		});
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mCPE != null && mCPE.isProcessing()) {
					mCPE.stop();
				}
			}
		});
		progressBar.setVisible(false);
		JPanel controlPanel = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel();
		buttons.add(startButton);
		buttons.add(stopButton);
		buttons.add(progressBar);
		controlPanel.add(buttons, BorderLayout.WEST);
		controlPanel.add(statusLabel, BorderLayout.CENTER);
		workflowPanel.add(controlPanel, BorderLayout.SOUTH);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, libraryTabs, workflowPanel);
		splitPane.setOneTouchExpandable(true);
		add(splitPane, BorderLayout.CENTER);
		// The library keeps at least 150 px when the divider is dragged.
		libraryTabs.setMinimumSize(new Dimension(150, 100));
		// Starts with an empty workflow, which also makes the pseudo-root and shows the empty
		// reader slot.
		clearAll();
	}

	// ---------------------------------------------------------------------------------------------
	// Menus and window

	public List<JMenuItem> createFileMenuItems() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		JMenuItem newItem = new JMenuItem("New Workflow");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New first leaves any aggregate being edited, after confirmation and keeping its
				// edits, and only then empties the workflow; cancelling keeps everything.
				gotoTopLevel(true, new GotoTopLevelListener() {
					public void topLevelReached() {
						clearAll();
					}
				});
			}
		});
		items.add(newItem);
		JMenuItem openItem = new JMenuItem("Open CPE Descriptor...");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(CpmPanel.this) == JFileChooser.APPROVE_OPTION) {
					try {
						openCpeDescriptor(chooser.getSelectedFile().getAbsolutePath());
					} catch (Exception ex) {
						displayError(ex);
					}
				}
			}
		});
		items.add(openItem);
		JMenuItem saveItem = new JMenuItem("Save CPE Descriptor As...");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showSaveDialog(CpmPanel.this) == JFileChooser.APPROVE_OPTION) {
					try {
						// Writes the CPE description as it stands, without first copying the
						// panels' parameter values into it.
						writeCpeDescriptor(chooser.getSelectedFile());
					} catch (Exception ex) {
						displayError(ex);
					}
				}
			}
		});
		items.add(saveItem);
		return items;
	}

	public List<JMenuItem> createViewMenuItems() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		JCheckBoxMenuItem showLibrary = new JCheckBoxMenuItem("Show Component Library", true);
		showLibrary.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setVisibleTabs(((JCheckBoxMenuItem) e.getSource()).getState());
			}
		});
		items.add(showLibrary);
		return items;
	}

	public void setVisibleTabs(boolean visible) {
		libraryTabs.setVisible(visible);
		refreshSplitDivider();
	}

	public void refreshSplitDivider() {
		if (libraryTabs.isVisible()) {
			// The divider goes at the library's preferred width, but never below 250 px.
			splitPane.setDividerLocation(Math.max(libraryTabs.getPreferredSize().width, 250));
		}
		splitPane.revalidate();
	}

	public void setWorkflowMenu(JMenu workflowMenu) {
		this.workflowMenu = workflowMenu;
	}

	public boolean confirmExit() {
		return JOptionPane.showConfirmDialog(getTopLevelAncestor(), "Exit the workflow manager?", "Exit",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public void setFrameTitle() {
		if (getTopLevelAncestor() instanceof JFrame) {
			((JFrame) getTopLevelAncestor()).setTitle(CpmFrame.MAIN_FRAME_TITLE_BASE + " - " + getWorkflowTitle());
		}
	}

	private String getWorkflowTitle() {
		if (workflowImportName == null) {
			return "(new workflow)";
		}
		String location = Resources.convertNameToLocation(workflowImportName);
		// A predefined workflow shows its display name; any other workflow is titled by its import
		// name.
		String name = Resources.getPredefinedWorkflowPathToNameMap().get(location);
		return name != null ? name : workflowImportName;
	}

	public void setStatusLabelText(final String text) {
		// Callable from any thread. Off the event thread, the update is queued to it, as the
		// engine callbacks need.
		if (SwingUtilities.isEventDispatchThread()) {
			statusLabel.setText(text);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statusLabel.setText(text);
				}
			});
		}
	}

	public void displayError(Throwable t) {
		t.printStackTrace();
		// Some exceptions carry no message; their toString is shown instead.
		String message = t.getMessage() == null ? t.toString() : t.getMessage();
		JOptionPane.showMessageDialog(getTopLevelAncestor(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void registerComponentToLibraryByUserOperation() {
		new CPEdit("Register External Components", Resources.getCustomClassLoader(), (DefaultTreeModel) predefinedCategoryTree.getModel(),
				predefinedCategoryTree, predefinedCategoryTree.getCustomCategoryNode(), (JFrame) getTopLevelAncestor());
	}

	public ComponentEditButtonsPanel getEditButtonsPanel() {
		return editButtonsPanel;
	}

	public CpmListCellRenderer getCpmCellRendererForUIUpdate() {
		return cpmListCellRenderer;
	}

	public Component getAEListForUIUpdate() {
		return aeList;
	}

	public SourceTextAreaViewer getSourceTextAreaViewer() {
		return sourceTextAreaViewer;
	}

	public CategoryTree getPredefinedCategoryTree() {
		return predefinedCategoryTree;
	}

	public PropertiesManager getPropertiesManager() {
		return propertiesManager;
	}

	public AbstractButton getStartButton() {
		return startButton;
	}

	public ResourceManager getDefaultResourceManager() {
		return defaultResourceManager;
	}

	public CpeDescription getCurrentCpeDesc() {
		return currentCpeDesc;
	}

	public String getWorkflowImportName() {
		return workflowImportName;
	}

	public boolean isWorkflowUnsaved() {
		return workflowImportName == null;
	}

	/**
	 * Whether the library's category at this index is the user's own.
	 */
	public boolean isCustomCategoryChoosed(int index) {
		List<Category> categories = predefinedCategoryTree.getCategories();
		// An index out of range gives false, not an exception.
		return index >= 0 && index < categories.size() && categories.get(index).getName().equals(Resources.customCategoryName);
	}

	// ---------------------------------------------------------------------------------------------
	// The workflow model

	/**
	 * Empties the workflow: a new CPE description, no reader, no components.
	 */
	public void clearAll() {
		// A fresh, empty CPE description, so nothing of the earlier workflow is written or run.
		currentCpeDesc = CpeDescriptorFactory.produceDescriptor();
		aeSpecifiers.clear();
		casProcessorsMap.clear();
		// The path is reset to just the new pseudo-root, so any aggregate being edited is dropped
		// without confirming its edits.
		treepathProcessors.clear();
		collectionReaderController = null;
		// A cleared workflow counts as unsaved.
		workflowImportName = null;
		pseudoRootController = createPseudoRoot(null);
		treepathProcessors.add(pseudoRootController);
		// Must come after collectionReaderController is cleared, so the empty text area is shown.
		showCollectionReader();
		editButtonsPanel.setTopLevelMode(true);
		editButtonsPanel.setCurrentController(pseudoRootController, false, false);
		// Refills the list from the new, empty pseudo-root.
		setCurrentAEs();
		setFrameTitle();
	}

	/**
	 * The pseudo-root: an aggregate that stands for the CPE, holding the reader and the top-level
	 * components as its children.
	 */
	private AEDescriptionController createPseudoRoot(String importName) {
		AnalysisEngineDescription description = UIMAFramework.getResourceSpecifierFactory().createAnalysisEngineDescription();
		// Made an aggregate so the reader and the top-level components can be its children.
		description.setPrimitive(false);
		description.getAnalysisEngineMetaData().setName("Workflow");
		FixedFlow flow = UIMAFramework.getResourceSpecifierFactory().createFixedFlow();
		// The flow starts empty; the top-level order is kept in the children list and in
		// aeSpecifiers.
		flow.setFixedFlow(new String[0]);
		description.getAnalysisEngineMetaData().setFlowConstraints(flow);
		Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
		// Without a saved descriptor the import is named workflow; setPsuedoRootImport later gives
		// it the real name.
		imports.setName(importName == null ? "workflow" : importName);
		AnalysisEnginePanel aep = new AnalysisEnginePanel(description, null, 0);
		return new AEDescriptionController(this, null, imports, aep, description, "Workflow",
				new Vector<AEDescriptionController>(), new HashMap<String, AEDescriptionController>(), true, defaultResourceManager) {
			// This override is what marks the controller as the pseudo-root rather than a real
			// aggregate.
			@Override
			public boolean isPseudoCpeDesc() {
				return true;
			}
		};
	}

	public AEDescriptionController getPseudoRootController() {
		return pseudoRootController;
	}

	public void setPsuedoRootImport(String location) {
		// The location becomes a dotted import name, so workflowImportName is no longer null and
		// the workflow counts as saved.
		workflowImportName = Resources.convertLocationToName(location);
		pseudoRootController.getImports().setName(workflowImportName);
		editButtonsPanel.setCurrentController(pseudoRootController, false, false);
		setFrameTitle();
	}

	public AEDescriptionController getCurrentAEController() {
		return treepathProcessors.isEmpty() ? null : treepathProcessors.lastElement();
	}

	public boolean isTreepathProcessorsEmpty() {
		return treepathProcessors.isEmpty();
	}

	public boolean isTopAE() {
		// Size 1 means only the pseudo-root is on the path. Size 0 happens only inside clearAll,
		// between clearing the path and adding the new root.
		return treepathProcessors.size() <= 1;
	}

	public boolean isSecondLevel() {
		return treepathProcessors.size() == 2;
	}

	public AEDescriptionController removeLastTreeProcessor() {
		// Takes off the deepest level; the list and edit area are not refreshed here.
		AEDescriptionController last = treepathProcessors.remove(treepathProcessors.size() - 1);
		editButtonsPanel.setTopLevelMode(isTopAE());
		return last;
	}

	/**
	 * Drills into a component: it becomes the current controller, shown in edit mode.
	 */
	public void transientToChildController(AEDescriptionController child, boolean backup, boolean edit) {
		if (backup) {
			child.makeBackup();
		}
		// The child goes on top of the path, so getCurrentAEController and the list now refer to
		// it.
		treepathProcessors.add(child);
		editButtonsPanel.setTopLevelMode(false);
		if (edit) {
			// In edit mode the card's own edit button is hidden.
			child.hideEditButton();
		}
		editButtonsPanel.setCurrentController(child, true, false);
		setCurrentAEs();
	}

	/**
	 * Leaves every level drilled into, keeping the edits, then tells the listener.
	 */
	public void gotoTopLevel(boolean confirm, GotoTopLevelListener listener) {
		// The question is asked only when an aggregate is open; at the top level the listener runs
		// at once.
		if (!isTopAE() && confirm && JOptionPane.showConfirmDialog(getTopLevelAncestor(),
				"Confirm the component being edited and go back to the workflow?", "Confirm",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		while (!isTopAE()) {
			// Each click of the edit OK button confirms the innermost open level; the loop repeats
			// until only the pseudo-root is on the path.
			editButtonsPanel.getEditOKButton().doClick();
		}
		if (listener != null) {
			listener.topLevelReached();
		}
	}

	/**
	 * Shows the current level: its children in the list, and the card being edited above it.
	 */
	public void setCurrentAEs() {
		currentControllerPanel.removeAll();
		AEDescriptionController current = getCurrentAEController();
		// At the top level the edit area stays empty; inside an aggregate it shows that
		// aggregate's card in edit mode.
		if (current != null && !isTopAE()) {
			currentControllerPanel.add(current.getMainPanel(true, true), BorderLayout.CENTER);
		}
		// The list is shown at the top level and for aggregates, and hidden while a primitive
		// component is being edited.
		aeList.setVisible(isTopAE() || current == null || current.isAggregate());
		refreshAEList(true);
		// Components were removed and added after the panel was shown, so it is laid out and
		// painted again.
		currentControllerPanel.revalidate();
		currentControllerPanel.repaint();
	}

	/**
	 * Brings the list in step with the current level's children; with rebuild it is refilled in
	 * any case.
	 */
	public void refreshAEList(boolean rebuild) {
		// A nested call made while the model is being filled returns at once instead of filling it
		// again.
		if (refreshingAEList) {
			return;
		}
		List<AEDescriptionController> children = getListedChildren();
		// The list is in step only when it holds the same controller objects, compared by
		// identity, in the same order; [A, B] against children [B, A] is out of step.
		boolean inStep = aeListModel.size() == children.size();
		for (int i = 0; inStep && i < children.size(); i++) {
			inStep = aeListModel.get(i) == children.get(i);
		}
		if (rebuild || !inStep) {
			refreshingAEList = true;
			try {
				aeListModel.clear();
				for (AEDescriptionController child : children) {
					aeListModel.addElement(child);
				}
			} finally {
				// Cleared in finally, so a failure while filling does not leave every later
				// refresh ignored.
				refreshingAEList = false;
			}
			aeList.revalidate();
			aeList.repaint();
		}
	}

	private List<AEDescriptionController> getListedChildren() {
		List<AEDescriptionController> list = new ArrayList<AEDescriptionController>();
		AEDescriptionController current = getCurrentAEController();
		if (current != null && current.getAggregates() != null) {
			for (AEDescriptionController child : current.getAggregates()) {
				// The reader is a child of the pseudo-root but has its own panel, so it is left
				// out; hidden children are left out too.
				if (!child.isCollectionReader() && child.isVisible()) {
					list.add(child);
				}
			}
		}
		return list;
	}

	public Iterator<AEDescriptionController> getTopLevelProcessorsIterator() {
		// A copy is returned, so callers can iterate while the pseudo-root's children change, and
		// removing through the iterator leaves the workflow alone.
		return new ArrayList<AEDescriptionController>(pseudoRootController.getAggregates()).iterator();
	}

	public void dumpTopProcessorsList() {
		if (D.d) {
			for (CpeCasProcessor processor : aeSpecifiers) {
				System.out.println("top processor " + processor.getName() + " -> " + casProcessorsMap.get(processor));
			}
		}
	}

	public void dumpTreeProcessors() {
		if (D.d) {
			System.out.println("tree path = " + treepathProcessors);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Reading descriptors

	/**
	 * Reads a descriptor into a controller (the children of an aggregate first). The first
	 * argument is not used.
	 */
	public AEDescriptionController readAggregate(Object parent, URL url, Import imports, boolean isLocal)
			throws InvalidXMLException, IOException, ResourceInitializationException {
		return readController(url, imports, null, isLocal);
	}

	private AEDescriptionController readController(URL url, Import imports, CasProcessorConfigurationParameterSettings overrides, boolean isLocal)
			throws InvalidXMLException, IOException, ResourceInitializationException {
		// A null URL means the descriptor was not found; the message names the import by its name,
		// or else by its location.
		if (url == null) {
			throw new IOException("Descriptor not found: " + (imports == null ? null : imports.getName() != null ? imports.getName() : imports.getLocation()));
		}
		ResourceSpecifier specifier = UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(url));
		// Only a local file has a modification time; other descriptors get 0.
		File file = Resources.isFile(url) ? Resources.urlToFile(url) : null;
		long timestamp = file == null ? 0 : file.lastModified();
		// The kind of descriptor decides the panel. Readers and consumers get configuration
		// panels, a URI specifier gets an engine panel that is not populated, and an analysis
		// engine gets the engine panel. Any other kind is rejected.
		if (specifier instanceof CollectionReaderDescription) {
			CollectionReaderDescription cr = (CollectionReaderDescription) specifier;
			ResetableMetaDataPanel panel = new ResetableMetaDataPanel(2, this);
			// The CPE's settings for this component, when present, are passed in along with the
			// descriptor's own parameters.
			panel.populate(cr.getMetaData(), overrides);
			return new AEDescriptionController(this, url, imports, panel, cr, defaultResourceManager);
		}
		if (specifier instanceof CasConsumerDescription) {
			CasConsumerDescription cc = (CasConsumerDescription) specifier;
			ConsumerPanel panel = new ConsumerPanel(cc, file, timestamp);
			panel.populate(cc.getMetaData(), overrides);
			return new AEDescriptionController(this, url, imports, panel, cc, defaultResourceManager);
		}
		if (specifier instanceof URISpecifier) {
			URISpecifier uri = (URISpecifier) specifier;
			// A remote service is titled by its URI.
			return new AEDescriptionController(this, url, imports, new AnalysisEnginePanel(uri, file, timestamp), uri, uri.getUri(), false, defaultResourceManager);
		}
		if (!(specifier instanceof AnalysisEngineDescription)) {
			throw new InvalidXMLException(InvalidXMLException.INVALID_DESCRIPTOR_FILE, new Object[] { url });
		}
		AnalysisEngineDescription ae = (AnalysisEngineDescription) specifier;
		AnalysisEnginePanel panel = new AnalysisEnginePanel(ae, file, timestamp);
		panel.populate(ae.getMetaData(), overrides);
		String title = ae.getMetaData().getName();
		// A primitive has no delegates, so it ends the recursion.
		if (ae.isPrimitive()) {
			return new AEDescriptionController(this, url, imports, panel, ae, title, isLocal, defaultResourceManager);
		}
		Vector<AEDescriptionController> children = new Vector<AEDescriptionController>();
		HashMap<String, AEDescriptionController> keyToChild = new HashMap<String, AEDescriptionController>();
		// Delegates are read with their imports unresolved, so each child is found through its own
		// import.
		Map<String, MetaDataObject> delegates = ae.getDelegateAnalysisEngineSpecifiersWithImports();
		for (String key : flowOrder(ae, delegates)) {
			Object delegate = delegates.get(key);
			// Only imported delegates are read; a delegate written inline in the aggregate is
			// skipped and does not show as a child.
			if (!(delegate instanceof Import)) {
				continue;
			}
			Import childImport = (Import) delegate;
			// A name import is looked up on the class path. A location import is resolved against
			// the aggregate's own URL, so relative paths start from the aggregate's folder.
			URL childUrl = childImport.getName() != null ? Resources.getURL(Resources.convertNameToLocation(childImport.getName()))
					: new URL(url, childImport.getLocation());
			// Children get no CPE overrides, since those exist only for top-level components. The
			// recursion goes as deep as the aggregates nest.
			AEDescriptionController child = readController(childUrl, childImport, null, isLocal);
			children.add(child);
			keyToChild.put(key, child);
		}
		return new AEDescriptionController(this, url, imports, panel, ae, title, children, keyToChild, isLocal, defaultResourceManager);
	}

	/**
	 * The delegate keys in the order of the aggregate's flow, then any others.
	 */
	private static List<String> flowOrder(AnalysisEngineDescription ae, Map<String, MetaDataObject> delegates) {
		List<String> keys = new ArrayList<String>();
		FlowConstraints flow = ae.getAnalysisEngineMetaData().getFlowConstraints();
		// Only fixed and capability-language flows give an order; any other kind of flow, or none,
		// leaves all keys to the second loop.
		String[] order = flow instanceof FixedFlow ? ((FixedFlow) flow).getFixedFlow()
				: flow instanceof CapabilityLanguageFlow ? ((CapabilityLanguageFlow) flow).getCapabilityLanguageFlow() : new String[0];
		for (String key : order) {
			// Keys the flow names that are not delegates are dropped, and so are repeated keys.
			if (delegates.containsKey(key) && !keys.contains(key)) {
				keys.add(key);
			}
		}
		// Delegates missing from the flow follow in the map's order. A flow of b, x, b with
		// delegates a, b, c gives b first, then a and c in map order.
		for (String key : delegates.keySet()) {
			if (!keys.contains(key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	private URL findUrl(CpeComponentDescriptor descriptor) throws ResourceConfigurationException {
		Import imports = descriptor.getImport();
		// A name import is resolved by Resources on the class path; otherwise the CPE component
		// descriptor resolves its own include or location.
		if (imports != null && imports.getName() != null) {
			return Resources.getURL(Resources.convertNameToLocation(imports.getName()));
		}
		return descriptor.findAbsoluteUrl(defaultResourceManager);
	}

	private static Import nameImport(CpeComponentDescriptor descriptor) {
		Import imports = descriptor.getImport();
		// A component given only by an include gets a location import made from the include's
		// path.
		if (imports == null) {
			imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			imports.setLocation(descriptor.getInclude().get());
		}
		// The clone is the one changed, so the CPE keeps the import as it was written.
		Import copy = (Import) imports.clone();
		// Resources.changeLocationToName is applied only to a relative location import with no
		// name; name imports and absolute paths are kept as they are.
		if (copy.getName() == null && copy.getLocation() != null && !new File(copy.getLocation()).isAbsolute()) {
			Resources.changeLocationToName(copy);
		}
		return copy;
	}

	/**
	 * Opens a CPE descriptor (a path on the class path, or a file) as the workflow.
	 */
	public boolean openCpeDescriptor(String path) throws InvalidXMLException, ResourceConfigurationException, IOException, CpeDescriptorException {
		// A class path location is tried first; only when none is found is the path read as a
		// file.
		URL url = Resources.getURL(path);
		if (url == null && new File(path).exists()) {
			url = new File(path).toURI().toURL();
		}
		if (url == null) {
			throw new IOException("Workflow not found: " + path);
		}
		// Parsing comes before clearAll, so a file that does not parse leaves the current workflow
		// untouched.
		CpeDescription cpeDescription = UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(url));
		clearAll();
		currentCpeDesc = cpeDescription;
		try {
			CpeCollectionReader[] readers = cpeDescription.getAllCollectionCollectionReaders();
			if (readers != null && readers.length > 0) {
				// Only the first collection reader is taken into the editor.
				CpeComponentDescriptor descriptor = readers[0].getCollectionIterator().getDescriptor();
				AEDescriptionController reader = readController(findUrl(descriptor), nameImport(descriptor),
						readers[0].getCollectionIterator().getConfigurationParameterSettings(), true);
				setCollectionReaderDescription(reader, true);
			}
			CpeCasProcessor[] processors = cpeDescription.getCpeCasProcessors().getAllCpeCasProcessors();
			for (CpeCasProcessor processor : processors) {
				CpeComponentDescriptor descriptor = processor.getCpeComponentDescriptor();
				AEDescriptionController controller = readController(findUrl(descriptor), nameImport(descriptor),
						processor.getConfigurationParameterSettings(), true);
				aeSpecifiers.add(processor);
				casProcessorsMap.put(processor, controller);
				// Each processor goes, in the CPE's order, into aeSpecifiers, the map and the
				// pseudo-root's children. Processor i therefore matches child i plus the reader
				// offset.
				pseudoRootController.getAggregates().add(controller);
			}
		} catch (ResourceInitializationException e) {
			// A failure clears the half-read workflow, so no partial set of components stays. An
			// initialization error is rethrown wrapped as a configuration error.
			clearAll();
			throw new ResourceConfigurationException(e);
		} catch (IOException | InvalidXMLException | ResourceConfigurationException | CpeDescriptorException e) {
			clearAll();
			throw e;
		}
		pseudoRootController.resetChildPanel(true);
		// A leading slash is dropped before the path becomes the import name, so /x/y.xml becomes
		// x/y.xml.
		setPsuedoRootImport(path.startsWith("/") ? path.substring(1) : path);
		setCurrentAEs();
		// Always true; failures are thrown instead.
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// The collection reader

	public boolean hasCollectionReader() {
		return collectionReaderController != null;
	}

	/**
	 * Makes the controller the workflow's reader (child 0 of the pseudo-root) and, unless it is
	 * read from the CPE itself, the CPE's reader.
	 */
	public void setCollectionReaderDescription(AEDescriptionController reader, boolean fromCpe) {
		Vector<AEDescriptionController> children = pseudoRootController.getAggregates();
		// The old reader is removed first, so the pseudo-root never holds two readers.
		if (collectionReaderController != null) {
			children.remove(collectionReaderController);
		}
		collectionReaderController = reader;
		// Index 0 is where childOffset expects the reader, so the top-level components start at 1.
		children.add(0, reader);
		// A reader read from the CPE is already in it. Only a new reader is written in, and it
		// replaces all of the CPE's readers.
		if (!fromCpe) {
			try {
				CpeCollectionReader cpeReader = CpeDescriptorFactory.produceCollectionReader();
				// The CPE imports the reader under the controller's import name.
				cpeReader.getCollectionIterator().setDescriptor(componentDescriptor(reader.getImports().getName()));
				currentCpeDesc.setAllCollectionCollectionReaders(new CpeCollectionReader[] { cpeReader });
			} catch (CpeDescriptorException e) {
				displayError(e);
			}
		}
		showCollectionReader();
	}

	public void clearCollectionReader() {
		if (collectionReaderController != null) {
			pseudoRootController.getAggregates().remove(collectionReaderController);
			collectionReaderController = null;
		}
		try {
			// The CPE's reader list is emptied even when no reader controller was set.
			currentCpeDesc.setAllCollectionCollectionReaders(new CpeCollectionReader[0]);
		} catch (CpeDescriptorException e) {
			displayError(e);
		}
		showCollectionReader();
	}

	private void showCollectionReader() {
		collectionReaderPanel.removeAll();
		collectionReaderPanel.add(collectionReaderController == null ? sourceTextAreaViewer
				: collectionReaderController.getMainPanel(false, false), BorderLayout.CENTER);
		collectionReaderPanel.revalidate();
		collectionReaderPanel.repaint();
	}

	// ---------------------------------------------------------------------------------------------
	// Top-level components (CAS processors of the CPE)

	private int childOffset() {
		// 1 when the reader takes child 0 of the pseudo-root. Adding it turns a processor index
		// into a child index, so with a reader processor 2 is child 3.
		return hasCollectionReader() ? 1 : 0;
	}

	public CpeCasProcessor getCpeCasProcessor(int index) {
		return aeSpecifiers.get(index);
	}

	public CpeCasProcessor getCpeCasProcessorContains(AEDescriptionController controller) {
		// A linear search of the map by value, with identity comparison.
		for (Map.Entry<CpeCasProcessor, AEDescriptionController> entry : casProcessorsMap.entrySet()) {
			if (entry.getValue() == controller) {
				return entry.getKey();
			}
		}
		// A component confirmed after editing is put back in place of the one read for its CAS
		// processor: the processor at the same place is its own.
		Vector<AEDescriptionController> children = pseudoRootController.getAggregates();
		// Child i is paired with processor i minus the offset, only within the range of both
		// lists. A match is put in the map, so later lookups find it directly.
		for (int i = childOffset(); i < children.size() && i - childOffset() < aeSpecifiers.size(); i++) {
			if (children.get(i) == controller) {
				casProcessorsMap.put(aeSpecifiers.get(i - childOffset()), controller);
				return aeSpecifiers.get(i - childOffset());
			}
		}
		return null;
	}

	public void putToCasProcessorsMap(CpeCasProcessor processor, AEDescriptionController controller) {
		casProcessorsMap.put(processor, controller);
	}

	public void addCpeCasProcessorToCpeDesc(int index, CpeCasProcessor processor) {
		try {
			currentCpeDesc.addCasProcessor(index, processor);
		} catch (CpeDescriptorException e) {
			displayError(e);
		}
	}

	/**
	 * Adds the component imported by this name at this place of the workflow's top level.
	 */
	public void addAE(String importName, int index) throws CpeDescriptorException, InvalidXMLException, IOException, ResourceConfigurationException {
		// The processor is named after the last part of the import name, and a clash adds a
		// number. a.b.Tok, with Tok and Tok_2 already present, becomes Tok_3.
		String name = importName.substring(importName.lastIndexOf('.') + 1);
		for (int i = 2; containsCasProcessorNamed(name); i++) {
			name = importName.substring(importName.lastIndexOf('.') + 1) + "_" + i;
		}
		CpeCasProcessor processor = CpeDescriptorFactory.produceCasProcessor(name);
		processor.setCpeComponentDescriptor(componentDescriptor(importName));
		// The same index is used for the processors and the children; the other addAE shifts the
		// child index past the reader.
		addAE(processor, index, index);
		// Only here does the processor enter the CPE itself; the call above only builds the
		// controller and fills the lists.
		addCpeCasProcessorToCpeDesc(index, processor);
	}

	/**
	 * A CPE component descriptor that imports the descriptor by name.
	 */
	private static CpeComponentDescriptor componentDescriptor(String importName) {
		CpeComponentDescriptor descriptor = CpeDescriptorFactory.produceComponentDescriptor(null);
		// The include is cleared, so the descriptor refers to the component only through the name
		// import.
		descriptor.setInclude(null);
		Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
		imports.setName(importName);
		descriptor.setImport(imports);
		return descriptor;
	}

	private boolean containsCasProcessorNamed(String name) {
		for (CpeCasProcessor processor : aeSpecifiers) {
			if (name.equals(processor.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the CAS processor's component at this place of the top level (the CPE itself is
	 * changed by addCpeCasProcessorToCpeDesc).
	 */
	public void addAE(CpeCasProcessor processor, int aeIndex, int childIndex) throws CpeDescriptorException, InvalidXMLException, IOException, ResourceConfigurationException {
		CpeComponentDescriptor descriptor = processor.getCpeComponentDescriptor();
		AEDescriptionController controller;
		try {
			// The controller is read first, so a descriptor that fails leaves the lists unchanged.
			controller = readController(findUrl(descriptor), nameImport(descriptor), processor.getConfigurationParameterSettings(), true);
		} catch (ResourceInitializationException e) {
			throw new ResourceConfigurationException(e);
		}
		// aeIndex is the place among the CAS processors; childIndex is the place among the
		// top-level components, shifted past the reader below.
		aeSpecifiers.add(aeIndex, processor);
		casProcessorsMap.put(processor, controller);
		pseudoRootController.getAggregates().add(childIndex + childOffset(), controller);
		pseudoRootController.resetChildPanel(true);
		refreshAEList(true);
	}

	/**
	 * Shows a component at this place of the current level (its descriptor already holds it).
	 */
	public void addAE(int aeIndex, int childIndex, URL url, ComponentDescription controller) {
		AEDescriptionController current = getCurrentAEController();
		// Inserted at childIndex of whichever level is open, top level or aggregate, with no
		// reader offset added.
		current.getAggregates().add(childIndex, (AEDescriptionController) controller);
		current.resetChildPanel(true);
		refreshAEList(true);
	}

	/**
	 * Takes the component at this place off the current level's list (its descriptor is left).
	 */
	public void removeAE(int aeIndex, int childIndex) {
		AEDescriptionController current = getCurrentAEController();
		// childIndex indexes the current level's own children; at the top level that list includes
		// the reader at 0.
		current.getAggregates().remove(childIndex);
		current.resetChildPanel(true);
		refreshAEList(true);
	}

	/**
	 * Takes a top-level component out of the workflow and the CPE; returns its place.
	 */
	public int removeAEController(CpeCasProcessor processor, AEDescriptionController controller) {
		// The processor's place is found by identity.
		int index = indexOf(processor);
		removeAESpecifier(index);
		// The controller is removed by identity too, so an equal controller of the same descriptor
		// stays in place.
		removeIdentical(pseudoRootController.getAggregates(), controller);
		pseudoRootController.resetChildPanel(true);
		return index;
	}

	/**
	 * Controllers of one descriptor compare equal, so the component is found by identity.
	 */
	private static void removeIdentical(Vector<AEDescriptionController> children, AEDescriptionController controller) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == controller) {
				children.remove(i);
				return;
			}
		}
	}

	private static int indexOfIdentical(Vector<AEDescriptionController> children, AEDescriptionController controller) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == controller) {
				return i;
			}
		}
		return -1;
	}

	private int indexOf(CpeCasProcessor processor) {
		for (int i = 0; i < aeSpecifiers.size(); i++) {
			if (aeSpecifiers.get(i) == processor) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the CPE's CAS processor at this index.
	 */
	public void removeAESpecifier(int index) {
		// One index serves both aeSpecifiers and the CPE's processor list, which are kept in the
		// same order.
		CpeCasProcessor processor = aeSpecifiers.remove(index);
		casProcessorsMap.remove(processor);
		try {
			currentCpeDesc.getCpeCasProcessors().removeCpeCasProcessor(index);
		} catch (CpeDescriptorException e) {
			displayError(e);
		}
	}

	/**
	 * Removes a component from the current level (and from the CPE at the top level).
	 */
	public void removeChildAESpecifier(AEDescriptionController controller) {
		if (isTopAE()) {
			// At the top level the processor is found through the map or by position. A controller
			// with no processor is only taken off the screen.
			CpeCasProcessor processor = getCpeCasProcessorContains(controller);
			if (processor != null) {
				removeAEController(processor, controller);
			} else {
				removeIdentical(pseudoRootController.getAggregates(), controller);
				pseudoRootController.resetChildPanel(true);
			}
		} else {
			AEDescriptionController current = getCurrentAEController();
			// Inside an aggregate the child is found by identity, and the aggregate's controller
			// removes it.
			current.removeChildAE(indexOfIdentical(current.getAggregates(), controller), controller);
		}
		editButtonsPanel.checkAndSetModified(true);
		refreshAEList(true);
	}

	public void moveAE(int from, int to) {
		if (from == to) {
			return;
		}
		try {
			// The same move is made in aeSpecifiers, in the CPE and among the children, so moving
			// 0 to 2 in A, B, C gives B, C, A in all three.
			CpeCasProcessor processor = aeSpecifiers.remove(from);
			aeSpecifiers.add(to, processor);
			currentCpeDesc.getCpeCasProcessors().removeCpeCasProcessor(from);
			currentCpeDesc.addCasProcessor(to, processor);
		} catch (CpeDescriptorException e) {
			displayError(e);
		}
		Vector<AEDescriptionController> children = pseudoRootController.getAggregates();
		// Removal comes before insertion, so the target index counts within the shortened list.
		// Both indexes are shifted past the reader.
		children.add(to + childOffset(), children.remove(from + childOffset()));
		pseudoRootController.resetChildPanel(true);
		refreshAEList(true);
	}

	public void moveCurrentAggregateAE(int from, int to) {
		if (from != to) {
			getCurrentAEController().moveChildAE(from, to);
			refreshAEList(true);
		}
	}

	/**
	 * Adds a component to the aggregate being edited.
	 */
	public void addCurrentAggregateAE(URL url, Import imports, int index) throws InvalidXMLException, IOException, ResourceInitializationException {
		AEDescriptionController child = readController(url, imports, null, true);
		getCurrentAEController().addChildAE(child, imports, index);
		refreshAEList(true);
	}

	/**
	 * Copies a template descriptor (by import name) into the user's components folder under a new
	 * name, titled; the import is pointed at the copy, whose URL is returned.
	 */
	public URL createTemplateCopy(String name, Import out, String title) throws InvalidXMLException, IOException, ResourceInitializationException {
		URL template = Resources.getURL(Resources.convertNameToLocation(name));
		if (template == null) {
			throw new IOException("Template not found: " + name);
		}
		ResourceSpecifier specifier = UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(template));
		// Only an analysis engine's name is set to the title; other kinds of descriptor are copied
		// unchanged.
		if (specifier instanceof AnalysisEngineDescription) {
			((AnalysisEngineDescription) specifier).getMetaData().setName(title);
		}
		File dir = new File(propertiesManager.getClasspathRootDirectory(), "users/components");
		dir.mkdirs();
		// createTempFile makes a unique name: a.b.Tpl gives Tpl_, then a generated number, then
		// .xml, so copies never replace each other.
		File file = File.createTempFile(name.substring(name.lastIndexOf('.') + 1) + "_", ".xml", dir);
		writeSpecifier(specifier, file);
		// The caller's import is changed to name the new file relative to the class path root.
		out.setName(Resources.convertLocationToName(Resources.createPathLocation(propertiesManager.getClasspathRootDirectory(), file)));
		return file.toURI().toURL();
	}

	private static void writeSpecifier(org.apache.uima.util.XMLizable specifier, File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			specifier.toXML(os);
		} catch (org.xml.sax.SAXException e) {
			// A SAX error while writing is rethrown as an IOException, so callers handle a single
			// kind of error; the stream is closed either way.
			throw new IOException(e);
		} finally {
			os.close();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Comparison ("ucompare") mode: the top-level components run side by side inside one parallel
	// aggregate made from the ComparableTemplate.

	private static boolean isParallelAggregate(AEDescriptionController controller) {
		// An aggregate counts as a comparison wrapper when one of its delegate keys is the
		// comparison adapter's key.
		return controller.isAggregate() && controller.getSpecifier() != null
				&& controller.getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports().containsKey(Resources.comparableAnalysisEngineAdapterKey);
	}

	public boolean isUcompareMode() {
		// Comparison mode holds while any top-level child is such an aggregate.
		for (AEDescriptionController child : pseudoRootController.getAggregates()) {
			if (isParallelAggregate(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the workflow would leave comparison mode without this component.
	 */
	public boolean isNotUcompareModeWithout(AEDescriptionController controller) {
		return isParallelAggregate(controller);
	}

	/**
	 * Puts the components of a parallel aggregate back on the top level, before it is removed.
	 */
	public boolean unwrapUcompareAggregates(AEDescriptionController parallel) {
		// New children go right after the aggregate and keep their order: with the aggregate at 2
		// and children X and Y, X lands at 3 and Y at 4.
		int index = indexOf(getCpeCasProcessorContains(parallel));
		try {
			for (AEDescriptionController child : new ArrayList<AEDescriptionController>(parallel.getAggregates())) {
				// The comparison adapter and the annotation grouper are left out; only the other
				// children are put back.
				if (!child.isComparableAnalysisEngineAdapter() && !child.isAnnotationGrouper()) {
					// Each is added afresh by its import name, as a new CAS processor in the CPE.
					addAE(child.getImports().getName(), ++index);
				}
			}
		} catch (Exception e) {
			// The first failure stops the unwrapping; children added before it stay on the top
			// level.
			displayError(e);
			return false;
		}
		return true;
	}

	/**
	 * Makes a parallel aggregate from the template and moves the top-level analysis engines into
	 * it, keeping the CAS consumers at the top level.
	 */
	public void wrapTopLevelProcessorsToBeUcompareAggregate() {
		try {
			Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			// The template is copied to a new file first, so the aggregate can be written back
			// there with its new children.
			URL url = createTemplateCopy(Resources.convertLocationToName(Resources.comparableTemplateFileString), imports, "New Parallel Aggregate");
			AEDescriptionController parallel = readController(url, imports, null, true);
			// The loop runs over a copy because removeAEController changes the pseudo-root's list.
			// The reader and the CAS consumers stay on the top level.
			for (AEDescriptionController child : new ArrayList<AEDescriptionController>(pseudoRootController.getAggregates())) {
				if (!child.isCollectionReader() && !child.isCasConsumer()) {
					parallel.addChildAE(child, child.getImports());
					removeAEController(getCpeCasProcessorContains(child), child);
				}
			}
			// The aggregate, now holding the moved components, is written to the copy before it is
			// imported, because the CPE reads it from that file.
			writeSpecifier(parallel.getSpecifier(), Resources.urlToFile(url));
			// Placed first among the top-level components, ahead of the consumers that stayed.
			addAE(imports.getName(), 0);
		} catch (Exception e) {
			displayError(e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Saving and running

	/**
	 * Writes the workflow's CPE descriptor under the settings' class path (users/cpes/): as a new
	 * user workflow, or else as the descriptor of the coming run (lastrun.xml), which the
	 * pseudo-root then imports so that the run's output can keep a copy. Returns its class path
	 * location.
	 */
	public String saveCpeDescriptorFromPsuedoRoot(boolean updateOverrides, boolean asUserWorkflow) {
		try {
			if (updateOverrides) {
				updateCpeDescriptionParameterOverrides(false);
			}
			File root = propertiesManager.getClasspathRootDirectory();
			File dir = new File(root, "users/cpes");
			dir.mkdirs();
			// A user workflow gets a fresh, unique file; a run always overwrites lastrun.xml.
			File file = asUserWorkflow ? File.createTempFile("workflow_", ".xml", dir) : new File(dir, "lastrun.xml");
			writeCpeDescriptor(file);
			String location = Resources.createPathLocation(root, file);
			// Only a run points the pseudo-root's import at the written file; for a user workflow
			// the caller sets it through setPsuedoRootImport.
			if (!asUserWorkflow) {
				pseudoRootController.getImports().setName(Resources.convertLocationToName(location));
			}
			return location;
		} catch (IOException e) {
			// Errors are shown, and null is returned instead of a location.
			displayError(e);
			return null;
		}
	}

	private void writeCpeDescriptor(File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			currentCpeDesc.toXML(os);
		} catch (org.xml.sax.SAXException e) {
			throw new IOException(e);
		} finally {
			os.close();
		}
	}

	/**
	 * Saves the workflow as a new user workflow and points the pseudo-root at it; returns whether
	 * the configuration combo box showed unsaved changes.
	 */
	public boolean createAndReplacePsuedoRootCpeUrl() {
		boolean modified = editButtonsPanel.getConfigComboBox().isModified();
		String location = saveCpeDescriptorFromPsuedoRoot(true, true);
		// With no location, after a failed save, the workflow keeps its old import.
		if (location != null) {
			setPsuedoRootImport(location);
		}
		return modified;
	}

	/**
	 * Writes the parameter values of the top-level components' panels into the CPE as overrides.
	 * For a new session it also makes a run folder under outputs/ and points the XMI writer at it;
	 * that folder is returned (null otherwise).
	 */
	public File updateCpeDescriptionParameterOverrides(boolean newSession) {
		// Each top-level processor's overrides are replaced by its panel's current values; a
		// processor with no controller or panel keeps the settings it has.
		for (int i = 0; i < aeSpecifiers.size(); i++) {
			CpeCasProcessor processor = aeSpecifiers.get(i);
			AEDescriptionController controller = casProcessorsMap.get(processor);
			if (controller != null && controller.getConfigPanel() != null) {
				setOverrides(processor, controller.getConfigPanel());
			}
		}
		if (collectionReaderController != null && collectionReaderController.getConfigPanel() != null) {
			try {
				CpeCollectionReader[] readers = currentCpeDesc.getAllCollectionCollectionReaders();
				// Only the first reader is updated, the one openCpeDescriptor reads.
				if (readers.length > 0) {
					readers[0].getCollectionIterator().setConfigurationParameterSettings(settingsOf(collectionReaderController.getConfigPanel()));
				}
			} catch (CpeDescriptorException e) {
				displayError(e);
			}
		}
		if (!newSession) {
			return null;
		}
		File dir = propertiesManager.createNewSessionDirectory("session");
		for (CpeCasProcessor processor : aeSpecifiers) {
			Import imports = processor.getCpeComponentDescriptor().getImport();
			// The XMI writer is found by its import name. Every such processor gets the run folder
			// as OutputDirectory, added to its own settings or to new ones.
			if (imports != null && Resources.convertLocationToName(Resources.ucompareXmiWriterCasConsumerFileString).equals(imports.getName())) {
				CasProcessorConfigurationParameterSettings settings = processor.getConfigurationParameterSettings();
				if (settings == null) {
					settings = CpeDescriptorFactory.produceCasProcessorConfigurationParameterSettings();
				}
				settings.setParameterValue("OutputDirectory", dir.getAbsolutePath());
				try {
					processor.setConfigurationParameterSettings(settings);
				} catch (CpeDescriptorException e) {
					displayError(e);
				}
			}
		}
		return dir;
	}

	private void setOverrides(CpeCasProcessor processor, MetaDataPanel panel) {
		try {
			processor.setConfigurationParameterSettings(settingsOf(panel));
		} catch (CpeDescriptorException e) {
			displayError(e);
		}
	}

	/**
	 * The values set in a configuration panel, as CPE parameter overrides; a field left empty sets
	 * nothing.
	 */
	private static CasProcessorConfigurationParameterSettings settingsOf(MetaDataPanel panel) {
		CasProcessorConfigurationParameterSettings settings = CpeDescriptorFactory.produceCasProcessorConfigurationParameterSettings();
		for (Object field : panel.getValues()) {
			ConfigField configField = (ConfigField) field;
			// A null or empty field is skipped, so the descriptor's default applies: fields a=x
			// and b left empty give one override, a.
			if (configField.getFieldValue() != null && !"".equals(configField.getFieldValue())) {
				settings.setParameterValue(configField.getParameterName(), configField.getFieldValue());
			}
		}
		return settings;
	}

	/**
	 * Appends the XMI writer that saves every CAS of a run (with its statistics) to the run folder.
	 */
	public void initFileSystemCollectionReader() throws CpeDescriptorException {
		CpeCasProcessor writer = CpeDescriptorFactory.produceCasProcessor("UCompareXmiWriterCasConsumer");
		writer.setCpeComponentDescriptor(componentDescriptor(Resources.convertLocationToName(Resources.ucompareXmiWriterCasConsumerFileString)));
		// Appended last in both aeSpecifiers and the CPE, so removeAESpecifier at size - 1 takes
		// it away again. No controller is made for it, so it never appears in the list.
		aeSpecifiers.add(writer);
		currentCpeDesc.addCasProcessor(writer);
	}

	/**
	 * Checks that the workflow can run and saves the descriptors of edited top-level components,
	 * which the CPE reads from their files.
	 */
	private void prepareRun() throws IOException {
		if (!hasCollectionReader()) {
			// Checked first; the exception reaches failedStart through the catch in
			// startProcessing.
			throw new IllegalStateException("The workflow has no collection reader.");
		}
		for (AEDescriptionController controller : pseudoRootController.getAggregates()) {
			// Only modified top-level components with a name import that resolves to a local file
			// are written; the others stay as their files are.
			if (controller.isModified() && controller.getSpecifier() != null && controller.getImports().getName() != null) {
				URL url = Resources.getURL(Resources.convertNameToLocation(controller.getImports().getName()));
				if (url != null && Resources.isFile(url)) {
					writeSpecifier(controller.getSpecifier(), Resources.urlToFile(url));
				}
			}
		}
	}

	/**
	 * In comparison mode the parallel aggregates are written to their files with their current
	 * children.
	 */
	private void prepareUcompareRun() throws IOException {
		for (AEDescriptionController controller : pseudoRootController.getAggregates()) {
			// Each comparison aggregate is written whether or not it is marked modified, so its
			// file holds its current children.
			if (isParallelAggregate(controller)) {
				URL url = Resources.getURL(Resources.convertNameToLocation(controller.getImports().getName()));
				if (url != null && Resources.isFile(url)) {
					writeSpecifier(controller.getSpecifier(), Resources.urlToFile(url));
				}
			}
		}
	}

	private void startProgress(File sessionOutputDir) {
		// Elapsed time counts from this call and shows whole seconds; 61.9 s shows as 61 s.
		final long start = System.currentTimeMillis();
		// An earlier timer is stopped, so two timers never update the bar at once.
		if (progressTimer != null) {
			progressTimer.stop();
		}
		progressTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.setString((System.currentTimeMillis() - start) / 1000 + " s");
			}
		});
		progressBar.setStringPainted(true);
		progressTimer.start();
		setStatusLabelText("Running; output: " + sessionOutputDir);
	}

	/**
	 * Puts the screen back after a run or a failed start.
	 */
	private void resetScreen() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
		progressBar.setIndeterminate(false);
		progressBar.setVisible(false);
		// Deselecting lets the next press of Start begin a new run.
		startButton.setSelected(false);
		if (getTopLevelAncestor() != null) {
			// Enables again the window that startProcessing disabled.
			getTopLevelAncestor().setEnabled(true);
			getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Runs the workflow: a run folder under outputs/, the XMI writer appended, the CPE made with a
	 * fresh resource manager and started. With a remote-control workflow the reader is replaced by
	 * the one that takes the remote input text.
	 */
	public void startProcessing(final StatusCallbackListener statusCallbackListener, final Workflow workflow) {
		if (getTopLevelAncestor() != null) {
			// The whole window is disabled first, so no edits are made while the run is set up.
			getTopLevelAncestor().setEnabled(false);
		}
		// The wait cursor and busy bar are set through the event queue; resetScreen takes them
		// away when the run ends or fails.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (getTopLevelAncestor() != null) {
					getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				progressBar.setVisible(true);
				progressBar.setIndeterminate(true);
			}
		});
		// A run uses the top-level workflow, so open aggregates are confirmed first; if the user
		// cancels, the listener never runs.
		gotoTopLevel(true, new GotoTopLevelListener() {
			public void topLevelReached() {
				// Set once the writer is appended, so a failure removes it again.
				boolean xmiWriterAdded = false;
				CpeCollectionReader remoteReader = null;
				String readerImportName = null;
				CasProcessorConfigurationParameterSettings readerSettings = null;
				try {
					// Edited components are saved to their files before the descriptor is written,
					// because the engine reads them from there.
					prepareRun();
					if (isUcompareMode()) {
						prepareUcompareRun();
					}
					// The CPE is written with the panels' values as overrides before the writer is
					// appended, so the saved descriptor does not contain the writer.
					saveCpeDescriptorFromPsuedoRoot(true, false);
					initFileSystemCollectionReader();
					xmiWriterAdded = true;
					// Called again for a new session: the panel values are written once more, and
					// the run folder is made and given to the writer just appended.
					File sessionOutputDir = updateCpeDescriptionParameterOverrides(true);
					if (D.d) System.out.println("sessionOutputDir = " + sessionOutputDir);
					CpeConfiguration cpeConfiguration = currentCpeDesc.getCpeConfiguration();
					// A descriptor without a configuration gets one, so the deployment can be set.
					if (cpeConfiguration == null) {
						cpeConfiguration = UIMAFramework.getResourceSpecifierFactory().createCpeConfig();
						currentCpeDesc.setCpeConfiguration(cpeConfiguration);
					}
					cpeConfiguration.setDeployment("interactive");
					if (workflow != null) {
						// Only for a remote workflow. The CPE's first reader is switched to a
						// system reader that takes the workflow's id, and its import name and
						// settings are kept so they can be put back afterwards.
						CpeCollectionReader cpeCollectionReader = currentCpeDesc.getAllCollectionCollectionReaders()[0];
						remoteReader = cpeCollectionReader;
						readerImportName = cpeCollectionReader.getCollectionIterator().getDescriptor().getImport().getName();
						readerSettings = cpeCollectionReader.getCollectionIterator().getConfigurationParameterSettings();
						cpeCollectionReader.getCollectionIterator().getDescriptor().getImport().setName("descriptors.collectionReader.system.StringObjectCollectionReader");
						// The old settings are cleared, so WorkflowID is the reader's only override.
						cpeCollectionReader.setConfigurationParameterSettings(null);
						CasProcessorConfigurationParameterSettings crSettings = CpeDescriptorFactory.produceCasProcessorConfigurationParameterSettings();
						crSettings.setParameterValue("WorkflowID", workflow.getUniqueId());
						cpeCollectionReader.setConfigurationParameterSettings(crSettings);
					}
					// Each run gets a new resource manager, and the engine is made from the CPE
					// with it.
					defaultResourceManager = Resources.newDefaultResourceManager();
					mCPE = UIMAFramework.produceCollectionProcessingEngine(currentCpeDesc, defaultResourceManager, null);
					if (D.d) currentCpeDesc.toXML(System.out);
					// The panel's own listener also enables the window again as soon as the engine
					// has initialized, while processing goes on.
					mCPE.addStatusCallbackListener(new StatusCallbackListenerImpl(sessionOutputDir) {
						@Override
						public void initializationComplete() {
							super.initializationComplete();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									getTopLevelAncestor().setEnabled(true);
								}
							});
						}
					});
					if (statusCallbackListener != null) {
						// The caller's listener is added after the panel's own, on the same
						// engine.
						mCPE.addStatusCallbackListener(statusCallbackListener);
					}
					startProgress(sessionOutputDir);
					// process starts the run and returns; the callbacks above report its progress
					// and its end.
					mCPE.process();
					// The writer is removed again once the engine is made from the descriptor.
					removeAESpecifier(aeSpecifiers.size() - 1);
					// Cleared, so a failure after this point does not remove a processor that is
					// no longer the writer.
					xmiWriterAdded = false;
				} catch (Exception ex) {
					failedStart(xmiWriterAdded, ex);
				} catch (Error e) {
					// Errors are caught as well as exceptions, so the screen is reset either way.
					failedStart(xmiWriterAdded, e);
				}
				// The reader is put back whether the start worked or failed, so the workflow keeps
				// its own reader.
				if (remoteReader != null) {
					restoreCollectionReader(remoteReader, readerImportName, readerSettings);
				}
				// The window is enabled here as well, also after a failed start.
				if (getTopLevelAncestor() != null) {
					getTopLevelAncestor().setEnabled(true);
					getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		// The path is still below the top level only when the user cancelled the confirmation. The
		// listener never ran then, so the screen is reset here.
		if (!isTopAE()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					resetScreen();
				}
			});
		}
	}

	private void restoreCollectionReader(CpeCollectionReader reader, String importName, CasProcessorConfigurationParameterSettings settings) {
		try {
			reader.getCollectionIterator().getDescriptor().getImport().setName(importName);
			reader.setConfigurationParameterSettings(settings);
		} catch (Exception e) {
			displayError(e);
		}
	}

	private void failedStart(boolean xmiWriterAdded, Throwable t) {
		if (xmiWriterAdded) {
			// The writer is the last processor only while xmiWriterAdded is set, so only then is
			// the last one removed.
			removeAESpecifier(aeSpecifiers.size() - 1);
		}
		resetScreen();
		progressBar.setVisible(false);
		displayError(t);
	}

	/**
	 * Copies the stream into the file.
	 */
	public static void copyFile(File dest, InputStream in) throws IOException {
		try {
			// An existing file is overwritten; the stream is closed even when copying fails.
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
