/*
 * Wraps one workflow component as a Swing card with its name, description, type icon, input and
 * output types and configuration parameters. The component can be a primitive or aggregate
 * analysis engine, a CAS consumer, a collection reader or a web service addressed by a URI. Each
 * constructor stores its descriptor and metadata and then calls initMainPanel to build the
 * read-only card. hideEditButton and showEditButton swap that card into and out of an edit layout,
 * and for aggregates the child controllers in aggregates are kept index-aligned with the
 * descriptor's flow order on every add, move, replace and remove. makeBackup, restoreFromBackup
 * and isModified work around a cloned snapshot, while paint calls start background threads that
 * check web service reachability and update icons on the event thread.
 */
package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.TypeOrFeature;
import org.apache.uima.analysis_engine.metadata.AnalysisEngineMetaData;
import org.apache.uima.analysis_engine.metadata.CapabilityLanguageFlow;
import org.apache.uima.analysis_engine.metadata.FixedFlow;
import org.apache.uima.analysis_engine.metadata.FlowConstraints;
import org.apache.uima.analysis_engine.metadata.FlowControllerDeclaration;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.collection.metadata.CpeCasProcessor;
import org.apache.uima.collection.metadata.CpeComponentDescriptor;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.flow.FlowControllerDescription;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.URISpecifier;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.ConfigurationParameter;
import org.apache.uima.resource.metadata.ConfigurationParameterDeclarations;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.DescriptionController;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.category.DummyCategorizedDescriptor;
import org.ixnomex.workflowui.gui.FlowSidePanel;
import org.apache.uima.tools.cpm.MetaDataPanel;
import org.apache.uima.tools.cpm.AnalysisEnginePanel;
import org.apache.uima.tools.cpm.ConsumerPanel;
import org.ixnomex.workflowui.gui.ScrollableFlowPanel;
import org.ixnomex.workflowui.gui.TypeLabel;
import org.ixnomex.workflowui.gui.TypeSystemBrowser;
import org.xml.sax.SAXException;

/**
 * Acts as its own ActionListener for the edit, remove and remove-type buttons, and as a
 * ComponentDescription so the static panel builders below can render any component, including this
 * one, without knowing its concrete descriptor type.
 */
public class AEDescriptionController extends DescriptionController implements ActionListener, ComponentDescription, Cloneable {

    private static final String REMOVE_COMPONENT_BUTTON_TOOLTIP = "Remove this component from workflow";
    private static final String EDIT_COMPONENT_BUTTON_TOOLTIP = "Edit Component Settings";
    /**
     * Host panel that every edit, remove and save path goes through: it supplies the edit buttons
     * panel used to flag modifications, the properties manager, the AE list that is shown and
     * refreshed, and the CPE processor bookkeeping.
     */
    private CpmPanel cpmPanel;

    /**
     * Root of the card returned by getMainPanel; getBoundsOfRemoveButton stops walking up the
     * parent chain when it reaches this panel.
     */
    private JPanel parentPanel;

    /**
     * Exists only for aggregates; holds childrenPanel in the center and flowSidePanel on the west,
     * and resetChildPanel removes the side panel again when no child is visible.
     */
    private JPanel aggregatePanel;

    /**
     * Center slot whose content is swapped: the short capability panel and parameter labels in the
     * card view, the capability edit panel and the editable config panel in edit mode.
     */
    private JPanel parameterPanel;
    /**
     * Read-only labels, one per declared parameter; stays null when the metadata has no parameter
     * declarations or no settings, and every later use checks for that.
     */
    private JPanel configurationParametersPanel;

    /**
     * Built only when the aggregate's flow controller declaration carries an import; it is hidden
     * in the card view and shown by hideEditButton.
     */
    private JPanel flowControllerPanel;
    private JTextField flowControllerTextField;
    /**
     * Built only for an aggregate without a flow controller declaration whose constraints are a
     * FixedFlow or a CapabilityLanguageFlow.
     */
    private JList flowConstraintsList;

    private JList typeSystemList;
    private JList inputList;
    private JList outputList;

    /**
     * Editable parameter panel; it sits in parameterPanel only while in edit mode, or when
     * getMainPanel is called with a config panel requested.
     */
    private MetaDataPanel configPanel;

    /**
     * Each constructor sets exactly one of the four descriptor fields below, and showEditButton
     * keeps that so by nulling the other two analysis-engine-style fields; isCasConsumer and
     * isCollectionReader test only whether their field is null.
     */
    private AnalysisEngineDescription specifier;

    private CasConsumerDescription casConsumerSpecifier;

    private CollectionReaderDescription collectionReaderDescription;

    private URISpecifier uriSpecifier;

    /**
     * Metadata whose first Capability is what the input and output lists edit; it stays null for
     * the web service constructor, where initMainPanel returns before touching it.
     */
    private ProcessingResourceMetaData md;

    /**
     * A non-null vector is what makes isAggregate true; its order must match the entries of the
     * descriptor's flow array, since add, move, replace and remove all use the same index for
     * both.
     */
    private Vector<AEDescriptionController> aggregates;

    /**
     * Maps delegate keys to child controllers; addChildAE adds to it and saveChildrenAEs reads it
     * to rewrite the descriptor's import map.
     */
    private HashMap<String, AEDescriptionController> delegateAnalysisEngineSpecifiersMap;

    private ComponentDescription originalController;

    /**
     * Fallback used by isAnnotationGrouper only when no specifier or implementation name is
     * available.
     */
    private boolean isAnnotationGrouper;

    /**
     * Set once by each constructor through getUcompareAvailable and fixed to false for web
     * services; it picks icons, tooltips and panel titles.
     */
    private boolean ucompareAcceptable;

    /**
     * Always true for consumers and collection readers; for the other kinds it comes from the
     * caller and decides the local or web service icon in child rows.
     */
    private boolean isLocal;

    private JButton editButton;

    private JButton removeButton;

    private JTextField nameLabel;

    private JTextArea descriptionField;

    /**
     * Baselines that isModified compares the name field and description area against;
     * initMainPanel, resetModificationStatus and restoreFromBackup refresh them.
     */
    private String originalName;
    private String originalDescription;

    private JPanel childrenPanel;

    private FlowSidePanel flowSidePanel;

    /**
     * Read-only capability view rebuilt by recreateShortCapabilityPanel; it is created hidden and
     * made visible when it is placed into parameterPanel.
     */
    private JPanel capabilitiesShortPanel;

    private JPanel capabilitiesEditPanel;
    private JPanel typeSystemEditPanel;
    private JPanel typeSystemPanel;
    private JTextField typeSystemTextField;
    private JButton addTypeSystemListButton;
    private JButton removeTypeSystemListButton;
    private DefaultListModel typeSystemsListModel;

    private JPanel inputPanel;
    private JPanel inputEditPanel;

    private JTextField inputTextField;
    private JButton addInputListButton;
    private JButton removeInputListButton;
    /**
     * Model behind inputList, shared with the browse listener so types chosen in the browser
     * appear in the list at once.
     */
    private DefaultListModel inputsListModel;

    private JPanel outputPanel;
    private JPanel outputEditPanel;
    private JTextField outputTextField;
    private JButton addOutputListButton;
    private JButton removeOutputListButton;
    private DefaultListModel outputsListModel;

