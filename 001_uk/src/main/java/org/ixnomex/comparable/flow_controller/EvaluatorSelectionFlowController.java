/*
 * Schedules pairwise comparisons of annotation groups in a UIMA aggregate, then pairwise
 * comparisons of the comparison sets this produces. initialize records each delegate's input and
 * output capabilities. computeFlow groups the CAS's indexed AnnotationGroups by type and hands
 * that map to a new ComparisonIterationFlow. For each type with at least two groups, the flow
 * visits every pair (i, j) with i < j and routes the CAS once to each delegate whose inputs cover
 * the type and whose outputs do not, indexing a fresh ComparisonSet before each step. Sets that
 * involve a collection-reader-generated group are then paired per delegate as
 * TernaryComparisonSets, and clearAll re-indexes the collected sets before the final step.
 */
package org.ixnomex.comparable.flow_controller;

import d.D;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.TypeOrFeature;
import org.apache.uima.analysis_engine.metadata.AnalysisEngineMetaData;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.flow.FinalStep;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.FlowControllerContext;
import org.apache.uima.flow.JCasFlowController_ImplBase;
import org.apache.uima.flow.JCasFlow_ImplBase;
import org.apache.uima.flow.SimpleStep;
import org.apache.uima.flow.Step;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.Capability;
import org.ixnomex.comparable.analysis_engine.ComparableAnalysisEngineAdapter;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.MatchedPair;
import org.ixnomex.shared.comparable.TernaryComparisonSet;

public class EvaluatorSelectionFlowController extends JCasFlowController_ImplBase {

	/**
	 * Map of TypesOrFeatures of input capabilities and the list of their respective AE keys
	 */
	private HashMap<TypeOrFeature, List<String>> capabilityToAekeyListMap = new HashMap<TypeOrFeature, List<String>>();
	
	/**
	 * Map of AE keys and list of TypesOrFeatures of their respective output capabilities
	 */
	private HashMap<String, List<TypeOrFeature>> aekeyToProhibitedCapabilitiesMap = new HashMap<String, List<TypeOrFeature>>();

  @Override
  public void initialize(FlowControllerContext context) throws ResourceInitializationException {
    if (D.d) System.out.println("initializing ComparableAggregateFlowController " + Thread.currentThread().getStackTrace()[1]);
    super.initialize(context);
    // The keys of this map become the strings that the flow later returns in its SimpleSteps.
    Map analysisEngineMetaDataMap = context.getAnalysisEngineMetaDataMap();
	for (Object key : analysisEngineMetaDataMap.keySet()) {
		String aeKey = key.toString();
		
		AnalysisEngineMetaData aeMetadata = (AnalysisEngineMetaData)analysisEngineMetaDataMap.get(key);
		Capability[] capabilities = aeMetadata.getCapabilities();
		for(int i=0; i<capabilities.length;i++){
			Capability capability = capabilities[i];
			TypeOrFeature[] inputs = capability.getInputs();
			for(int j=0; j<inputs.length; j++){
				TypeOrFeature typeOrFeature = inputs[j];
				List<String> list = capabilityToAekeyListMap.get(typeOrFeature);
				if(list==null){
					list = new ArrayList<String>();
					capabilityToAekeyListMap.put(typeOrFeature, list);
				}
				list.add(aeKey);	
			}
			TypeOrFeature[] outputs = capability.getOutputs();
			for(int j=0; j<outputs.length; j++){
				TypeOrFeature typeOrFeature = outputs[j];
				List<TypeOrFeature> prohibitedTypes = aekeyToProhibitedCapabilitiesMap.get(aeKey);
				if(prohibitedTypes==null){
					prohibitedTypes = new ArrayList<TypeOrFeature>();
					aekeyToProhibitedCapabilitiesMap.put(aeKey, prohibitedTypes);
				}
				prohibitedTypes.add(outputs[j]);
			}
		}
		
	}
  }
  
/**
 * Flow that returns by subsequent calls to its {@link #next} method an AE key
 * of the next AE which can be in its current state executed with the CAS currently being 
 * processed, where the AE key represents an AnnotationComparable "child" AE
 */
public class ComparisonIterationFlow extends JCasFlow_ImplBase {

