/*
 * Turns the annotations of each CAS into derivation trees and shows each tree as a tab in one
 * window shared by all instances of the engine. process first finds each type that has a feature
 * with the configured parent base name. It converts each indexed annotation of those types into an
 * HPSG feature structure node and links the nodes to their parents through constructTree. When
 * that yields no root, detectTreeStructures instead nests the annotations of a fixed type list by
 * their begin and end offsets. Both paths share toHPSGFeatureStructure, the span comparator and
 * addTreeToTab, and createTabbedFrame rebuilds the static frame and tab pane whenever the frame
 * was closed or emptied.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import calbezo.CustomFileFilter;
import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.TestFrame;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.FeatureStructureImpl;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.label.UniqueLabel;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.gui.TabClosingListener;

import treebank.DerivationNode;
import treebank.SortedNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;

import treeviewer.DefaultTreeViewerBranchRenderer;
import treeviewer.ProgressBarReplacablePanel;
import treeviewer.hpsg.FeatureFilter;
import treeviewer.hpsg.FeatureListFilter;
import treeviewer.hpsg.FeatureListSelector;
import treeviewer.hpsg.HPSGFeatureStructureNodeRenderer;
import treeviewer.hpsg.HPSGFeatureStructurePanel;
import treeviewer.hpsg.HPSGTreeViewer;

/**
 * UIMA analysis engine that shows the annotation trees of each CAS as HPSG derivation trees
 * in a tabbed window.
 */
public class MoriVAnalysisEngine extends JCasAnnotator_ImplBase {

	private CustomFileFilter customFileFilter = new CustomFileFilter();

	private static boolean opennlp = false;

	/**
	 * Base name of the feature that points from an annotation to its parent annotation; it falls
	 * back to "parent" when no non-empty value is configured.
	 */
	private String parentFeatureName;

	static {
		// Sets opennlp from the user.name system property, once per class load.
		if (System.getProperty("user.name").contains("jdoe"))
			opennlp = true;
	}

	/**
	 * Static, so every engine instance in the JVM adds its tabs to the same window; it is null
	 * until createTabbedFrame runs and again after the window closes or loses its last tab.
	 */
	private static TestFrame tabbedFrame;

	/**
	 * Created together with each new frame; createTabbedFrame replaces it only when the frame is
	 * null.
	 */
	private static CloseButtonTabbedPane closeButtonTabbedPane;

	public MoriVAnalysisEngine() {
		super();
		if (D.d)
			System.out.print("memory total: " + Runtime.getRuntime().totalMemory()); //$NON-NLS-1$
		if (D.d)
			System.out.println(" max/free: " + Runtime.getRuntime().maxMemory() + " / " + Runtime.getRuntime().freeMemory()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Without an initialised context, reading the parameter throws, and the default below is
		// used.
		try {
			// Reads the parameter through the inherited context, before initialize has run.
			parentFeatureName = (String) super.getContext().getConfigParameterValue("PARENT_REFERENCE_FEATURE"); //$NON-NLS-1$
		} catch (RuntimeException e) {
			// use default.
		}
		if (parentFeatureName == null || parentFeatureName.equals("")) //$NON-NLS-1$
			parentFeatureName = "parent"; //$NON-NLS-1$
		if (D.d)
			System.out.println("parentFeatureName set to: " + parentFeatureName); //$NON-NLS-1$
		// Builds the shared window as soon as an engine is constructed, but keeps it hidden until
		// process or addTreeToTab shows it.
		createTabbedFrame();
	}

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		// A non-empty configured value replaces the constructor's choice; null or empty keeps it,
		// so the "parent" default survives.
		String configured = (String) aContext.getConfigParameterValue("PARENT_REFERENCE_FEATURE"); //$NON-NLS-1$
		if (configured != null && !configured.equals("")) //$NON-NLS-1$
			parentFeatureName = configured;
	}

