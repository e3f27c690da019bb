/*
 * Builds a flat derivation tree for display from a stream of UIMA annotations, and records how
 * those annotations refer to one another. addAnnotations drives generateFlatTree, which does three
 * things. It sorts the annotations into spanned and non-spanned ones and counts how often each
 * non-spanned one is referenced. It turns each annotation into an AnnotationFeatureStructure
 * through createFeatureAsRoot, createChildStructure and createFeature, which recurse over
 * reflected getters. Last, it attaches feature-trace weights, resolves reference placeholders into
 * links, and converts the referring groups into clusters. The pool keeps the tree root, the
 * per-key views and the annotation-to-structure map across calls, and replaces the clusters and
 * independent structures on each call.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections15.bidimap.DualHashBidiMap;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.DerivationID;
import org.ixnomex.comparable.gui.AnnotationComparator.TypeIdkey;
import org.ixnomex.comparable.gui.AnnotationViewer.View;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.ml.cleartk.FeatureTracableSequentialAnnotator;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.ComponentID;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.FeatureTrace;
import org.ixnomex.shared.FeatureWeights;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.IDArray;
import org.ixnomex.shared.comparable.InputCapability;
import org.ixnomex.shared.comparable.Iteration;
import org.ixnomex.shared.comparable.OutputCapability;
import org.ixnomex.shared.label.DependencyLabel;
import org.ixnomex.shared.label.UniqueLabel;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.syntactic.Dependency;

import treebank.DerivationNode;
import treebank.SortedNode;
import treebank.hpsg.Feature;
import treebank.hpsg.Feature.DefaultReferenceFeatureValue;
import treebank.hpsg.Feature.FeatureType;
import treebank.hpsg.Feature.FeatureValue;
import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;

/**
 * Pool of annotation feature structures grouped into Views keyed by K; keys are cast unchecked
 * from type keys or derivation IDs built in createFeatureAsRoot.
 */
public class AnnotationPool<K> {
	/**
	 * Reused across addAnnotations calls, so spanned nodes from earlier calls stay under the same
	 * root.
	 */
	private HPSGDerivationTree tree;

	/**
	 * Walks only the direct children of the tree root, yielding each child's user object; nested
	 * nodes, weight lines and independent non-spanned structures are not visited.
	 */
	private static class FeatureStructureIterator implements Iterator<AnnotationFeatureStructure>{

		private Enumeration<DerivationNode<AnnotationFeatureStructure>> children;

		/**
		 * The child enumeration is taken once here, so children added to the root afterwards may
		 * not be seen by this iterator.
		 */
		@SuppressWarnings("all")
		public FeatureStructureIterator(HPSGDerivationTree tree){
			DerivationNode root = tree.getRoot();
			children = root.children();
			if (D.d) System.out.println("root.getChildCount() = " + root.getChildCount() + " " + Thread.currentThread().getStackTrace()[1]);
		}
		public AnnotationFeatureStructure next() {
			DerivationNode<AnnotationFeatureStructure> node = children.nextElement();
			if (node == null)
				return null;
			return node.getUserObject();
		}

		public boolean hasNext() {
			return children.hasMoreElements();
		}

		public void remove() {
		}

	}

	/**
	 * Filled by createFeatureAsRoot when a spanned annotation's getType getter is reached; each
	 * View collects the structures sharing one key.
	 */
	private HashMap<K, View> keyToAnnotationsMap =
			new HashMap<K, View>();

	/**
	 * List of disjoint sets where each set holds annotations linked by any chain of references,
	 * kept as union-find style groups by add.
	 */
	static class ReferringGroupsSet<O> extends ArrayList<HashSet<O>>{
		private static final long serialVersionUID = 3355460555952384347L;

		private ReferringGroupsSet() {
		}
		public void dumpSize() {
			if (D.d) System.out.println("super.size() = " + super.size() + " " + Thread.currentThread().getStackTrace()[1]);
			for (HashSet<O> iterable_element : this) {
				if (D.d) System.out.println("iterable_element.size() = " + iterable_element.size() + " " + Thread.currentThread().getStackTrace()[1]);
			}
		}
		/**
		 * Puts two annotations in the same group and returns true only if they already shared one;
		 * each of the two lookups may stop the scan early once both sets are found.
		 */
		public boolean add(O toStructure, O fromStructure) {
			HashSet<O> toList = null;
			HashSet<O> fromList = null;
			for (Iterator<HashSet<O>> iterator = this.iterator(); iterator.hasNext();) {
				HashSet<O> arrayList = iterator.next();
				if (arrayList.contains(toStructure)) {
					toList = arrayList;
					if (fromList != null)
						break;
				}
				if (arrayList.contains(fromStructure)) {
					fromList = arrayList;
					if (toList != null)
						break;
				}
			}
			// Both found: equal sets mean one group already, otherwise toList is merged into
			// fromList and dropped, e.g. {A,B} and {C} joined by add(C,A) become {A,B,C}.
			if (fromList != null && toList != null) {
				if (fromList.equals(toList)) {
					return true;
				} else {
					fromList.addAll(toList);
					remove(toList);
					return false;
				}
			} else if (fromList == null && toList == null) {
				// Neither annotation is grouped yet, so they start a new two-member group; equal
				// arguments give a group of one.
				HashSet<O> arrayList = new HashSet<>();
				arrayList.add(fromStructure);
				arrayList.add(toStructure);
				add(arrayList);
				return false;
			} else if (fromList == null) {
				// Only one side is already grouped, so the other joins that group.
				toList.add(fromStructure);
				return false;
			} else if (toList == null) {
				fromList.add(toStructure);
				return false;
			}
			return false;
		}
		/**
		 * Per-instance lookup from each structure to its group, ordered by the structures' own
		 * compare; filled only by convertToGeneratedStructures.
		 */
		private TreeMap<AnnotationFeatureStructure, HashSet<AnnotationFeatureStructure>> annotationFeatureStructureToClusterMap =
				new TreeMap<>((e1, e2) -> {
					return e1.compare(e1, e2);
				});