	/**
	 * The flow consumes this map: a type is removed once chosen and the whole map is cleared at
	 * the end, so the caller must not reuse it.
	 */
	private Map<Type, List<AnnotationGroup>> typeToAnnotationGroups;
	private Type type = null;
	private List<AnnotationGroup> annotationGroups;
	/**
	 * i indexes the gold group and j the test group in annotationGroups, with i < j; j starts at 0
	 * so that the first next() call raises it to 1.
	 */
	private int i=0;
	private int j=0;
	private ArrayList<String> aeKeyList = new ArrayList<String>();
	/**
	 * Starting at 0 with an empty aeKeyList makes the first next() call wrap at once and choose a
	 * type.
	 */
	private int aeKeyIndex = 0;
	private JCas jcas;
	/**
	 * Records each ComparisonSet taken out of the index so clearAll can index it again; the same
	 * set may be recorded more than once.
	 */
	private ArrayList<ComparisonSet> comparisonSetList = new ArrayList<ComparisonSet>();
	/**
	 * Maps a delegate key to the comparison sets sent to it that involve a
	 * collection-reader-generated group; these feed the ternary phase.
	 */
	private HashMap<String, List<ComparisonSet>> groupToGoldStandardComparisonMap = new HashMap<>();
	private ComparisonSet[] comparisonSets;
	/**
	 * Ternary-phase indices into comparisonSets: j picks the assumed gold set and k the assumed
	 * test set, with k < j and both counting down.
	 */
	private int jIndexOfComparisonSet;
	private int kIndexOfComparisonSet;
	private String currentAekeyForTrenary;
	/**
	 * Non-null once the pairwise phase is over; from then on next() goes straight to
	 * processTrenarySets.
	 */
	private Iterator<String> trenaryAeKeysIt = null;

	public ComparisonIterationFlow(Map<Type, List<AnnotationGroup>> typeToAnnotationGroups, JCas jcas) {
		this.typeToAnnotationGroups = typeToAnnotationGroups;
		this.jcas = jcas;
	}
	