	private void createTabbedFrame() {
		// Only the first caller creates the window; later instances reuse it until a close handler
		// resets it to null.
		if (tabbedFrame == null) {
			tabbedFrame = new TestFrame("MoriV for UIMA", false); //$NON-NLS-1$
			tabbedFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					super.windowClosing(e);
					// Clearing the reference makes the next createTabbedFrame call build a fresh
					// frame and pane.
					tabbedFrame = null;
					if (D.d)
						System.out.println("tabbedFrame = " + tabbedFrame + " " + Thread.currentThread().getStackTrace()[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			});
			closeButtonTabbedPane = new CloseButtonTabbedPane(JTabbedPane.TOP);
			closeButtonTabbedPane.addTabClosingListeners(new TabClosingListener() {
				@Override
				public boolean tabClosing(int index) {

					// Allows every tab to close.
					return true;
				}

				@Override
				public void tabClosed(int index) {
					// Once the last tab is gone the window is disposed and dropped, so the next
					// document opens a new window.
					if (closeButtonTabbedPane.getTabCount() == 0) {
						tabbedFrame.dispose();
						tabbedFrame = null;
					}
				}
			});
			tabbedFrame.getContentPane().add(closeButtonTabbedPane);
			tabbedFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			tabbedFrame.setSize(600, 400);
			tabbedFrame.setVisible(false);
		}
	}