		/**
		 * Returns null for a structure outside every converted group or before conversion has run.
		 */
		public HashSet<AnnotationFeatureStructure> get(Object key) {
			return annotationFeatureStructureToClusterMap.get(key);
		}

		/**
		 * Maps each group of annotations to a group of their structures through the given map and
		 * records each structure against its group; the returned map is this instance's own field.
		 */
		public TreeMap<AnnotationFeatureStructure, HashSet<AnnotationFeatureStructure>> convertToGeneratedStructures(
				Map<Object, AnnotationFeatureStructure> annotationToAnnotationFeatureStructureMap
				) {
			ReferringGroupsSet<AnnotationFeatureStructure> referringGroupsSet =
					new ReferringGroupsSet<AnnotationFeatureStructure>();
			for (Iterator<HashSet<O>> iterator = this.iterator(); iterator.hasNext();) {
				HashSet<O> arrayList = iterator.next();

				HashSet<AnnotationFeatureStructure> newList =
						new HashSet<AnnotationFeatureStructure>();
				referringGroupsSet.add(newList);
				for (O o : arrayList) {
					// Members with no structure are dropped, so a group whose members all lack one
					// yields an empty set that no key points to.
					AnnotationFeatureStructure derivationNode = annotationToAnnotationFeatureStructureMap.get(o);
					if (derivationNode == null)
						continue; // It won't choose non spaned annotations.
					newList.add(derivationNode);
					this.annotationFeatureStructureToClusterMap.put(derivationNode, newList);
				}

				if (D.d) System.out.println("newList = " + newList + " " + Thread.currentThread().getStackTrace()[1]);
			}
			return this.annotationFeatureStructureToClusterMap;
		}

	}

	/**
	 * Replaced on every generateFlatTree call, so it reflects only the most recent batch of
	 * annotations.
	 */
	private TreeMap<AnnotationFeatureStructure, HashSet<AnnotationFeatureStructure>> annotationClusters;

	/**
	 * Structures for non-spanned annotations that nothing referenced; they are built but not
	 * attached to the tree root.
	 */
	private ArrayList<AnnotationFeatureStructure> independentNonSpanFeatureStructures;

	/**
	 * Two-way map between source annotations and their structures, so getUimaAnnotation can look
	 * up in reverse; it accumulates over calls.
	 */
	private DualHashBidiMap<Object, AnnotationFeatureStructure> annotationToFeatureStructureMap =
			new DualHashBidiMap<>();

	public TOP getUimaAnnotation(AnnotationFeatureStructure annotationFeatureStructure) {
		return (TOP) this.annotationToFeatureStructureMap.getKey(annotationFeatureStructure);
	}
	public AnnotationPool(){
		this.tree = new HPSGDerivationTree(new DerivationNode());
	}
	/**
	 * Returns true when the root has at least one child, which may include children from earlier
	 * calls since the same tree is extended.
	 */
	public boolean addAnnotations(Iterator annotationIterator, Object derivationID, JCas jcas) {

		this.tree = generateFlatTree(annotationIterator, this.tree, derivationID, jcas);
		return tree.getRoot().isLeaf() == false;
	}

	/**
	 * Linear search comparing each stored View to the given list with equals; the first key whose
	 * View matches wins, null if none does.
	 */
	public K getKey(List<AnnotationFeatureStructure> view) {
		for (Iterator<K> iterator = keyToAnnotationsMap.keySet().iterator(); iterator.hasNext();) {
			K key = iterator.next();
			List<AnnotationFeatureStructure> list = keyToAnnotationsMap.get(key);
			if (list.equals(view))
				return key;
		}
		return null;
	}
	public void clearAnnotationToFeatureStructureMap() {
	}
	public AnnotationFeatureStructure getAnnotationFeatureStructure(Object fs) {
		return this.annotationToFeatureStructureMap.get(fs);
	}
	public View getAnnotations(K key) {
		return this.keyToAnnotationsMap.get(key);
	}
	public Set<K> keySet() {
		return this.keyToAnnotationsMap.keySet();
	}
	private View putAnnotations(K key, View annotations) {
		return this.keyToAnnotationsMap.put(key, annotations);
	}
	/**
	 * Each call returns a fresh iterator over the current root children.
	 */
	public Iterator<AnnotationFeatureStructure> featureStructureIterator() {
		return new FeatureStructureIterator(this.tree);
	}