	/**
	 * Each call moves to the next delegate for the current pair; after the last delegate it moves
	 * to the next pair, then to the next type, and when no type is left it starts the ternary
	 * phase. With three groups and keys k0, k1 the steps are (0,1,k0), (0,1,k1), (0,2,k0),
	 * (0,2,k1), (1,2,k0), (1,2,k1); after that i becomes 2 and the type is dropped.
	 */
	@Override
	public Step next() throws AnalysisEngineProcessException {
	    if (trenaryAeKeysIt != null) return processTrenarySets();
	    aeKeyIndex++;
	    if (D.d) System.out.println("aeKeyList = " + aeKeyList + " " + Thread.currentThread().getStackTrace()[1]);
	    if (aeKeyIndex >= aeKeyList.size()) {
	    	aeKeyIndex = 0;
			j++;
			if (D.d) System.out.println("i = " + i + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("j = " + j + " " + Thread.currentThread().getStackTrace()[1]);
		    if (annotationGroups != null) {
		    	if (annotationGroups.size() <= 1) {
		    		// finished
					clearAll();
		    		return new FinalStep();
		    	}

	    		// When j runs past the last group, the gold index moves on and the test index
	    		// restarts just after it, so each unordered pair is visited once.
	    		if (j>=annotationGroups.size()) {
	    			i++;
	    			j = i + 1;
	    		}
	    		
	    		// When i reaches size-1 there is no j above it, so the current type is exhausted.
	    		if (i<annotationGroups.size()-1) {
	    			addComparisonSet(aeKeyList.get(aeKeyIndex));
					return new SimpleStep(aeKeyList.get(aeKeyIndex));
		    	} else {
		    		// The next type, chosen below, starts at the pair (0,1).
		    		i = 0;
		    		j = 1;
		    		type = null;
		    	}
		    }
    		if (D.d) System.out.println("i = " + i + " " + Thread.currentThread().getStackTrace()[1]);
    		if (D.d) System.out.println("j = " + j + " " + Thread.currentThread().getStackTrace()[1]);
		    if (type == null) {
				// A fresh iterator is taken on each search; chosen types are removed below, while
				// types with fewer than two groups or no matching delegate stay in the map and are
				// checked again.
				Iterator<Type> typesIt = typeToAnnotationGroups.keySet().iterator();
				while (typesIt.hasNext()) {
					type = typesIt.next();
					annotationGroups = typeToAnnotationGroups.get(type);
		    		if (D.d) System.out.println("type = " + type + " " + Thread.currentThread().getStackTrace()[1]);
					if (annotationGroups != null && annotationGroups.size()>1) {
						if (type == null) continue;
						// The keys are looked up again for every accepted type.
						aeKeyList.clear();
						{
							TypeSystem typeSystem = jcas.getTypeSystem();
							
							registerAekeys(typeSystem, type, aeKeyList, capabilityToAekeyListMap, aekeyToProhibitedCapabilitiesMap);
				    		if (D.d) System.out.println("aeKeyList = " + aeKeyList + " " + Thread.currentThread().getStackTrace()[1]);
						}
						
						if(aeKeyList.isEmpty()){
							type = null;
						}else{
							break;
						}
					}
					// Reached only for rejected types, because an accepted type leaves the loop by
					// break; if no type is accepted, type stays null and the ternary phase
					// follows.
					type = null;
				}
		    }
	
	    	if (type==null) {
	    		// The ComparisonSet still indexed from the last step is recorded here so clearAll
	    		// can restore it.
	    		FSIterator comparisonSetIt = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(ComparisonSet.class.getName()));
	    		while (comparisonSetIt.hasNext()) {
	    			ComparisonSet set = (ComparisonSet) comparisonSetIt.next();
	    			comparisonSetList.add(set);
	    		}
	    		return processTrenarySets();
	    	}
	
			// Removing the chosen type stops later searches from picking it again; the iterator is
			// no longer in use, so changing the map is allowed here.
			typeToAnnotationGroups.remove(type);
	    	addComparisonSet(aeKeyList.get(aeKeyIndex));
			return new SimpleStep(aeKeyList.get(aeKeyIndex));
			
	    }
	    addComparisonSet(aeKeyList.get(aeKeyIndex));
		return new SimpleStep(aeKeyList.get(aeKeyIndex));
	}