	/**
	 * Convert the JCas feature structure into an HPSG feature structure.
	 *
	 * @param hideNullValueFeatures
	 * @param annotationVariableValueList stores reference variable values of annotations.
	 * @return
	 */
	public static HPSGFeatureStructure toHPSGFeatureStructure(Annotation fs, boolean useShortNames, boolean hideNullValueFeatures, ArrayList<FeatureStructureImpl> annotationVariableValueList) {
		String typeName;
		if (useShortNames)
			typeName = fs.getType().getShortName();
		else
			typeName = fs.getType().getName();
		// The root carries the type name as its value, with no feature type; each UIMA feature
		// becomes one child node below it.
		SortedNode<Feature> root = new SortedNode<Feature>(new Feature(Feature.nullType, Feature.getValue(typeName)));
		List<org.apache.uima.cas.Feature> feats = fs.getType().getFeatures();
		for (int i = 0; i < feats.size(); i++) {
			Feature.FeatureValue featureValue = Feature.nullValue;
			String stringVal = null;
			Integer variable = null;
			org.apache.uima.cas.Feature feat = feats.get(i);
			Type approp = feat.getRange();

			// A range counts as a string when it is uima.cas.String or a type whose direct parent
			// in the type system is uima.cas.String.
			if (approp.equals(fs.getCASImpl().getTypeSystem().getType("uima.cas.String")) //$NON-NLS-1$
					|| (fs.getCAS().getTypeSystem().getParent(approp) != null && fs.getCAS().getTypeSystem().getParent(approp).equals(fs.getCASImpl().getTypeSystem().getType("uima.cas.String")))) { //$NON-NLS-1$
				stringVal = fs.getStringValue(feat);
				// With hideNullValueFeatures false, a null string is still added as a child with
				// Feature.nullValue; a non-null one is wrapped in double quotes.
				if (stringVal == null) {
					if (hideNullValueFeatures)
						continue;
				} else
					stringVal = "\"" + stringVal + "\"";
			} else if (!approp.isPrimitive()) {
				// reference to another feature structure
				FeatureStructureImpl val = (FeatureStructureImpl) fs.getFeatureValue(feat);
				if (val == null && hideNullValueFeatures)
					continue;
				// A null reference or a reference typed uima.cas.Sofa leaves both stringVal and
				// variable null, so the feature is still added with the null value.
				if (val == null) {

				} else if (approp.getName().equals("uima.cas.Sofa")) { //$NON-NLS-1$
					// skip
				} else
					if (val instanceof UniqueLabel) {
						// A UniqueLabel target is shown by its short type name instead of being
						// given a variable.
						stringVal = val.getType().getShortName();
					} else {
						// The shared list gives each referenced structure one index, found with
						// indexOf. For example, if two annotations both point at structure X and
						// the list is empty, the first call appends X as 0 and the second finds 0,
						// so both show the same variable.
						variable = annotationVariableValueList.indexOf(val);
						if (variable == -1) {
							variable = annotationVariableValueList.size();
							annotationVariableValueList.add(val);
						}
					}
			} else
				stringVal = fs.getFeatureValueAsString(feat);

			if (stringVal != null)
				featureValue = Feature.getValue(stringVal);
			Feature feature;
			// The variable value gets no node here; constructTree later pairs referred annotations
			// with their variable index.
			if (variable != null)
				feature = new Feature(Feature.getType(feat.getShortName()), new Feature.HPSGVariableValue(null, variable));
			else
				feature = new Feature(Feature.getType(feat.getShortName()), featureValue);
			SortedNode<Feature> node = new SortedNode<Feature>(feature);
			root.add(node);
		}
		return new HPSGFeatureStructure(root, null);
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		try {
			if (D.d)
				System.out.println("process called in MoriV ..."); //$NON-NLS-1$
			// Nodes are keyed by span order (begin ascending, end descending), so constructTree
			// visits outer annotations before the ones they contain.
			TreeMap<Annotation, DerivationNode> nodeMap = new TreeMap<Annotation, DerivationNode>(annotationComparator);
			HashMap<Annotation, Annotation> annotationParentMap = new HashMap<Annotation, Annotation>();
			HashMap<Type, org.apache.uima.cas.Feature> parentTypeFeatureMap = new HashMap<Type, org.apache.uima.cas.Feature>();
			final TypeSystem typeSystem = jcas.getTypeSystem();
			{
				Iterator<?> typeIterator = typeSystem.getTypeIterator();
				while (typeIterator.hasNext()) {
					Type type = (Type) typeIterator.next();
					// Only types that declare or inherit a feature with this base name take part
					// in the parent-based tree building.
					org.apache.uima.cas.Feature parentFeature = type.getFeatureByBaseName(parentFeatureName);
					if (parentFeature == null)
						continue;
					parentTypeFeatureMap.put(type, parentFeature);
					if (D.d)
						System.out.println("type, feature: " + type + "/" + parentFeature); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			// Shared by every conversion in this CAS, so variable indices are unique across all
			// trees of one document.
			ArrayList<FeatureStructureImpl> variableList = new ArrayList<FeatureStructureImpl>();
			Iterator<Type> typeIt = parentTypeFeatureMap.keySet().iterator();
			while (typeIt.hasNext()) {
				Type type = typeIt.next();
				org.apache.uima.cas.Feature parentFeature = parentTypeFeatureMap.get(type);
				int prevEnd = Integer.MAX_VALUE;
				int prevBegin = Integer.MIN_VALUE;
				FSIterator it = jcas.getFSIndexRepository().getAllIndexedFS(type);
				while (it.hasNext()) {
					Annotation annotation = (Annotation) it.next();
					// The parent is read as an Annotation; annotations whose parent feature is
					// null become candidates for roots.
					Annotation parentAnnotation = (Annotation) annotation.getFeatureValue(parentFeature);
					HPSGFeatureStructure structure = toHPSGFeatureStructure(annotation, true, true, variableList);
					DerivationNode node = new DerivationNode<HPSGFeatureStructure>(structure);
					nodeMap.put(annotation, node);
					if (D.d)
						System.out.println("nodemap: " + node + "for" + (annotation == null) + "/" + nodeMap.size() + "/"
								+ nodeMap.get(nodeMap.firstKey()));
					if (parentAnnotation != null)
						annotationParentMap.put(annotation, parentAnnotation);
				}
			}
			// Returns each root node mapped to its annotation.
			HashMap<DerivationNode, Annotation> rootNodesAnnotationMap = constructTree(nodeMap, annotationParentMap,
					variableList);
			// Recreates the window if the user closed it while an earlier document was processed.
			createTabbedFrame();
			String uri = null;
			String filename = null;
			final String DOCUMENT_INFO_CLASS = SourceDocumentInformation.class.getName();
			FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(
					typeSystem.getType(DOCUMENT_INFO_CLASS));
			if (allIndexedFS.hasNext()) {
				// only the first document information is used.
				SourceDocumentInformation sourceDocumentInformation = (SourceDocumentInformation) allIndexedFS.next();
				uri = sourceDocumentInformation.getUri();
				if (uri != null)
					filename = uri.substring(uri.lastIndexOf('/') + 1);
			}
			// without a URI, the tab is named after the current tab count.
			if (uri == null)
				filename = Integer.toString(closeButtonTabbedPane.getTabCount());

			Iterator<DerivationNode> rootIt = rootNodesAnnotationMap.keySet().iterator();
			if (!rootIt.hasNext())
				closeButtonTabbedPane.addTab(filename, new JLabel("No trees detected."));
			while (rootIt.hasNext()) {
				DerivationNode root = rootIt.next();
				// The node-to-annotation map is rebuilt from nodeMap for each root; addTreeToTab
				// uses it to find the text of each leaf.
				addTreeToTab(rootNodesAnnotationMap, root, makeInversedMap(nodeMap), filename);
			}
			if (rootNodesAnnotationMap.isEmpty()) {
				// The fallback uses its own fresh variable list, so its indices start from 0
				// again.
				detectTreeStructures(jcas, new ArrayList<FeatureStructureImpl>(), filename);
			}
			// Packs the window and then shrinks it by one pixel in each direction, inside a thread
			// handed to ProgressBarReplacablePanel.schedule.
			ProgressBarReplacablePanel.schedule(new Thread() {
				public void run() {
					try {
						tabbedFrame.pack();
						tabbedFrame.setSize(tabbedFrame.getWidth() - 1, tabbedFrame.getHeight() - 1);
					} catch (RuntimeException re) {
						re.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown wrapped, but the finally block still shows
			// whatever window exists.
			throw new AnalysisEngineProcessException(e);
		} finally {
			// The frame is shown even when processing failed, if it still exists.
			if (tabbedFrame != null)
				tabbedFrame.setVisible(true);
		}
	}

	/*
	 * Links the nodes into trees using the parent map and resolves variable references.
	 * Returns the root nodes with their annotations.
	 */
	private HashMap<DerivationNode, Annotation> constructTree(TreeMap<Annotation, DerivationNode> nodeMap,
			HashMap<Annotation, Annotation> annotationParentMap, ArrayList<FeatureStructureImpl> variableList) {
		Iterator<Annotation> annotations = nodeMap.keySet().iterator();
		while (annotations.hasNext()) {
			Annotation annotation = annotations.next();
			DerivationNode node = nodeMap.get(annotation);
			HPSGFeatureStructure st = ((HPSGFeatureStructure) node.getUserObject());
			Feature feature = st.getRoot().getUserObject();
			// An annotation that other structures refer to is in variableList; its index is
			// written on its root feature so the viewer can tag it.
			int var = variableList.indexOf(annotation);
			// check if referred to by other feature structure.
			if (var != -1) {
				if (node == null)
					continue;
				feature.setReferredVariable(var);
			} else if (feature.getReferredVariable() != Integer.MIN_VALUE) {
				int variable = feature.getReferredVariable();
				if (D.d)
					System.out.println(Thread.currentThread().getStackTrace()[1]);
				feature.replaceValue(new Feature.HPSGVariableValue<DerivationNode>(nodeMap.get(variableList
						.get(variable)), variable));
			} else {
				if (D.d)
					System.out.println("feature = " + feature + " " + Thread.currentThread().getStackTrace()[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		HashMap<DerivationNode, Annotation> rootNodesAnnotationMap = new HashMap<DerivationNode, Annotation>();
		HashMap<Annotation, DerivationNode> outsideParentMap = new HashMap<Annotation, DerivationNode>();
		Iterator<Annotation> iter = nodeMap.keySet().iterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			DerivationNode node = nodeMap.get(annotation);
			if (node == null) {
				continue;
			}
			Annotation parentAnnotation = annotationParentMap.get(annotation);
			// Annotations with no recorded parent start their own tree.
			if (parentAnnotation == null) {
				rootNodesAnnotationMap.put(node, annotation);
				continue;
			}
			DerivationNode parentNode = nodeMap.get(parentAnnotation);
			// A parent whose type has no parent feature is not in nodeMap. It gets one fresh node
			// here, shared by its children and returned as a root, but not added to nodeMap.
			if (parentNode == null)
				parentNode = outsideParentMap.get(parentAnnotation);
			if (parentNode == null) {
				HPSGFeatureStructure structure = toHPSGFeatureStructure(parentAnnotation, true, true, variableList);
				parentNode = new DerivationNode<HPSGFeatureStructure>(structure);
				outsideParentMap.put(parentAnnotation, parentNode);
				rootNodesAnnotationMap.put(parentNode, parentAnnotation);
			}
			// Children are attached in nodeMap's span order, so siblings end up ordered by begin
			// offset.
			parentNode.add(node);
		}
		return rootNodesAnnotationMap;
	}

	/**
	 * 
	 * @param rootNodesAnnotationMap
	 * @param root
	 * @param nodeAnnotatonMap
	 * @param tabName
	 */
	private void addTreeToTab(HashMap<DerivationNode, Annotation> rootNodesAnnotationMap, DerivationNode root,
			Map<DerivationNode, Annotation> nodeAnnotatonMap, String tabName) {

		// The root may be an outside parent that is not in nodeMap; its annotation still comes
		// from rootNodesAnnotationMap.
		Annotation annotation = rootNodesAnnotationMap.get(root);
		String coveredText = "";
		try {
			// Covered text that cannot be cut from the document is printed as an error and left
			// empty.
			coveredText = annotation.getCoveredText();
		} catch (StringIndexOutOfBoundsException sioobe) {
			sioobe.printStackTrace();
		}

		HPSGDerivationTree hpsgTree = new HPSGDerivationTree(root);
		List<DerivationNode> leafNodes = hpsgTree.getRoot().getLeafNodes();
		// append the covered text of each leaf as a child node.
		for (int i = 0; i < leafNodes.size(); i++) {
			DerivationNode leaf = leafNodes.get(i);
			// Leaves are looked up in the inverse map, node to annotation, built by the caller.
			Annotation leafAnnotation = nodeAnnotatonMap.get(leaf);
			String leafText = "";
			try {
				leafText = leafAnnotation.getCoveredText();
			} catch (StringIndexOutOfBoundsException sioobe) {
				sioobe.printStackTrace();
			}
			leaf.add(new DerivationNode(leafText));
		}
		HPSGTreeViewer treeViewer = new HPSGTreeViewer(hpsgTree, new HPSGFeatureStructureNodeRenderer(null,
				HPSGFeatureStructurePanel.defaultCSS, true), new DefaultTreeViewerBranchRenderer());

		NavigationMenuPanel navPanel = new NavigationMenuPanel(treeViewer);
		JPanel panel = new JPanel(new BorderLayout());
		// The tree viewer with navigation fills the centre, the input text sits on top and the
		// feature selector on the left.
		panel.add(new NavigationMenuPanel.OuterPanel(navPanel), BorderLayout.CENTER);
		panel.add(new JLabel("Input text: " + coveredText), BorderLayout.NORTH);

		FeatureFilter filter = new FeatureListFilter(hpsgTree);
		FeatureListSelector selector = new FeatureListSelector((FeatureListFilter) filter, treeViewer);
		panel.add(selector, BorderLayout.WEST);
		closeButtonTabbedPane.addTab(tabName, panel);
		// Shows the window as soon as the first tree tab exists.
		tabbedFrame.setVisible(true);
	}

	/**
	 * called by detectTreeStructures
	 * @see detectTreeStructures
	 * @return
	 */
	public ArrayList<Type> getSelectedTypes(TypeSystem typeSystem) {
		typeSystem.getTypeIterator();
		ArrayList<Type> types = new ArrayList<Type>();
		types.add(typeSystem.getType("jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent"));
		types.add(typeSystem.getType("jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence"));
		types.add(typeSystem.getType("jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken"));
		types.add(typeSystem.getType("org.apache.uima.examples.opennlp.Sentence"));
		types.add(typeSystem.getType("org.apache.uima.examples.opennlp.SyntaxAnnotation"));
		types.add(typeSystem.getType("org.apache.uima.examples.opennlp.Token"));
		types.add(typeSystem.getType("org.apache.uima.jcas.tcas.Annotation"));
		// Types missing from this CAS's type system come back as null from getType and are
		// removed, so only existing types are scanned.
		types.removeAll(Collections.singleton(null));
		return types;
	}

	/**
	 * Detects trees from the begin/end offsets of the annotations of the selected types
	 * and adds them as tabs.
	 * @param filename the tab name.
	 */
	public void detectTreeStructures(JCas jcas, ArrayList<FeatureStructureImpl> variableList, String filename) {
		if (D.d)
			System.out.println("detecting trees from begin/end information... ");
		ArrayList<Type> types = getSelectedTypes(jcas.getTypeSystem());
		// The map is ordered by span, so a parent span is always visited before the spans it
		// contains.
		TreeMap<Annotation, DerivationNode> annotationMap = pickAnnotations(jcas, types, variableList);
		ArrayList<Annotation> annotationList = new ArrayList<Annotation>(annotationMap.size());
		HashMap<DerivationNode, Annotation> rootAnnotationNodeMap = new HashMap<DerivationNode, Annotation>();
		Iterator<Annotation> annotationIt = annotationMap.keySet().iterator();
		Annotation previousAnnotation = null;
		// The first annotation in span order always starts a tree and becomes the first parent
		// candidate.
		if (annotationIt.hasNext()) {
			previousAnnotation = annotationIt.next();
			rootAnnotationNodeMap.put(annotationMap.get(previousAnnotation), previousAnnotation);
			annotationList.add(previousAnnotation);
		}
		while (annotationIt.hasNext()) {
			Annotation annotation = annotationIt.next();
			if (D.d)
				System.out.print("annot: " + annotation.getBegin() + "/" + annotation.getEnd());
			// A non-null result means the annotation found no ancestor and starts a new tree.
			DerivationNode root = findAndAddToParent(annotation, previousAnnotation, annotationMap, annotationList);
			if (root != null)
				rootAnnotationNodeMap.put(root, annotation);
			// The list holds the annotations visited so far, in visiting order, as parent
			// candidates.
			annotationList.add(annotation);
			previousAnnotation = annotation;
		}
		Iterator<DerivationNode> rootAnnotationIt = rootAnnotationNodeMap.keySet().iterator();
		while (rootAnnotationIt.hasNext()) {
			// Each detected root becomes its own tab, all sharing the same tab name.
			addTreeToTab(rootAnnotationNodeMap, rootAnnotationIt.next(), makeInversedMap(annotationMap), filename);
		}
	}

	/**
	 * 
	 * @param map
	 * @return
	 */
	public static <A, B> Map<A, B> makeInversedMap(Map<B, A> map) {
		// Values of the given map become keys; if two keys share a value, the one visited later
		// wins.
		HashMap<A, B> inversedMap = new HashMap<A, B>();
		Iterator<B> it = map.keySet().iterator();
		while (it.hasNext()) {
			B b = it.next();
			A a = map.get(b);
			inversedMap.put(a, b);
		}
		return inversedMap;
	}

	/**
	 * Searches the list from the end and returns the first annotation whose end is not
	 * before the end of the given annotation, or null if there is none.
	 * @param list
	 * @param annotation
	 * @return
	 */
	private Annotation pickFirstOverlapFromEnd(ArrayList<Annotation> list, Annotation annotation) {
		// The list is in begin order, so each candidate already begins at or before the
		// annotation; checking the end alone is enough to find the nearest enclosing span.
		for (int i = list.size() - 1; i >= 0; i--) {
			Annotation parentCandidate = list.get(i);
			if (parentCandidate.getEnd() >= annotation.getEnd()) {
				return parentCandidate;
			}
		}
		return null;
	}

	/**
	 * Adds the node of the annotation to its parent and returns it if it is a new root,
	 * otherwise null.
	 * @param annotation
	 * @param previousAnnotation
	 * @param map
	 * @param list
	 * @return
	 */
	private DerivationNode findAndAddToParent(Annotation annotation, Annotation previousAnnotation,
			TreeMap<Annotation, DerivationNode> map, ArrayList<Annotation> list) {
		int begin = annotation.getBegin();
		int end = annotation.getEnd();
		int prevBegin = previousAnnotation.getBegin();
		int prevEnd = previousAnnotation.getEnd();
		DerivationNode node = map.get(annotation);
		DerivationNode previousNode = map.get(previousAnnotation);
		// Either annotation without a node leaves the current one unattached and not a root.
		if (previousNode == null)
			return null;
		if (node == null)
			return null;
		// The annotation starts at or after the previous one ends, so it is not inside it. The
		// nearest earlier span reaching its end becomes the parent. For example, with S [0,10), T1
		// [0,4) and T2 [5,10), T2 follows T1 (4 <= 5), the search skips T1 (end 4) and picks S
		// (end 10).
		if (prevEnd <= begin) {
			Annotation parentAnnotation = pickFirstOverlapFromEnd(list, annotation);
			if (parentAnnotation == null) {
				if (D.d)
					System.out.println(" root. ");
				return node;
			} else {
				if (D.d)
					System.out.println(" relatives. ");
				DerivationNode parentNode = map.get(parentAnnotation);
				parentNode.add(node);
			}
		}
		else if (prevEnd < end) { // overlap cannot happen in a nested structure.
			if (D.d)
				System.err.println("Error found: overlap, cannot express in tree structure.");
		}

		// children are added in ascending order of the annotations.
		else if (prevEnd == end && prevBegin == begin) {
			if (D.d)
				System.out.println(" unary. ");
			previousNode.add(node);
		} else {
			if (D.d)
				System.out.println(" parent-child. ");
			previousNode.add(node);
		}
		return null;
	}

	/**
	 * Orders spans by begin ascending, then end descending, so for the same begin the longer span
	 * comes first: [0,10) before [0,5) before [3,5). Equal spans are ordered by hash code, so
	 * distinct annotations over the same text can both be keys.
	 */
	private static Comparator<Annotation> annotationComparator = new Comparator<Annotation>() {
		public int compare(Annotation o1, Annotation o2) {
			if (o1.equals(o2))
				return 0;
			int beginDiff = o1.getBegin() - o2.getBegin();
			if (beginDiff != 0)
				return beginDiff;
			int endDiff = -(o1.getEnd() - o2.getEnd());
			if (endDiff != 0)
				return endDiff;
			return o1.hashCode() - o2.hashCode();
		};
	};

	/**
	 * 
	 * @param types
	 *            the types whose annotations are picked.
	 * @return
	 */
	private TreeMap<Annotation, DerivationNode> pickAnnotations(JCas jcas, ArrayList<Type> types,
			ArrayList<FeatureStructureImpl> variableList) {
		TreeMap<Annotation, DerivationNode> annotationMap = new TreeMap<Annotation, DerivationNode>(
				annotationComparator);
		for (int i = 0; i < types.size(); i++) {
			Type type = types.get(i);
			if (D.d)
				System.out.println("type: " + type);
			FSIterator it = jcas.getFSIndexRepository().getAllIndexedFS(type);
			while (it.hasNext()) {
				Annotation annotation = (Annotation) it.next();
				DerivationNode node = new DerivationNode<HPSGFeatureStructure>(toHPSGFeatureStructure(annotation, true,
						true, variableList));
				// An annotation reached again through another selected type keeps its key, and its
				// node is replaced by the new one.
				DerivationNode previousNode = annotationMap.put(annotation, node);
			}
		}
		return annotationMap;
	}

	public static void main(String[] args) {
	}

}