	/**
	 * True for linked sets and FSArray types, which createChildStructure always expands inline
	 * instead of turning into references.
	 */
	public static boolean isArrayClass(final Class annotationClass) {
		return (LinkedAnnotationSet.class).isAssignableFrom(annotationClass) ||
				(FSArray.class).isAssignableFrom(annotationClass);
	}
	/**
	 * Metadata types are never grouped or counted as references, and createChildStructure renders
	 * them directly under their parent.
	 */
	public static boolean isMetadataClass(final Class annotationClass) {
		return (UniqueLabel.class).isAssignableFrom(annotationClass) ||
				(AnnotationMetadata.class).isAssignableFrom(annotationClass) ||
				(ExternalReference.class).isAssignableFrom(annotationClass) ||
				(IDArray.class).isAssignableFrom(annotationClass);
	}
	/**
	 * Exact class matches only, so subclasses of these types are not treated as system types.
	 */
	public static boolean isSystemType(final Class annotationClass) {
		if ((annotationClass).equals(AnnotationGroup.class))
			return true;
		if ((annotationClass).equals(InputCapability.class))
			return true;
		if ((annotationClass).equals(OutputCapability.class))
			return true;
		if ((annotationClass).equals(ComponentID.class))
			return true;
		if ((annotationClass).equals(Iteration.class))
			return true;
		if ((annotationClass).equals(FeatureWeights.class))
			return true;
		if ((annotationClass).equals(FeatureTrace.class))
			return true;
		return false;
	}
	/**
	 * An annotation counts as spanned when its getter list has both begin and end getters at
	 * positions 0 and 1; document-level annotations are excluded explicitly.
	 */
	public static boolean isSpannedAnnotation(Class annotationClass) {
		if ((annotationClass).equals(DocumentAnnotation.class))
			return false;
		if ((annotationClass).equals(SourceDocumentInformation.class))
			return false;
		List<Method> getMethods = AnnotationViewer.getAnnotationGetterMethodFromMap(annotationClass);
		if (getMethods == null || getMethods.get(0) == null || getMethods.get(1) == null)
			return false;
		return true;
	}
	/**
	 * Filled in generateFlatTree for every trace outcome that has n-best lists, even when that
	 * outcome has no node in the tree.
	 */
	private HashMap<FeatureStructure, FeatureTrace> fsToFeatureTraceMap =
			new HashMap<>();
	public FeatureTrace getFeatureTrace(FeatureStructure fs) {
		return this.fsToFeatureTraceMap.get(fs);
	}

	/**
	 * Order matters: references must all be counted before nodes are built, because node building
	 * reads the single-referred set to decide between inlining and linking.
	 */
	@SuppressWarnings("all")
	private HPSGDerivationTree generateFlatTree(
			Iterator annotationsIt, HPSGDerivationTree tree, Object derivationID, JCas jcas) {
		// Raw type so both annotations and plain values can be grouped.
		ReferringGroupsSet<Object> referringGroupsSet = new ReferringGroupsSet();

		// The existing root is reused; a fresh one is made only when the tree has none.
		DerivationNode<HPSGFeatureStructure> root = tree.getRoot();
		if (root == null)
			tree.setRoot(root = new DerivationNode<>());

		// System types are dropped before this split, so they never reach the reference pass or
		// become nodes.
		ArrayList spanedAnnotations = new ArrayList<>();
		ArrayList nonSpanedAnnotations = new ArrayList<>();
		while (annotationsIt.hasNext()) {
			Object annotation = annotationsIt.next();
			Class<? extends Object> annotationClass = annotation.getClass();
			if (D.d) System.out.println("annotationClass = " + annotationClass + " " + Thread.currentThread().getStackTrace()[1]);

			// Ignore system annotations.
			if ((this.isSystemType(annotationClass))) {
				continue;
			}
			if (isSpannedAnnotation(annotationClass))
				spanedAnnotations.add(annotation);
			else
				nonSpanedAnnotations.add(annotation);
		}
		// Starts as all non-spanned annotations; checkReferences removes each one as soon as it is
		// referenced, leaving only unreferenced ones.
		ArrayList<Object> independentNonSpanedAnnotations = (ArrayList<Object>) nonSpanedAnnotations.clone();
		HashSet<Object> singleReferredNonSpanAnnotations = new HashSet<>();
		HashSet<Object> sharedNonSpanAnnotations = new HashSet<>();
		// find shared and independent non-spanned structures.
		for (int i = 0; i < spanedAnnotations.size(); i++) {
			// Spanned and non-spanned referrers are both scanned, so a reference counts whichever
			// kind of annotation holds it.
			Object annotation = spanedAnnotations.get(i);
			processReferences(
					referringGroupsSet, spanedAnnotations, nonSpanedAnnotations,
					independentNonSpanedAnnotations, singleReferredNonSpanAnnotations,
					sharedNonSpanAnnotations, annotation);
		}
		if (D.d) System.out.println("independentNonSpanedAnnotations.size() = " + independentNonSpanedAnnotations.size() +
				" " + Thread.currentThread().getStackTrace()[1]);
		for (int i = 0; i < nonSpanedAnnotations.size(); i++) {
			Object annotation = nonSpanedAnnotations.get(i);
			processReferences(
					referringGroupsSet, spanedAnnotations, nonSpanedAnnotations,
					independentNonSpanedAnnotations, singleReferredNonSpanAnnotations,
					sharedNonSpanAnnotations, annotation);
		}
		if (D.d) System.out.println("independentNonSpanedAnnotations.size() = " + independentNonSpanedAnnotations.size() +
				" " + Thread.currentThread().getStackTrace()[1]);
		// Filled by createFeatureAsRoot; used below both to attach weight lines to an outcome and
		// to resolve reference targets.
		HashMap<Object, DerivationNode> annotationToNodeMap =
				new HashMap<Object, DerivationNode>();
		// Maps each placeholder reference value to its target annotation paired with the referring
		// root annotation and a link label.
		HashMap<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>,
		Entry<Object, Entry<Object, String>>>
		emptyFeatureToAnnotationMap =
		new HashMap<Feature.DefaultReferenceFeatureValue<Object,DerivationNode>, 
		Entry<Object, Entry<Object, String>>>();
		independentNonSpanFeatureStructures =
				new ArrayList<>();

		DerivationNode<HPSGFeatureStructure> representedNonSpanedAnnotation =
				new DerivationNode<HPSGFeatureStructure>();

		ArrayList<FeatureTrace> featureTraces = new ArrayList<>();
		// Takes every indexed FeatureTrace in the CAS, not only those in the given iterator.
		FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(FeatureTrace.class.getName()));
		while (allIndexedFS.hasNext()) {
			featureTraces.add((FeatureTrace) allIndexedFS.next());
		}