	/**
	 * Each call builds one TernaryComparisonSet from two comparison sets that went to the same
	 * delegate and routes the CAS to that delegate again. Pairs run as (j,k) with k counting down
	 * from j-1 to 0, then j drops by one; with three sets the order is (2,1), (2,0), (1,0). When a
	 * key has no pairs left the next key is loaded, and when no key is left the flow ends.
	 */
	private Step processTrenarySets() {
		if (trenaryAeKeysIt == null) {
			trenaryAeKeysIt = groupToGoldStandardComparisonMap.keySet().iterator();
			Step next = initializeWithNextTypeAekey(true);
			if (next != null) {
				return next;
			}
		} 
		if (kIndexOfComparisonSet < 0) {
			jIndexOfComparisonSet--;
			kIndexOfComparisonSet = jIndexOfComparisonSet-1;
		}
		
		// A key with fewer than two sets leaves k negative, so keys are skipped until one yields a
		// pair or the iterator runs out and a FinalStep is returned.
		while (kIndexOfComparisonSet < 0) {
			Step next = initializeWithNextTypeAekey(false);
			if (next != null) {
				return next;
			}
			if (kIndexOfComparisonSet < 0) {
				jIndexOfComparisonSet--;
				kIndexOfComparisonSet = jIndexOfComparisonSet-1;
			}
		}

		ComparisonSet comparisonSetGold = comparisonSets[jIndexOfComparisonSet];
		ComparisonSet comparisonSetTest = comparisonSets[kIndexOfComparisonSet];
		
		TernaryComparisonSet ternaryComparisonSet = new TernaryComparisonSet(jcas);
		// Component ID and types come from the gold set, and each ComparisonSet is also stored as
		// a gold or test annotation group.
		ternaryComparisonSet.setComponentID(comparisonSetGold.getComponentID());
		ternaryComparisonSet.setTypes(comparisonSetGold.getTypes());
		ternaryComparisonSet.setAssumedGoldComparisonSet(comparisonSetGold);
		ternaryComparisonSet.setAssumedTestComparisonSet(comparisonSetTest);
		// Both arrays hold only the gold side of each MatchedPair, taken from the gold set and the
		// test set respectively.
		ternaryComparisonSet.setGoldAnnotations(copyMatchedAnnotations(comparisonSetGold));
		ternaryComparisonSet.setTestAnnotations(copyMatchedAnnotations(comparisonSetTest));
		ternaryComparisonSet.setGoldAnnotationGroup(comparisonSetGold);
		ternaryComparisonSet.setTestAnnotationGroup(comparisonSetTest);

		ArrayList<Type> typesList = new ArrayList<>();
		
		// The type names stored on the gold set are turned back into Types, so both sets are
		// paired with the same type list.
		for (int i=0; i<ternaryComparisonSet.getTypes().size(); i++) {
			String typeString = ternaryComparisonSet.getTypes().get(i);
			Type type = jcas.getTypeSystem().getType(typeString);
			typesList.add(type);
		}

		ArrayList<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> groupsList = new ArrayList<>();
		groupsList.add(new AbstractMap.SimpleEntry<>(comparisonSetGold, typesList));
		groupsList.add(new AbstractMap.SimpleEntry<>(comparisonSetTest, typesList));

		ComparableAnalysisEngineAdapter.createDerivingAnnotationGroups(ternaryComparisonSet, groupsList, jcas);

		// The ternary set is passed as a ComparisonSet, so it ends up as the only indexed one and
		// the delegate sees just this comparison.
		removeComparisonSetsFromIndex(ternaryComparisonSet);

		ternaryComparisonSet.addToIndexes();
			
		// The next call pairs the same gold set with the next lower test set; the check at its
		// start handles k dropping below 0.
		kIndexOfComparisonSet--;
		
		if (D.d) System.out.println("currentAekeyForTrenary = " + currentAekeyForTrenary + " " + Thread.currentThread().getStackTrace()[1]);

		return new SimpleStep(currentAekeyForTrenary);
	}

	/**
	 * The result has one slot per matched pair, in the same order, each holding that pair's gold
	 * annotation; every element of the source array must be a MatchedPair.
	 */
	private FSArray copyMatchedAnnotations(ComparisonSet comparisonSetGold) {
		FSArray goldMatchedAnnotations = comparisonSetGold.getMatchedAnnotations();
		FSArray fsArray = new FSArray(jcas, goldMatchedAnnotations.size());
		for (int i=0; i<goldMatchedAnnotations.size(); i++) {
			MatchedPair matchedPair = (MatchedPair) goldMatchedAnnotations.get(i);
			TOP goldAnnotation = matchedPair.getGoldAnnotation();
			fsArray.set(i, goldAnnotation);
		}
		return fsArray;
	}

