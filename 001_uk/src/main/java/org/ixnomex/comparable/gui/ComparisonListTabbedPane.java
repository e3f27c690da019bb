/*
 * Turns nested comparison results (tab type → metric → gold derivation ID → test derivation ID →
 * document URL → F1ScoreResult, with the null URL key as the total) into one ComparisonTable per
 * tab type. Each table gets grouped header columns for the gold and test type hierarchies, six
 * total cells per metric and six cells per metric per document. The constructor stores the pane in
 * a static map under its hashCode, and launchCasViewerCpe passes that same number to the UIMA
 * engine, which lets the viewer it starts find the pane through getComparisonListTabbedPane.
 * createColumns must run before createRows, because rows place cells by column index. A popup menu
 * prints, exports or filters the selected tab.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.print.DocFlavor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.SwingHighlighter;

import org.apache.uima.UIMAFramework;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.metadata.CasProcessorConfigurationParameterSettings;
import org.apache.uima.collection.metadata.CpeCasProcessor;
import org.apache.uima.collection.metadata.CpeCasProcessors;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.DerivationID;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.F1ScoreResult;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.ID;
import org.ixnomex.comparable.gui.AnnotationComparator.TypeIdkey;
import org.ixnomex.comparable.gui.ComparisonTable.MatchedDerivationID;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.session.SessionXmiFilesTable;
import org.xml.sax.SAXException;

import treebank.GraphNode;

/**
 * The pane is its own DocumentSelectionListener: both constructors register it, so a fired
 * selection reaches documentSelected. Through getColor it also hands out stable colours to
 * annotation views.
 */
public class ComparisonListTabbedPane extends JTabbedPane implements DocumentSelectionListener, AnnotationColourProvider {
  private static final long serialVersionUID = 1L;
  
  /**
   * Title of the header group that holds the test-side type hierarchy columns built in
   * createColumns.
   */
  public final static String COMPARISON_COMPONENTS = "Comparison Components";
  public final static String HIGHLIGHT_MATCHED = "Highlight Matched Annotations";
  public final static String HIGHLIGHT_MATCHED_TOOLTIP =  "Highlight Matched Annotations";
  /**
   * Title of the header group that holds the gold-side type hierarchy columns.
   */
  public final static String ASSUMED_GOLD_STANDARD =  "Assumed Gold Standard";
  /**
   * Registry keyed by Object.hashCode of each constructed pane. The key is the same Integer that
   * launchCasViewerCpe puts into PARAM_CALLER_OBJECT_HASH_CODE, so the engine side can get back to
   * the pane that launched it.
   */
  private static Map<Integer, ComparisonListTabbedPane> objectHashCodeToPaneMap = new HashMap<Integer, ComparisonListTabbedPane>();
  
  /**
   * Returns null when no pane was registered under the given code.
   */
  public static ComparisonListTabbedPane getComparisonListTabbedPane(final Integer hashCode) {
    if(D.d)System.out.println("hashCode = " + hashCode + " " + Thread.currentThread().getStackTrace()[1]);
    if(D.d)System.out.println("objectHashCodeToPaneMap.keySet().toArray() = " + objectHashCodeToPaneMap.keySet().toArray() + " " + Thread.currentThread().getStackTrace()[1]);
    return objectHashCodeToPaneMap.get(hashCode); 
  }

  /**
   * Here the highlighter only serves as a source of successive colours through getNextColor.
   */
  private SwingHighlighter swingHighlighter = new SwingHighlighter(1.0f, 1.0f);
  /**
   * Colour cache. Any object can be a key, and a key keeps its first colour for the life of this
   * pane.
   */
  private HashMap<Object, Color> viewToUnderlineColorMap = new HashMap<Object, Color>();
  
  /** returns the colour assigned to the given key, assigning a new one on first use */
  @Override
  public Color getColor(Object colourID){
    // Uses full saturation and brightness (1, 1) for public callers.
    return getColor(colourID, 1, 1);
  }
  
  /**
   * On a cache miss the next colour is drawn and stored. For example, key A gets c1, key B gets
   * c2, and A asked again still gets c1 without drawing a new colour.
   */
  private Color getColor(Object colourID, float saturation, float brightness) {
    Color color = viewToUnderlineColorMap.get(colourID);
    if (color == null) {
      color = swingHighlighter.getNextColor(saturation, brightness);
      viewToUnderlineColorMap.put(colourID, color);
    }
    return color;
  }

  /**
   * One viewer per opened document URL. documentSelected checks this map so that it brings an
   * existing viewer forward instead of starting a second engine.
   */
  private Map<URL, AnnotationViewer> urlToAnnotationViewerMap = new HashMap<URL, AnnotationViewer>();

  /**
   * Returns the viewer previously stored for that URL, or null, following Map.put.
   */
  public AnnotationViewer putAnnotationViewer(final URL sxResultFileURLUrl, final AnnotationViewer sxResultFileAnnotationViewer) {
    AnnotationViewer annotationViewer = urlToAnnotationViewerMap.put(sxResultFileURLUrl, sxResultFileAnnotationViewer);
    if(D.d)System.out.println("urlToAnnotationViewerMap = " + urlToAnnotationViewerMap + " " + Thread.currentThread().getStackTrace()[1]);
    return annotationViewer;
  }
  
  public AnnotationViewer getAnnotationViewer(final URL sxResultFileURLUrl) {
    return urlToAnnotationViewerMap.get(sxResultFileURLUrl);
  }

  /**
   * The map is keyed by URL, so removal searches the values. It removes and returns the first
   * entry whose viewer equals the argument, and returns null when none does. The debug print runs
   * only in the no-match case.
   */
  public AnnotationViewer removeAnnotationViewer(final AnnotationViewer sxResultFileAnnotationViewer) {
      for (final URL sxResultFileURLUrl : urlToAnnotationViewerMap.keySet()) {
        final AnnotationViewer annotationViewer = urlToAnnotationViewerMap.get(sxResultFileURLUrl);
        if (annotationViewer.equals(sxResultFileAnnotationViewer)) {
          return urlToAnnotationViewerMap.remove(sxResultFileURLUrl);
        }
      }
      if(D.d)System.out.println("urlToAnnotationViewerMap = " + urlToAnnotationViewerMap +" " + Thread.currentThread().getStackTrace()[1]);
    return null;
  }
  
  /**
   * Returns the map's live key set, not a copy. Later puts show through it, and removing a URL
   * from the set also drops that viewer.
   */
  public Set<URL> getAnnotationViewerURLs(){
    return urlToAnnotationViewerMap.keySet();
  }

  /**
   * Notified in registration order. Both constructors add the pane itself first.
   */
  private ArrayList<DocumentSelectionListener> documentSelectionListeners = new ArrayList<DocumentSelectionListener>();

  public void addDocumentSelectionListener(final DocumentSelectionListener documentSelectionListener) {
    documentSelectionListeners.add(documentSelectionListener);
  }
  