		// Create nodes for independent nonspan structures.
		for (int i = 0; i < independentNonSpanedAnnotations.size(); i++) {
			Object annotation = independentNonSpanedAnnotations.get(i);
			// FeatureTrace objects found here join the trace list instead of becoming structures.
			if (annotation instanceof FeatureTrace) {
				if (D.d) System.out.println("found featuretrace! " + Thread.currentThread().getStackTrace()[1]);
				featureTraces.add((FeatureTrace) annotation);
				continue;
			}
			if (this.isSystemType(annotation.getClass()) ||
					isMetadataClass(annotation.getClass())) {
				continue;
			}
			// These nodes are not added to the root; their structures are kept only in
			// independentNonSpanFeatureStructures.
			DerivationNode<HPSGFeatureStructure> node = annotationToHPSGFeatureStructureNode(
					annotation, spanedAnnotations, nonSpanedAnnotations, singleReferredNonSpanAnnotations,
					annotationToNodeMap, this.annotationToFeatureStructureMap,
					emptyFeatureToAnnotationMap, derivationID, jcas);
			AnnotationFeatureStructure userObject =
					(AnnotationFeatureStructure) node.getUserObject();
			// A null user object comes from a system type or a class without getters, so nothing
			// is recorded.
			if (userObject == null) {
				continue;
			}
			this.independentNonSpanFeatureStructures.add(userObject );
		}

		// Create nodes for spaned structures.
		for (int i = 0; i < spanedAnnotations.size(); i++) {
			Object annotation = spanedAnnotations.get(i);
			DerivationNode<HPSGFeatureStructure> node = annotationToHPSGFeatureStructureNode(
					annotation, spanedAnnotations, nonSpanedAnnotations,
					singleReferredNonSpanAnnotations, annotationToNodeMap,
					this.annotationToFeatureStructureMap,
					emptyFeatureToAnnotationMap, derivationID, jcas);
			// Null arises only when node building threw and printed a reflection exception.
			if (node == null)
				continue;
			root.add(node);
		}

		if (D.d) System.out.println("featureTraces.size() = " + featureTraces.size() + " " + Thread.currentThread().getStackTrace()[1]);
		// Add feature's weights to derivation nodes.
		for (int i = 0; i < featureTraces.size(); i++) {
			// A trace's outcome is looked up by identity in the node map built above.
			FeatureTrace featureTrace = featureTraces.get(i);
			TOP outcome = featureTrace.getOutcome();

			DerivationNode outcomeNode = annotationToNodeMap.get(outcome);
			FSArray nbests = featureTrace.getNbests(); 
			if (nbests != null) {
				fsToFeatureTraceMap.put(outcome, featureTrace);
				// An outcome that is not among the pooled annotations has no node to show its weights.
				if (outcomeNode == null)
					continue;

				// For each n-best list, the loop takes the first FeatureWeights entry that has
				// labels and shows at most its first three labels.
				for (int p = 0; p < nbests.size(); p++) {
					FSArray nbest = (FSArray) nbests.get(p);
					for (int j = 0; j < nbest.size(); j++) {
						FeatureWeights featureWeights = (FeatureWeights) nbest.get(j);
						String outcomeString = featureWeights.getOutcomeString();
						StringArray labels = featureWeights.getLabels();
						if (labels == null)
							continue; 
						for (int k = 0; k < labels.size(); k++) {
							if (k >= 3)
								break;
							String label = labels.get(k);
							double weight = featureWeights.getWeights(k);
							double value = featureWeights.getValues(k);
							// Line reads formatted weight times formatted value, then the label
							// and the raw product, e.g. weight 0.5 and value 2.0 end in " = 1.0".
							String featureLabel = 
									FeatureTracableSequentialAnnotator.weightNumberFormat.format(weight) + " * "
											+ FeatureTracableSequentialAnnotator.valueNumberFormat.format(value) + " " + label
											+ " = " + (weight * value);
							outcomeNode.add(new DerivationNode(new Feature(Feature.getType(featureLabel), Feature.getValue(""))));
						}
						// Stops after the first entry with labels so only one entry per n-best
						// list is shown.
						break;
					}
				}
			}
		}

		// Add reference targets to reference values.
		Iterator<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>>
		emptyFeatureToAnnotationIt =
		emptyFeatureToAnnotationMap.keySet().iterator();
		// Runs after all nodes exist so every placeholder can find the node of its target
		// annotation.
		while (emptyFeatureToAnnotationIt.hasNext()) {
			Feature.DefaultReferenceFeatureValue<Object, DerivationNode>
			value = emptyFeatureToAnnotationIt.next();
			Entry<Object, Entry<Object, String>>
			entry = emptyFeatureToAnnotationMap.get(value);
			Object referredAnnotation = entry.getKey();
			DerivationNode referred =
					annotationToNodeMap.get(referredAnnotation);
			// Target not among the pooled annotations leaves the reference null.
			value.setReferenceValue(referred);
			if (D.d) System.out.println("value.getReferenceValue() = " +
					value.getReferenceValue() + " " +
					Thread.currentThread().getStackTrace()[1]);
			Entry<Object, String> childEntry = entry.getValue();
			Object annotation = childEntry.getKey();
			String label = childEntry.getValue();
			AnnotationFeatureStructure annotationFeatureStructure =
					this.annotationToFeatureStructureMap.get(annotation);
			AnnotationFeatureStructure referredAnnotationFeatureStructure = 
					this.annotationToFeatureStructureMap.get(
							referredAnnotation);
			// Link and label are added to the referring root's structure, so parallel link and
			// label lists stay in step.
			annotationFeatureStructure.addLink(referredAnnotationFeatureStructure);
			annotationFeatureStructure.addLinkLabel(label);
		}

		// Must follow node creation because conversion needs the annotation-to-structure map to be
		// complete.
		annotationClusters = referringGroupsSet.convertToGeneratedStructures(annotationToFeatureStructureMap);