	/**
	 * Returns a FinalStep after clearAll when no key remains. Otherwise it loads the next key's
	 * sets, points j at the last one and k at the one before it, and returns null so the caller
	 * goes on; a single set gives k = -1, which the caller treats as having no pair.
	 */
	private Step initializeWithNextTypeAekey(boolean initJIndex) {
		if (!trenaryAeKeysIt.hasNext()) {
			clearAll();
    		
    		return new FinalStep();
			
		}
		currentAekeyForTrenary = trenaryAeKeysIt.next();
		
		comparisonSets = groupToGoldStandardComparisonMap.get(currentAekeyForTrenary)
				.toArray(new ComparisonSet[0]);
		
		jIndexOfComparisonSet = comparisonSets.length-1;
		kIndexOfComparisonSet = jIndexOfComparisonSet-1;
		
		return null;
	}

	/**
	 * A delegate qualifies when one of its input types equals or subsumes the given type and none
	 * of its output types does. For example, an AE with input X and output Y, where Y is a subtype
	 * of X, is kept for the other subtypes of X but dropped for Y and Y's subtypes. Keys are
	 * appended in map iteration order without repeats.
	 */
	private void registerAekeys(TypeSystem typeSystem, Type type, ArrayList<String> aeKeyList, HashMap<TypeOrFeature, List<String>> capabilityToAekeyListMap, HashMap<String, List<TypeOrFeature>> aekeyToProhibitedCapabilitiesMap) {
		for (TypeOrFeature typeOrFeature : capabilityToAekeyListMap.keySet()) {
			Type superType = typeSystem.getType(typeOrFeature.getName());
			if (superType.equals(type) || typeSystem.subsumes(superType, type)) {
				List<String> list = capabilityToAekeyListMap.get(typeOrFeature);
				for (int i=0; i<list.size(); i++) {
					String key = list.get(i);
					boolean skipThisKey = false;
					List<TypeOrFeature> prohibitedTypes = aekeyToProhibitedCapabilitiesMap.get(key);
					// AEs without output capabilities have no prohibited types
					if (prohibitedTypes != null) {
						for (TypeOrFeature prohibitedType : prohibitedTypes) {
							Type prohibited = typeSystem.getType(prohibitedType.getName());
							if (prohibited.equals(type) || typeSystem.subsumes(prohibited, type)) {
								skipThisKey = true;
								break;
							}
						}
					}
					if (!skipThisKey) {
						if (!aeKeyList.contains(key)) aeKeyList.add(key);
					}
				}
				
			}
		}
	}

	/**
	 * Runs when the flow ends. It indexes every recorded set again and rebuilds each set's
	 * annotations list from its matched-annotations array, then drops all state, so next() must
	 * not be called afterwards.
	 */
	private void clearAll() {
		
		for (ComparisonSet set : comparisonSetList) {
			set.addToIndexes();
			
			FSArray matchedAnnotations = set.getMatchedAnnotations();
			NonEmptyFSList listNode = null;
			NonEmptyFSList firstNode = null;
			// The last argument is true for every element except the last; the node returned by
			// the first call becomes the list head, and an empty array sets the annotations to
			// null.
			for (int i = 0; i < matchedAnnotations.size(); i++) {
	    		TOP singleAnnotation = (TOP) matchedAnnotations.get(i);
	    		listNode = FSListIterator.setHeadAndGetNextTail(jcas, listNode, singleAnnotation, i < matchedAnnotations.size()-1);
	    		if (firstNode == null) {
	    			firstNode = listNode;
	    		}
	    	}
			set.setAnnotations(firstNode);
		}
		
		if (annotationGroups != null) {
			annotationGroups.clear();
		}
		// This also clears the map that computeFlow built, because the flow holds that same
		// instance.
		typeToAnnotationGroups.clear();
		
		annotationGroups = null;
		typeToAnnotationGroups = null;

		type = null;
		jcas = null;
		
		comparisonSetList.clear();
		comparisonSetList = null;
		
		groupToGoldStandardComparisonMap.clear();
		groupToGoldStandardComparisonMap = null;
		
		comparisonSets = null;
		
	}