  public boolean removeDocumentSelectionListener(final DocumentSelectionListener documentSelectionListener) {
    return documentSelectionListeners.remove(documentSelectionListener);
  }

  /**
   * The loop re-reads size on each pass, so a listener added during notification is also called in
   * the same round.
   */
  public void fireDocumentSelected(final URL document, final Object sourceComponent) {
    for (int i = 0; i < documentSelectionListeners.size(); i++) {
      documentSelectionListeners.get(i).documentSelected(document, sourceComponent);
    }
  }
  
  /**
   * One list serves both fireAnnotationGroupSelectionChanged and
   * fireHighlightMatchedSelectionChanged.
   */
  private ArrayList<AnnotationGroupSelectionListener> annotationGroupSelectionListener = new ArrayList<AnnotationGroupSelectionListener>();
  /**
   * True only when the pane was built from a non-empty result map. The no-argument constructor
   * leaves it false.
   */
  private boolean comparionResult;
  
  public void addAnnotationGroupSelectionListener(final AnnotationGroupSelectionListener documentSelectionListener) {
    annotationGroupSelectionListener.add(documentSelectionListener);
  }
  
  public boolean removeAnnotationGroupSelectionListener(final AnnotationGroupSelectionListener documentSelectionListener) {
    return annotationGroupSelectionListener.remove(documentSelectionListener);
  }

  /**
   * Tells every registered listener that a type group was switched on or off.
   */
  public void fireAnnotationGroupSelectionChanged(final TypeIdkey group, final boolean selected) {
    for (int i = 0; i < annotationGroupSelectionListener.size(); i++) {
      annotationGroupSelectionListener.get(i).annotationGroupSelectionChanged(group, selected);
    }
  }
  
  /**
   * Tells every registered listener that highlighting for one matched derivation ID was switched
   * on or off.
   */
  public void fireHighlightMatchedSelectionChanged(final DerivationID id, final boolean selected) {
    for (int i = 0; i < annotationGroupSelectionListener.size(); i++) {
      annotationGroupSelectionListener.get(i).highlightMatchedSelectionChanged(id, selected);
    }
  }

  public final static boolean highlightComparison=true;
  
  /**
   * @return the DerivationIDs used in the comparison tables of this pane.
   */
  public Set<DerivationID> getUsedDerivationIDs(){
    HashSet<DerivationID> selectedIDList = new HashSet<DerivationID>();
    // Tabs holding a PerformanceReportPanel or a SessionXmiFilesTable contribute nothing. Any
    // other tab is cast to a JScrollPane around a ComparisonTable, so another kind of tab would
    // throw ClassCastException.
    for(int i = 0; i <getTabCount();i++){
      final Component componentAt = getComponentAt(i);
      if (componentAt instanceof PerformanceReportPanel) {
        final PerformanceReportPanel perfReportPanel = (PerformanceReportPanel) componentAt;
      } else {
        final JScrollPane component = (JScrollPane) getComponentAt(i);
        final Component view = component.getViewport().getView();
        if (view instanceof SessionXmiFilesTable) {
          final SessionXmiFilesTable sxResultFilesTable = (SessionXmiFilesTable) view;
        } else {
          final ComparisonTable table = (ComparisonTable)view;
          final DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
          // Only columns declared with class DerivationID count, which are the type hierarchy
          // columns made by addColumn. Cells are null where a row's hierarchy has no node for that
          // column. The HashSet collapses repeats, since each pair shows up in both a forward and
          // a reversed row.
          for (int columnNumber = 0; columnNumber < tableModel.getColumnCount(); columnNumber++) {
            final Class<?> columnClass = tableModel.getColumnClass(columnNumber);
            if(columnClass.equals(DerivationID.class)){
              for(int rowNumber = 0; rowNumber < tableModel.getRowCount(); rowNumber++){
                final DerivationID derivationID = (DerivationID) tableModel.getValueAt(rowNumber, columnNumber);
                if(derivationID == null){
                  // do nothing
                }else{
                  selectedIDList.add(derivationID);
                }
              }
            }
          }
        }
      }
    }
    return selectedIDList;
  }
  
  @Override
  public void documentSelected(final URL url, final Object sourceComponent) {
    // Only file URLs open a viewer. Any other protocol is only logged.
    if (url.getProtocol().equals("file")) {
      if(D.d)System.out.println("url = " + url + " " + Thread.currentThread().getStackTrace()[1]);
      if(D.d)System.out.println("urlToAnnotationViewerMap = " + urlToAnnotationViewerMap + " " + Thread.currentThread().getStackTrace()[1]);
      final AnnotationViewer annotationViewer = urlToAnnotationViewerMap.get(url);
      if (annotationViewer == null) {
        // While the engine starts, an indeterminate progress bar is shown as a new, selected tab
        // in the session result frame. The tab is titled with the last path segment, so
        // ".../run/doc1.xmi" gives "doc1.xmi".
        final JProgressBar progressBar = new JProgressBar();
        progressBar.setString("loading document ...");
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(true);

        final JPanel progressBarPanel = new JPanel();
        progressBarPanel.add(progressBar);

        final CpmFrame cpmFrame = CpmFrame.getCpmFrame(true);
        final SessionResultFrame sxr = CpmFrame.getSessionResultFrame(cpmFrame.getCpmPanel());
        final CloseButtonTabbedPane tabbedPane = sxr.addComponent(progressBarPanel, url.getPath().substring(url.getPath().lastIndexOf("/")+1), "loading " + url);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
        // The engine is built and run off the calling thread, which keeps the UI responsive. A
        // non-null sourceComponent chooses the comparison viewer descriptor over the embedded
        // viewer one.
        new Thread() {
          @Override
          public void run() {
            launchCasViewerCpe(url, sourceComponent != null);
          }
        }.start();
      }else{
        ((Window)annotationViewer.getTopLevelAncestor()).toFront();
      }
    } else {
      if(D.d)System.out.println("Url /" + url + "\" is not supported. " + Thread.currentThread().getStackTrace()[1]);
    }
  }
  