		return tree;
	}

	/**
	 * annotationClusters is set only by generateFlatTree, so this needs a prior addAnnotations
	 * call.
	 */
	public HashSet<AnnotationFeatureStructure> getAnnotationCluster(AnnotationFeatureStructure member) {
		return annotationClusters.get(member);
	}

	/**
	 * Collects every value an annotation points to (array elements, list elements and getter
	 * results from index 2) and hands each to checkReferences.
	 */
	private void processReferences(
			ReferringGroupsSet referringGroupsSet, ArrayList<Object> spanedAnnotations, ArrayList<Object> nonSpanedAnnotations,
			ArrayList<Object> independentNonspannedAnnotations,
			HashSet<Object> representedNonspannedStructures,
			HashSet<Object> duplicatedNonspannedStructures,
			Object annotation) {
		// Note the direction: this holds only when the runtime class is FSArray itself or a
		// supertype of it, not a subclass.
		if ((annotation.getClass()).isAssignableFrom(FSArray.class)) {
			FSArray fsArray = (FSArray)annotation;
			for (int i = 0; i < fsArray.size(); i++) {
				FeatureStructure value = fsArray.get(i);
				checkReferences(referringGroupsSet,
						spanedAnnotations, nonSpanedAnnotations,
						independentNonspannedAnnotations,
						representedNonspannedStructures,
						duplicatedNonspannedStructures, annotation, value);
			}
		}
		if (FSList.class.isAssignableFrom(annotation.getClass())) {
			FSList fsList = (FSList)annotation;
			FSListIterator<TOP> listIterator =
					new FSListIterator<>(fsList);
			while (listIterator.hasNext()) {
				TOP value = listIterator.next();
				checkReferences(referringGroupsSet,
						spanedAnnotations, nonSpanedAnnotations,
						independentNonspannedAnnotations,
						representedNonspannedStructures,
						duplicatedNonspannedStructures, annotation, value);
			}
		}
		// Getters at indices 0 and 1 are begin and end, hence the loop below starts at 2.
		List<Method> getters =
				AnnotationViewer.getAnnotationGetterMethodFromMap(annotation.getClass());
		if (getters == null)
			return;

		for (int j = 2; j < getters.size(); j++) {
			Method getter = getters.get(j);
			if (getter.getName().equals("getType")) {
				continue;
			}
			// Passing null as the argument array invokes the no-argument getter.
			try {
				Object value = getter.invoke(annotation, null);
				checkReferences(referringGroupsSet,
						spanedAnnotations, nonSpanedAnnotations,
						independentNonspannedAnnotations,
						representedNonspannedStructures,
						duplicatedNonspannedStructures,annotation, value);
			} catch (Exception e) {
				// Any reflection failure prints its trace and stops the whole JVM with status 1.
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
	/**
	 * Records one reference from annotation to value; only values that are themselves pooled and
	 * not metadata take part.
	 */
	private void checkReferences(
			ReferringGroupsSet referringGroupsSet,
			ArrayList<Object> spanedAnnotations, ArrayList<Object> nonSpanedAnnotations,
			ArrayList<Object> independentNonspannedAnnotations,
			HashSet<Object> representedNonspannedStructures,
			HashSet<Object> duplicatedNonspannedStructures,
			Object annotation, Object value) {
		if (value == null)
			return;
		if (D.d) System.out.println("value.getClass() = " +
				value.getClass() + " " + Thread.currentThread().getStackTrace()[1]);

		// Plain values such as strings or numbers fail this test and are ignored; contains is a
		// linear equals scan.
		if (!spanedAnnotations.contains(value) && !nonSpanedAnnotations.contains(value))
			return;
		if (isMetadataClass(value.getClass()))
			return;
		// Referrer and target join one group even when the target is spanned.
		referringGroupsSet.add(value, annotation);
		referringGroupsSet.dumpSize();

		// Spanned targets end here; only non-spanned targets get reference counts.
		if (isSpannedAnnotation(value.getClass()))
			return;

		if (D.d) System.out.println("value.getClass() = " +
				value.getClass() + " " + Thread.currentThread().getStackTrace()[1]);
		if (isSystemType(value.getClass()))
			return;

		// Once shared, further references change nothing.
		if (duplicatedNonspannedStructures.contains(value))
			return;

		// Second reference: the target moves from single-referred to shared, so it will be shown
		// as a leaf value rather than inlined, e.g. X referred by A and by B ends up shared.
		if (representedNonspannedStructures.contains(value)) {
			duplicatedNonspannedStructures.add(value);
			representedNonspannedStructures.remove(value);
		} else {
			// First reference: the target is single-referred and no longer independent; the same
			// referrer citing it twice also counts as two references.
			representedNonspannedStructures.add(value);
			boolean remove = independentNonspannedAnnotations.remove(value);
			if (D.d) System.out.println(remove +  " value.getClass() = " +
					value.getClass() + " " + Thread.currentThread().getStackTrace()[1]);
		}
	}
	public ArrayList<AnnotationFeatureStructure> getIndependentNonSpanFeatureStructures() {
		return independentNonSpanFeatureStructures;
	}

	/**
	 * Wraps createFeatureAsRoot in a fresh node and records the annotation's structure; reflection
	 * failures are printed and give null.
	 */
	private DerivationNode<HPSGFeatureStructure> annotationToHPSGFeatureStructureNode(
			Object annotation,
			List<AnnotationFeatureStructure> spannedAnnotations,
			List<AnnotationFeatureStructure> nonSpannedAnnotations,
			HashSet<Object> singleReferredNonSpanAnnotations,
			Map<Object, DerivationNode> annotationToNodeMap,
			Map<Object, AnnotationFeatureStructure> annotationToFeatureStructureMap,
			Map<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>, Entry<Object, Entry<Object, String>>> emptyFeatureToAnnotationMap,
			Object derivationID,
			JCas jcas) {
		try {
			DerivationNode<HPSGFeatureStructure> node =
					new DerivationNode<HPSGFeatureStructure>();
			AnnotationFeatureStructure annotationFeatureStructure = createFeatureAsRoot(annotation, annotation,
					spannedAnnotations, nonSpannedAnnotations, singleReferredNonSpanAnnotations,
					annotationToNodeMap, emptyFeatureToAnnotationMap, derivationID, jcas, node, false);
			// A null structure is stored too when createFeatureAsRoot declines the annotation.
			annotationToFeatureStructureMap.put(annotation, annotationFeatureStructure);
			node.setUserObject(annotationFeatureStructure);
			return node;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the top-level structure for one annotation: a root feature named by the simple class
	 * name, begin and end, an optional dependency label, then one child per remaining getter.
	 */
	private AnnotationFeatureStructure createFeatureAsRoot(
			Object annotation, Object rootAnnotation,
			List<AnnotationFeatureStructure> spannedAnnotations,
			List<AnnotationFeatureStructure> nonSpannedAnnotations,
			HashSet<Object> singleReferredNonSpanAnnotations,
			Map<Object, DerivationNode> annotationToNodeMap,
			Map<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>, Entry<Object, Entry<Object, String>>> emptyFeatureToAnnotationMap,
			Object derivationID, JCas jcas, DerivationNode<HPSGFeatureStructure> node, boolean ignoreReferenceAndForceAddition) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Classes without getters are not rendered and give null.
		List<Method> getters = AnnotationViewer.getAnnotationGetterMethodFromMap(annotation.getClass());
		if (getters == null || getters.isEmpty())
			return null;

		if (this.isSystemType(annotation.getClass())) {
			return null;
		}

		// Type and value both show the simple class name, while tooltips carry the fully qualified
		// name.
		FeatureType type = Feature.getType(annotation.getClass().getSimpleName());
		type.setTooltipText(annotation.getClass().getName());
		FeatureValue fvalue = Feature.getValue(annotation.getClass().getSimpleName());
		fvalue.setTooltipText(annotation.getClass().getName());
		SortedNode<Feature> annotationRoot =
				new SortedNode<Feature>(new Feature(type, fvalue));

		// -1 stays when the annotation has no begin or end getter, as for non-spanned annotations.
		Integer begin = -1;
		if (getters.get(0) != null)
			begin = (Integer) (getters.get(0)).invoke(annotation, null);
		Integer end = -1;
		if (getters.get(1) != null)
			end = (Integer) (getters.get(1)).invoke(annotation, null);

		TypeSystem typeSystem = jcas.getTypeSystem();
		Type dependencyType = typeSystem.getType(Dependency.class.getName());
		Type annotationType = ((TOP) annotation).getType();
		String depLabel = null;
		// Dependency and its subtypes get a label: empty when unset, the stored string for an
		// unknown label, or the label type's short name; other types keep null.
		if (typeSystem.subsumes(dependencyType, annotationType) || dependencyType.equals(annotationType)) {
			DependencyLabel label = ((Dependency) annotation).getLabel();
			if (label == null) {
				depLabel = "";
			} else if (label instanceof UnknownDependencyLabel) {
				UnknownDependencyLabel unknownDependencyLabel =
						(UnknownDependencyLabel) label;
				depLabel = unknownDependencyLabel.getLabel();
			} else {
				depLabel = label.getType().getShortName();
			}
		}
		AnnotationFeatureStructure annotationFeatureStructure =
				new AnnotationFeatureStructure(annotationRoot, node, begin, end, depLabel);
		// Registered before children are built so later passes can find this annotation's node by
		// identity.
		annotationToNodeMap.put(annotation, annotationFeatureStructure.getRoot());

		for (int j = 2; j < getters.size(); j++) {
			Method getter = getters.get(j);
			if (D.d) System.out.println("getter = " + getter + " " + Thread.currentThread().getStackTrace()[1]);

			Object value = getter.invoke(annotation, null);
			// The getType getter is not rendered; for spanned annotations it instead chooses the
			// View key.
			if (getter.getName().equals("getType")) {
				if (!isSystemType(annotation.getClass())
						&& isSpannedAnnotation(annotation.getClass()))
				{
					Object key = value;
					// A non-null derivationID overrides the type: a TypeIdkey is used as is, a
					// DerivationID is paired with the class name, anything else is used raw.
					if (derivationID != null) {
						if (derivationID instanceof TypeIdkey) {
							key = derivationID;
						} else if (derivationID instanceof DerivationID) {
							key = new TypeIdkey((DerivationID) derivationID, annotation.getClass().getName());
						} else {
							key = derivationID;
							if (D.d) System.out.println("waaaaaaa " + Thread.currentThread().getStackTrace()[1]);
							if (D.d) System.out.println(Arrays.deepToString(Thread
									.currentThread().getStackTrace()));
						}
					} else if (key instanceof Type) {
						// Without a derivationID, the UIMA type name alone builds the key.
						Type keyType = (Type) key;
						key = new TypeIdkey(null, keyType.getName());
					} else {
						if (D.d) System.out.println("waaa key = " + key + " " + Thread.currentThread().getStackTrace()[1]);
						if (D.d) System.out.println(Arrays.deepToString(Thread
								.currentThread().getStackTrace()));
					}

					// Views are created lazily, so the first structure with a new key starts its
					// View.
					View annotations = 
							this.getAnnotations((K)key);
					if (annotations == null) {
						annotations = new View(key);
						this.putAnnotations((K) key, annotations);
					}
					annotations.add(annotationFeatureStructure);
				}
			} else {
				// Label is the getter name minus its "get" prefix, e.g. getHead gives "Head";
				// LinkedAnnotationSets is shown with an empty label.
				String getterShortName = getter.getName().substring(3);
				if (getterShortName.equals("LinkedAnnotationSets")) {
					getterShortName = "";
				}
				// Children always hang off annotationRoot, with rootAnnotation as the owner of any
				// links they produce.
				createChildStructure(value, rootAnnotation,
						getterShortName, jcas, singleReferredNonSpanAnnotations,
						spannedAnnotations, nonSpannedAnnotations, annotationToNodeMap, derivationID,
						emptyFeatureToAnnotationMap, annotationRoot, ignoreReferenceAndForceAddition);
			}
		}

		return annotationFeatureStructure;
	}

	/**
	 * Expands a nested value into parentNode: array and list elements labelled by position, a
	 * linked set by its relation ID, then remaining getters.
	 */
	private void createFeature(Object annotation, Object rootAnnotation,
			List<AnnotationFeatureStructure> spannedAnnotations,
			List<AnnotationFeatureStructure> nonSpannedAnnotations,
			HashSet<Object> singleReferredNonSpanAnnotations,
			Map<Object, DerivationNode> annotationToNodeMap,
			String getterName,
			Map<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>, Entry<Object, Entry<Object, String>>>
			emptyFeatureToAnnotationMap,
			Object derivationID, JCas jcas, SortedNode<Feature> parentNode, boolean ignoreReferenceAndForceAddition) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		// Same direction test as in processReferences: matches FSArray or its supertypes only.
		if ((annotation.getClass()).isAssignableFrom(FSArray.class)) {

			FSArray fsArray = (FSArray)annotation;
			for (int i = 0; i < fsArray.size(); i++) {
				FeatureStructure value = fsArray.get(i);
				createChildStructure(value,
						rootAnnotation, "[" + i + "]", jcas,
						singleReferredNonSpanAnnotations, spannedAnnotations,
						nonSpannedAnnotations, annotationToNodeMap, derivationID, emptyFeatureToAnnotationMap, parentNode, ignoreReferenceAndForceAddition);
			}
		}
		// List elements are numbered in iteration order, e.g. the third element is labelled "[2]".
		if (FSList.class.isAssignableFrom(annotation.getClass())) {

			FSList fsList = (FSList)annotation;
			int i = 0;
			FSListIterator<TOP> listIterator =
					new FSListIterator<>(fsList);
			while (listIterator.hasNext()) {
				TOP value = listIterator.next();
				createChildStructure(value,
						rootAnnotation, "[" + i + "]", jcas,
						singleReferredNonSpanAnnotations, spannedAnnotations,
						nonSpannedAnnotations, annotationToNodeMap, derivationID, emptyFeatureToAnnotationMap, parentNode, ignoreReferenceAndForceAddition);
				i++;
			}
		}
		// A linked set with a relation shows only its linked annotations under the relation ID and
		// skips its own getters.
		if (LinkedAnnotationSet.class.isAssignableFrom(annotation.getClass())) {
			LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) annotation;
			ExternalReference linkingRelation = linkedAnnotationSet.getLinkingRelation();
			if (linkingRelation != null) {
				createChildStructure(linkedAnnotationSet.getLinkedAnnotations(),
						rootAnnotation, linkingRelation.getID(), jcas,
						singleReferredNonSpanAnnotations, spannedAnnotations,
						nonSpannedAnnotations, annotationToNodeMap, derivationID, emptyFeatureToAnnotationMap, parentNode, ignoreReferenceAndForceAddition);
				return;
			}
		}
		// Classes without getters, such as arrays, stop here after their elements were expanded.
		List<Method> getters = AnnotationViewer.getAnnotationGetterMethodFromMap(annotation.getClass());
		if (D.d) System.out.println("getters = " + getters + " " + Thread.currentThread().getStackTrace()[1]);
		if (getters == null)
			return;

		// Same getter layout as createFeatureAsRoot: indices 0 and 1 are skipped.
		for (int j = 2; j < getters.size(); j++) {
			Method getter = getters.get(j);

			Object value = getter.invoke(annotation, null);
			// Ignore type of substructures.
			if (getter.getName().equals("getType")) {
				continue;
			}
			String getterShortName = getter.getName().substring(3);
			if (getterShortName.equals("LinkedAnnotationSets")) {
				getterShortName = "";
			}
			createChildStructure(value, rootAnnotation,
					getterShortName, jcas, singleReferredNonSpanAnnotations,
					spannedAnnotations, nonSpannedAnnotations, annotationToNodeMap, derivationID, emptyFeatureToAnnotationMap, parentNode, ignoreReferenceAndForceAddition);
		}
	}

	/**
	 * Decides how one value appears under its parent: a text leaf, a metadata leaf, an inlined
	 * substructure, or a placeholder reference to another spanned annotation.
	 */
	private void createChildStructure(Object value, 
			Object rootAnnotation, String getterName, JCas jcas,
			HashSet<Object> singleReferredNonSpanAnnotations,
			List<AnnotationFeatureStructure> spannedAnnotations,
			List<AnnotationFeatureStructure> nonspannedAnnotations,
			Map<Object, DerivationNode> annotationToNodeMap, Object derivationID,
			Map<Feature.DefaultReferenceFeatureValue<Object, DerivationNode>, Entry<Object, Entry<Object, String>>> emptyFeatureToAnnotationMap,
			SortedNode<Feature> annotationParentNode, boolean ignoreReferenceAndForceAddition)
					throws IllegalArgumentException, IllegalAccessException,
					InvocationTargetException {
		if (value == null) {
			return;
		} 
		// Label comes from the getter name or position; the tooltip is set only when the value's
		// class names a UIMA type.
		FeatureType featureType = Feature.getType(getterName); 
		if (value != null) {
			Type uimaType = jcas.getTypeSystem()
					.getType(value.getClass().getName());
			if (uimaType != null)
				featureType.setTooltipText(uimaType.getName());
		}

		// Non-TOP values such as strings and numbers end as leaves.
		if (TOP.class
				.isAssignableFrom(value.getClass()) == false) {
			// End leaf values.
			String tooltip = null;
			tooltip = value.toString();
			// Values of ten or more characters are cut to ten plus "...", so "abcdefghij" shows as
			// "abcdefghij..." and "hello world" as "hello worl..."; the full text stays in the
			// tooltip.
			if (value.toString().length() >= 10)
				value = value.toString()
				.substring(0,10).concat("...");
			FeatureValue featureValue = 
					Feature.getValue(
							value == null ? null : value.toString());
			if (tooltip != null)
				featureValue.setTooltipText(tooltip);
			annotationParentNode.add(new SortedNode(new Feature(featureType, featureValue)));
			return;
		}


		// Forced mode comes from being nested under metadata or inlined structures, so everything
		// below is expanded instead of linked.
		if (ignoreReferenceAndForceAddition || isMetadataClass(value.getClass())) {
			// A UniqueLabel is shown by its simple class name alone.
			if (UniqueLabel.class
					.isAssignableFrom(value.getClass())) {
				SortedNode<Feature> newChild =
						new SortedNode<Feature>(new Feature(featureType,
								Feature.getValue(
										value.getClass().getSimpleName())));
				if (D.d) System.out.println("featureType = " + featureType + " " + Thread.currentThread().getStackTrace()[1]);

				annotationParentNode.add(newChild);

				return;
			} else if (ExternalReference.class
					.isAssignableFrom(value.getClass())) {
				// An external reference shows its ID, with ID and namespace joined by a colon in
				// the tooltip.
				ExternalReference externalReference = (ExternalReference) value;
				FeatureValue featureValue = 
						Feature.getValue(externalReference.getID());
				featureValue.setTooltipText(externalReference.getID() +
						":" + externalReference.getNamespace());
				Feature feature =
						new Feature(featureType, featureValue);
				SortedNode<Feature> newChild =
						new SortedNode<Feature>(feature);
				if (D.d) System.out.println("featureType = " + featureType + " " + Thread.currentThread().getStackTrace()[1]);

				annotationParentNode.add(newChild);
				return;
			} else {
				if (D.d) System.out.println("featureType = " + featureType + " " + Thread.currentThread().getStackTrace()[1]);
				// Other metadata or forced values become an empty-valued node with their content
				// expanded beneath it, keeping forced mode on.
				SortedNode<Feature> newChild =
						new SortedNode<Feature>(new Feature(featureType, null));
				annotationParentNode.add(newChild);
				createFeature(value, rootAnnotation,
						spannedAnnotations, nonspannedAnnotations,
						singleReferredNonSpanAnnotations,
						annotationToNodeMap, getterName,
						emptyFeatureToAnnotationMap,
						derivationID, jcas, newChild, true);
			}
		} else {
			// A value referenced by exactly one place, or any array type, is inlined below;
			// everything else becomes a link or a leaf.
			if (!singleReferredNonSpanAnnotations.contains(value) && !isArrayClass(value.getClass())){ 

				// Spanned targets get a placeholder whose node is filled in after all nodes exist
				// in generateFlatTree.
				if (spannedAnnotations.contains(value)) {
					if (D.d) System.out.println("featureType = " + featureType + " " + Thread.currentThread().getStackTrace()[1]);
					DefaultReferenceFeatureValue<Object, DerivationNode>
					defaultReferenceFeatureValue =
					new DefaultReferenceFeatureValue<Object, DerivationNode>(value.getClass().getSimpleName(), null);
					Feature feature = new Feature(featureType, defaultReferenceFeatureValue);
					String label = featureType.toString();
					// Position labels such as "[0]" are replaced by the enclosing feature's label,
					// so a link from a list element is labelled with the list's getter name.
					if (label.contains("[")) {
						Feature parentFeature = annotationParentNode.getFeature();
						label = parentFeature.getType().toString();
					}

					// Links through linked annotations carry a null label.
					if (label.equals("LinkedAnnotations")) {
						label = null;
					}
					// Recorded as target annotation paired with the referring root annotation and
					// label, read back when references are resolved.
					SimpleEntry<Object, String> childEntry =
							new SimpleEntry<>(rootAnnotation,
									label);
					SimpleEntry<Object, Entry<Object, String>> entry =
							new SimpleEntry<>(value, childEntry);
					emptyFeatureToAnnotationMap.put(
							defaultReferenceFeatureValue, entry);
					annotationParentNode.add(new SortedNode(feature));
				} else {
					// Shared non-spanned annotations and other pooled values are shown only by
					// their truncated text.
					String tooltip = null;
					tooltip = value.toString();
					if (value.toString().length() >= 10)
						value = value.toString()
						.substring(0,10).concat("...");
					FeatureValue featureValue = Feature.getValue(
							value == null ? null : value.toString());
					if (tooltip != null)
						featureValue.setTooltipText(tooltip);
					annotationParentNode.add(
							new SortedNode(new Feature(featureType, featureValue)));
				}
			} else {
				if (D.d) System.out.println("featureType = " + featureType + " " + Thread.currentThread().getStackTrace()[1]);
				// Inlined structure: an empty-valued node under which createFeature expands the
				// value, passing the current forced flag on.
				SortedNode<Feature> newChild =
						new SortedNode<Feature>(new Feature(featureType, null));
				annotationParentNode.add(newChild);
				createFeature(value, rootAnnotation,
						spannedAnnotations, nonspannedAnnotations,
						singleReferredNonSpanAnnotations,
						annotationToNodeMap, getterName,
						emptyFeatureToAnnotationMap,
						derivationID, jcas, newChild, ignoreReferenceAndForceAddition);
			}
		}
	}
}