    /**
     * Opens a TypeSystemBrowser and appends each type chosen there to the list model and to the
     * first capability's inputs, or outputs when input is false. While the browser is open, a
     * focus listener on the main frame pushes the browser back to the front whenever the frame
     * gains the user's attention.
     */
    private static final class TypeSystemBrowseActionListener implements
            ActionListener {
        CpmPanel cpmPanel;
        DefaultListModel inputsListModel;
        AEDescriptionController controller;
        ProcessingResourceMetaData md;
        /**
         * Chooses which capability list a chosen type goes to; the same class serves both the
         * input and output add buttons.
         */
        boolean input;

        public TypeSystemBrowseActionListener(CpmPanel panel,
                AEDescriptionController controller,
                ProcessingResourceMetaData md, DefaultListModel listModel,
                boolean input) {
            this.cpmPanel = panel;
            this.md = md;
            this.inputsListModel = listModel;
            this.controller = controller;
            this.input = input;
        }

        /**
         * Replaced on every click; the anonymous listeners read this field when they fire, so they
         * always act on the most recently opened browser.
         */
        TypeSystemBrowser browser = null;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Assumes the host panel sits directly under a JFrame; the cast throws otherwise.
            final JFrame topLevelAncestor = (JFrame) cpmPanel.getTopLevelAncestor();
            // The frame's content pane is disabled before the browser opens.
            topLevelAncestor.getContentPane().setEnabled(false);
            // Whenever the main frame loses focus, the browser is raised and focused again.
            WindowFocusListener windowFocusListener = new WindowFocusListener() {
                @Override
                public void windowLostFocus(WindowEvent event) {
                    browser.setFocusable(true);
                    browser.toFront();
                    browser.requestFocus();
                }

                @Override
                public void windowGainedFocus(WindowEvent event) {
                }
            };
            // Registered here and removed in the windowClosed handler below, so each opened
            // browser leaves no focus listener on the frame behind it.
            topLevelAncestor.addWindowFocusListener(windowFocusListener);
            // The browser calls back with an ActionEvent whose source is the selected tree node;
            // any other source only re-enables the frame and raises the browser.
            browser = new TypeSystemBrowser(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    topLevelAncestor.setEnabled(true);
                    browser.toFront();
                    if (e.getSource() != null && e.getSource() instanceof DefaultMutableTreeNode) {
                        Capability[] capabilities = md.getCapabilities();
                        DefaultMutableTreeNode currentSelectedComponent = (DefaultMutableTreeNode) e.getSource();
                        if (currentSelectedComponent != null) {
                            // A component with no capabilities gets one new empty capability
                            // first, so the chosen type always has a place to go.
                            if (capabilities == null || capabilities.length == 0) {
                                capabilities = new Capability[1];
                                Capability capability = UIMAFramework.getResourceSpecifierFactory()
                                        .createCapability();
                                capabilities[0] = capability;
                                md.setCapabilities(capabilities);
                            }

                            // The node's text is used as the type name, and an empty string adds
                            // nothing.
                            String string = currentSelectedComponent.toString();
                            if (string.length() > 0) {
                                Capability capability = capabilities[0];
                                // Inputs and outputs differ only in which capability list is
                                // extended; the list model is appended to in both cases without
                                // any duplicate check.
                                if (input) {
                                    inputsListModel.addElement(string);
                                    capability.addInputType(string, true);
                                } else {
                                    capability.addOutputType(string, true);
                                    inputsListModel.addElement(string);
                                }
                                // Makes isModified report a change until resetModificationStatus
                                // or showEditButton clears the flag.
                                controller.setCapabilitiesModified(true);
                            }
                        }
                    }
                }
            }, topLevelAncestor, windowFocusListener);
            // Detaches the focus listener once the browser closes, so the main frame stops trying
            // to raise a closed window.
            browser.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    topLevelAncestor.removeWindowFocusListener(windowFocusListener);
                }
            });
            // On opening, the browser takes focus; on closing, the main frame is enabled again.
            browser.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    browser.toFront();
                    browser.requestFocus();
                    browser.setFocusable(true);
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    topLevelAncestor.setEnabled(true);
                }
            });
        }
    }

    private boolean capabilitiesModified = false;
    /**
     * Copies of the first capability's input and output arrays taken when the card is built and
     * again after a successful save; cancelling edit mode puts these arrays back.
     */
    private TypeOrFeature[] originalInputs;
    private TypeOrFeature[] originalOutputs;
    private final ResourceManager defaultResourceManager;

    @Override
    public Import getImports() {
        return imports;
    }

    private Import imports;

    /**
     * The import is passed to Resources.changeLocationToName before being stored, so getImports
     * returns it in the state left by that call.
     */
    private void setImports(Import imports) {
        Resources.changeLocationToName(imports);
        this.imports = imports;
    }

    public JTextField getNameLabel() {
        return nameLabel;
    }

    public void setCapabilitiesModified(boolean capabilitiesModified) {
        this.capabilitiesModified = capabilitiesModified;
    }

    /**
     * Builds a controller for a primitive analysis engine; aggregates stays null, so isAggregate
     * reports false for it.
     */
    public AEDescriptionController(
            CpmPanel cpmPanel,
            URL specifierUrl,
            Import imports,
            AnalysisEnginePanel configPanel,
            AnalysisEngineDescription specifier,
            String title,
            boolean isLocal,
            ResourceManager defaultResourceManagerParam) {

        // The superclass receives the same descriptor and its analysis engine metadata as this
        // class keeps in specifier and md.
        super(specifier, specifierUrl, configPanel, specifier.getAnalysisEngineMetaData(), title);

        this.cpmPanel = cpmPanel;
        this.configPanel = configPanel;
        this.specifier = specifier;
        setImports(imports);
        md = specifier.getAnalysisEngineMetaData();
        isAnnotationGrouper = false;
        ucompareAcceptable = getUcompareAvailable(true);
        this.isLocal = isLocal;
        this.defaultResourceManager = defaultResourceManagerParam;
        // Must run last, because initMainPanel reads specifier, md, uriSpecifier, aggregates and
        // cpmPanel to decide what to build.
        initMainPanel();

        // Annotation-grouper components are hidden, and resetChildPanel skips invisible children
        // when it fills a parent's rows.
        if (isAnnotationGrouper()) {
            setVisible(false);
        }

    }

    // Aggregates
    public AEDescriptionController(
            CpmPanel holdingPanel,
            URL specifierUrl,
            Import imports,
            AnalysisEnginePanel configPanel,
            AnalysisEngineDescription specifier,
            String title,
            Vector<AEDescriptionController> aggregates,
            HashMap<String, AEDescriptionController> delegateAnalysisEngineSpecifiersMap,
            boolean isLocal,
            ResourceManager defaultResourceManagerParam) {

        super(specifier, specifierUrl, configPanel, specifier.getAnalysisEngineMetaData(), title);

        this.cpmPanel = holdingPanel;
        this.configPanel = configPanel;
        this.specifier = specifier;

        setImports(imports);
        md = specifier.getAnalysisEngineMetaData();
        // The vector and map are stored as given, so the caller and this controller share the same
        // collections.
        this.aggregates = aggregates;
        this.isLocal = isLocal;
        this.defaultResourceManager = defaultResourceManagerParam;
        this.delegateAnalysisEngineSpecifiersMap = delegateAnalysisEngineSpecifiersMap;

        isAnnotationGrouper = false;

        if (imports.getName() == null && D.d) {
            System.out.println("imports.getName() is null. " + Thread.currentThread().getStackTrace()[1]);
        }

        ucompareAcceptable = getUcompareAvailable(true);

        initMainPanel();

    }

    // CasConsumers
    public AEDescriptionController(
            CpmPanel cpmPanel,
            URL specifierUrl,
            Import imports,
            ConsumerPanel configPanel,
            CasConsumerDescription specifier,
            ResourceManager defaultResourceManagerParam) {

        // The superclass title for a consumer is its metadata name.
        super(specifier, specifierUrl, configPanel, specifier.getMetaData(), specifier.getMetaData().getName());
        this.cpmPanel = cpmPanel;
        this.configPanel = configPanel;
        this.casConsumerSpecifier = specifier;
        setImports(imports);
        md = specifier.getCasConsumerMetaData();
        // Consumers and collection readers are always treated as local, so their child rows show
        // the local icon.
        this.isLocal = true;
        this.isAnnotationGrouper = false;
        this.ucompareAcceptable = getUcompareAvailable(false);
        this.defaultResourceManager = defaultResourceManagerParam;
        initMainPanel();

        if (D.d) {
            System.out.println("configPanel.getNrComponents() = "
                    + configPanel.getNrComponents() + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }

    }

    // Collection Readers
    public AEDescriptionController(
            CpmPanel cpmPanel,
            URL specifierUrl,
            Import imports,
            CpmPanel.ResetableMetaDataPanel configPanel,
            CollectionReaderDescription specifier,
            ResourceManager defaultResourceManagerParam) {

        // Collection readers follow the same pattern as consumers; initMainPanel also makes their
        // name and description read-only.
        super(specifier, specifierUrl, configPanel, specifier.getMetaData(), specifier.getMetaData().getName());

        this.cpmPanel = cpmPanel;
        this.configPanel = configPanel;
        this.collectionReaderDescription = specifier;

        setImports(imports);

        md = specifier.getCollectionReaderMetaData();
        this.isLocal = true;
        this.isAnnotationGrouper = false;
        this.ucompareAcceptable = getUcompareAvailable(false);
        this.defaultResourceManager = defaultResourceManagerParam;
        initMainPanel();
    }

    // Web services
    public AEDescriptionController(
            CpmPanel cpmPanel,
            URL specifierUrl,
            Import imports,
            AnalysisEnginePanel configPanel,
            URISpecifier uriSpecifier,
            String title,
            boolean isLocal,
            ResourceManager defaultResourceManager) {
        // Uses the superclass constructor that takes no descriptor or metadata, so md stays null
        // and getCapabilities returns null for web services.
        super(specifierUrl, configPanel, title);

        this.cpmPanel = cpmPanel;
        this.configPanel = configPanel;

        this.uriSpecifier = uriSpecifier;
        setImports(imports);
        this.isAnnotationGrouper = false;
        this.ucompareAcceptable = false;
        this.isLocal = isLocal;
        this.defaultResourceManager = defaultResourceManager;
        initMainPanel();

    }

    public JTextArea getDescriptionField() {
        return descriptionField;
    }

    public CasConsumerDescription getCasConsumerSpecifier() {
        return casConsumerSpecifier;
    }

    /**
     * Set by resetChildPanel(true) whenever children are added, moved or removed, and cleared by
     * resetModificationStatus.
     */
    private boolean childrenChanged = false;
    /**
     * This controller's position inside its parent aggregate, used by showEditButton to replace it
     * in place when it is not a top-level engine.
     */
    private int parentIndex;
    /**
     * Name returned by getName for an analysis engine when the superclass has no name.
     */
    private String psuedoName;
    /**
     * Milliseconds between reachability checks, compared with Calendar time in the paint
     * overrides; 60000 means at most one check a minute per label.
     */
    public static final int webServiceAvailabilityCheckInterval = 60000;

    /**
     * Checks in this order and returns at the first difference: the config panel, the capabilities
     * flag, the children against the backup, the name and finally the description.
     */
    public boolean isModified() {

        if (getConfigPanel().isModified()) {
            return true;
        }

        if (capabilitiesModified) {
            return true;
        }

        // Children are compared only while a backup exists: first by count, then by import name
        // position by position. For example, backup [a, b] against current [b, a] has equal counts
        // but differs at position 0, so the result is true.
        if (backupedCloneController != null && isAggregate()) {
            int size1 = getAggregates().size();
            int size2 = backupedCloneController.getAggregates().size();
            if (size1 != size2) {
                return true;
            }
            for (int i = 0; i < (getAggregates()).size(); i++) {
                AEDescriptionController controller = getAggregates().get(i);
                AEDescriptionController backup = backupedCloneController.getAggregates().get(i);
                String controllerName = controller.getImports().getName();
                String backupName = backup.getImports().getName();
                if (D.d) {
                    System.out.println("controllerName = " + controllerName + " " + Thread.currentThread().getStackTrace()[1]);
                }
                if (D.d) {
                    System.out.println("backupName = " + backupName + " " + Thread.currentThread().getStackTrace()[1]);
                }
                if (D.d) {
                    System.out.println("controller.getBackupedCloneController() = "
                            + controller.getBackupedCloneController() + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }
                if (D.d) {
                    System.out.println(Arrays.deepToString(Thread.currentThread().getStackTrace()));
                }

                if (!controllerName.equals(backupName)) {
                    return true;
                }
            }
        }

        // When no original name was recorded, the result depends only on whether the field text is
        // null, and the description is never compared.
        if (originalName == null) {
            if (nameLabel.getText() == null) {
                return true;
            } else {
                return false;
            }
        } else if (!originalName.equals(nameLabel.getText())) {
            return true;
        }

        // originalDescription must be non-null here; it is set from getDescription when the card
        // is built and on every reset.
        if (originalDescription.equals(descriptionField.getText())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Makes the current state the new baseline: both flags are cleared, the config panel is
     * refilled from md, and the name and description texts become the originals.
     */
    public void resetModificationStatus() {
        capabilitiesModified = false;
        childrenChanged = false;

        getConfigPanel().populate(md, null);
        originalDescription = getDescriptionField().getText();
        originalName = nameLabel.getText();
    }

    /**
     * Resolves this component's import name to a location, asks the properties manager for the
     * default descriptor path at that location, and compares it with
     * Resources.evaluationIteratorFileString minus its first character.
     */
    public boolean isRemoveDisabled() {
        String location = Resources.convertNameToLocation(getImport().getName());

        String defaultDescriptorPath = cpmPanel.getPropertiesManager().getDefaultDescriptorPath(location);
        if (D.d) {
            System.out.println("defaultDescriptorPath = " + defaultDescriptorPath + " " + Thread.currentThread().getStackTrace()[1]);
        }
        if (D.d) {
            System.out.println("Resources.evaluationIteratorFileString = "
                    + Resources.evaluationIteratorFileString + " "
                    + Thread.currentThread().getStackTrace()[1]);

        }
        // substring(1) needs a non-empty string, and getDefaultDescriptorPath must not return null
        // here, or the call throws.
        return defaultDescriptorPath.equals(Resources.evaluationIteratorFileString.substring(1));
    }

    /**
     * Builds the card: name, description and buttons at the north, the type icon at the west, and
     * parameterPanel in the center with the aggregate's children beneath it. Web services return
     * early after their service label is installed, so they get no capability or parameter panels.
     */
    private void initMainPanel() {

        parentPanel = new JPanel(new BorderLayout());
        parentPanel.setBorder(BorderFactory.createEmptyBorder(10, 3, 10, 3));

        JPanel namePanel = new JPanel(new BorderLayout());
        nameLabel = new JTextField();
        // keyTyped fires before the text field's document changes, so the modification check is
        // deferred with invokeLater to see the new text.
        nameLabel.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent arg0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cpmPanel.getEditButtonsPanel().checkAndSetModified(false);
                    }
                });

            }
        });
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        nameLabel.setText(getName());
        // Baseline for isModified, taken from the same getName value that fills the field.
        originalName = getName();
        // The name is shown bold, three points larger than the field's default font.
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 3));

        namePanel.add(nameLabel, BorderLayout.CENTER);
        // Minimum sizes are pinned to the preferred size so layouts cannot squeeze the name field.
        nameLabel.setMinimumSize(nameLabel.getPreferredSize());
        namePanel.setMinimumSize(nameLabel.getPreferredSize());

        descriptionField = new JTextArea();
        descriptionField.setLineWrap(true);
        descriptionField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent arg0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cpmPanel.getEditButtonsPanel().checkAndSetModified(false);
                    }
                });

            }
        });
        descriptionField.setText(getDescription());
        originalDescription = getDescription();
        namePanel.add(descriptionField, BorderLayout.SOUTH);

        // Returning false from isContentAreaFilled makes the button draw only its icon, with no
        // button background.
        removeButton = new JButton("", Resources.removeButtonIcon) {
            @Override
            public boolean isContentAreaFilled() {
                return false;
            }
        };
        removeButton.setRolloverIcon(Resources.removeSelectedButtonIcon);

        // Components whose default descriptor matches the evaluation iterator file cannot be
        // removed from the card.
        if (isRemoveDisabled()) {
            removeButton.setEnabled(false);
        }
        // The remove button's default margin is read once and reused for both buttons, trimmed by
        // one pixel at the top and set to 2 on each side.
        Insets margin = removeButton.getMargin();
        removeButton.setBorder(BorderFactory.createEmptyBorder());
        removeButton.setMargin(new Insets(margin.top - 1, 2, margin.bottom, 2));
        removeButton.setToolTipText(REMOVE_COMPONENT_BUTTON_TOOLTIP);
        // Two listeners run on a click: this controller performs the removal in actionPerformed,
        // and the second flags the workflow as modified.
        removeButton.addActionListener(this);
        removeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                cpmPanel.getEditButtonsPanel().checkAndSetModified(true);

            }
        });

        JPanel buttonsPanel = new JPanel(new BorderLayout());
        buttonsPanel.add(removeButton, BorderLayout.EAST);

        namePanel.add(buttonsPanel, BorderLayout.EAST);

        parentPanel.add(namePanel, BorderLayout.NORTH);

        descriptionField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.Y_AXIS));
        iconPanel.setBorder(BorderFactory.createTitledBorder("Type"));

        final JLabel iconLabel;
        iconLabel = new JLabel();
        iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        iconLabel.setVerticalTextPosition(JLabel.BOTTOM);
        iconLabel.setHorizontalTextPosition(JLabel.CENTER);
        iconPanel.add(iconLabel);

        // Only non-web-service components get an edit button, so editButton is null for web
        // services and getBoundsOfEditButton and hideEditButton need a non-null button.
        if (uriSpecifier == null) {

            editButton = new JButton("") {
                @Override
                public boolean isContentAreaFilled() {
                    return false;
                }
            };

            editButton.setToolTipText(EDIT_COMPONENT_BUTTON_TOOLTIP);
            editButton.setIcon(Resources.editButtonIcon);
            editButton.setRolloverIcon(Resources.editSelectedButtonIcon);

            editButton.setBorder(BorderFactory.createEmptyBorder());
            editButton.setMargin(new Insets(margin.top - 1, 2, margin.bottom, 2));
            editButton.addActionListener(this);

            buttonsPanel.add(editButton, BorderLayout.CENTER);

        }

        parentPanel.add(iconPanel, BorderLayout.WEST);

        JPanel centerPanel = new JPanel(new BorderLayout());

        parentPanel.add(centerPanel, BorderLayout.CENTER);

        parameterPanel = new JPanel(new BorderLayout());

        centerPanel.add(parameterPanel, BorderLayout.CENTER);

        // These two strings feed the side panel label, with the constraints name taking precedence
        // over the flow controller name.
        String flowControllerString = null;
        String flowConstraintsString = null;
        if (specifier != null) {
            // This branch is taken when the aggregate declares a flow controller; otherwise the
            // type of its flow constraints names the flow.
            if ((specifier.getFlowControllerDeclaration() != null) && (specifier.getFlowControllerDeclaration() instanceof FlowControllerDeclaration)) {
                final FlowControllerDeclaration flowControllerDeclaration = specifier.getFlowControllerDeclaration();
                // With an import, the import name goes into a read-only text field in a hidden
                // panel that hideEditButton shows; without one, the embedded description's
                // implementation name is used.
                if (specifier.getFlowControllerDeclaration().getImport() != null) {
                    flowControllerString = flowControllerDeclaration.getImport().getName();
                    if (D.d) {
                        System.out.println("flowControllerDeclaration.getImport() = "
                                + flowControllerDeclaration.getImport() + " "
                                + Thread.currentThread().getStackTrace()[1]);
                    }
                    flowControllerPanel = new JPanel();
                    flowControllerPanel.setLayout(new BoxLayout(flowControllerPanel, BoxLayout.LINE_AXIS));
                    flowControllerTextField = new JTextField(flowControllerString);
                    flowControllerTextField.addKeyListener(new KeyAdapter() {

                        @Override
                        public void keyTyped(KeyEvent arg0) {
                            cpmPanel.getEditButtonsPanel().checkAndSetModified(false);

                        }
                    });
                    flowControllerTextField.setEditable(false);
                    flowControllerPanel.setVisible(false);

                    flowControllerPanel.add(flowControllerTextField);
                    flowControllerPanel.setBorder(BorderFactory.createTitledBorder("FlowController"));
                } else if (flowControllerString == null) {
                    // Assumes the declaration's embedded specifier is a FlowControllerDescription;
                    // the cast throws otherwise.
                    FlowControllerDescription flowControllerDescription = (FlowControllerDescription) flowControllerDeclaration.getSpecifier();
                    flowControllerString = flowControllerDescription.getImplementationName();
                }

            } else {
                // Only the two known constraint types produce a label; any other type leaves
                // flowConstraintsString null and no list is built.
                AnalysisEngineMetaData aeMetaData = specifier.getAnalysisEngineMetaData();
                if (aeMetaData.getFlowConstraints() instanceof FixedFlow) {
                    flowConstraintsString = "FixedFlow";
                } else if (aeMetaData.getFlowConstraints() instanceof CapabilityLanguageFlow) {
                    flowConstraintsString = "CapabilityLanguageFlow";
                }

                if (flowConstraintsString != null) {
                    flowConstraintsList = new JList(new String[]{flowConstraintsString});
                    flowConstraintsList.setBorder(BorderFactory.createTitledBorder("FlowConstraints"));
                    flowConstraintsList.setVisible(false);
                }
            }

        }

        // The web service branch replaces the generic type icon with a label that checks the
        // service whenever it is painted.
        if (uriSpecifier != null) {
            // checks the web service in the background at most once per interval
            @SuppressWarnings("serial")
            JLabel serviceIconLabel = new JLabel() {

                // Each label keeps its own time of last check; 0 means it has never been checked.
                private long lastChecked = 0;

                @Override
                protected void paintComponent(Graphics g) {
                    // A check runs on the first paint and whenever the last check is older than
                    // the interval; painting itself never waits for the network.
                    if ((lastChecked == 0)
                            || ((lastChecked + webServiceAvailabilityCheckInterval) < Calendar.getInstance().getTimeInMillis())) {
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                // Runs on a background thread because isWebServiceAvailable opens
                                // a connection; the icon is changed through invokeLater since
                                // Swing components must be updated on the event thread.
                                lastChecked = Calendar.getInstance().getTimeInMillis();

                                if (isWebServiceAvailable(uriSpecifier)) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            setIcon(Resources.webServiceLargeIcon);
                                            setToolTipText("Web service call.");
                                            // Repainting the host panel makes the new icon and
                                            // tooltip visible at once.
                                            cpmPanel.repaint();
                                        }
                                    });
                                } else {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            setIcon(Resources.noWebMediumIcon);
                                            setToolTipText("Currently Unavailable Web Service.");
                                            cpmPanel.repaint();

                                        }
                                    });
                                }

                            }
                        };
                        // Minimum priority keeps these checks from competing with the user
                        // interface.
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                    // The label always paints immediately with whatever icon it currently holds.
                    super.paintComponent(g);
                }
            };
            serviceIconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            serviceIconLabel.setVerticalTextPosition(JLabel.BOTTOM);
            serviceIconLabel.setHorizontalTextPosition(JLabel.CENTER);
            iconPanel.add(serviceIconLabel);
            // The checking icon stays until the first background check replaces it.
            serviceIconLabel.setIcon(Resources.webCheckingMediumIcon);
            serviceIconLabel.setToolTipText("Web service call.");
            serviceIconLabel.setText("Web Service");
            iconPanel.remove(iconLabel);
            // Web services stop here, so capabilitiesEditPanel, capabilitiesShortPanel and the
            // parameter labels remain null for them.
            return;
        }

        if (casConsumerSpecifier != null) {
            iconLabel.setText("Consumer");
            iconLabel.setToolTipText("Cas Consumer: processes Inputs (CAS), but does not generate Outputs.");
            iconLabel.setIcon(Resources.casConsumerLargeIcon);

        } else if (collectionReaderDescription != null) {
            iconLabel.setText("Collection Reader");
            iconLabel.setToolTipText("Collection Reader: reads collection and generates outputs (CAS).");
            iconLabel.setIcon(Resources.collectionReaderLargeIcon);

            // Collection readers keep their name and description read-only in the card view.
            nameLabel.setEditable(false);
            descriptionField.setEditable(false);
        } else // specifier != null
        if (!specifier.isPrimitive()) {

            if (isUcompareAcceptable()) {
                iconLabel.setText("<html><center>U-Compare<br>Parallel<br>Aggregate</center></html>");
                iconLabel.setToolTipText("Parallel Aggeragate: Runs Multiple components in Parellel on the same Input data, allowing results to be compared by U-Compare Xmi Writer Cas Consumer Component");
                iconLabel.setIcon(Resources.aggregateUcompareMediumIcon);
                iconLabel.setHorizontalTextPosition(JLabel.CENTER);
            } else {
                iconLabel.setText("Aggregate");
                iconLabel.setToolTipText("Aggregate Analysis Engine: a container to hold child components.");
                iconLabel.setIcon(Resources.aggregateMediumIcon);
            }

            // One row per child, built by addChildPanel with the child's index in the full list.
            childrenPanel = new JPanel();
            childrenPanel.setLayout(new BoxLayout(childrenPanel, BoxLayout.Y_AXIS));
            for (int i = 0; i < aggregates.size(); i++) {

                ComponentDescription child = (ComponentDescription) aggregates.get(i);
                addChildPanel(child, i);
            }

            aggregatePanel = new JPanel(new BorderLayout());

            aggregatePanel.add(childrenPanel, BorderLayout.CENTER);

            // The flow constraints name is preferred; the flow controller name is used only when
            // there is none.
            String flowLabel = flowConstraintsString;
            if (flowLabel == null) {
                flowLabel = flowControllerString;
            }

            flowSidePanel = new FlowSidePanel(flowLabel);

            aggregatePanel.add(flowSidePanel, BorderLayout.WEST);
            centerPanel.add(aggregatePanel, BorderLayout.SOUTH);

        } else {

            if (Resources.isEvaluator(this)) {
                iconLabel.setText("Evaluator");
                iconLabel.setToolTipText("Evaluation Component: creates evaluations and comparisons for annotations of specified types.");
                iconLabel.setIcon(Resources.visualizerMediumIcon);

            } else {

                iconLabel.setText("Primitive");
                iconLabel.setToolTipText("Primitive Analysis Engine: processes Inputs to produce Outputs.");
                iconLabel.setIcon(Resources.primitiveMediumIcon);
            }

        }

        capabilitiesEditPanel = new JPanel();
        capabilitiesEditPanel.setLayout(new BoxLayout(capabilitiesEditPanel, BoxLayout.Y_AXIS));

        TypeOrFeature[] inputs = null;
        TypeOrFeature[] outputs = null;
        // Only the first capability is shown and edited. The loop copies the array of references,
        // so originalInputs holds the same TypeOrFeature objects but survives later setInputs
        // calls; three inputs give a three-element copy.
        Capability[] capabilities = md.getCapabilities();
        if ((capabilities != null) && (capabilities.length > 0)) {
            inputs = capabilities[0].getInputs();
            originalInputs = new TypeOrFeature[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                originalInputs[i] = inputs[i];
            }
        }

        // Collection readers get no inputs panel, and consumers, below, get no outputs panel.
        if (!isCollectionReader()) {
            inputPanel = new JPanel(new BorderLayout(10, 5));

            // An evaluator aggregate titles its inputs panel differently, in red, to mark the
            // special role.
            if (isAggregate() && Resources.isEvaluator(this)) {
                TitledBorder createTitledBorder = BorderFactory.createTitledBorder("Types to Evaluate");
                createTitledBorder.setTitleColor(Color.red);
                inputPanel.setBorder(createTitledBorder);
            } else {
                TitledBorder inPanelTitledBorder = BorderFactory.createTitledBorder("Inputs");
                inputPanel.setBorder(inPanelTitledBorder);
            }

            // The helper must back the list with a DefaultListModel, because the model is cast to
            // that type and edited directly.
            inputList = CpmListCellRenderer.createInputsOutputsListUsingDefaultListModel(inputs);
            inputList.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            inputsListModel = (DefaultListModel) inputList.getModel();
            // Vertical scrolling is never shown, while horizontal scrolling appears when the types
            // do not fit.
            inputPanel.add(new JScrollPane(inputList,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)
                    ,
                    BorderLayout.CENTER);

            inputEditPanel = new JPanel();
            inputEditPanel.setLayout(new BoxLayout(inputEditPanel, BoxLayout.Y_AXIS));

            // The add button opens the type browser; true sends chosen types to the inputs.
            ActionListener inputActionListener = new TypeSystemBrowseActionListener(
                    cpmPanel, this, md, inputsListModel, true);

            addInputListButton = new JButton("Add Input Type ...");
            addInputListButton.addActionListener(inputActionListener);

            // Two listeners run on remove: this controller deletes the selected type in
            // actionPerformed, and the second rebuilds the short panel and marks the workflow
            // modified.
            removeInputListButton = new JButton("Remove Selected Type");
            removeInputListButton.addActionListener(this);
            removeInputListButton.addActionListener(new ActionListener() {

                // Captured once when the listener is created, not re-read on each click, unlike
                // the output remove listener below.
                Capability[] capabilities = md.getCapabilities();

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    if (capabilities != null) {
                        recreateShortCapabilityPanel(capabilities);
                        capabilitiesModified = true;
                    }

                    cpmPanel.getEditButtonsPanel().checkAndSetModified(true);
                }
            });

            addInputListButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, addInputListButton.getPreferredSize().height));
            removeInputListButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, removeInputListButton.getPreferredSize().height));

            inputEditPanel.add(Box.createVerticalGlue());
            inputEditPanel.add(addInputListButton);
            inputEditPanel.add(removeInputListButton);
            inputEditPanel.add(Box.createVerticalGlue());

            inputPanel.add(inputEditPanel, BorderLayout.EAST);

            capabilitiesEditPanel.add(inputPanel);
        }

        // The output snapshot is taken the same way as the input one, as a copy of the first
        // capability's output array.
        if ((capabilities != null) && (capabilities.length > 0)) {
            outputs = capabilities[0].getOutputs();
            originalOutputs = new TypeOrFeature[outputs.length];
            for (int i = 0; i < outputs.length; i++) {
                originalOutputs[i] = outputs[i];
            }
        }
        if (!isCasConsumer()) {

            outputPanel = new JPanel();
            outputPanel.setLayout(new BorderLayout(10, 5));
            // An aggregate marked acceptable in the constructor gets the red compare title; an
            // evaluator gets the red exclusion title; all others use a plain title.
            if (isAggregate() && isUcompareAcceptable()) {

                TitledBorder createTitledBorder = BorderFactory.createTitledBorder("Outputs to Compare");
                createTitledBorder.setTitleColor(Color.red);
                outputPanel.setBorder(createTitledBorder);

            } else if (Resources.isEvaluator(this)) {

                TitledBorder createTitledBorder = BorderFactory.createTitledBorder("Types NOT to Evaluate");
                createTitledBorder.setTitleColor(Color.red);
                outputPanel.setBorder(createTitledBorder);
            } else {
                outputPanel.setBorder(BorderFactory.createTitledBorder("Outputs"));
            }

            outputList = CpmListCellRenderer.createInputsOutputsListUsingDefaultListModel(outputs);

            outputList.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            outputsListModel = (DefaultListModel) outputList.getModel();
            outputPanel.add(new JScrollPane(outputList,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)
                    ,
                    BorderLayout.CENTER);
            outputEditPanel = new JPanel();
            outputEditPanel.setLayout(new BoxLayout(outputEditPanel,
                    BoxLayout.Y_AXIS));
            addOutputListButton = new JButton("Add Output Type");

            ActionListener outputActionListener = new TypeSystemBrowseActionListener(
                    cpmPanel, this, md, outputsListModel, false);
            addOutputListButton.addActionListener(outputActionListener);

            removeOutputListButton = new JButton("Remove Selected Type");
            removeOutputListButton.addActionListener(this);

            // Re-reads the capabilities on each click and rebuilds the short panel; the
            // capabilitiesModified flag is set by actionPerformed, not here.
            removeOutputListButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    Capability[] capabilities = md.getCapabilities();
                    if (capabilities != null) {
                        recreateShortCapabilityPanel(capabilities);
                    }

                    cpmPanel.getEditButtonsPanel().checkAndSetModified(true);
                }
            });
            addOutputListButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, addOutputListButton.getPreferredSize().height));
            removeOutputListButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, removeOutputListButton.getPreferredSize().height));
            outputEditPanel.add(Box.createVerticalGlue());
            outputEditPanel.add(addOutputListButton);
            outputEditPanel.add(removeOutputListButton);
            outputEditPanel.add(Box.createVerticalGlue());

            outputPanel.add(outputEditPanel, BorderLayout.EAST);
            capabilitiesEditPanel.add(outputPanel);

        }

        // The short panel is built hidden now; getMainPanel or showEditButton places it into
        // parameterPanel and makes it visible.
        recreateShortCapabilityPanel(capabilities);

        ConfigurationParameter[] parameters;
        ConfigurationParameterDeclarations cpd;
        ConfigurationParameterSettings cps;

        md.getConfigurationParameterSettings();
        md.getConfigurationParameterDeclarations();

        String cpString = "";
        cpd = md.getConfigurationParameterDeclarations();
        parameters = cpd.getConfigurationParameters();
        cps = md.getConfigurationParameterSettings();

        // Labels are built only when both declarations and settings exist; otherwise
        // configurationParametersPanel stays null.
        if ((parameters != null) && (cps != null)) {

            configurationParametersPanel = new ScrollableFlowPanel();

            for (int i = 0; i < parameters.length; i++) {
                String pname = parameters[i].getName();
                String ptype = parameters[i].getType();
                boolean isMultiValued = parameters[i].isMultiValued();
                Object pvalue = cps.getParameterValue(pname);

                // A multi-valued parameter shows its array through Arrays.deepToString, so the
                // values a and b appear as name: [a, b] in bold; any non-array value shows as the
                // text null.
                if (isMultiValued) {
                    if (pvalue instanceof Object[]) {
                        Object obj[] = (Object[]) pvalue;
                        cpString = "<html>" + pname + ": <b>" + Arrays.deepToString(obj) + "</b>";
                    } else {
                        cpString = "<html>" + pname + ": <b>" + "null" + "</b>";
                    }
                } else {
                    cpString = "<html>" + pname + ": <b>" + pvalue + "</b>";
                }

                // Three non-breaking spaces leave a gap between parameter labels in the flow
                // layout.
                final JLabel parameterNameValueLabel = new JLabel(cpString + "&nbsp;&nbsp;&nbsp;</html");
                configurationParametersPanel.add(parameterNameValueLabel);
            }

            configurationParametersPanel.setBorder(BorderFactory.createTitledBorder("Configuration Parameters"));
            parameterPanel.add(configurationParametersPanel, BorderLayout.SOUTH);
        }

        // isEmptyConfigPanel comes from the superclass; only a non-empty config panel gets the
        // titled border.
        if (!isEmptyConfigPanel()) {
            configPanel.setBorder(BorderFactory.createTitledBorder("Configuration Parameters"));
        }

    }

    /**
     * Replaces the reference only, without adding the panel anywhere; callers must place the new
     * panel into parameterPanel themselves.
     */
    final void recreateShortCapabilityPanel(Capability[] capabilities) {
        capabilitiesShortPanel = createCapabilitiesPanel(capabilities, this);

        capabilitiesShortPanel.setVisible(false);
    }

    /**
     * Parses the URI, opens a connection and fetches its content, closing it when it is Closeable.
     * A syntax, malformed URL or I/O failure gives false. The call blocks on the network, so
     * callers run it on background threads.
     */
    public static boolean isWebServiceAvailable(URISpecifier uriSpecifier) {
        boolean uriAvailable = true;
        try {
            URI uri = new URI(uriSpecifier.getUri());
            URL url = uri.toURL();
            URLConnection urlc = url.openConnection();
            Object content = urlc.getContent();
            if (content instanceof Closeable) {
                ((Closeable) content).close();
            }
        } catch (URISyntaxException use) {
            uriAvailable = false;
        } catch (MalformedURLException e1) {
            uriAvailable = false;
        } catch (IOException e) {
            uriAvailable = false;
        }

        return uriAvailable;
    }

    public JPanel getMainPanel() {
        return parentPanel;
    }

    /**
     * Prepares the card for display: with a config panel there is no border, the fields are
     * editable and the edit panels are added; without one, a rounded border marks selection and
     * the short panels are shown. Either way the host's AE list is refreshed.
     */
    public JPanel getMainPanel(boolean isSelected, boolean hasConfigPanel) {

        if (!hasConfigPanel) {
            if (isSelected) {
                parentPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(5, 8, 5, 8),
                        Resources.roundedSelectedBorder));
            } else {
                parentPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(5, 8, 5, 8),
                        Resources.roundedBorder));
            }
        } else {
            parentPanel.setBorder(null);
        }

        nameLabel.setEditable(hasConfigPanel);
        descriptionField.setEditable(hasConfigPanel);
        if (hasConfigPanel) {

            parameterPanel.add(capabilitiesEditPanel, BorderLayout.CENTER);
            if (!isEmptyConfigPanel()) {
                parameterPanel.add(configPanel, BorderLayout.SOUTH);
            }
        } else {
            boolean isEmpty = isEmptyConfigPanel();

            if (capabilitiesShortPanel != null) {

                parameterPanel.add(capabilitiesShortPanel, BorderLayout.CENTER);
                capabilitiesShortPanel.setVisible(true);
            }

            if (configurationParametersPanel != null) {
                parameterPanel.add(configurationParametersPanel, BorderLayout.SOUTH);
            }

        }

        cpmPanel.refreshAEList(false);
        return parentPanel;
    }

    /**
     * Returns null for web services, whose md is never set.
     */
    @Override
    public Capability[] getCapabilities() {
        if (this.md == null) {
            return null;
        } else {
            return md.getCapabilities();
        }
    }

    @Override
    public AnalysisEngineDescription getSpecifier() {
        return specifier;
    }

    public Vector<AEDescriptionController> getAggregates() {
        return aggregates;
    }

    public void setAnnotationGrouper(boolean b) {
        this.isAnnotationGrouper = b;
    }

    /**
     * When the specifier has an implementation name, that name alone decides; setAnnotationGrouper
     * matters only when the specifier or its implementation name is null.
     */
    public boolean isAnnotationGrouper() {
        if (getSpecifier() != null && getSpecifier().getImplementationName() != null) {
            return getSpecifier().getImplementationName().equals("org.ixnomex.comparable.analysis_engine.AnnotationGrouper");
        }
        return isAnnotationGrouper;
    }

    /**
     * Decided only by whether the aggregates vector was given, not by the descriptor's
     * isPrimitive.
     */
    @Override
    public boolean isAggregate() {

        if (aggregates != null) {

            return true;
        }
        return false;

    }

    /**
     * Builds a horizontal row per capability: an inputs panel unless the component is a reader, an
     * outputs panel unless it is a consumer, then language and sofa panels only when non-empty.
     * One capability with two inputs, one output and no languages or sofas gives a row of two
     * panels.
     */
    public static JPanel createCapabilitiesPanel(Capability[] capabilities, ComponentDescription componentDescription) {
        JPanel scrollableFlowPanel = new JPanel();
        scrollableFlowPanel.setLayout(new BoxLayout(scrollableFlowPanel, BoxLayout.X_AXIS));
        scrollableFlowPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        JPanel inputPanel;
        for (int i = 0; i < capabilities.length; i++) {
            Capability capability = capabilities[i];
            if (!componentDescription.isCollectionReader()) {
                if (Resources.isEvaluator(componentDescription)) {
                    // For evaluators the first panel lists the capability's outputs, so both
                    // panels of an evaluator show output types under different titles.
                    inputPanel = createIOCapabilityPanel(capability.getOutputs(), "Types to Evaluate");
                } else {
                    inputPanel = createIOCapabilityPanel(capability.getInputs(), "Inputs");
                }

                scrollableFlowPanel.add(inputPanel);
            }
            if (!componentDescription.isCasConsumer()) {
                JPanel outputPanel;
                if (componentDescription.isAggregate()
                        && componentDescription.isUcompareAcceptable()) {
                    outputPanel = createIOCapabilityPanel(capability.getOutputs(), "Outputs to Compare");
                } else if (Resources.isEvaluator(componentDescription)) {
                    outputPanel = createIOCapabilityPanel(capability.getOutputs(), "Types NOT to Evaluate");
                } else {
                    outputPanel = createIOCapabilityPanel(capability.getOutputs(), "Outputs");
                }
                scrollableFlowPanel.add(outputPanel);
            }

            String[] languagesSupported = capability.getLanguagesSupported();
            createCapabilityPanel(scrollableFlowPanel, languagesSupported, "Supported Languages");
            createCapabilityPanel(scrollableFlowPanel, capability.getInputSofas(), "Input Sofas");
            createCapabilityPanel(scrollableFlowPanel, capability.getOutputSofas(), "Output Sofas");
        }
        return scrollableFlowPanel;
    }

    /**
     * Adds one TypeLabel per type; the titles must match the three special strings exactly for the
     * red color to apply.
     */
    private static JPanel createIOCapabilityPanel(TypeOrFeature[] inputs, String title) {

        TitledBorder titledBorder;
        JPanel ioCapabilityPanel = new ScrollableFlowPanel();

        titledBorder = BorderFactory.createTitledBorder(title);

        if (title.equals("Outputs to Compare") || title.equals("Types NOT to Evaluate") || title.equals("Types to Evaluate")) {
            titledBorder.setTitleColor(Color.red);

        }
        titledBorder.getBorder().getBorderInsets(ioCapabilityPanel).set(0, 0, 0, 0);
        ioCapabilityPanel.setBorder(titledBorder);
        ioCapabilityPanel.getInsets().set(0, 0, 0, 0);

        if (inputs.length > 0) {
            TypeLabel typeLabel;
            for (int j = 0; j < inputs.length; j++) {
                typeLabel = new TypeLabel(inputs[j]);

                ioCapabilityPanel.add(typeLabel);
            }
        }
        return ioCapabilityPanel;
    }

    /**
     * Returns null and adds nothing for an empty array. Otherwise it adds one label per string;
     * the second add re-adds the same child, which Container.add handles by removing it first, so
     * the panel appears once.
     */
    private static JPanel createCapabilityPanel(JPanel scrollableFlowPanel, String[] languagesSupported, String title) {
        JPanel languageSupportedPanel = null;
        if (languagesSupported.length > 0) {
            if (languageSupportedPanel == null) {
                languageSupportedPanel = new ScrollableFlowPanel();
                languageSupportedPanel.setBorder(BorderFactory.createTitledBorder(title));
                languageSupportedPanel.getInsets().set(0, 0, 0, 0);
                scrollableFlowPanel.add(languageSupportedPanel);
            }
            for (int j = 0; j < languagesSupported.length; j++) {

                String string = languagesSupported[j];

                languageSupportedPanel.add(new JLabel(string));
            }
        }
        if (languageSupportedPanel != null) {
            scrollableFlowPanel.add(languageSupportedPanel);
        }
        return languageSupportedPanel;
    }

    @Override
    public boolean isUcompareAcceptable() {
        return ucompareAcceptable;
    }

    @Override
    public MetaDataPanel getConfigPanel() {
        return configPanel;
    }

    /**
     * @param configPanel
     *            the panel to add
     */
    public void setAnnotationGrouperPanel(MetaDataPanel configPanel) {
        parentConfigPanel.add(configPanel);
    }

    /**
     * validate is needed after removing a child so the container lays out its remaining children
     * again.
     */
    public void removeAnnotationGrouperPanel(MetaDataPanel configPanel2) {
        parentConfigPanel.remove(configPanel2);
        parentConfigPanel.validate();

    }

    @Override
    public ProcessingResourceMetaData getMetaData() {
        return this.md;
    }

    @Override
    public boolean isLocal() {
        return this.isLocal;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getRemoveButton() {
        return removeButton;
    }

    /**
     * Converts the edit button's bounds into main panel coordinates by adding each ancestor's
     * location while walking up. The button must be inside the main panel; otherwise the walk
     * reaches a null parent and throws.
     */
    Rectangle getBoundsOfEditButton() {
        Container c = editButton;
        Rectangle rect = c.getBounds();
        for (; (c = c.getParent()) != getMainPanel();) {
            Point p = c.getLocation();
            rect.translate(p.x, p.y);
        }
        return rect;
    }

    /**
     * Same walk as for the edit button, stopping at parentPanel directly.
     */
    Rectangle getBoundsOfRemoveButton() {

        Container c = removeButton;
        Rectangle rect = c.getBounds();
        for (; (c = c.getParent()) != parentPanel;) {
            Point p = c.getLocation();
            rect.translate(p.x, p.y);
        }
        return rect;
    }

    /**
     * Dispatches on the event source: the add and remove type buttons edit the first capability,
     * the edit button opens this component for editing, and the remove button takes it out of the
     * workflow.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addInputListButton) {
            String inputStr = inputTextField.getText();
            Capability[] capabilities = md.getCapabilities();

            if (inputStr.length() > 0) {

                // As in the browse listener, a single empty capability is created first when none
                // exists.
                if (capabilities == null || capabilities.length == 0) {
                    capabilities = new Capability[1];
                    Capability capability = UIMAFramework
                            .getResourceSpecifierFactory().createCapability();
                    capabilities[0] = capability;
                    md.setCapabilities(capabilities);
                }
                Capability capability = capabilities[0];
                capability.addInputType(inputStr, true);
                inputsListModel.addElement(inputStr);
                capabilitiesModified = true;
            }

        } else if (e.getSource() == removeInputListButton) {
            int index = inputList.getSelectedIndex();
            Capability[] capabilities = md.getCapabilities();
            // Nothing happens when no row is selected, since getSelectedIndex returns -1 then.
            if ((index >= 0) && (capabilities != null)
                    && (capabilities.length > 0)
                    && capabilities[0].getInputs().length >= index) {
                Capability capability = capabilities[0];
                TypeOrFeature[] inputs = capability.getInputs();
                // Builds an array one shorter and shifts later entries down. Removing index 1 from
                // [A, B, C] copies A to 0, skips B and copies C to 1, giving [A, C].
                TypeOrFeature[] removedInputs = new TypeOrFeature[inputs.length - 1];
                for (int i = 0; i < inputs.length; i++) {
                    if (i != index)
                        removedInputs[i < index ? i : i - 1] = inputs[i];
                }
                capability.setInputs(removedInputs);
                // The list model and the capability array are changed at the same index so that
                // list rows keep matching the capability's types.
                inputsListModel.remove(index);
                capabilitiesModified = true;

            }

        } else if (e.getSource() == addOutputListButton) {
            String outputStr = outputTextField.getText();
            Capability[] capabilities = md.getCapabilities();
            if (outputStr.length() > 0) {
                // Outputs follow the same rules as inputs: a capability is created on demand and
                // the list model is kept in step.
                if (capabilities == null || capabilities.length == 0) {
                    capabilities = new Capability[1];
                    Capability capability = UIMAFramework
                            .getResourceSpecifierFactory().createCapability();
                    capabilities[0] = capability;
                    md.setCapabilities(capabilities);
                }
                if (D.d) {
                    System.out.println("outputStr = " + outputStr + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }
                Capability capability = capabilities[0];
                capability.addOutputType(outputStr, true);
                outputsListModel.addElement(outputStr);
                capabilitiesModified = true;
            }
        } else if (e.getSource() == removeOutputListButton) {
            int index = outputList.getSelectedIndex();
            Capability[] capabilities = md.getCapabilities();
            if ((index >= 0) && (capabilities != null)
                    && (capabilities.length > 0)
                    && capabilities[0].getOutputs().length >= index) {
                Capability capability = capabilities[0];
                TypeOrFeature[] outputs = capability.getOutputs();
                // Same removal as for inputs: removing index 0 from [X, Y] gives [Y].
                TypeOrFeature[] removedOutputs = new TypeOrFeature[outputs.length - 1];
                for (int i = 0; i < outputs.length; i++) {
                    if (i != index)
                        removedOutputs[i < index ? i : i - 1] = outputs[i];
                }
                capability.setOutputs(removedOutputs);
                outputsListModel.remove(index);
                capabilitiesModified = true;

            }

        }

        else if (e.getSource() == editButton) {
            // Hands this controller to the host to show it in edit mode, which leads to
            // hideEditButton.
            cpmPanel.transientToChildController(this, true, true);
        } else if (e.getSource() == removeButton) {

            // A collection reader is cleared from the workflow rather than removed as a child.
            if (isCollectionReader()) {
                if (D.d) {
                    System.out.println("remove button pressed. " + Thread.currentThread().getStackTrace()[1]);
                }
                cpmPanel.clearCollectionReader();
            } else if (cpmPanel.isTopAE() && cpmPanel.isUcompareMode()
                    && cpmPanel.isNotUcompareModeWithout(this)) {

                if (D.d) {
                    System.out.println("UNWRAP! " + Thread.currentThread().getStackTrace()[1]);
                }

                // When the host reports the three conditions, the surrounding aggregates are
                // unwrapped first, and the child is removed only if unwrapping reports success.
                if (cpmPanel.unwrapUcompareAggregates(this)) {
                    cpmPanel.removeChildAESpecifier(this);
                }
            } else {
                cpmPanel.removeChildAESpecifier(this);
            }

            // Descriptors already marked as modified for this component are deleted when the
            // selected variation name counts as a modified one.
            if (PropertiesManager.isModifiedVariationName(cpmPanel.getEditButtonsPanel().getSelectedVariationName())) {
                cpmPanel.getPropertiesManager().deleteModificationMarkedDescriptors(this);
            }

        }
    }

    /**
     * Switches the card into edit mode. Buttons are hidden and this controller stops listening to
     * them, the fields become editable, and parameterPanel is refilled with the capability edit
     * panel and the config panel. Children and the flow side panel are hidden while the flow
     * controller panel is shown. Pair each call with one showEditButton, which adds the listeners
     * back.
     */
    public void hideEditButton() {
        cpmPanel.dumpTreeProcessors();

        if (D.d) {
            System.out.println("isModified() = " + isModified() + " " + Thread.currentThread().getStackTrace()[1]);
        }

        editButton.setVisible(false);
        editButton.removeActionListener(this);
        removeButton.setVisible(false);
        removeButton.removeActionListener(this);
        nameLabel.setEditable(true);
        descriptionField.setEditable(true);

        // Clearing first guarantees that the short panel and parameter labels no longer share the
        // layout with the edit panels.
        parameterPanel.removeAll();

        if (capabilitiesShortPanel != null) {
            parameterPanel.remove(capabilitiesShortPanel);
        }

        parameterPanel.add(capabilitiesEditPanel, BorderLayout.CENTER);

        if (configurationParametersPanel != null) {
            parameterPanel.remove(configurationParametersPanel);
        }

        // The config panel is added even when isEmptyConfigPanel reports it empty, unlike in
        // getMainPanel.
        parameterPanel.add(configPanel, BorderLayout.SOUTH);

        if (childrenPanel != null) {
            childrenPanel.setVisible(false);
        }

        if (flowControllerPanel != null) {
            flowControllerPanel.setVisible(true);
        }
        if (flowSidePanel != null) {
            flowSidePanel.setVisible(false);
        }

        // For non-aggregates the host's AE list is hidden while editing.
        if (!isAggregate()) {
            cpmPanel.aeList.setVisible(false);
            cpmPanel.refreshAEList(true);
        }
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int index) {
        this.parentIndex = index;
    }

    /**
     * Leaves edit mode. With save, the variation file for the selected variation is parsed and
     * this controller is put back into the workflow; if that fails, the error is shown and the
     * rest goes as without save. Without save, inputs and outputs return to the snapshot taken
     * before editing. In both cases the buttons, read-only fields and short panels come back.
     */
    public void showEditButton(boolean save, AEDescriptionController previousController) {
        cpmPanel.dumpTreeProcessors();
        URL variationURL;

        if (save) {
            // The variation file for the selected variation and this controller is looked up
            // through the properties manager.
            variationURL = cpmPanel.getPropertiesManager().getVariationFile(cpmPanel.getEditButtonsPanel().getSelectedVariationName(), this, cpmPanel, true);
            try {

                XMLInputSource in = new XMLInputSource(variationURL);
                // The parsed descriptor's type decides which field is set, and the other fields
                // are nulled so that isCasConsumer and isCollectionReader reflect the new type. md
                // is not re-read here, so the capability handling below works on the metadata held
                // before the save.
                ResourceSpecifier specifier2 = UIMAFramework.getXMLParser().parseResourceSpecifier(in);

                if (specifier2 instanceof AnalysisEngineDescription) {
                    AnalysisEngineDescription analysisEngineDescription = (AnalysisEngineDescription) specifier2;

                    specifier = analysisEngineDescription;
                    this.casConsumerSpecifier = null;
                    this.collectionReaderDescription = null;
                } else if (specifier2 instanceof CasConsumerDescription) {
                    casConsumerSpecifier = (CasConsumerDescription) specifier2;
                    collectionReaderDescription = null;
                    specifier = null;
                } else if (specifier2 instanceof CollectionReaderDescription) {
                    collectionReaderDescription = (CollectionReaderDescription) specifier2;
                    this.specifier = null;
                    casConsumerSpecifier = null;
                }

                if (D.d) {
                    System.out.println("specifier = " + specifier2.getSourceUrlString() + " " + Thread.currentThread().getStackTrace()[1]);
                }

                if (previousController.getSpecifier() != null) {
                    if (D.d) {
                        System.out.println("previousController.getSpecifier().getSourceUrlString() = "
                                + previousController.getSpecifier().getSourceUrlString() + " "
                                + Thread.currentThread().getStackTrace()[1]);
                    }
                }

                if (D.d) {
                    System.out.println("getImports() = " + getImports() + " " + Thread.currentThread().getStackTrace()[1]);
                }

                // A saved collection reader is registered with the host and then replaces the
                // child at index 0 of the current parent.
                if (specifier2 instanceof CollectionReaderDescription) {
                    cpmPanel.setCollectionReaderDescription(this, false);
                    AEDescriptionController currentParentController = cpmPanel.getCurrentAEController();
                    currentParentController.replaceChild(this, 0);
                } else {
                    // At the top level the CPE processor is removed, pointed at this controller's
                    // import, and re-added at the same index before the child is replaced in the
                    // parent.
                    if (cpmPanel.isTopAE()) {

                        if (D.d) {
                            System.out.println("getImports().getName() = " + getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);
                        }
                        CpeCasProcessor cpeCasProcessor = cpmPanel.getCpeCasProcessorContains(this);

                        int index = cpmPanel.removeAEController(cpeCasProcessor, this);
                        if (D.d) {
                            System.out.println("index = " + index + " " + Thread.currentThread().getStackTrace()[1]);
                        }
                        CpeComponentDescriptor cpeComponentDescriptor = cpeCasProcessor.getCpeComponentDescriptor();
                        cpeComponentDescriptor.setImport(getImports());
                        if (D.d) {
                            System.out.println("this.specifierUrl = " + this.specifierUrl + " " + Thread.currentThread().getStackTrace()[1]);
                        }

                        cpmPanel.addCpeCasProcessorToCpeDesc(index, cpeCasProcessor);
                        cpmPanel.addAE(cpeCasProcessor, index, index);

                        AEDescriptionController currentParentController = cpmPanel.getCurrentAEController();
                        index = currentParentController.replaceChild(this, index);
                    } else {
                        // Inside an aggregate, the child is replaced at its parent index, its AE
                        // row is removed, and the aggregate is read again from specifierUrl and
                        // added back at the same index.
                        AEDescriptionController currentParentController = cpmPanel.getCurrentAEController();
                        int index = getParentIndex();
                        if (D.d) {
                            System.out.println("index = " + index + " " + Thread.currentThread().getStackTrace()[1]);
                        }

                        index = currentParentController.replaceChild(this, index);
                        cpmPanel.removeAE(index, index);

                        ComponentDescription controller = cpmPanel.readAggregate(null, this.specifierUrl, this.imports, false);
                        cpmPanel.addAE(index, index, specifierUrl, controller);

                    }
                }

            } catch (InvalidXMLException | IOException | ResourceConfigurationException
                    | ResourceInitializationException | CpeDescriptorException e) {

                // A parse or workflow error is shown. The view still switches back below, as
                // without save: inputs and outputs return to the snapshot.
                cpmPanel.displayError(e);
                save = false;
            }
        } else {
            isCollectionReader();
        }

        // The buttons and their listeners come back, and the fields return to read-only.
        editButton.setVisible(true);
        editButton.addActionListener(this);
        removeButton.setVisible(true);
        removeButton.addActionListener(this);

        nameLabel.setEditable(false);
        descriptionField.setEditable(false);

        // The editable config panel leaves the layout, and the read-only parameter labels return
        // when they exist.
        parameterPanel.remove(configPanel);
        if (configurationParametersPanel != null) {
            parameterPanel.add(configurationParametersPanel, BorderLayout.SOUTH);
        }
        if (childrenPanel != null) {
            childrenPanel.setVisible(true);
        }
        if (flowSidePanel != null) {
            flowSidePanel.setVisible(true);
        }

        this.capabilitiesModified = false;
        Capability[] capabilities = md.getCapabilities();

        // capabilities must be non-null here. After a save, the snapshot is refreshed from the
        // current capability; after a cancel, the list models and the capability arrays go back to
        // the snapshot. For example, inputs [A, B] with C added during editing show [A, B] again
        // after a cancel.
        if (capabilities.length > 0) {
            Capability capability = capabilities[0];

            if (save) {

                if (!isCollectionReader()) {
                    TypeOrFeature[] inputs = capability.getInputs();
                    originalInputs = new TypeOrFeature[inputs.length];
                    for (int i = 0; i < inputs.length; i++) {
                        originalInputs[i] = inputs[i];
                    }
                }
                if (!isCasConsumer()) {
                    TypeOrFeature[] outputs = capabilities[0].getOutputs();
                    originalOutputs = new TypeOrFeature[outputs.length];
                    for (int i = 0; i < outputs.length; i++) {
                        originalOutputs[i] = outputs[i];
                    }

                }

            }

            else {

                if (!isCollectionReader()) {
                    this.inputsListModel.clear();
                    CpmListCellRenderer.setInputsOutputsToDefaultListModel(originalInputs, inputsListModel);
                    capability.setInputs(originalInputs);
                }
                if (!isCasConsumer()) {
                    this.outputsListModel.clear();
                    CpmListCellRenderer.setInputsOutputsToDefaultListModel(originalOutputs, outputsListModel);
                    capability.setOutputs(originalOutputs);
                }
            }
        }

        // The short panel is rebuilt from the capabilities as they stand after the save or
        // restore.
        recreateShortCapabilityPanel(capabilities);

        parameterPanel.remove(capabilitiesEditPanel);

        if (capabilitiesShortPanel != null) {
            capabilitiesShortPanel.setVisible(true);
            parameterPanel.add(capabilitiesShortPanel, BorderLayout.CENTER);
        }

        if (flowControllerPanel != null) {
            flowControllerPanel.setVisible(false);

            if (save) {
                // The flow controller import is rebuilt with a name taken from the text field.
                FlowControllerDeclaration flowControllerDeclaration = this.specifier.getFlowControllerDeclaration();
                if (flowControllerDeclaration != null) {
                    Import ret = UIMAFramework.getResourceSpecifierFactory().createImport();
                    ret.setName(flowControllerTextField
                            .getText());
                    flowControllerDeclaration.setImport(ret);
                }

            }

        }
        // Below the top level the whole card is rebuilt, which replaces parentPanel and every
        // sub-panel; the top level keeps its current card.
        if (!cpmPanel.isTopAE()) {
            initMainPanel();
        }

        // The host's AE list becomes visible again and is refreshed, undoing the hiding done in
        // hideEditButton.
        cpmPanel.aeList.setVisible(true);
        cpmPanel.refreshAEList(true);
    }

    public AEDescriptionController getBackupedCloneController() {
        return backupedCloneController;
    }

    public void setBackupedCloneController(AEDescriptionController backupedCloneController) {
        this.backupedCloneController = backupedCloneController;
    }

    /**
     * Finds the old child with indexOf, which uses this class's equals: the same object, an equal
     * specifier or an equal source URL. The int overload may still override that index by import
     * name. At the top level the matching CPE processor is then pointed at the new child.
     */
    public int replaceChild(AEDescriptionController childController, AEDescriptionController oldController) {

        Vector<AEDescriptionController> aggregates2 = getAggregates();
        int index = aggregates2.indexOf(oldController);
        if (D.d) {
            System.out.println("oldController.getImports().getName() = " + oldController.getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);
        }

        index = this.replaceChild(childController, index);

        if (cpmPanel.isTopAE() && !childController.isCollectionReader()) {

            if (D.d) {
                System.out.println("replacing cpeCasProcessor... " + Thread.currentThread().getStackTrace()[1]);
            }
            // The CPE processor list does not count the collection reader, which sits first among
            // the children; with a reader present, child index 2 maps to processor index 1.
            int cpeIndex = index;
            if (cpmPanel.hasCollectionReader()) {
                cpeIndex--;
            }
            CpeCasProcessor cpeCasProcessor = cpmPanel.getCpeCasProcessor(cpeIndex);
            CpeComponentDescriptor cpeComponentDescriptor = cpeCasProcessor.getCpeComponentDescriptor();
            cpeComponentDescriptor.setImport(childController.getImports());
            cpeComponentDescriptor.setSourceUrl(childController.specifierUrl);
            cpmPanel.putToCasProcessorsMap(cpeCasProcessor, childController);
        }
        return index;
    }

    /**
     * Replaces one child and returns the index used. A child whose import name equals the new
     * child's overrides the given index, and the last match wins: for imports [x, y, z] and a new
     * child importing y, index 1 is used whatever was passed. With no match the given index must
     * be valid. The flow entry at that index is overwritten with the child's name.
     */
    int replaceChild(AEDescriptionController childController, int index) {

        if (D.d) {
            System.out.println("parentcontroller.getImports().getName() = " + this.getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);
        }

        // The child panel is rebuilt from the list before the swap below is made.
        this.resetChildPanel(false);
        Vector<AEDescriptionController> aggregates = getAggregates();
        for (int i = 0; i < aggregates.size(); i++) {
            final AnalysisEngineDescription specifier2 = aggregates.get(i).getSpecifier();
            if (aggregates.get(i).getImports().getName().equals(childController.getImports().getName())) {
                index = i;
            }
            if (specifier2 != null) {
                if (D.d) {
                    System.out.println("aggregates.get(i) = " + aggregates.get(i).getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);
                }
            }
        }
        if (D.d) {
            System.out.println("index = " + index + " " + Thread.currentThread().getStackTrace()[1]);
        }
        aggregates.remove(index);
        aggregates.add(index, childController);

        boolean overwrite = true;
        updateDelegateSpecifierName(index, childController.getName(), overwrite);

        return index;

    }

    /**
     * Appends at the end of the children, which also appends to the flow.
     */
    public void addChildAE(AEDescriptionController childController, Import imports) {

        addChildAE(childController, imports, aggregates.size());

    }

    /**
     * Adds a delegate under a key made unique among the children's titles, inserts the key into
     * the flow at index, and inserts the child into both the list and the key map. The import gets
     * the same name as the given one and is passed to overrideByUsersDefault before being stored.
     */
    public void addChildAE(AEDescriptionController childController, Import imports, int index) {

        Import ret = UIMAFramework.getResourceSpecifierFactory().createImport();
        ret.setName(imports.getName());
        cpmPanel.getPropertiesManager().overrideByUsersDefault(ret);

        String newButUniqueName = makeUniqueDescriptorName(childController.getTitle());

        specifier.getDelegateAnalysisEngineSpecifiersWithImports().put(
                newButUniqueName, ret);

        if (D.d) {
            System.out.println("specifier.getDelegateAnalysisEngineSpecifiersWithImports() = "
                    + specifier.getDelegateAnalysisEngineSpecifiersWithImports() + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }

        boolean overwrite = false;
        updateDelegateSpecifierName(index, newButUniqueName, overwrite);

        aggregates.add(index, childController);

        delegateAnalysisEngineSpecifiersMap.put(newButUniqueName, childController);

        this.resetChildPanel(true);

    }

    /**
     * Only aggregates without a flow controller declaration have a flow array to update. Inserting
     * n at 1 into [a, b, c] gives [a, n, b, c]; overwriting at 1 gives [a, n, c]. Insert accepts
     * indices 0 to the array length, and overwrite leaves the array unchanged when the index is
     * out of range.
     */
    private void updateDelegateSpecifierName(int index, String newButUniqueName, boolean overwrite) {
        if ((specifier.getFlowControllerDeclaration() == null)
                || !(specifier.getFlowControllerDeclaration() instanceof FlowControllerDeclaration)) {
            FlowConstraints flowConstraints = specifier.getAnalysisEngineMetaData().getFlowConstraints();
            if (flowConstraints instanceof FixedFlow) {
                FixedFlow fixedFlow = (FixedFlow) flowConstraints;
                String[] flow = fixedFlow.getFixedFlow();

                String[] balancerFlow = overwrite ? new String[flow.length]
                        : new String[flow.length + 1];
                for (int i = 0; i < balancerFlow.length; i++) {
                    if (overwrite) {
                        balancerFlow[i] = (i == index) ? newButUniqueName : flow[i];
                    } else {
                        balancerFlow[i] = (i < index) ? flow[i] : (i
                                == index) ? newButUniqueName : flow[i - 1];
                    }
                }
                fixedFlow.setFixedFlow(balancerFlow);
            } else if (flowConstraints instanceof CapabilityLanguageFlow) {
                CapabilityLanguageFlow flow2 = (CapabilityLanguageFlow) flowConstraints;
                String[] flow = flow2.getCapabilityLanguageFlow();
                String[] balancerFlow = overwrite ? new String[flow.length]
                        : new String[flow.length + 1];
                for (int i = 0; i < balancerFlow.length; i++) {
                    if (overwrite) {
                        balancerFlow[i] = (i == index) ? newButUniqueName
                                : flow[i];
                    } else {
                        balancerFlow[i] = (i < index) ? flow[i] : (i == index)
                                ? newButUniqueName : flow[i - 1];
                    }

                }
                flow2.setCapabilityLanguageFlow(balancerFlow);
            }
        }
        if (D.d) {
            System.out.println("specifier.getAnalysisEngineMetaData().getFlowConstraints() = "
                    + specifier.getAnalysisEngineMetaData().getFlowConstraints()
                    + " " + Thread.currentThread().getStackTrace()[1]);
        }
        if (D.d) {
            System.out.println("delegateAEKey = " + newButUniqueName + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }
    }

    /**
     * Rebuilds the child rows from visible children only, numbering them by their position among
     * visible ones. The flow side panel is removed when none are visible. It needs childrenPanel,
     * aggregatePanel and flowSidePanel, which initMainPanel builds only for aggregates.
     */
    public void resetChildPanel(boolean set) {
        if (set) {
            childrenChanged = true;
        }

        if (isAggregate()) {
            childrenPanel.removeAll();
            int count = 0;
            for (int i = 0; i < aggregates.size(); i++) {

                AEDescriptionController child = aggregates.get(i);

                if (child.isVisible()) {

                    if (D.d) {
                        System.out.println("child.getName() = " + child.getName()
                                + " " + Thread.currentThread().getStackTrace()[1]);
                    }
                    addChildPanel(child, count);
                    count++;
                }
            }
            if (count == 0) {
                aggregatePanel.remove(flowSidePanel);
            } else {
                aggregatePanel.add(flowSidePanel, BorderLayout.WEST);
            }
        }
    }

    public void setPsuedoName(String psuedoName) {
        this.psuedoName = psuedoName;
    }

    /**
     * The superclass name wins. When it is null, the name comes from the reader or consumer
     * metadata, the service URI or the pseudo name in that order, and null is returned otherwise.
     */
    @Override
    public String getName() {
        if (super.getName() == null) {
            if (isCollectionReader()) {

                return collectionReaderDescription.getMetaData().getName();
            } else if (isCasConsumer()) {

                return casConsumerSpecifier.getMetaData().getName();
            } else if (uriSpecifier != null) {

                return uriSpecifier.getUri();
            } else {
                if (psuedoName != null) {
                    return psuedoName;
                }
                if (D.d) {
                    System.out.println("getSpecifier().getImplementationName() = "
                            + getSpecifier().getImplementationName() + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }

            }
        }
        return super.getName();

    }

    /**
     * The comparable adapter child never gets a row of its own.
     */
    public void addChildPanel(ComponentDescription child, int count) {
        if (child.isComparableAnalysisEngineAdapter()) {
            return;
        }

        boolean fixedFlow = isFixedFlow();

        JPanel childPanel = createChildComponentPanel(child, cpmPanel);

        childrenPanel.add(childPanel);
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }

    /**
     * Same row builder without a component to repaint after a web service check.
     */
    public static JPanel createChildComponentPanel(ComponentDescription child) {
        return createChildComponentPanel(child, null);
    }

    /**
     * Builds one row: a small type icon and a local or web service icon on the west, the name in
     * the center. A null child gives an empty row with only the blank icon, and a
     * DummyCategorizedDescriptor shows the unavailable icon with its exception's simple class name
     * and message.
     */
    public static JPanel createChildComponentPanel(ComponentDescription child,
            final JComponent repaintedComponentWhenWebserviceChecked) {

        JPanel childPanel = new JPanel(new BorderLayout());

        final JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
        iconPanel.setOpaque(false);

        childPanel.add(iconPanel, BorderLayout.WEST);

        JLabel smallIconLabel = new JLabel();
        smallIconLabel.setOpaque(false);

        smallIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        iconPanel.add(smallIconLabel);

        if (child == null) {
            return childPanel;
        }

        if (child instanceof DummyCategorizedDescriptor) {

            DummyCategorizedDescriptor dummyCategorizedDescriptor = (DummyCategorizedDescriptor) child;
            smallIconLabel.setIcon(Resources.unavailableSmallIcon);

            smallIconLabel.setToolTipText(dummyCategorizedDescriptor.getException().getLocalizedMessage());
            smallIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0,
                    3));

            JLabel nameLabel = new JLabel(
                    dummyCategorizedDescriptor.getException().getClass().getSimpleName());
            nameLabel.setToolTipText(dummyCategorizedDescriptor.getException().getLocalizedMessage());

            childPanel.add(nameLabel, BorderLayout.CENTER);

            childPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            return childPanel;
        } else if (child.isAggregate()) {
            if (child.isUcompareAcceptable()) {
                smallIconLabel.setIcon(Resources.aggregateUcompareSmallIcon);
                smallIconLabel.setToolTipText("U-Compare Special Component: parallel flow component for comparison or I/O component.");
            } else {

                smallIconLabel.setIcon(Resources.aggregateSmallIcon);
                smallIconLabel.setToolTipText("Aggregate Analysis Engine: a container to hold child components.");
            }
        } else if (child.isCasConsumer()) {
            smallIconLabel.setIcon(Resources.casConsumerIcon);
            smallIconLabel.setToolTipText("Cas Consumer: recieves inputs (CAS), but no output generated.");
        } else if (child.isCollectionReader()) {
            smallIconLabel.setIcon(Resources.collectionReaderSmallIcon);
            smallIconLabel.setToolTipText("Collection Reader: reads collection and generates outputs (CAS).");
        } else if (Resources.isEvaluator(child)) {
            smallIconLabel.setIcon(Resources.visualizerSmallIcon);
            smallIconLabel.setToolTipText("Evaluation component.");
        } else {
            smallIconLabel.setIcon(Resources.primitiveSmallIcon);
            smallIconLabel.setToolTipText("Primitive Analysis Engine: performs something, do not contain child component.");
        }

        // Copied into a final local so the anonymous label subclass can read it from its
        // background thread.
        ComponentDescription childComponentDescription = child;

        // refreshes the local/web service icon in the background at most once per interval
        JLabel webServiceLabel = new JLabel() {
            private long lastChecked = 0;

            @Override
            protected void paintComponent(Graphics g) {
                if ((lastChecked == 0)
                        || ((lastChecked + webServiceAvailabilityCheckInterval) < Calendar.getInstance().getTimeInMillis())) {
                    // lastChecked is set before the thread starts, so repaints within the interval
                    // start no further checks.
                    lastChecked = Calendar.getInstance().getTimeInMillis();
                    final JLabel label = this;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            setLocalOrWebServiceIcon(childComponentDescription, label, repaintedComponentWhenWebserviceChecked);
                        }
                    };
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
                super.paintComponent(g);
            }
        };

        // This icon shows until the first background check replaces it.
        if (child.isLocal()) {
            webServiceLabel.setIcon(Resources.localSmallIcon);
            webServiceLabel.setToolTipText("Local service");
        } else {

            webServiceLabel.setIcon(Resources.webCheckingSmallIcon);
            webServiceLabel.setToolTipText("Web service call contained.");
        }

        webServiceLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        webServiceLabel.setOpaque(false);

        iconPanel.add(webServiceLabel);

        JLabel nameLabel = new JLabel(child.getName());
        nameLabel.setToolTipText(child.getDescription());

        childPanel.add(nameLabel, BorderLayout.CENTER);

        childPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        return childPanel;
    }
    private static EventQueue webServiceCheckerQueue = new EventQueue();

    /**
     * For a non-local child the reachability check runs on the calling thread and can block, which
     * is why the row label calls it from a background thread. The icon is then set through
     * invokeLater, and the label, its window and the optional component are repainted.
     */
    static void setLocalOrWebServiceIcon(final ComponentDescription child,
            final JLabel webServiceLabel,
            JComponent repaintedComponentWhenWebserviceChecked) {

        if (!child.isLocal()) {
            final boolean uriAvailable = isWebServiceAvailable(child.getSpecifier());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (uriAvailable) {
                        webServiceLabel.setIcon(Resources.webServiceIcon);
                        webServiceLabel.setToolTipText("Web service call contained.");
                    } else {
                        webServiceLabel.setIcon(Resources.noWebSmallIcon);
                        webServiceLabel.setToolTipText("Currently Unavailable Web Service.");
                    }
                    webServiceLabel.repaint();

                    Container topLevelAncestor = webServiceLabel.getTopLevelAncestor();
                    if (topLevelAncestor != null) {
                        topLevelAncestor.repaint();
                    }
                    if (repaintedComponentWhenWebserviceChecked != null) {
                        repaintedComponentWhenWebserviceChecked.repaint();
                    }
                }
            });

        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    webServiceLabel.setIcon(Resources.localSmallIcon);
                    webServiceLabel.setToolTipText("A local service.");
                }
            });
        }
    }

    /**
     * A URI specifier is checked over the network. A primitive engine counts as available, while
     * an aggregate is available only when every delegate is, checked recursively and stopping at
     * the first failure. A delegate parse error is printed and treated as available, as is any
     * other specifier type.
     */
    private static boolean isWebServiceAvailable(ResourceSpecifier resourceSpecifier) {
        if (resourceSpecifier instanceof URISpecifier) {
            URISpecifier specifier = (URISpecifier) resourceSpecifier;
            return isWebServiceAvailable(specifier);
        } else {
            if (resourceSpecifier instanceof AnalysisEngineDescription) {
                AnalysisEngineDescription analysisEngineDescription = (AnalysisEngineDescription) resourceSpecifier;

                if (analysisEngineDescription.isPrimitive()) {
                    return true;
                }
                Collection delegateAnalysisEngineSpecifier;
                try {
                    delegateAnalysisEngineSpecifier = analysisEngineDescription.getDelegateAnalysisEngineSpecifiers(Resources.getDefaultResourceManager()).values();
                    for (Iterator iterator = delegateAnalysisEngineSpecifier.iterator(); iterator.hasNext();) {
                        ResourceSpecifier childResourceSpecifier = (ResourceSpecifier) iterator.next();
                        if (!(isWebServiceAvailable(childResourceSpecifier))) {
                            return false;
                        }
                    }
                    return true;
                } catch (InvalidXMLException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Checks only the children's titles, not the delegate map keys. With titles Tagger and Tagger
     * 2, the title Tagger gives Tagger 3.
     */
    private String makeUniqueDescriptorName(String title) {
        HashSet<String> keySet2 = new HashSet<String>();

        for (int i = 0; i < aggregates.size(); i++) {
            keySet2.add(aggregates.get(i).getTitle());
        }

        String mangledTitle = title;
        if (!keySet2.contains(mangledTitle)) {
            return mangledTitle;
        }

        int num = 2;
        while (true) {
            String testName = mangledTitle + " " + num;
            if (!keySet2.contains(testName)) {
                return testName;
            }
            num++;
        }
    }

    /**
     * Moves the child and its flow entry the same way, shifting those in between. Moving from 0 to
     * 2 in [a, b, c] removes a, leaving [b, c], then inserts it at 2, giving [b, c, a]. The
     * delegate map is left alone because its keys do not depend on order.
     */
    public void moveChildAE(int from, int to) {
        aggregates.add(to, aggregates.remove(from));
        this.resetChildPanel(true);

        if ((specifier.getFlowControllerDeclaration() == null)
                || !(specifier.getFlowControllerDeclaration() instanceof FlowControllerDeclaration)) {
            FlowConstraints flowConstraints = specifier.getAnalysisEngineMetaData().getFlowConstraints();
            if (flowConstraints instanceof FixedFlow) {
                FixedFlow fixedFlow = (FixedFlow) flowConstraints;
                String[] flow = fixedFlow.getFixedFlow();
                // The flow entry is moved the same way as the child, shifting those between.
                Vector<String> moved = new Vector<String>(Arrays.asList(flow));
                moved.add(to, moved.remove(from));
                fixedFlow.setFixedFlow(moved.toArray(new String[flow.length]));
            } else if (flowConstraints instanceof CapabilityLanguageFlow) {
                CapabilityLanguageFlow flow2 = (CapabilityLanguageFlow) flowConstraints;
                String[] flow = flow2.getCapabilityLanguageFlow();
                Vector<String> moved = new Vector<String>(Arrays.asList(flow));
                moved.add(to, moved.remove(from));
                flow2.setCapabilityLanguageFlow(moved.toArray(new String[flow.length]));
            }
        }
    }

    /**
     * Removes the child at index and its flow entry at the same index, so [a, b, c] without index
     * 0 becomes [b, c]. Only the first delegate map entry whose import name equals the child's
     * import name is removed, and every map value must be an Import or the cast throws.
     */
    public void removeChildAE(int index, ComponentDescription childController) {

        aggregates.remove(index);

        this.resetChildPanel(true);

        Map map = getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports();

        Set keySet = map.keySet();
        Iterator iterator = keySet.iterator();
        Object next;
        Import imports;
        while (iterator.hasNext()) {
            next = iterator.next();

            imports = (Import) (map.get(next));
            if (imports.getName().equals(childController.getImport().getName())) {
                // The loop breaks right after removing, so the iterator is never advanced past the
                // removal.
                map.remove(next);
                break;
            }

        }

        if ((specifier.getFlowControllerDeclaration() == null)
                || !(specifier.getFlowControllerDeclaration() instanceof FlowControllerDeclaration)) {
            FlowConstraints flowConstraints = specifier.getAnalysisEngineMetaData().getFlowConstraints();
            if (flowConstraints instanceof FixedFlow) {
                FixedFlow fixedFlow = (FixedFlow) flowConstraints;
                String[] flow = fixedFlow.getFixedFlow();
                String[] shorterFlow = new String[flow.length - 1];
                for (int i = 0; i < flow.length; i++) {
                    if (i != index) {
                        shorterFlow[(i) < index ? (i) : (i) - 1] = flow[i];
                    }
                }
                fixedFlow.setFixedFlow(shorterFlow);
            } else if (flowConstraints instanceof CapabilityLanguageFlow) {
                CapabilityLanguageFlow flow2 = (CapabilityLanguageFlow) flowConstraints;
                String[] flow = flow2.getCapabilityLanguageFlow();
                String[] shorterFlow = new String[flow.length - 1];
                for (int i = 0; i < flow.length; i++) {
                    if (i != index) {
                        shorterFlow[(i) < index ? (i) : (i) - 1] = flow[i];
                    }
                }
                flow2.setCapabilityLanguageFlow(shorterFlow);
            }
        }

    }

    /**
     * Snapshot taken by makeBackup; isModified compares children against it and restoreFromBackup
     * rolls back to it.
     */
    private AEDescriptionController backupedCloneController;

    /**
     * Drops the snapshot so isModified stops comparing children and makeBackup can take a new one.
     */
    public void deleteBackup() {
        if (backupedCloneController == null) {
            return;

        } else {
            backupedCloneController = null;
            return;
        }
    }

    /**
     * Rolls back to the snapshot and clears it. The descriptor is taken from the snapshot by kind,
     * with the collection reader as the fallback. An aggregate gets a copy of the snapshot's child
     * vector, its delegate map and fixed flow are rebuilt from it, and its rows are redrawn. md is
     * then re-read and the name, description and baselines reset.
     */
    public void restoreFromBackup() {
        if (backupedCloneController == null) {
            return;
        }

        ResourceCreationSpecifier originalResourceCreationSpecifier = null;

        if (this.backupedCloneController.specifier != null) {
            originalResourceCreationSpecifier = this.backupedCloneController.specifier;
            this.specifier = this.backupedCloneController.specifier;
        } else if (this.backupedCloneController.casConsumerSpecifier != null) {
            originalResourceCreationSpecifier = this.backupedCloneController.casConsumerSpecifier;
            this.casConsumerSpecifier = this.backupedCloneController.casConsumerSpecifier;
        } else {
            originalResourceCreationSpecifier = this.backupedCloneController.getCollectionReaderDescription();
            this.collectionReaderDescription = this.backupedCloneController.getCollectionReaderDescription();
        }

        if (isAggregate()) {
            // The vector is copied, but its elements are the snapshot's own child clones, which
            // now become the live children.
            this.aggregates = (Vector<AEDescriptionController>) this.backupedCloneController.aggregates.clone();

            replaceAggregates();
            if (D.d) {
                System.out.println("ctroller.getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports() = "
                        + getSpecifier().getDelegateAnalysisEngineSpecifiersWithImports() + " "
                        + Thread.currentThread().getStackTrace()[1]);

            }

            resetChildPanel(false);
        }

        // The import is cloned again so this controller and the now-discarded snapshot do not
        // share one Import.
        this.imports = (Import) (this.backupedCloneController.imports.clone());
        if (D.d) {
            System.err.println("restored imports = " + this.imports + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }
        if (D.d) {
            System.out.println("restored imports = " + this.imports + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }
        this.backupedCloneController = null;
        md = (ProcessingResourceMetaData) originalResourceCreationSpecifier.getMetaData();
        this.resetModificationStatus();
        this.descriptionField.setText(getDescription());
        this.nameLabel.setText(getName());
        this.originalDescription = getDescription();
        this.originalName = getName();
    }

    /**
     * Shallow copy: the import and the one set descriptor are cloned, while Swing components,
     * cpmPanel and the child controllers themselves stay shared with this controller. Returns null
     * if cloning is not supported.
     */
    @Override
    public AEDescriptionController clone() {
        try {
            AEDescriptionController clone = (AEDescriptionController) super.clone();

            clone.imports = (Import) (imports.clone());
            if (D.d) {
                System.out.println("cloned imports = " + this.imports + " "
                        + Thread.currentThread().getStackTrace()[1]);
            }

            AnalysisEngineDescription specifier2 = clone.getSpecifier();
            CasConsumerDescription casConsumerSpecifier2 = clone.getCasConsumerSpecifier();
            ResourceSpecifier resourceSpecifier;
            if (specifier2 != null) {
                resourceSpecifier = specifier2;
            } else if (casConsumerSpecifier2 != null) {
                resourceSpecifier = casConsumerSpecifier2;
            } else if (collectionReaderDescription != null) {
                resourceSpecifier = clone.getCollectionReaderDescription();
            } else {
                resourceSpecifier = uriSpecifier;
            }
            ResourceSpecifier cloneResourceSpecifier = (ResourceSpecifier) resourceSpecifier.clone();

            if (specifier2 != null) {
                clone.specifier = (AnalysisEngineDescription) cloneResourceSpecifier;
            } else if (casConsumerSpecifier2 != null) {
                clone.casConsumerSpecifier = (CasConsumerDescription) cloneResourceSpecifier;
            } else if (collectionReaderDescription != null) {
                clone.collectionReaderDescription = (CollectionReaderDescription) cloneResourceSpecifier;
            } else {
                clone.uriSpecifier = (URISpecifier) cloneResourceSpecifier;
            }
            if (isAggregate()) {
                // Only the vector is copied; both controllers hold the same child objects.
                clone.aggregates = (Vector<AEDescriptionController>) aggregates.clone();

            }
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null and changes nothing while a snapshot already exists. Otherwise it works like
     * clone but clones each child as well, so later edits to the live children do not reach the
     * snapshot that isModified compares and restoreFromBackup restores. The copy is stored as the
     * snapshot and returned.
     */
    public AEDescriptionController makeBackup() {
        try {
            if (backupedCloneController != null) {
                return null;
            }

            AEDescriptionController clone = (AEDescriptionController) super.clone();

            clone.imports = (Import) (imports.clone());

            if (D.d) {
                System.err.println("backup imports = " + this.imports + " "
                        + Thread.currentThread().getStackTrace()[1]);
            }
            if (D.d) {
                System.out.println("backup imports = " + this.imports + " "
                        + Thread.currentThread().getStackTrace()[1]);
            }

            AnalysisEngineDescription specifier2 = clone.getSpecifier();
            CasConsumerDescription casConsumerSpecifier2 = clone.getCasConsumerSpecifier();
            ResourceSpecifier resourceSpecifier;
            if (specifier2 != null) {
                resourceSpecifier = specifier2;
            } else if (casConsumerSpecifier2 != null) {
                resourceSpecifier = casConsumerSpecifier2;
            } else if (collectionReaderDescription != null) {
                resourceSpecifier = clone.getCollectionReaderDescription();
            } else {
                resourceSpecifier = uriSpecifier;
            }
            ResourceCreationSpecifier cloneResourceSpecifier = (ResourceCreationSpecifier) resourceSpecifier.clone();

            if (specifier2 != null) {
                clone.specifier = (AnalysisEngineDescription) cloneResourceSpecifier;

            } else if (casConsumerSpecifier2 != null) {
                clone.casConsumerSpecifier = (CasConsumerDescription) cloneResourceSpecifier;
            } else if (collectionReaderDescription != null) {
                clone.collectionReaderDescription = (CollectionReaderDescription) cloneResourceSpecifier;

            } else {
                clone.uriSpecifier = (URISpecifier) cloneResourceSpecifier;
            }
            if (isAggregate()) {
                clone.aggregates = new Vector<AEDescriptionController>();
                for (int i = 0; i < aggregates.size(); i++) {
                    AEDescriptionController child = aggregates.get(i);
                    clone.aggregates.add(child.clone());
                }

            }
            backupedCloneController = clone;
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the delegate map and, for a FixedFlow, the flow array from the current children.
     * The value under the full adapter key is kept across the clear, and an adapter import under a
     * short key is added when the host is at the second level in its special mode. Each child's
     * name then maps to its import, and two children with the same name leave one map entry while
     * the flow keeps both.
     */
    protected void replaceAggregates() {

        if (isAggregate()) {
            Map map = specifier.getDelegateAnalysisEngineSpecifiersWithImports();
            if (D.d) {
                Set keySet = map.keySet();
                Iterator iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    System.out.println("key = " + object + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }

            }
            Object object = null;
            if (map.containsKey("descriptors.analysisEngine.advanced.system.ComparableAnalysisEngineAdapter")) {
                object = map.get("descriptors.analysisEngine.advanced.system.ComparableAnalysisEngineAdapter");
                if (D.d) {
                    System.out.println("value = " + object + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }

            }
            map.clear();
            if (cpmPanel.isSecondLevel() && cpmPanel.isUcompareMode()) {
                Import ret = UIMAFramework.getResourceSpecifierFactory().createImport();
                ret.setName("descriptors.analysisEngine.advanced.system.ComparableAnalysisEngineAdapter");
                map.put("ComparableAnalysisEngineAdapter", ret);
                if (D.d) {
                    System.out.println("map = " + map + " "
                            + Thread.currentThread().getStackTrace()[1]);
                }
            }
            if (object != null) {
                map.put("descriptors.analysisEngine.advanced.system.ComparableAnalysisEngineAdapter", object);
            }
            String[] flow = null;
            FlowConstraints flowConstraints = specifier.getAnalysisEngineMetaData().getFlowConstraints();
            if (flowConstraints instanceof FixedFlow) {
                FixedFlow fixedFlow = (FixedFlow) flowConstraints;

                // Only a FixedFlow is rebuilt here; a CapabilityLanguageFlow keeps its existing
                // entries.
                flow = new String[aggregates.size()];
                fixedFlow.setFixedFlow(flow);

            }

            for (int i = 0; i < aggregates.size(); i++) {
                AEDescriptionController childDescriptionController = aggregates.get(i);
                String childDescName = childDescriptionController.getName();
                if (D.d) {
                    System.out.println("childDescriptionController.getName() = " + childDescName + " " + Thread.currentThread().getStackTrace()[1]);
                }
                if (D.d) {
                    System.out.println("childDescriptionController.getImports().getName() = " + childDescriptionController.getImports().getName() + " " + Thread.currentThread().getStackTrace()[1]);
                }
                map.put(childDescName, childDescriptionController.getImports());

                if (flow != null) {
                    flow[i] = childDescName;
                }
            }
        }

    }

    /**
     * Rewrites each delegate import of an aggregate into a named import. An existing import name
     * is kept; otherwise the name is derived from fileURLString by replacing its trailing run of
     * non-dot characters. For a.b.c and a child file tagger.xml, that gives a.b. followed by
     * convertToImportName of tagger. The first pass covers keys already in the map, and the second
     * puts every key of delegateAnalysisEngineSpecifiersMap. fileURLString is returned unchanged.
     */
    public String saveChildrenAEs(String fileURLString, ResourceManager resMgr) throws InvalidXMLException, SAXException, IOException {
        if (isAggregate()) {
            Map map = specifier.getDelegateAnalysisEngineSpecifiersWithImports();
            ResourceManager defaultResourceManager2 = cpmPanel.getDefaultResourceManager();
            // The data path of the host's resource manager is set to this descriptor's URL so
            // relative import locations resolve against it.
            defaultResourceManager2.setDataPath(specifierUrl.toString());
            for (Object object : map.entrySet()) {
                Map.Entry entry = (Map.Entry) object;

                if (delegateAnalysisEngineSpecifiersMap.containsKey(entry.getKey())) {

                    String childKey = (String) entry.getKey();
                    AEDescriptionController childDesc = delegateAnalysisEngineSpecifiersMap.get(entry.getKey());
                    Object childObject = map.get(childKey);
                    String childRelativePath = fileURLString.replaceFirst("[^\\.]*$", convertToImportName(getFileNameFromURL(childDesc.specifierUrl.toString()).replaceAll("\\.xml$", "")));
                    if (D.d) {
                        System.err.printf("child %s -> %s%n", fileURLString,
                                childRelativePath);
                    }
                    boolean isImport = childObject instanceof Import;
                    if (isImport && (((Import) childObject).getName() != null)) {
                        Import childImport = (Import) childObject;
                        if (D.d) {
                            System.err.println("Name = " + childImport.getName());
                        }
                        childRelativePath = childImport.getName();
                    }

                    Import ret = UIMAFramework.getResourceSpecifierFactory().createImport();

                    ret.setName(childRelativePath);

                    map.put(childKey, ret);

                } else {
                    // Entries with no child controller keep their value; their location, if any,
                    // is only resolved for printing.
                    Object childObject = entry.getValue();
                    if (childObject instanceof Import) {
                        Import childImport = (Import) childObject;
                        if (childImport.getLocation() != null) {
                            if (D.d) {
                                System.err.println("resolve "
                                        + defaultResourceManager2.resolveRelativePath(childImport.getLocation()));
                            }
                        }
                    }

                }
            }
            String childRelativePath;
            if (D.d) {
                System.err.println(delegateAnalysisEngineSpecifiersMap);
            }
            // The second pass also adds keys from the child map that the descriptor's map did not
            // contain yet.
            for (Map.Entry<String, AEDescriptionController> entry : delegateAnalysisEngineSpecifiersMap.entrySet()) {
                String childKey = entry.getKey();
                AEDescriptionController childDesc = entry.getValue();
                Object childObject = map.get(childKey);
                childRelativePath = fileURLString.replaceFirst("[^\\.]*$", convertToImportName(getFileNameFromURL(childDesc.specifierUrl.toString()).replaceAll("\\.xml$", "")));
                if (D.d) {
                    System.err.printf("child %s -> %s%n", fileURLString,
                            childRelativePath);
                }
                boolean isImport = childObject instanceof Import;
                if (isImport && (((Import) childObject).getName() != null)) {
                    Import childImport = (Import) childObject;
                    if (D.d) {
                        System.err.println("Name = " + childImport.getName());
                    }
                    childRelativePath = childImport.getName();
                }

                Import ret = UIMAFramework.getResourceSpecifierFactory().createImport();

                ret.setName(childRelativePath);
                if (D.d) {
                    System.err.printf("key=%s, val=%s, relative path=%s%n", childKey, childRelativePath, childRelativePath);
                }

                map.put(childKey, ret);

            }

        }
        return fileURLString;
    }

    @Override
    public boolean isCasConsumer() {
        return casConsumerSpecifier != null;
    }

    @Override
    public boolean isCollectionReader() {
        return collectionReaderDescription != null;
    }

    /**
     * @return true if this AEDescriptionController is a fixed flow aggregate
     */
    public boolean isFixedFlow() {

        if (specifier == null) {
            return false;
        }

        // A flow controller declaration takes precedence over any flow constraints.
        if ((specifier.getFlowControllerDeclaration() != null)
                && (specifier.getFlowControllerDeclaration() instanceof FlowControllerDeclaration)) {
            return false;
        } else {
            if (specifier.getAnalysisEngineMetaData().getFlowConstraints() instanceof FixedFlow) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for an analysis engine whose annotator implementation name equals the fixed
     * adapter class name.
     */
    @Override
    public boolean isComparableAnalysisEngineAdapter() {
        if ((specifier != null) && specifier.getAnnotatorImplementationName() != null) {
            return (specifier.getAnnotatorImplementationName().equals("org.ixnomex.comparable.analysis_engine.ComparableAnalysisEngineAdapter"));
        }

        return false;

    }

    /**
     * Returns the index of the first adapter child, or -1 when there is none or this controller is
     * not an aggregate.
     */
    public int indexOfComparableAnalysisEngineAdapter() {
        if (!isAggregate()) {
            return -1;
        }
        for (int i = 0; i < aggregates.size(); i++) {
            AEDescriptionController descriptionController = aggregates.get(i);
            AnalysisEngineDescription controllerSpecifier = descriptionController.specifier;
            if (descriptionController.isComparableAnalysisEngineAdapter()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @return the collectionReaderDescription
     */
    public CollectionReaderDescription getCollectionReaderDescription() {
        return collectionReaderDescription;
    }

    /**
     * The index refers to the full children list; hidden children stay in it but get no row.
     */
    public void setChildVisible(int index, boolean visible) {
        aggregates.get(index).setVisible(visible);
        resetChildPanel(false);

    }

    /**
     * Equal when the superclass says so, when the other controller's specifier equals this one's,
     * or when both specifiers have the same non-null source URL. A null specifier on the other
     * side always gives false. replaceChild relies on this through Vector.indexOf.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof DescriptionController) {
            DescriptionController descriptionController = (DescriptionController) obj;
            ResourceCreationSpecifier objSpecifier = descriptionController.getSpecifier();

            if (objSpecifier == null) {
                return false;
            }
            final AnalysisEngineDescription thisSpecifier = this.getSpecifier();

            if (objSpecifier.equals(thisSpecifier)) {
                return true;
            } else if (thisSpecifier != null) {
                final URL sourceUrl = objSpecifier.getSourceUrl();
                if (sourceUrl != null && sourceUrl.equals(thisSpecifier.getSourceUrl())) {
                    return true;
                } else {
                    return false;
                }

            }
        }
        return false;

    }

    /**
     * The import name, which can be null.
     */
    @Override
    public String toString() {
        return getImports().getName();
    }

    /**
     * Always false for this class.
     */
    public boolean isPseudoCpeDesc() {
        return false;
    }

}
