package org.ixnomex.comparable.analysis_engine;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.uima.analysis_component.JCasMultiplier_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.util.CasCopier;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.ComponentID;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.Capability;
import org.ixnomex.shared.comparable.InputCapability;
import org.ixnomex.shared.comparable.Iteration;
import org.ixnomex.shared.comparable.OutputCapability;

/**
 * The CAS multiplier at the heart of the parallel ("ucompare") aggregate, driven by
 * ComparableAggregateFlowController. Given the main CAS, it makes one CAS for the engine about to
 * run per combination of the annotation groups its inputs accept (one group per input type),
 * holding the text, the main CAS's own annotations and the chosen groups' annotations; then one
 * CAS holding an Iteration, which moves the flow on to the next engine. Given back a CAS the
 * engine has processed (it carries a ComponentID), it copies the engine's output into the main
 * CAS as a new AnnotationGroup.
 */
public class ComparableAnalysisEngineAdapter extends JCasMultiplier_ImplBase {

	private JCas mainJCas;
	private List<List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>> combinations;
	private int nextCombination;
	private List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> currentCombination;
	private boolean iterationSent = true;
	/** Set when a processed CAS came back, so that its own (empty) output ends at once. */
	private boolean returned = false;
	/** The FSs copied from the main CAS into the engine's CAS. */
	private HashSet<TOP> copiedIn = new HashSet<TOP>();

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		TypeSystem typeSystem = jcas.getTypeSystem();
		if (jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(ComponentID.class.getName())).hasNext()) {
			returned = true;
			if (!jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(Iteration.class.getName())).hasNext()) {
				copyOutputsBack(jcas);
			}
			return;
		}
		mainJCas = jcas;
		List<Type> inputTypes = createTypesFromStrings(typeSystem, capabilityTypes(jcas, InputCapability.class), AnnotationGroup.class.getName());
		combinations = new ArrayList<List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>>();
		combinations.add(new ArrayList<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>());
		for (Type inputType : inputTypes) {
			if (inputType == null) {
				continue;
			}
			List<AnnotationGroup> accepting = new ArrayList<AnnotationGroup>();
			FSIterator groups = jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(AnnotationGroup.class.getName()));
			while (groups.hasNext()) {
				AnnotationGroup group = (AnnotationGroup) groups.next();
				if (accepts(typeSystem, inputType, group.getTypes()) || accepts(typeSystem, inputType, group.getSuperTypes())) {
					accepting.add(group);
				}
			}
			if (accepting.isEmpty()) {
				continue;
			}
			List<List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>> product = new ArrayList<List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>>();
			for (List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> combination : combinations) {
				for (AnnotationGroup group : accepting) {
					List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> extended = new ArrayList<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>>(combination);
					ArrayList<Type> types = new ArrayList<Type>();
					int index = 0;
					while (index < extended.size() && !extended.get(index).getKey().equals(group)) {
						index++;
					}
					if (index < extended.size()) {
						types.addAll(extended.get(index).getValue());
						types.add(inputType);
						extended.set(index, new AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>(group, types));
					} else {
						types.add(inputType);
						extended.add(new AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>(group, types));
					}
					product.add(extended);
				}
			}
			combinations = product;
		}
		nextCombination = 0;
		iterationSent = false;
	}

	private static boolean accepts(TypeSystem typeSystem, Type inputType, StringArray names) {
		for (String name : stringArrayToList(names)) {
			Type type = typeSystem.getType(name);
			if (type != null && (type.equals(inputType) || typeSystem.subsumes(inputType, type))) {
				return true;
			}
		}
		return false;
	}

	private static StringArray capabilityTypes(JCas jcas, Class<? extends Capability> capabilityClass) {
		FSIterator it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(capabilityClass.getName()));
		return it.hasNext() ? ((Capability) it.next()).getTypes() : null;
	}

	@Override
	public boolean hasNext() throws AnalysisEngineProcessException {
		if (returned) {
			returned = false;
			return false;
		}
		return !iterationSent;
	}

	@Override
	public AbstractCas next() throws AnalysisEngineProcessException {
		JCas child = getEmptyJCas();
		child.setDocumentText(mainJCas.getDocumentText());
		child.setDocumentLanguage(mainJCas.getDocumentLanguage());
		if (nextCombination >= combinations.size()) {
			new Iteration(child).addToIndexes();
			iterationSent = true;
			return child;
		}
		currentCombination = combinations.get(nextCombination++);
		CasCopier copier = new CasCopier(mainJCas.getCas(), child.getCas());
		copiedIn.clear();
		FSIterator all = mainJCas.getFSIndexRepository().getAllIndexedFS(mainJCas.getTypeSystem().getTopType());
		while (all.hasNext()) {
			TOP fs = (TOP) all.next();
			if (!isComparisonBookkeeping(fs) && !(fs instanceof DocumentAnnotation) && !fs.getType().isArray()) {
				copyIn(child, copier, fs);
			}
		}
		for (AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>> entry : currentCombination) {
			for (FSListIterator<TOP> it = new FSListIterator<TOP>(entry.getKey().getAnnotations()); it.hasNext();) {
				TOP fs = it.next();
				if (!fs.getType().isArray()) {
					copyIn(child, copier, fs);
				}
			}
		}
		return child;
	}

	/** Copies an FS of the main CAS into the engine's CAS; what came in this way is not output. */
	private void copyIn(JCas child, CasCopier copier, TOP fs) {
		TOP copy = (TOP) copier.copyFs(fs);
		child.getCas().addFsToIndexes(copy);
		copiedIn.add(copy);
	}

	private static boolean isComparisonBookkeeping(FeatureStructure fs) {
		return fs instanceof AnnotationGroup || fs instanceof Capability || fs instanceof ComponentID || fs instanceof Iteration;
	}

	/**
	 * Copies the output-type annotations the engine added to the processed CAS (with what they
	 * refer to) into the main CAS as one new AnnotationGroup; groups the engine made itself (as
	 * AnnotationGrouper does) are copied over as they are.
	 */
	private void copyOutputsBack(JCas child) {
		TypeSystem typeSystem = child.getTypeSystem();
		CasCopier copier = new CasCopier(child.getCas(), mainJCas.getCas());
		FSIterator groups = child.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(AnnotationGroup.class.getName()));
		while (groups.hasNext()) {
			mainJCas.getCas().addFsToIndexes(copier.copyFs((FeatureStructure) groups.next()));
		}
		String componentID = ((ComponentID) child.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(ComponentID.class.getName())).next()).getComponentID();
		StringArray outputNames = capabilityTypes(mainJCas, OutputCapability.class);
		List<Type> outputTypes = createTypesFromStrings(typeSystem, outputNames, AnnotationGroup.class.getName());
		if (outputTypes.isEmpty()) {
			return;
		}
		ArrayList<TOP> queue = new ArrayList<TOP>();
		HashMap<TOP, TOP> seen = new HashMap<TOP, TOP>();
		for (Type type : outputTypes) {
			if (type == null) {
				continue;
			}
			FSIterator it = child.getFSIndexRepository().getAllIndexedFS(type);
			while (it.hasNext()) {
				TOP fs = (TOP) it.next();
				if (!copiedIn.contains(fs)) {
					registerReferredAnnotationsRecursively(queue, fs, typeSystem, seen, false);
				}
			}
		}
		AnnotationGroup group = new AnnotationGroup(mainJCas);
		group.setComponentID(componentID);
		StringArray types = new StringArray(mainJCas, outputNames.size());
		for (int i = 0; i < outputNames.size(); i++) {
			types.set(i, outputNames.get(i));
		}
		group.setTypes(types);
		group.setLatest(true);
		group.setCollectionReaderGenerated(false);
		NonEmptyFSList node = null;
		for (int i = 0; i < queue.size(); i++) {
			node = FSListIterator.setHeadAndGetNextTail(mainJCas, node, (TOP) copier.copyFs(queue.get(i)), i < queue.size() - 1);
			if (i == 0) {
				group.setAnnotations(node);
			}
		}
		createDerivingAnnotationGroups(group, currentCombination, mainJCas);
		group.addToIndexes();
	}

	/**
	 * Appends fs to the queue, then every FS it refers to through its features and through the
	 * elements of FSArrays and FSLists, each once. Arrays and list nodes themselves are walked
	 * through, not queued, and the comparison's own bookkeeping (groups, capabilities, component
	 * IDs, iterations) is left out.
	 */
	public static void registerReferredAnnotationsRecursively(ArrayList<TOP> queue, TOP fs, TypeSystem typeSystem, HashMap<TOP, TOP> seen, boolean includeBookkeeping) {
		if (fs == null || seen.containsKey(fs) || (!includeBookkeeping && isComparisonBookkeeping(fs))) {
			return;
		}
		seen.put(fs, fs);
		if (fs instanceof FSArray) {
			FSArray array = (FSArray) fs;
			for (int i = 0; i < array.size(); i++) {
				registerReferredAnnotationsRecursively(queue, (TOP) array.get(i), typeSystem, seen, includeBookkeeping);
			}
			return;
		}
		if (fs instanceof FSList) {
			for (FSListIterator<TOP> it = new FSListIterator<TOP>((FSList) fs); it.hasNext();) {
				registerReferredAnnotationsRecursively(queue, it.next(), typeSystem, seen, includeBookkeeping);
			}
			return;
		}
		if (fs.getType().isArray()) {
			return;
		}
		queue.add(fs);
		for (Feature feature : fs.getType().getFeatures()) {
			if (!feature.getRange().isPrimitive() && !feature.getRange().getName().equals(CAS.TYPE_NAME_SOFA)) {
				registerReferredAnnotationsRecursively(queue, (TOP) fs.getFeatureValue(feature), typeSystem, seen, includeBookkeeping);
			}
		}
	}

	/**
	 * Records on the target group the groups it derives from and, in the same order, the names of
	 * the types taken from each.
	 */
	public static void createDerivingAnnotationGroups(AnnotationGroup target, List<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> sources, JCas jcas) {
		FSArray typeArrays = new FSArray(jcas, sources.size());
		NonEmptyFSList node = null;
		for (int i = 0; i < sources.size(); i++) {
			ArrayList<Type> types = sources.get(i).getValue();
			StringArray names = new StringArray(jcas, types.size());
			for (int j = 0; j < types.size(); j++) {
				names.set(j, types.get(j).getName());
			}
			typeArrays.set(i, names);
			node = FSListIterator.setHeadAndGetNextTail(jcas, node, sources.get(i).getKey(), i < sources.size() - 1);
			if (i == 0) {
				target.setDerivingAnnotationGroups(node);
			}
		}
		target.setDerivingAnnotationGroupTypes(typeArrays);
	}

	/**
	 * The types named in the array, in its order, leaving out the excluded name; names the type
	 * system lacks give null entries. A null array gives an empty list.
	 */
	public static List<Type> createTypesFromStrings(TypeSystem typeSystem, StringArray names, String excludedName) {
		List<Type> types = new ArrayList<Type>();
		for (String name : stringArrayToList(names)) {
			if (!name.equals(excludedName)) {
				types.add(typeSystem.getType(name));
			}
		}
		return types;
	}

	/**
	 * A copy of the array as a list; null gives an empty list.
	 */
	public static ArrayList<String> stringArrayToList(StringArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(array.get(i));
		}
		return list;
	}
}