  /**
   * Parses a bundled CPE descriptor and points its readers and processors at the document and at
   * this pane. It then produces and starts the engine. Every listed exception is printed and
   * swallowed, and nothing here removes the progress tab.
   */
  private void launchCasViewerCpe(final URL url, final boolean comparisonResult) {
    try {
      URL descURL;
      if (comparisonResult) {
        descURL = ComparisonListTabbedPane.class.getResource("/descriptors/collectionProcessingEngine-system/XmiFileReader-AnnotationComparisonViewer.xml");
      } else {
        descURL = ComparisonListTabbedPane.class.getResource("/descriptors/collectionProcessingEngine-system/XmiFileReader-EmbeddedAnnotationViewer.xml");
      }
      // The descriptor comes from the classpath. A missing resource gives a null URL here.
      CpeDescription cpeDesc=UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(descURL));
      
      // The XMI file's directory is expected to hold cpedesc.xml and a classpath-root folder.
      final File xmiFilesDirectory = Resources.urlToFile(url).getParentFile();
      File cpeDescriptor = new File(xmiFilesDirectory, "cpedesc.xml");

      final File descClasspathRoot = new File(xmiFilesDirectory, "classpath-root");
      MyClassLoader customClassLoader = Resources.getCustomClassLoader();
      final URL classpath = descClasspathRoot.toURL();
      // The classpath-root folder is added to the custom class loader only while the engine is
      // produced, and it is removed again right after produceCollectionProcessingEngine returns.
      customClassLoader.addURL(classpath);

      StatisticalAnnotationComparator.collectTypeSystems(xmiFilesDirectory, cpeDesc, cpeDescriptor);
      
      CpeCollectionReader[] allCollectionCollectionReaders = cpeDesc.getAllCollectionCollectionReaders();
      for (int i = 0; i < allCollectionCollectionReaders.length; i++) {
        CpeCollectionReader myCollectionReader = allCollectionCollectionReaders[i];
        CasProcessorConfigurationParameterSettings myCollectionReaderParameterSettings = myCollectionReader.getConfigurationParameterSettings();
        // Each collection reader reads the selected file, given as the URL's path.
        myCollectionReaderParameterSettings.setParameterValue("InputFile", url.getPath());
      }
      
      CpeCasProcessors cpeCasProcessors = cpeDesc.getCpeCasProcessors();
      CpeCasProcessor[] allCpeCasProcessors = cpeCasProcessors.getAllCpeCasProcessors();
      for (int i = 0; i < allCpeCasProcessors.length; i++) {
        org.apache.uima.collection.metadata.CpeCasProcessor myCpeCasProcessor = allCpeCasProcessors[i];
       
        CasProcessorConfigurationParameterSettings configurationParameterSettings = myCpeCasProcessor.getConfigurationParameterSettings();
        
        System.out.println("asdsdsd======" + AnnotationComparator.PARAM_INPUT_FILE_URL);
        System.out.println("url.toExternalForm() " + url.toExternalForm());
        // Each CAS processor gets the full external URL form plus this pane's hash code as an
        // Integer. That code is the key of objectHashCodeToPaneMap.
        configurationParameterSettings.setParameterValue(AnnotationComparator.PARAM_INPUT_FILE_URL, url.toExternalForm());
        configurationParameterSettings.setParameterValue(AnnotationComparator.PARAM_CALLER_OBJECT_HASH_CODE, new Integer(hashCode()));
      }
      if(D.d)cpeDesc.toXML(System.out);
      
      ResourceManager resMgr=Resources.getDefaultResourceManager();
      if(D.d)System.out.println("classpath = " + classpath + " " + Thread.currentThread().getStackTrace()[1]);
      // Builds the engine with the default resource manager and no performance tuning properties
      // (null).
      CollectionProcessingEngine mCPE=UIMAFramework.produceCollectionProcessingEngine(cpeDesc, resMgr, null);
      customClassLoader.removeURL(classpath);
      if(D.d)System.out.println("classpath = " + classpath + " " + Thread.currentThread().getStackTrace()[1]);
      if(D.d)System.out.println("mCPE = " + mCPE + " " + Thread.currentThread().getStackTrace()[1]);
      // UIMA's CollectionProcessingEngine.process starts the work and returns without waiting for
      // it to finish.
      mCPE.process();
    } catch (InvalidXMLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ResourceInitializationException e) {
      e.printStackTrace();
    } catch (CpeDescriptorException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    }
    if(D.d)System.out.println("endofmethod " + Thread.currentThread().getStackTrace()[1]);
  }

  /**
   * Builds an empty pane that is registered and listening. It has no tabs, and setPrintMenus is
   * not called, so there is no popup menu.
   */
  public ComparisonListTabbedPane () {
    objectHashCodeToPaneMap.put(hashCode(), this);
    addDocumentSelectionListener(this);
  }
  
  public boolean isComparionResult(){
    return comparionResult;
  }

  /**
   * 
   * @param results map of tab type to metric to gold derivation id to test derivation id to per-document results (the null key holds the total over all documents)
   */
  public ComparisonListTabbedPane (final LinkedHashMap<String, Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>>> results) {
    objectHashCodeToPaneMap.put(hashCode(), this);
    addDocumentSelectionListener(this);
    // An empty result map leaves the pane with no tabs and isComparionResult false.
    comparionResult = !results.isEmpty();
    final ComparisonListTabbedPane tabbedPane = this;
    // The popup menu is installed once per pane and acts on whichever tab is selected when it is
    // used.
    setPrintMenus();
    final Iterator<String> tabTypesIt = results.keySet().iterator();
    while(tabTypesIt.hasNext()){
      final String tabType = tabTypesIt.next();
      if(D.d)System.out.println("Table UI for tabType = " + tabType + " " + Thread.currentThread().getStackTrace()[1]);
      final Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> totalTabResults = results.get(tabType);
      // When a tab with exactly this title already exists, its table and model are extended.
      // Otherwise a new table, model and scroll tab are built.
      final int tabIndex =  tabbedPane.indexOfTab(tabType);
      final ComparatorTableModel tableModel;
      final ComparisonTable table;
      if (tabIndex == -1) {
        tableModel = new ComparatorTableModel();
        table = new ComparisonTable(tableModel, this, tabType);
        table.setTotalTabResults(totalTabResults);
        // Both scroll bars are always shown. The whole scroll pane is repainted on every viewport
        // change, such as a scroll.
        final JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS) {
          private static final long serialVersionUID = 1L;
        };
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(final ChangeEvent e) {
            scrollPane.repaint();
          }
        });
        // The tab title is cut from the index that lastClasspathElement returns for the tab type.
        // The full type stays in the tooltip.
        final String shortTabType = tabType.substring(StatisticalAnnotationComparator.lastClasspathElement(tabType));
        tabbedPane.addTab(shortTabType + " Comparison", Resources.statisticsIcon, scrollPane, "Parallel Aggregate " + tabType + " Comparison Results");
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
      } else {
        JScrollPane scrollPane = (JScrollPane) tabbedPane.getComponentAt(tabIndex);
        table = (ComparisonTable) scrollPane.getViewport().getView();
        tableModel = (ComparatorTableModel) table.getModel();
        tabbedPane.setSelectedIndex(tabIndex);
      }
      
      // Order matters. createColumns declares every column first, and the count from
      // registerCachedIdentifiers becomes the first data cell index in createRows. That puts the
      // metric cells after the ID columns.
      final LinkedHashMap<String, NewColumnGroup> identifierToColumnGroups = createColumns(totalTabResults, table, tableModel);
      
      final int idCount = tableModel.registerCachedIdentifiers();
      // JTable.getColumn throws IllegalArgumentException for an unknown identifier, so every
      // column named in the map must already be visible to the table at this point.
      for(String identifier : identifierToColumnGroups.keySet()){
        final NewColumnGroup columnGroup = identifierToColumnGroups.get(identifier);
        columnGroup.add(table.getColumn(identifier));        
      }
      
      createRows(totalTabResults, table, tableModel, idCount);  
      
      if(D.d)System.out.println("adjusting column width... " + Thread.currentThread().getStackTrace()[1]);
      // Widths are adjusted after the rows are in, so cell contents can be taken into account.
      table.adjustColumnWidth();
      if(D.d)System.out.println("adjusting header heights... " + Thread.currentThread().getStackTrace()[1]);
    }
    if(D.d)System.out.println("tabbedPane created. " + Thread.currentThread().getStackTrace()[1]);
  }

  /**
   * Declares the columns in this order: gold hierarchy, test hierarchy, six totals per metric,
   * then six per metric per document. It returns each column identifier mapped to its header
   * group, in insertion order. The caller attaches the columns to those groups once the model has
   * registered them.
   */
  private LinkedHashMap<String, NewColumnGroup> createColumns(final Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> totalTabResults, final ComparisonTable table, final ComparatorTableModel tableModel) {
    final NewGroupableTableHeader tableHeader  = (NewGroupableTableHeader)table.getTableHeader();
    
    // Stays false in this method, so per-document columns are always created.
    boolean skipIndivisualFiles = false;
    LinkedHashMap<String, NewColumnGroup> identifierToColumnGroupMap = new LinkedHashMap<String, NewColumnGroup>();
    {
      // Shared by the gold and test passes. addColumn returns null for a name already in it, which
      // keeps one column per distinct name.
      final TreeSet<String> columnNames = new TreeSet<String>();
      
      final NewColumnGroup goldColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), ASSUMED_GOLD_STANDARD);
      final NewColumnGroup testColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), COMPARISON_COMPONENTS);
      tableHeader.addGroup(goldColumnGroup);
      tableHeader.addGroup(testColumnGroup);

      // Gathers every gold ID (outer keys) and test ID (inner keys) across all metrics.
      final HashSet<DerivationID> ids = new HashSet<DerivationID>();
      for(Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> metricsResult : totalTabResults.values()){
        ids.addAll(metricsResult.keySet());
        for(Map<DerivationID, Map<URL, F1ScoreResult>> derivationIdMap : metricsResult.values()){
          ids.addAll(derivationIdMap.keySet());  
        }
      }      
      Iterator<DerivationID> idIt = ids.iterator();
      while(idIt.hasNext()){
        final DerivationID id = idIt.next();
        // Each ancestor's own ancestors are walked as well. Every node is cast to DerivationID, so
        // the hierarchy must contain nothing else. The nested walk revisits nodes, but duplicates
        // are dropped by addColumn.
        Iterator<GraphNode<ID, List<String>, ID>> enumeration = id.getAncestorsDepthFirst().iterator();
        while (enumeration.hasNext()) {
          GraphNode<ID, List<String>, ID> node = enumeration.next();
          final Iterator<GraphNode<ID, List<String>, ID>> idEnumeration = node.getAncestorsDepthFirst().iterator();
          while (idEnumeration.hasNext()) {
            final DerivationID enumId = (DerivationID) idEnumeration.next();
            // The gold pass finishes before the test pass starts, so all gold columns come before
            // all test columns in the model.
            final String goldColumnName = addColumn(tableModel, columnNames, enumId, goldPrefix);
            if(D.d)System.out.println("goldColumnName = " + goldColumnName + " " + Thread.currentThread().getStackTrace()[1]);
            if(goldColumnName != null ){
              identifierToColumnGroupMap.put(goldColumnName, goldColumnGroup);
            }
          }
        }
      }
      // Same IDs and walk as the gold pass, but with testPrefix, which gives a separate column per
      // type on the test side.
      Iterator<DerivationID> idTestIt = ids.iterator();
      while(idTestIt.hasNext()){
        final DerivationID id = idTestIt.next();
        Iterator<GraphNode<ID, List<String>, ID>> enumeration = id.getAncestorsDepthFirst().iterator();
        while (enumeration.hasNext()) {
          GraphNode<ID, List<String>, ID> node = enumeration.next();
          final Iterator<GraphNode<ID, List<String>, ID>> idEnumeration = node.getAncestorsDepthFirst().iterator();
          while (idEnumeration.hasNext()) {
            final DerivationID enumId = (DerivationID) idEnumeration.next();
            final String testColumnName = addColumn(tableModel, columnNames, enumId, testPrefix);
            if(testColumnName != null){
              identifierToColumnGroupMap.put(testColumnName, testColumnGroup);
            }
          }
        }
      }
      if(D.d)System.out.println("columnNames = " + columnNames + " " + Thread.currentThread().getStackTrace()[1]);
    }

    {
      final HashMap<URL, NewColumnGroup> urlToColumnGroupMap = new HashMap<URL, NewColumnGroup>();
      final HashMap<NewColumnGroup, NewColumnGroup> urlColumnGroupToMetricColumnGroupMap = new HashMap<NewColumnGroup, NewColumnGroup>();
      // Titled "Total (All Documents)", with one subgroup per metric.
      final NewColumnGroup countsColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), totalResult);
      tableHeader.addGroup(countsColumnGroup);
      for (String metric : totalTabResults.keySet()) {
        final Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> resultsMap= totalTabResults.get(metric);
        final NewColumnGroup metricColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), metric);
        // For a metric named "exact" this gives G__exact, T__exact, M__exact, F1__exact, PR__exact
        // and RC__exact. That order must match the cell order written by addDataToVector.
        tableModel.addColumn(goldID + "__" + metric, Integer.class, true);
        tableModel.addColumn(testID + "__" + metric, Integer.class, true);
        tableModel.addColumn(matched + "__" + metric, MatchedDerivationID.class, true);
        tableModel.addColumn(f1 + "__" + metric, Double.class, true);
        tableModel.addColumn(precision + "__" + metric, Double.class, true);
        tableModel.addColumn(recall + "__" + metric, Double.class, true);
        
        identifierToColumnGroupMap.put(goldID + "__" + metric, metricColumnGroup);
        identifierToColumnGroupMap.put(testID + "__" + metric, metricColumnGroup);
        identifierToColumnGroupMap.put(matched + "__" + metric, metricColumnGroup);
        identifierToColumnGroupMap.put(f1 + "__" + metric, metricColumnGroup);
        identifierToColumnGroupMap.put(precision + "__" + metric, metricColumnGroup);
        identifierToColumnGroupMap.put(recall + "__" + metric, metricColumnGroup);
        countsColumnGroup.add(metricColumnGroup);
      }
      // The per-document column set comes only from the first metric, its first gold ID and that
      // ID's first test ID. The other pairs are expected to carry the same document URLs.
      if(totalTabResults.keySet().iterator().hasNext()){
        final String metrics = totalTabResults.keySet().iterator().next();
        Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> metricResult = totalTabResults.get(metrics);
        Iterator<DerivationID> iterator  = metricResult.keySet().iterator();
        if(iterator.hasNext()){
          final DerivationID goldId = iterator.next();
          final Map<DerivationID, Map<URL, F1ScoreResult>> resultMap = metricResult.get(goldId);
          Iterator<DerivationID> testIdIter  = resultMap.keySet().iterator();
          if(testIdIter.hasNext()){
            final DerivationID testId = testIdIter.next();
            Map<URL, F1ScoreResult> map = resultMap.get(testId);
            Iterator<URL> itUrl = map.keySet().iterator();
            while (itUrl.hasNext()) {
              final URL casURL = itUrl.next();
              final F1ScoreResult result = map.get(casURL);
              // The null key is the total and has its own columns, so it is skipped. A document
              // column is named like F1__exact__file:/d/a.xmi and sits under a group titled with
              // the URL, then a subgroup for the metric.
              if(casURL != null && !skipIndivisualFiles){
                final NewColumnGroup urlColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), casURL.toExternalForm());
                tableHeader.addGroup(urlColumnGroup);
                for (String metric : totalTabResults.keySet()) {
                  final NewColumnGroup metricColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), metric);
                  urlColumnGroup.add(metricColumnGroup);

                  createDataColumn(table, metricColumnGroup, tableModel, casURL, goldID, metric, identifierToColumnGroupMap, Integer.class);
                  createDataColumn(table, metricColumnGroup, tableModel, casURL, testID, metric, identifierToColumnGroupMap, Integer.class);
                  createDataColumn(table, metricColumnGroup, tableModel, casURL, matched, metric, identifierToColumnGroupMap, MatchedDerivationID.class);
                  createDataColumn(table, metricColumnGroup, tableModel, casURL, f1, metric, identifierToColumnGroupMap, Double.class);
                  createDataColumn(table, metricColumnGroup, tableModel, casURL, precision, metric, identifierToColumnGroupMap, Double.class);
                  createDataColumn(table, metricColumnGroup, tableModel, casURL, recall, metric, identifierToColumnGroupMap, Double.class);
                }
                // Records that at least one per-document column exists.
                file = true;
              }
            }
          }
        }
      }
    }
    return identifierToColumnGroupMap;
  }

  /**
   * The gold/test pairs of the first metric decide which rows exist. Each pair adds a forward row
   * and a reversed row. The other metrics are looked up with get(goldId).get(testId), so every
   * metric must hold the same pairs, or a NullPointerException follows.
   */
  private void createRows(final Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> totalTabResults, final ComparisonTable table, final ComparatorTableModel tableModel, final int idCount) {
    final NewGroupableTableHeader tableHeader  = (NewGroupableTableHeader)table.getTableHeader();
    final Iterator<String> metricIterator = totalTabResults.keySet().iterator();
    if(metricIterator.hasNext()){
      final String metric = metricIterator.next();
      final Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> metricResult = totalTabResults.get(metric);
      Iterator<DerivationID> iterator  = metricResult.keySet().iterator();
      while(iterator.hasNext()){
        final DerivationID goldId = iterator.next();
        final Map<DerivationID, Map<URL, F1ScoreResult>> resultMap = metricResult.get(goldId);
        Iterator<DerivationID> testIdIter  = resultMap.keySet().iterator();
        while(testIdIter.hasNext()){
          final DerivationID testId = testIdIter.next();
          // setSize fills the row with nulls up to the column count, so cells can be written by
          // column index.
          final Vector vector = new Vector(tableModel.getColumnCount());
          vector.setSize(tableModel.getColumnCount());
          if(D.d)System.out.println("goldId.toHtmlString() = " + goldId.toHtmlString() + " " + Thread.currentThread().getStackTrace()[1]);
          if(D.d)System.out.println("testId.toHtmlString() = " + testId.toHtmlString() + " " + Thread.currentThread().getStackTrace()[1]);
          // The child ID shared by gold and test may be null. It is deselected and then wrapped in
          // the matched cell of both rows.
          final DerivationID comparisonId = DerivationID.getSharedChild(goldId, testId);
          if(comparisonId != null){
            comparisonId.setSelected(false);
          }
          if(D.d)System.out.println("comparisonId = " + comparisonId + " " + Thread.currentThread().getStackTrace()[1]);
          // ID cells land in the hierarchy columns that match each ancestor's type string, so gold
          // and test cells never collide.
          addIDToVector(tableModel, goldId, vector, goldPrefix);
          addIDToVector(tableModel, testId, vector, testPrefix);
          int index = idCount;
          if(vector.size() < index){
            vector.setSize(index);
          }
          {
            // Totals come first, six cells per metric in metric order. With two metrics and
            // idCount 10, totals fill 10 to 21 and the first document's cells fill 22 to 33.
            for(String metrics : totalTabResults.keySet()){
              if(D.d)System.out.println("totalTabResults.get(metrics) = " + totalTabResults.get(metrics).get(goldId) + " " + Thread.currentThread().getStackTrace()[1]);
              final Map<URL, F1ScoreResult> map = totalTabResults.get(metrics).get(goldId).get(testId);
              // The null URL key holds the total over all documents.
              final F1ScoreResult totalResult = map.get(null);
              index = addDataToVector(vector, index, totalResult, comparisonId);
            }
          }

          final Map<URL, F1ScoreResult> map = resultMap.get(testId);
          // Documents are visited in this pair's map order and skip the null total key. Cells are
          // placed by running position, not by column name.
          for (URL casURL : map.keySet()) {
            if(casURL != null){
              for(String metrics : totalTabResults.keySet()){
                Map<URL, F1ScoreResult> mapb = totalTabResults.get(metrics).get(goldId).get(testId);
                F1ScoreResult result =  mapb.get(casURL);
                index = addDataToVector(vector, index, result, comparisonId);
              }
            }
          }
          tableModel.addRow(vector);
          // reverse row: test and gold swapped
          final Vector vector2 = new Vector(tableModel.getColumnCount());
          vector2.setSize(tableModel.getColumnCount());
          addIDToVector(tableModel, testId, vector2, goldPrefix);
          addIDToVector(tableModel, goldId, vector2, testPrefix);
          int index2 = idCount;
          {
            for(String metrics : totalTabResults.keySet()){
              final Map<URL, F1ScoreResult> map2 = totalTabResults.get(metrics).get(goldId).get(testId);
              final F1ScoreResult totalResult2 = map2.get(null);
              index2 = addDataToVectorReversed(vector2, index2, totalResult2, comparisonId);
            }
          }

          final Map<URL, F1ScoreResult> map2 = resultMap.get(testId);
          for (URL casURL : map.keySet()) {
            if(casURL != null){
              for(String metrics : totalTabResults.keySet()){
                final Map<URL, F1ScoreResult> map2b = totalTabResults.get(metrics).get(goldId).get(testId);
                F1ScoreResult result =  map2b.get(casURL);
                index2 = addDataToVectorReversed(vector2, index2, result, comparisonId);
              }
            }
          }
          tableModel.addRow(vector2);
        }
      }
    }
  }
  
  /**
   * Every tab is treated as a scroll pane around a ComparisonTable. Each table replaces its values
   * for the given document, then its body and header are repainted.
   */
  public void replaceTableValues(final URL casUrl){
    for(int j =0 ; j <getTabCount(); j++){
      JScrollPane component = (JScrollPane)getComponentAt(j);
      ComparisonTable table = (ComparisonTable)component.getViewport().getView();
      table.replaceTableValues(casUrl);
      component.repaint();
      table.getTableHeader().repaint();
    }
  }

  
  /**
   * Writes six cells from startIndex in the order gold count, test count, matched, F1, precision,
   * recall, growing the vector when needed. It returns startIndex + 6, so startIndex 10 fills 10
   * to 15 and returns 16. A null result throws NullPointerException.
   */
  public static int addDataToVector(final Vector vector, final int startIndex, final F1ScoreResult result, final DerivationID comparisonId) {
    int index = startIndex;
    if(vector.size() < 6 + index){
      vector.setSize(6 + index);
    }
    vector.setElementAt(result.getGold(), index);
    index++;
    vector.setElementAt(result.getTest(), index);
    index++;
    vector.setElementAt(new MatchedDerivationID(result.getLabeledMatch(), comparisonId), index);
    index++;
    vector.setElementAt(result.calcLabeledFScore(), index);
    index++;
    vector.setElementAt(result.calcLabeledPrecision(), index);
    index++;
    vector.setElementAt(result.calcLabeledRecall(), index);
    index++;
    return index;
  }
  
  /**
   * Same six slots as addDataToVector, with gold/test counts and precision/recall swapped, for the
   * reversed row. It also returns startIndex + 6.
   */
  public static int addDataToVectorReversed(final Vector vector, final int startIndex, final F1ScoreResult result, final DerivationID comparisonId) {
    int index = startIndex;
    if(vector.size() < 6 + index){
      vector.setSize(6 + index);
    }
    vector.setElementAt(result.getTest(), index);
    index++;
    vector.setElementAt(result.getGold(), index);
    index++;
    vector.setElementAt(new MatchedDerivationID(result.getLabeledMatch(), comparisonId), index);
    index++;
    vector.setElementAt(result.calcLabeledFScore(), index);
    index++;
    vector.setElementAt(result.calcLabeledRecall(), index);
    index++;
    vector.setElementAt(result.calcLabeledPrecision(), index);
    index++;
    return index;
  }

  /**
   * Builds the forward and reversed rows of one pair for a single metric and creates columns by
   * name as it goes, instead of relying on pre-declared columns. Totals go into the metric's total
   * columns. Document cells go into lazily created groups, one per URL with a metric subgroup.
   */
  private void createRow(final ComparisonTable table, final ComparatorTableModel tableModel, final NewGroupableTableHeader tableHeader, final HashMap<URL, NewColumnGroup> urlToColumnGroupMap,final HashMap<NewColumnGroup, NewColumnGroup> urlColumnGroupToMetricColumnGroupMap, final String metric, final DerivationID goldId, final Map<URL, F1ScoreResult> map, final DerivationID testId) {
    final Vector vector = new Vector(tableModel.getColumnCount());
    vector.setSize(tableModel.getColumnCount());
    addIDToVector(tableModel, goldId, vector, goldPrefix);
    addIDToVector(tableModel, testId, vector, testPrefix);
    if(D.d)System.out.println("goldDerivationID vs test: " + goldId + " vs. " + testId + " " + Thread.currentThread().getStackTrace()[1]);
    Iterator<URL> casURLsIt = map.keySet().iterator();
    while(casURLsIt.hasNext()){
      final URL casURL = casURLsIt.next();
      final F1ScoreResult result = map.get(casURL);
      if(D.d)System.out.println("casURL = " + casURL + " " + Thread.currentThread().getStackTrace()[1]);
      if(D.d)System.out.println("result = " + result + " " + Thread.currentThread().getStackTrace()[1]);
      if (casURL == null) {
        // Total cells are written without replacement. If the named column already exists and this
        // row's cell is filled, the cell is left alone.
        addToVector(tableModel, vector, goldID + "__" + metric, result.getGold(), false);
        addToVector(tableModel, vector, testID + "__" + metric, result.getTest(), false);
        addToVector(tableModel, vector, matched + "__" + metric, result.getLabeledMatch(), false);
        addToVector(tableModel, vector, f1 + "__" + metric, result.calcLabeledFScore(), false);
        addToVector(tableModel, vector, precision + "__" + metric, result.calcLabeledPrecision(), false);
        addToVector(tableModel, vector, recall + "__" + metric, result.calcLabeledRecall(), false);
      } else {
        NewColumnGroup urlColumnGroup = urlToColumnGroupMap.get(casURL);
        if (urlColumnGroup == null) {
          urlColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), casURL.toExternalForm());
          tableHeader.addGroup(urlColumnGroup);
          urlToColumnGroupMap.put(casURL, urlColumnGroup);
        }
        
        // One metric subgroup is kept per URL group. The first metric to reach a URL creates it,
        // and later calls reuse it.
        NewColumnGroup metricColumnGroup = urlColumnGroupToMetricColumnGroupMap.get(urlColumnGroup);
        if(metricColumnGroup == null){
          metricColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), metric);
          urlColumnGroup.add(metricColumnGroup);
          urlColumnGroupToMetricColumnGroupMap.put(urlColumnGroup, metricColumnGroup);
        }
        
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, goldID, result.getGold(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, testID, result.getTest(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, matched, result.getLabeledMatch(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, f1, result.calcLabeledFScore(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, precision, result.calcLabeledPrecision(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector, casURL, recall, result.calcLabeledRecall(), metric);
        file = true;
      }
    }
    tableModel.addRow(vector);
    final Vector vector2 = new Vector(tableModel.getColumnCount());
    vector2.setSize(tableModel.getColumnCount());
    addIDToVector(tableModel, testId, vector2, goldPrefix);
    addIDToVector(tableModel, goldId, vector2, testPrefix);
    if(D.d)System.out.println("goldDerivationID vs test: " + goldId + " vs. " + testId + " " + Thread.currentThread().getStackTrace()[1]);
    for (URL casURL : map.keySet()) {
      final F1ScoreResult result = map.get(casURL);
      if(D.d)System.out.println("casURL = " + casURL + " " + Thread.currentThread().getStackTrace()[1]);
      if(D.d)System.out.println("result = " + result + " " + Thread.currentThread().getStackTrace()[1]);
      if (casURL == null) {
        addToVector(tableModel, vector2, goldID + "__" + metric, result.getTest(), false);
        addToVector(tableModel, vector2, testID + "__" + metric, result.getGold(), false);
        addToVector(tableModel, vector2, matched + "__" + metric, result.getLabeledMatch(), false);
        addToVector(tableModel, vector2, f1 + "__" + metric, result.calcLabeledFScore(), false);
        // In the reversed row the precision column receives recall and the recall column receives
        // precision, matching addDataToVectorReversed.
        addToVector(tableModel, vector2, precision + "__" + metric, result.calcLabeledRecall(), false);
        addToVector(tableModel, vector2, recall + "__" + metric, result.calcLabeledPrecision(), false);
      } else {
        NewColumnGroup urlColumnGroup = urlToColumnGroupMap.get(casURL);
        if (urlColumnGroup == null) {
          urlColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), casURL.toExternalForm());
          tableHeader.addGroup(urlColumnGroup);
          urlToColumnGroupMap.put(casURL, urlColumnGroup);
        }
        
        NewColumnGroup metricColumnGroup = urlColumnGroupToMetricColumnGroupMap.get(urlColumnGroup);
        if(metricColumnGroup == null){
          metricColumnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), metric);
          urlColumnGroup.add(metricColumnGroup);
          urlColumnGroupToMetricColumnGroupMap.put(urlColumnGroup, metricColumnGroup);
        }
        
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, goldID, result.getTest(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, testID, result.getGold(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, matched, result.getLabeledMatch(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, f1, result.calcLabeledFScore(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, precision, result.calcLabeledRecall(), metric);
        addDataColumn(table, metricColumnGroup, tableModel, tableHeader, vector2, casURL, recall, result.calcLabeledPrecision(), metric);
        file = true;
      }
    }
    tableModel.addRow(vector2);
  }

  /**
   * The column name is prefix__metric__url. addToVector returns a name only when it had to create
   * the column, so existing columns are not added to the group again.
   */
  private void addDataColumn(final ComparisonTable table, NewColumnGroup columnGroup, final ComparatorTableModel tableModel, final NewGroupableTableHeader tableHeader, final Vector vector, final URL casURL, String prefix, final Number value, final String metric) {
    final String columnName = addToVector(tableModel, vector, prefix + "__" + metric + "__" + casURL.toExternalForm(), value, true);
    if(columnName != null){
      columnGroup.add(table.getColumn(columnName));
    }
  }

  /**
   * Only declares the column in the model and records its header group. No row is touched.
   */
  private void createDataColumn(final ComparisonTable table, final NewColumnGroup metricColumnGroup, final ComparatorTableModel tableModel, final URL casURL, final String prefix, final String metric, final LinkedHashMap<String, NewColumnGroup> identifierToColumnGroupMap, final Class identifierClass) {
    final String columnName =  prefix + "__" + metric + "__" + casURL.toExternalForm();
    tableModel.addColumn(columnName, identifierClass, true);
    identifierToColumnGroupMap.put(columnName, metricColumnGroup);
  }
  
  /**
   * Names the column prefix__url without a metric. When no group is passed, it creates one titled
   * with the URL, and it adds that group to the header every time a column is added.
   */
  @Deprecated
  private NewColumnGroup addDataColumn(final ComparisonTable table, NewColumnGroup columnGroup, final ComparatorTableModel tableModel, final NewGroupableTableHeader tableHeader, final Vector vector, final URL casURL, String prefix, final Number value) {
    final String columnName = addToVector(tableModel, vector, prefix + "__" + casURL.toExternalForm(), value, true);
    if(columnName != null){
      if(columnGroup== null){
        columnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), casURL.toExternalForm());
      }
      columnGroup.add(table.getColumn(columnName));
      tableHeader.addGroup(columnGroup);
    }
    return columnGroup;
  }

  /**
   * One chooser is shared by every save action, so the directory last used carries over between
   * them.
   */
  private JFileChooser fileChooser = new JFileChooser();

  /**
   * Each action looks up the selected tab at the moment it runs, never the tab that was selected
   * when the menu was built.
   */
  private void setPrintMenus() {
    JPopupMenu menu = new JPopupMenu("Print Table...");
    JMenuItem menuItem = new JMenuItem("Print Scrollpane Screenshot as PostScript");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The screenshot variant prints the scroll pane as shown, viewport and scroll bars
        // included. The view variant below prints the table component inside it.
        if (fileChooser.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
          final File postscriptFile = fileChooser.getSelectedFile();
          final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
          NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.POSTSCRIPT, scrollPane, postscriptFile);
        }
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Print View inside Scrollpane as PostScript");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        if (fileChooser.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
          final File postscriptFile = fileChooser.getSelectedFile();
          final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
          final Component view = (JComponent) scrollPane.getViewport().getView(); 
          NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.POSTSCRIPT, (JComponent) view, postscriptFile);
        }
      }
    });
    menu.add(menuItem);
    menu.add(new JSeparator());
    menuItem = new JMenuItem("Print Scrollpane Screenshot as PNG Image");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        if (fileChooser.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
          final File imageFile = fileChooser.getSelectedFile();
          final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
          NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.PNG, scrollPane, imageFile);
        }
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Print View inside Scrollpane as PNG Image");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        if (fileChooser.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
          final File imageFile = fileChooser.getSelectedFile();
          final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
          final Component view = (JComponent) scrollPane.getViewport().getView();
          NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.PNG, (JComponent) view, imageFile);
        }
      }
    });
    menu.add(menuItem);
    menu.add(new JSeparator());
    menuItem = new JMenuItem("Save Table Data as CSV File");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Exports the model, not the view, so sorting, filtering and column moves on screen are
        // ignored. Commas in names and values become spaces, because nothing is quoted.
        if (fileChooser.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
          final File csvFile = fileChooser.getSelectedFile();
          
          final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
          final JTable table = (JTable) scrollPane.getViewport().getView();
          final TableModel model = table.getModel();
          final StringBuilder text = new StringBuilder();
          
          // Column names are split on "__" into stacked header lines. F1__exact__file:/d/a.xmi
          // gives three lines, F1 / exact / file:/d/a.xmi, and a shorter name such as G__exact
          // leaves its third-line cell empty.
          int maxSplit = 1;
          {
            for(int x =0; x < model.getColumnCount(); x++){
              final String valueAt = model.getColumnName(x);
              String[] split = valueAt.split("__");
              maxSplit = Math.max(maxSplit, split.length);
            }
          }
          { //columnName rows
            for(int i = 0; i < maxSplit; i++){
              for(int x =0; x < model.getColumnCount(); x++){
                String valueAt = model.getColumnName(x);
                valueAt = valueAt.replace(',', ' ');
                String[] split = valueAt.split("__");
                if(split.length> i){
                  final String string = split[i];
                  text.append(string + ",");
                }else{
                  text.append(",");
                }
              }
              text.append("\n");
            }
          }
          { // data rows
            // Null cells become empty fields. Every line, header or data, ends with a trailing
            // comma.
            for(int y =0; y < model.getRowCount(); y++){
              for(int x =0; x < model.getColumnCount(); x++){
                final Object cell = model.getValueAt(y, x);
                String valueAt = cell == null ? "" : cell.toString();
                valueAt = valueAt.replace(',', ' ');
                text.append(valueAt+ ",");
              }
              text.append("\n");
            }
          }
          
          try {
            if (!csvFile.exists()) {
              csvFile.createNewFile();
            }
            
            // FileWriter is not in append mode, so an existing file is overwritten.
            FileWriter fileWriter = new FileWriter(csvFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
              bufferedWriter.write(text.toString());
            } finally {
              // Closed in finally, so the file handle is released even when the write fails.
              bufferedWriter.close();
            }
          } catch (IOException e1) {
            e1.printStackTrace();
            // The error is printed and also shown to the user with the target file name.
            JOptionPane.showMessageDialog(ComparisonListTabbedPane.this, "Could not write " + csvFile + ": " + e1.getMessage(), "Save Table Data as CSV File", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    menu.add(menuItem);
    menu.add(new JSeparator());
    // Starts checked. Toggling it only switches the sorter of the tab selected at that moment, and
    // only when that tab shows a ComparisonTable.
    JCheckBoxMenuItem menuItemSwitchSorter = new JCheckBoxMenuItem("Always Use First Colomn as First Sort Key", true);
    menuItemSwitchSorter.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
        final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
        final Component view = scrollPane.getViewport().getView();
        if (view instanceof ComparisonTable) {
          final ComparisonTable table = (ComparisonTable) view;
          table.switchTableSorter(menuItem.isSelected());
        }
      }
    });
    menu.add(menuItemSwitchSorter);
    menuItem = new JMenuItem("Set Table Row Filter");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final JScrollPane scrollPane = (JScrollPane) getComponentAt(getSelectedIndex());
        final Component view = scrollPane.getViewport().getView();
        if (view instanceof ComparisonTable) {
          // The pattern is matched against every column of a row. An empty pattern matches every
          // row, which in effect removes the filter.
          final String input = JOptionPane.showInputDialog(ComparisonListTabbedPane.this,
               "Input regular expression to filter rows",
               "Setting Table Row Filter"
               );
          // dialog cancelled
          if (input == null) {
            return;
          }
          final ComparisonTable table = (ComparisonTable) view;
          try {
            // An invalid pattern is reported in a dialog, and the previous filter stays in place.
            table.setRowFilter(RowFilter.regexFilter(input));
          } catch (PatternSyntaxException ex) {
            JOptionPane.showMessageDialog(ComparisonListTabbedPane.this, ex.getMessage(), "Setting Table Row Filter", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    menu.add(menuItem);
    setComponentPopupMenu(menu);
  }
  
  /**
   * Short column name parts. Names are joined with "__", as in F1__exact__file:/d/a.xmi, and the
   * CSV export splits on that separator again.
   */
  public static final String goldID = "G";
  public static final String testID = "T";
  public static final String matched = "M";
  /**
   * Title of the header group over the per-metric total columns.
   */
  public static final String totalResult = "Total (All Documents)";
  public static final String precision = "PR";
  public static final String recall = "RC";
  public static final String f1 = "F1";
  /**
   * HTML comment markers passed to toHtmlSuperTypeString. They give gold and test columns of the
   * same type different names, and as HTML comments they would not show when the name is rendered
   * as HTML.
   */
  public static final String goldPrefix = "<!--Gold-->";
  public static final String testPrefix = "<!--Test-->";
  public static final String separator = "__";
  
  /**
   * Set to true once any per-document column has been created or filled.
   */
  boolean file = false;

  /**
   * Walks the ID's ancestors depth first. Each ancestor is stored in the column whose name
   * contains its prefixed HTML type string, taking the shortest such name, and the highest index
   * used is returned. If no column matches, the index is -1 and setElementAt throws, so
   * createColumns must already have made columns for these IDs.
   */
  private int addIDToVector(final ComparatorTableModel tableModel, final DerivationID goldId, final Vector vector, final String prefix) {
    int maxIndex = -1;
    final Iterator<GraphNode<ID, List<String>, ID>> enumeration = goldId.getAncestorsDepthFirst().iterator();
    while (enumeration.hasNext()) {
      final DerivationID id = (DerivationID) enumeration.next();
      final String htmlTypeString = id.toHtmlSuperTypeString(prefix);
      final int index = findColumnIndex(tableModel, htmlTypeString);
      if (maxIndex < index) {
        maxIndex = index;
      }
      if (D.d) System.out.println("htmlTypeString = " + htmlTypeString + " " + Thread.currentThread().getStackTrace()[1]);
      vector.setElementAt(id, index);
    }
    return maxIndex;
  }
  
  /**
   * Returns the new column name when it was added, or null when the name was already taken in this
   * createColumns call.
   */
  private String addColumn(final ComparatorTableModel tableModel, final TreeSet<String> columnNames, final DerivationID id, final String prefix) {
    if(D.d)System.out.println("id.toHtmlString() = " + id.toHtmlString() + " " + Thread.currentThread().getStackTrace()[1]);
    final String htmlTypeString = id.toHtmlSuperTypeString(prefix);
    if(!columnNames.contains(htmlTypeString)){
      columnNames.add(htmlTypeString);
      tableModel.addColumn(htmlTypeString, DerivationID.class, false);
      return htmlTypeString;
    }
    return null;
  }
  
  /**
   * returns the index of the shortest column name containing the given string, or -1
   */
  private int findColumnIndex(final ComparatorTableModel tableModel, final String subColumnNameString) {
    int columnIndex = -1;
    int columnNameLength = Integer.MAX_VALUE;
    for (int columnNumber = 0; columnNumber < tableModel.getColumnCount(); columnNumber++) {
      final String columnName = tableModel.getColumnName(columnNumber);
      // Takes the shortest containing name, with ties going to the earlier column. When looking
      // for "X" among "XY" and "X", "X" wins, so an exact name beats a longer one that merely
      // contains it.
      if (columnName.contains(subColumnNameString) && columnNameLength > columnName.length()) {
        columnNameLength = columnName.length();
        columnIndex = columnNumber;
      }
    }
    return columnIndex;
  }
  
  /**
   * There are three cases. A missing column is added with the data's runtime class (data must not
   * be null) and its name is returned. An existing column with replaceExistingData false returns
   * null untouched if the cell is filled, and is otherwise written with its name returned. An
   * existing column with replaceExistingData true is written and null is returned.
   */
  private String addToVector(final ComparatorTableModel tableModel, final Vector vector, String columnName, final Object data, final boolean replaceExistingData) {
    int columnIndex = tableModel.findColumn(columnName);
    if (columnIndex == -1) {
      tableModel.addColumn(columnName, data.getClass(), true);
      columnIndex = tableModel.findColumn(columnName);
    }else if (!replaceExistingData) {
      if(vector.elementAt(columnIndex) != null){
        columnName = null;
        return columnName;
      }
    }else{
      columnName = null;
    }
    
    // The row grows when the column index lies past its end, for example when a column was just
    // added.
    if (vector.size() < columnIndex + 1) {
      vector.setSize(columnIndex + 1);
    }
    vector.setElementAt(data, columnIndex);
    return columnName;
  }
}