	/**
	 * Builds the ComparisonSet for the current pair (i as gold, j as test) and the current type,
	 * tags it with the delegate key, and leaves it as the only indexed ComparisonSet before the
	 * delegate runs.
	 */
	private void addComparisonSet(String aeKey) {
		if (D.d) System.out.println("aeKeyIndex = " + aeKeyIndex + " " + Thread.currentThread().getStackTrace()[1]);
		AnnotationGroup goldGroup = annotationGroups.get(i);
		AnnotationGroup testGroup = annotationGroups.get(j);

		ComparisonSet comparisonSet = new ComparisonSet(jcas);
		
		// Only pairs that involve a collection-reader-generated group are kept for the ternary
		// phase, grouped by delegate key.
		if (goldGroup.getCollectionReaderGenerated() || testGroup.getCollectionReaderGenerated()) {
			List<ComparisonSet> list = groupToGoldStandardComparisonMap.get(aeKey);
			if (list == null) {
				list = new ArrayList<>();
				groupToGoldStandardComparisonMap.put(aeKey, list);
			}
			list.add(comparisonSet);
		}
		
		comparisonSet.setGoldAnnotationGroup(goldGroup);
		comparisonSet.setTestAnnotationGroup(testGroup);
		// One array holds the type name and serves as both the types and the superTypes.
		StringArray typesStringArray = new StringArray(jcas, 1);
		typesStringArray.set(0, type.getName());
		comparisonSet.setTypes(typesStringArray);
		comparisonSet.setSuperTypes(typesStringArray);
		
		comparisonSet.setComponentID(aeKey);
		
		ArrayList<Type> typesList = new ArrayList<>();
		typesList.add(type);

		ArrayList<AbstractMap.SimpleEntry<AnnotationGroup, ArrayList<Type>>> groupsList = new ArrayList<>();
		groupsList.add(new AbstractMap.SimpleEntry<>(goldGroup, typesList));
		groupsList.add(new AbstractMap.SimpleEntry<>(testGroup, typesList));

		ComparableAnalysisEngineAdapter.createDerivingAnnotationGroups(comparisonSet, groupsList, jcas);

		removeComparisonSetsFromIndex(comparisonSet);

		comparisonSet.addToIndexes();
	}

	/**
	 * Indexed sets are copied out first and removed only afterwards, so the index is not changed
	 * while its iterator is in use; the new set is recorded too, and the caller indexes it next.
	 */
	private void removeComparisonSetsFromIndex(ComparisonSet comparisonSet) {
		FSIterator comparisonSetIt = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(ComparisonSet.class.getName()));
		while (comparisonSetIt.hasNext()) {
			ComparisonSet set = (ComparisonSet) comparisonSetIt.next();
			comparisonSetList.add(set);
		}
		for (ComparisonSet set : comparisonSetList) {
			set.removeFromIndexes();
		}
		comparisonSetList.add(comparisonSet);
	}
	
}

/**
 * Runs once per CAS, and each CAS gets its own flow and its own map of groups by type, which that
 * flow empties as it runs.
 */
@Override
public Flow computeFlow(JCas aJCas) throws AnalysisEngineProcessException 
{
	
	// group the indexed annotation groups by type
	TypeSystem typeSystem = aJCas.getTypeSystem();
	FSIterator allIndexedAnnotationGroupsIt = aJCas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(AnnotationGroup.class.getName()));
	Map<Type, List<AnnotationGroup>> typeToAnnotationGroups = StatisticalAnnotationComparator.makeTypeToAnnotationGroupsMap(aJCas, typeSystem, allIndexedAnnotationGroupsIt);
	if (D.d) System.out.println("typeToAnnotationGroups = " + typeToAnnotationGroups.size() + " " + Thread.currentThread().getStackTrace()[1]);
	
	return new ComparisonIterationFlow(typeToAnnotationGroups, aJCas);
}

}
