/*
 * Scores test annotations against gold annotations in each ComparisonSet of a CAS. process builds
 * a coreference equivalence map once. For each set it removes duplicates from the gold and test
 * annotations of the set's first type, pairs each gold annotation with its first matching test
 * annotation, and writes the gold, test and matched arrays back onto the set. It then adds one
 * indexed set per listed event or regulation type, filtered to that type. matches holds the
 * comparison logic, and initialize must run first because process reads approximateMatch on every
 * set.
 */
package org.ixnomex.comparable.analysis_engine.evaluation;

import d.D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CommonArrayFS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.comparable.utils.FSArrayIterator;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.MatchedPair;
import org.ixnomex.shared.comparable.TernaryComparisonSet;
import org.ixnomex.shared.semantic.CoreferenceAnnotation;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.SemanticClassAnnotation;
import org.ixnomex.shared.semantic.bio.Protein;

public class StrictMatchEvaluation extends JCasAnnotator_ImplBase {

	/**
	 * Name of the configuration parameter that switches approximate span matching on; initialize
	 * reads it as a Boolean.
	 */
	public static final String PARAM_APPROXIMATE_MATCH = "ApproximateMatch";

	/**
	 * Set by initialize. createNamedEntityList unboxes it for every comparison set, so process
	 * depends on initialize having run.
	 */
	private Boolean approximateMatch;

	/**
	 * Reads the approximate match configuration parameter.
	 */
	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {

		super.initialize(aContext);

		// The parameter value is cast directly, so a parameter declared with a non-Boolean type
		// makes this cast throw ClassCastException.
		approximateMatch = (Boolean) aContext
				.getConfigParameterValue(PARAM_APPROXIMATE_MATCH);
	}

	/**
	 * Collects the iterator's structures whose type is typeToBeCompared or a subtype, in
	 * first-seen order. A candidate is dropped when the comparator returns 0 for it and any
	 * structure already kept, so the first of each matching group wins. Duplicates are judged by
	 * the comparator, not by equals, so each candidate is compared with every kept element.
	 * Example: three events A, B, C where B matches A yields {A, C}.
	 */
	public static LinkedHashSet<FeatureStructure> createSortedAnnotations(
			Type typeToBeCompared,
			TypeSystem typeSystem,
			Comparator<FeatureStructure> comparator,
			Iterator<FeatureStructure> iter) {
		Type type;
		type = typeToBeCompared;
		LinkedHashSet<FeatureStructure> sortedAnnotations = new LinkedHashSet<>();
		int count = 0;
		while (iter.hasNext()) {
			// The cast assumes every element is a JCas cover object; null entries are skipped by
			// the test below.
			TOP top = (TOP) iter.next();

			if (top != null
					&& (top.getType().equals(typeToBeCompared) || typeSystem
							.subsumes(type, top.getType()))) {
				// count includes candidates later dropped as duplicates, so it is the number of
				// qualifying inputs rather than the size of the result.
				count++;
				boolean add = true;
				for (FeatureStructure featureStructure : sortedAnnotations) {
					int compare = comparator.compare(top, featureStructure);
					if (compare == 0) {
						add = false;
						break;
					}
				}
				if (add) {
					sortedAnnotations.add(top);
				}
			}
		}

		if (D.d) {
			System.out.println("original events count = " + count + " "
					+ Thread.currentThread().getStackTrace()[1]);
		}
		return sortedAnnotations;
	}

	@Override
	public void process(final JCas jcas) throws AnalysisEngineProcessException {
		final TypeSystem typeSystem = jcas.getTypeSystem();

		// Built once per CAS and shared by every comparison set below; matches uses it to accept
		// coreferent annotations as equal.
		final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap = createEquivalencyMap(
				jcas, typeSystem);

		FSIterator comparisonSetIt = jcas.getFSIndexRepository()
				.getAllIndexedFS(
						typeSystem.getType(ComparisonSet.class.getName()));
		while (comparisonSetIt.hasNext()) {
			ComparisonSet comparisonSet = (ComparisonSet) comparisonSetIt
					.next();
			if (D.d) {
				System.out.println("CS FOUND! "
						+ Thread.currentThread().getStackTrace()[1]);
			}
			if (D.d) {
				System.out
						.println("comparisonSet.getGoldAnnotationGroup().getComponentID() = "
								+ comparisonSet.getGoldAnnotationGroup()
										.getComponentID()
								+ " "
								+ Thread.currentThread().getStackTrace()[1]);
			}
			if (D.d) {
				System.out
						.println("comparisonSet.getTestAnnotationGroup().getComponentID() = "
								+ comparisonSet.getTestAnnotationGroup()
										.getComponentID()
								+ " "
								+ Thread.currentThread().getStackTrace()[1]);
			}

			AnnotationGroup goldAnnotationGroup = comparisonSet
					.getGoldAnnotationGroup();
			AnnotationGroup testAnnotationGroup = comparisonSet
					.getTestAnnotationGroup();
			// Only the first entry in the set's types is compared; any further entries are not
			// used here.
			String typeString = comparisonSet.getTypes().get(0);
			Type typeToBeCompared = typeSystem.getType(typeString);

			// Null unless approximate matching is on; a null or empty collection makes matches
			// compare begin and end exactly.
			ArrayList<Annotation> namedEntities = createNamedEntityList(jcas,
					typeSystem, goldAnnotationGroup, typeToBeCompared);

			Comparator<FeatureStructure> comparator = createComparator(jcas,
					equivalencyMap, typeToBeCompared, namedEntities);

			LinkedHashSet<FeatureStructure> goldSortedAnnotations, testSortedAnnotations;

			// Ternary sets take candidates from the FSArrays already stored on the set, while
			// other sets read the FSLists of their annotation groups.
			if (comparisonSet instanceof TernaryComparisonSet) {
				goldSortedAnnotations = createSortedAnnotations(
						typeToBeCompared, typeSystem, comparator,
						new FSArrayIterator<>(comparisonSet
								.getGoldAnnotations()));
				testSortedAnnotations = createSortedAnnotations(
						typeToBeCompared, typeSystem, comparator,
						new FSArrayIterator<>(comparisonSet
								.getTestAnnotations()));
			} else {

				goldSortedAnnotations = createSortedAnnotations(
						typeToBeCompared, typeSystem, comparator,
						new FSListIterator<>(goldAnnotationGroup
								.getAnnotations()));
				testSortedAnnotations = createSortedAnnotations(
						typeToBeCompared, typeSystem, comparator,
						new FSListIterator<>(testAnnotationGroup
								.getAnnotations()));

				if (D.d) {
					System.out.println("**********" + " "
							+ Thread.currentThread().getStackTrace()[1]);
				}

				if (D.d) {
					System.out.println("goldSortedAnnotations.size() = "
							+ goldSortedAnnotations.size() + " "
							+ Thread.currentThread().getStackTrace()[1]);
				}
				if (D.d) {
					System.out.println("testSortedAnnotations.size() = "
							+ testSortedAnnotations.size() + " "
							+ Thread.currentThread().getStackTrace()[1]);
				}
			}
			// The deduplicated gold annotations replace the set's gold array before matching, so
			// the array holds matched and unmatched gold annotations alike.
			FSArray goldAnnotations = new FSArray(jcas,
					goldSortedAnnotations.size());
			goldAnnotations.addToIndexes();
			int i = 0;
			for (FeatureStructure featureStructure : goldSortedAnnotations) {
				goldAnnotations.set(i, featureStructure);
				i++;
			}

			comparisonSet.setGoldAnnotations(goldAnnotations);

			// For each gold annotation, the first matching test annotation becomes a MatchedPair.
			// Later test annotations that match the same gold are removed from the test set, so
			// they count neither as matched nor as unmatched. A match does not consume the test
			// annotation, so one test annotation can pair with several gold annotations. Example:
			// G1 matches T1 and T2 gives pair (G1,T1) and drops T2; if G2 also matches T1, (G2,T1)
			// is added too.
			ArrayList<MatchedPair> matchedPairs = new ArrayList<>();
			int l = 0;
			for (FeatureStructure featureStructure : goldSortedAnnotations) {
				Annotation gold = (Annotation) featureStructure;
				boolean matched = false;
				// Removals are collected and applied after the inner loop because removing from
				// the LinkedHashSet while iterating it would throw
				// ConcurrentModificationException.
				ArrayList<Annotation> testAnnotationsTobeRemoved = new ArrayList<>();
				int k = 0;
				for (FeatureStructure testFeatureStructure : testSortedAnnotations) {
					Annotation test = (Annotation) testFeatureStructure;
					if (matches(gold, test, typeToBeCompared,
							new ArrayList<Feature>(), jcas, equivalencyMap,
							namedEntities)) {
						if (matched) {
							testAnnotationsTobeRemoved.add(test);
						} else {
							// Each pair is added to the CAS indexes as soon as it is created, even
							// though it is also stored in the matched array below.
							MatchedPair matchedPair = new MatchedPair(jcas);
							matchedPair.addToIndexes();
							matchedPair.setGoldAnnotation(gold);
							matchedPair.setTestAnnotation(test);

							matchedPairs.add(matchedPair);
						}
						matched = true;
					}
					k++;
				}
				for (int j = 0; j < testAnnotationsTobeRemoved.size(); j++) {
					Annotation annotation = testAnnotationsTobeRemoved.get(j);
					testSortedAnnotations.remove(annotation);
				}

				l++;
			}

			// Built after the removals, so its size is the deduplicated test count minus the
			// redundant matches dropped above.
			FSArray testAnnotations = new FSArray(jcas,
					testSortedAnnotations.size());
			testAnnotations.addToIndexes();
			int j = 0;
			for (FeatureStructure featureStructure : testSortedAnnotations) {
				testAnnotations.set(j, featureStructure);
				j++;
			}

			comparisonSet.setTestAnnotations(testAnnotations);

			FSArray array = new FSArray(jcas, matchedPairs.size());
			array.addToIndexes();
			for (int m = 0; m < matchedPairs.size(); m++) {
				MatchedPair pair = matchedPairs.get(m);
				array.set(m, pair);
			}
			comparisonSet.setMatchedAnnotations(array);

			// Must come after the gold, test and matched arrays are set, because the per-type sets
			// read those arrays from comparisonSet.
			createTypeDistictedStatistics(comparisonSet, jcas);

			if (comparisonSet instanceof TernaryComparisonSet) {
				TernaryComparisonSet set = (TernaryComparisonSet) comparisonSet;
				if (D.d) {
					System.out.println("ternary set.getComponentID() = "
							+ set.getComponentID() + " "
							+ Thread.currentThread().getStackTrace()[1]);
				}
				if (D.d) {
					System.out
							.println("set.getMatchedAnnotations().size() = "
									+ set.getMatchedAnnotations().size() + " "
									+ Thread.currentThread().getStackTrace()[1]);
				}

				if (D.d) {
					System.out
							.println("set.getMatchedAnnotations().size() = "
									+ set.getGoldAnnotations().size() + " "
									+ Thread.currentThread().getStackTrace()[1]);
				}

			}
		}

	}

	/**
	 * The returned comparator yields 0 when the two structures are identical or matches accepts
	 * them, and -1 otherwise. It defines no ordering; createSortedAnnotations only checks for 0.
	 */
	private Comparator<FeatureStructure> createComparator(
			final JCas jcas,
			final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			final Type typeToBeCompared,
			final ArrayList<Annotation> namedEntities) {
		final JCas cas = jcas;
		Comparator<FeatureStructure> comparator = new Comparator<FeatureStructure>() {
			@Override
			public int compare(FeatureStructure o1, FeatureStructure o2) {
				// same feature structure
				if (o1.equals(o2)) {
					return 0;
				}
				// o1 takes the gold role in matches, so with approximate spans the candidate's
				// span is the one widened before the comparison.
				if (matches(o1, o2, typeToBeCompared,
						new ArrayList<Feature>(), cas, equivalencyMap,
						namedEntities)) {
					// if matches, return 0 = equal
					return 0;
				}
				return -1;
			}
		};
		return comparator;
	}

	/**
	 * When approximate matching is on, collects every indexed Protein plus every gold-group
	 * annotation whose type equals the compared type exactly. softSpanMatches treats these spans
	 * as walls that stop span widening. When approximate matching is off, the method returns null,
	 * which leaves begin and end to exact comparison.
	 */
	private ArrayList<Annotation> createNamedEntityList(final JCas jcas,
			TypeSystem typeSystem, AnnotationGroup goldAnnotationGroup,
			final Type typeToBeCompared) {

		// for approximate matching, collecting named entity annotations
		ArrayList<Annotation> namedEntities;
		if (approximateMatch) {
			namedEntities = new ArrayList<Annotation>();

			FSIterator namedEntitiesIt = jcas.getFSIndexRepository()
					.getAllIndexedFS(
							typeSystem.getType(Protein.class.getName()));
			while (namedEntitiesIt.hasNext()) {
				Protein protein = (Protein) namedEntitiesIt.next();
				namedEntities.add(protein);
			}

		} else {
			namedEntities = null;
		}

		if (approximateMatch) {
			FSListIterator<TOP> iter = new FSListIterator<>(
					goldAnnotationGroup.getAnnotations());
			while (iter.hasNext()) {
				TOP top = iter.next();
				if (top == null || !(top.getType().equals(typeToBeCompared))) {
					continue;
				}
				// Only an exact type match is accepted here, unlike createSortedAnnotations, which
				// also takes subtypes; the cast assumes the compared type is an annotation type.
				namedEntities.add((Annotation) top);
			}
		}
		return namedEntities;
	}

	/**
	 * For each ternary set, matches the matched-pair arrays of its assumed-gold and assumed-test
	 * sets against each other and stores the resulting pairs as ternary matched gold annotations.
	 * Both referenced sets must already carry matched annotations when this runs. The elements
	 * passed to createSortedAnnotations are the entries of those arrays, filtered by the compared
	 * type.
	 */
	private void createTripleComparison(
			final JCas jcas,
			final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap) {
		TypeSystem typeSystem = jcas.getTypeSystem();
		FSIterator comparisonSetIt = jcas.getFSIndexRepository()
				.getAllIndexedFS(
						typeSystem.getType(ComparisonSet.class.getName()));
		while (comparisonSetIt.hasNext()) {
			ComparisonSet comparisonSet = (ComparisonSet) comparisonSetIt
					.next();
			if (comparisonSet instanceof TernaryComparisonSet) {
				TernaryComparisonSet ternaryComparisonSet = (TernaryComparisonSet) comparisonSet;

				ComparisonSet assumedGoldComparisonSet = ternaryComparisonSet
						.getAssumedGoldComparisonSet();
				ComparisonSet assumedTestComparisonSet = ternaryComparisonSet
						.getAssumedTestComparisonSet();

				FSArray goldMatchedAnnotations = assumedGoldComparisonSet
						.getMatchedAnnotations();
				FSArray testMatchedAnnotations = assumedTestComparisonSet
						.getMatchedAnnotations();

				String typeString = comparisonSet.getTypes().get(0);
				Type typeToBeCompared = typeSystem.getType(typeString);

				ArrayList<Annotation> namedEntities = createNamedEntityList(
						jcas, typeSystem,
						assumedGoldComparisonSet.getGoldAnnotationGroup(),
						typeToBeCompared);

				Comparator<FeatureStructure> comparator = createComparator(
						jcas, equivalencyMap, typeToBeCompared, namedEntities);

				LinkedHashSet<FeatureStructure> goldSortedAnnotations = createSortedAnnotations(
						typeToBeCompared,
						typeSystem,
						comparator,
						Arrays.asList(goldMatchedAnnotations.toArray())
								.iterator());
				LinkedHashSet<FeatureStructure> testSortedAnnotations = createSortedAnnotations(
						typeToBeCompared,
						typeSystem,
						comparator,
						Arrays.asList(testMatchedAnnotations.toArray())
								.iterator());

				// Incremented once per created pair, so it always equals matchedPairs.size() at
				// the end.
				int matches = 0;
				ArrayList<MatchedPair> matchedPairs = new ArrayList<>();
				int l = 0;
				for (FeatureStructure featureStructure : goldSortedAnnotations) {
					Annotation gold = (Annotation) featureStructure;
					boolean matched = false;
					ArrayList<Annotation> testAnnotationsTobeRemoved = new ArrayList<>();
					int k = 0;
					for (FeatureStructure testFeatureStructure : testSortedAnnotations) {
						Annotation test = (Annotation) testFeatureStructure;
						if (matches(gold, test, typeToBeCompared,
								new ArrayList<Feature>(), jcas, equivalencyMap,
								namedEntities)) {
							if (matched) {
								testAnnotationsTobeRemoved.add(test);
							} else {
								matches++;
								MatchedPair matchedPair = new MatchedPair(jcas);
								matchedPair.addToIndexes();
								matchedPair.setGoldAnnotation(gold);
								matchedPair.setTestAnnotation(test);

								matchedPairs.add(matchedPair);
							}
							matched = true;
						}
						k++;
					}
					for (int j = 0; j < testAnnotationsTobeRemoved.size(); j++) {
						Annotation annotation = testAnnotationsTobeRemoved
								.get(j);
						testSortedAnnotations.remove(annotation);
					}
					l++;
				}
				FSArray array = new FSArray(jcas, matchedPairs.size());
				array.addToIndexes();
				for (int m = 0; m < matchedPairs.size(); m++) {
					MatchedPair pair = matchedPairs.get(m);
					array.set(m, pair);
				}
				ternaryComparisonSet.setTernaryMatchedGoldAnnotations(array);
			}
		}
	}

	/**
	 * First pass: a set in which one group was generated by the collection reader is keyed by the
	 * other group's component ID; all other sets are treated as system-to-system comparisons.
	 * Second pass: for each system-to-system set, the matched arrays of the two systems' keyed
	 * sets are matched against each other. Tab-separated rows are then appended to a text file
	 * named after both groups' short IDs. goldInstances keeps the count from the last keyed set
	 * seen in the first pass.
	 */
	private void createTripleComparisonOld(
			final JCas jcas,
			final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap) {
		TypeSystem typeSystem = jcas.getTypeSystem();
		int goldInstances = 0;

		HashMap<String, ComparisonSet> groupToGoldComparisonMap = new HashMap<>();
		ArrayList<ComparisonSet> similarityComparisons = new ArrayList<>();

		FSIterator comparisonSetIt = jcas.getFSIndexRepository()
				.getAllIndexedFS(
						typeSystem.getType(ComparisonSet.class.getName()));
		while (comparisonSetIt.hasNext()) {
			ComparisonSet comparisonSet = (ComparisonSet) comparisonSetIt
					.next();
			AnnotationGroup goldAnnotationGroup = comparisonSet
					.getGoldAnnotationGroup();
			AnnotationGroup testAnnotationGroup = comparisonSet
					.getTestAnnotationGroup();
			AnnotationGroup goldStandardGroup;
			if (goldAnnotationGroup.getCollectionReaderGenerated()) {
				groupToGoldComparisonMap.put(
						testAnnotationGroup.getComponentID(), comparisonSet);
				System.out.println("testAnnotationGroup.getComponentID() = "
						+ testAnnotationGroup.getComponentID() + " "
						+ Thread.currentThread().getStackTrace()[1]);
				goldStandardGroup = goldAnnotationGroup;
				goldInstances = comparisonSet.getGoldAnnotations().size();
			} else if (testAnnotationGroup.getCollectionReaderGenerated()) {
				groupToGoldComparisonMap.put(
						goldAnnotationGroup.getComponentID(), comparisonSet);
				System.out.println("goldAnnotationGroup.getComponentID() = "
						+ goldAnnotationGroup.getComponentID() + " "
						+ Thread.currentThread().getStackTrace()[1]);
				goldStandardGroup = testAnnotationGroup;
				goldInstances = comparisonSet.getTestAnnotations().size();
			} else {
				similarityComparisons.add(comparisonSet);
			}
		}
		System.out.println(groupToGoldComparisonMap.keySet());
		for (ComparisonSet comparisonSet : similarityComparisons) {
			String typeString = comparisonSet.getTypes().get(0);
			Type typeToBeCompared = typeSystem.getType(typeString);
			AnnotationGroup goldAnnotationGroup = comparisonSet
					.getGoldAnnotationGroup();
			AnnotationGroup testAnnotationGroup = comparisonSet
					.getTestAnnotationGroup();

			ArrayList<Annotation> namedEntities = createNamedEntityList(jcas,
					typeSystem, goldAnnotationGroup, typeToBeCompared);

			Comparator<FeatureStructure> comparator = createComparator(jcas,
					equivalencyMap, typeToBeCompared, namedEntities);

			System.out
					.println(Thread.currentThread().getStackTrace()[1]
							+ " s goldAnnotationGroup.getComponentID() = "
							+ goldAnnotationGroup.getComponentID());

			// Returns null when no reference set was keyed under this component ID; the
			// dereference below then throws.
			ComparisonSet goldComparisonSet = groupToGoldComparisonMap
					.get(goldAnnotationGroup.getComponentID());

			ComparisonSet testComparisonSet = groupToGoldComparisonMap
					.get(testAnnotationGroup.getComponentID());
			System.out.println(goldComparisonSet);

			FSArray goldMatchedAnnotations = goldComparisonSet
					.getMatchedAnnotations();
			FSArray testMatchedAnnotations = testComparisonSet
					.getMatchedAnnotations();

			LinkedHashSet<FeatureStructure> goldSortedAnnotations = createSortedAnnotations(
					typeToBeCompared,
					typeSystem,
					comparator,
					Arrays.asList(goldMatchedAnnotations.toArray()).iterator());
			LinkedHashSet<FeatureStructure> testSortedAnnotations = createSortedAnnotations(
					typeToBeCompared,
					typeSystem,
					comparator,
					Arrays.asList(testMatchedAnnotations.toArray()).iterator());

			int matches = 0;
			int l = 0;
			for (FeatureStructure featureStructure : goldSortedAnnotations) {
				Annotation gold = (Annotation) featureStructure;
				boolean matched = false;
				ArrayList<Annotation> testAnnotationsTobeRemoved = new ArrayList<>();
				int k = 0;
				for (FeatureStructure testFeatureStructure : testSortedAnnotations) {
					Annotation test = (Annotation) testFeatureStructure;
					if (matches(gold, test, typeToBeCompared,
							new ArrayList<Feature>(), jcas, equivalencyMap,
							namedEntities)) {
						if (matched) {
							testAnnotationsTobeRemoved.add(test);
						} else {
							matches++;
						}
						matched = true;
					}
					k++;
				}
				for (int j = 0; j < testAnnotationsTobeRemoved.size(); j++) {
					Annotation annotation = testAnnotationsTobeRemoved.get(j);
					testSortedAnnotations.remove(annotation);
				}

				l++;
			}
			// The output directory depends on approximateMatch, so strict and approximate results
			// go to separate files.
			String parent = "/home/users/evaluator/BioNLP09ST/randomise/strict";
			if (approximateMatch) {
				parent = "/home/users/evaluator/BioNLP09ST/randomise/approximate";
			}

			File file = new File(parent, getShortID(goldAnnotationGroup
					.getComponentID())
					+ "_"
					+ getShortID(testAnnotationGroup.getComponentID())
					+ ".txt");
			try {
				if (!file.exists())
					file.createNewFile();
				// The FileWriter is opened in append mode, so each processed CAS adds rows to the
				// existing file.
				BufferedWriter bufferedWriter = new BufferedWriter(
						new FileWriter(file, true));
				// Row counts are derived by subtraction, and a negative result writes no rows.
				// Example: matches 3, similarityMatches 5, system one matched 7 gold items out of
				// 10 annotations. That gives 3 rows of the first kind and 2 of the second, c1g =
				// 7-3 = 4, and c1 = 10-5-4 = 1.
				int similarityMatches = comparisonSet.getMatchedAnnotations()
						.size();
				for (int i = 0; i < matches; i++) {
					bufferedWriter.write("1\t2\tg\n");
				}
				for (int i = 0; i < similarityMatches - matches; i++) {
					bufferedWriter.write("1\t2\t \n");
				}
				int c1g = goldComparisonSet.getMatchedAnnotations().size()
						- matches;
				for (int i = 0; i < c1g; i++) {
					bufferedWriter.write("1\t \tg\n");
				}
				int c1;
				// Picks the side of the reference set that is not collection-reader generated,
				// i.e. the system's own annotation count.
				if (goldComparisonSet.getGoldAnnotationGroup()
						.getCollectionReaderGenerated()) {
					c1 = goldComparisonSet.getTestAnnotations().size()
							- similarityMatches - c1g;
				} else {
					c1 = goldComparisonSet.getGoldAnnotations().size()
							- similarityMatches - c1g;
				}
				for (int i = 0; i < c1; i++) {
					bufferedWriter.write("1\t \t \n");
				}

				int c2g = testComparisonSet.getMatchedAnnotations().size()
						- matches;
				for (int i = 0; i < c2g; i++) {
					bufferedWriter.write(" \t2\tg\n");
				}
				int c2;
				if (testComparisonSet.getGoldAnnotationGroup()
						.getCollectionReaderGenerated()) {
					c2 = testComparisonSet.getTestAnnotations().size()
							- similarityMatches - c2g;
				} else {
					c2 = testComparisonSet.getGoldAnnotations().size()
							- similarityMatches - c2g;
				}
				for (int i = 0; i < c2; i++) {
					bufferedWriter.write(" \t2\t \n");
				}
				// The remaining reference items are those matched by neither system: goldInstances
				// minus both single-system counts minus the shared matches.
				for (int i = 0; i < goldInstances - c1g - c2g - matches; i++) {
					bufferedWriter.write(" \t \tg\n");
				}
				bufferedWriter.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first whitespace-separated token that contains '@', or null if there is none.
	 * Example: "a b@c d" gives "b@c".
	 */
	private static String getShortID(String componentID) {
		String shortId = null;
		String[] strings = componentID.split("\\s+");
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			if (string.contains("@")) {
				shortId = string;
				break;
			}
		}
		return shortId;
	}

	/**
	 * Each listed type gets its own derived comparison set in createTypeDistictedStatistics; the
	 * lists are filled once by the static block below.
	 */
	private static ArrayList<String> eventTypes;
	private static ArrayList<String> regulationTypes;
	static {
		eventTypes = new ArrayList<>();
		eventTypes.add("Localization");
		eventTypes.add("Binding");
		eventTypes.add("Gene_expression");
		eventTypes.add("Transcription");
		eventTypes.add("Protein_catabolism");
		eventTypes.add("Phosphorylation");
		regulationTypes = new ArrayList<>();
		regulationTypes.add("Regulation");
		regulationTypes.add("Positive_regulation");
		regulationTypes.add("Negative_regulation");
	}

	/**
	 * Adds nine derived sets per comparison set, one for each of the six event types and three
	 * regulation types. Each derived set is indexed in the CAS next to the original.
	 */
	private void createTypeDistictedStatistics(ComparisonSet comparisonSet,
			JCas jcas) {
		// one additional comparison set per event and regulation type
		for (String eventType : eventTypes) {
			createTypeDistinctComparisonSet(comparisonSet, jcas, eventType);
		}
		for (String regulationType : regulationTypes) {
			createTypeDistinctComparisonSet(comparisonSet, jcas, regulationType);
		}
	}

	/**
	 * Builds and indexes a new set of the same kind as the source (ternary or plain). Its
	 * component ID is the type name followed by a space and the source ID, so "Binding" and "X"
	 * give "Binding X". It shares the source's types, annotations and groups, and its gold, test
	 * and matched arrays keep only events of that type.
	 */
	private void createTypeDistinctComparisonSet(ComparisonSet comparisonSet,
			JCas jcas, String eventType) {
		FSArray matchedAnnotations = comparisonSet.getMatchedAnnotations();
		ComparisonSet set;
		FSArray goldAnnotations = comparisonSet.getGoldAnnotations();
		FSArray testAnnotations = comparisonSet.getTestAnnotations();
		if (comparisonSet instanceof TernaryComparisonSet) {
			TernaryComparisonSet ternary = (TernaryComparisonSet) comparisonSet;
			set = new TernaryComparisonSet(jcas);
		} else {
			set = new ComparisonSet(jcas);
		}
		set.addToIndexes();
		set.setComponentID(eventType + " " + comparisonSet.getComponentID());
		set.setTypes(comparisonSet.getTypes());
		set.setAnnotations(comparisonSet.getAnnotations());
		set.setGoldAnnotationGroup(comparisonSet.getGoldAnnotationGroup());
		set.setTestAnnotationGroup(comparisonSet.getTestAnnotationGroup());

		FSArray pickedGoldAnnotations = pickAnnotations(jcas, eventType,
				goldAnnotations);
		FSArray pickedTestAnnotations = pickAnnotations(jcas, eventType,
				testAnnotations);

		FSArray pickedMatchedAnnotations = pickAnnotations(jcas, eventType,
				matchedAnnotations);
		set.setGoldAnnotations(pickedGoldAnnotations);
		set.setTestAnnotations(pickedTestAnnotations);
		set.setMatchedAnnotations(pickedMatchedAnnotations);
	}

	/**
	 * Keeps elements whose event external reference ID equals eventType exactly. A MatchedPair is
	 * judged by its gold annotation, but the pair itself is kept. Elements that are not events are
	 * dropped, and the returned array is not added to the indexes here.
	 */
	private FSArray pickAnnotations(JCas jcas, String eventType,
			FSArray goldAnnotations) {
		ArrayList<FeatureStructure> golds = new ArrayList<>();
		for (int i = 0; i < goldAnnotations.size(); i++) {
			FeatureStructure featureStructure = goldAnnotations.get(i);
			FeatureStructure featureStructureTobeAdded = featureStructure;
			if (featureStructure instanceof MatchedPair) {
				MatchedPair matchedPair = (MatchedPair) featureStructure;
				// consider gold annotation as event annotations in gold and
				// test will be the same anyway
				featureStructure = matchedPair.getGoldAnnotation();
			}
			if (featureStructure instanceof EventAnnotation) {
				EventAnnotation eventAnnotation = (EventAnnotation) featureStructure;
				// Assumes each event carries an external reference with an ID; the comparison is
				// case-sensitive.
				String id = eventAnnotation.getExternalReference().getID();
				if (id.equals(eventType)) {
					golds.add(featureStructureTobeAdded);
				}
			}
		}
		FSArray array = new FSArray(jcas, golds.size());
		for (int i = 0; i < golds.size(); i++) {
			FeatureStructure featureStructure = golds.get(i);
			array.set(i, featureStructure);
		}
		return array;
	}

	/**
	 * For each coreference annotation, takes the first linked annotation of every linked set and
	 * registers each pair in both directions. Example: members A, B, C give A→[B,C], B→[A,C],
	 * C→[A,B]. An annotation in several chains gathers partners from all of them. matches looks up
	 * only one step, so equivalence does not chain through a shared member.
	 */
	public static HashMap<FeatureStructure, ArrayList<FeatureStructure>> createEquivalencyMap(
			JCas jcas, TypeSystem typeSystem) {
		// coreferenceLinks
		HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap = new HashMap<>();

		FSIterator coreferenceIt = jcas.getFSIndexRepository()
				.getAllIndexedFS(
						typeSystem.getType(CoreferenceAnnotation.class
								.getName()));
		while (coreferenceIt.hasNext()) {
			CoreferenceAnnotation coreferenceAnnotation = (CoreferenceAnnotation) coreferenceIt
					.next();
			FSArray linkedAnnotationSets = coreferenceAnnotation
					.getLinkedAnnotationSets();

			ArrayList<SemanticClassAnnotation> equivalentAnnotations = new ArrayList<>();
			for (int i = 0; i < linkedAnnotationSets.size(); i++) {
				LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) linkedAnnotationSets
						.get(i);
				// Only index 0 of each linked set is used; further linked annotations are not put
				// into the equivalence map.
				SemanticClassAnnotation linkedAnnotation = (SemanticClassAnnotation) linkedAnnotationSet
						.getLinkedAnnotations(0);
				equivalentAnnotations.add(linkedAnnotation);
			}

			for (int i = 0; i < equivalentAnnotations.size(); i++) {
				SemanticClassAnnotation semanticClassAnnotationA = equivalentAnnotations
						.get(i);
				for (int j = i + 1; j < equivalentAnnotations.size(); j++) {
					SemanticClassAnnotation semanticClassAnnotationB = equivalentAnnotations
							.get(j);
					registerAppositions(equivalencyMap,
							semanticClassAnnotationA, semanticClassAnnotationB);
					registerAppositions(equivalencyMap,
							semanticClassAnnotationB, semanticClassAnnotationA);
				}
			}
		}
		return equivalencyMap;
	}

	/**
	 * Appends B to A's partner list and creates the list on first use; the caller invokes it twice
	 * per pair so that lookups work from either side.
	 */
	private static void registerAppositions(
			HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			SemanticClassAnnotation semanticClassAnnotationA,
			SemanticClassAnnotation semanticClassAnnotationB) {
		ArrayList<FeatureStructure> arrayList = equivalencyMap
				.get(semanticClassAnnotationA);
		if (arrayList == null) {
			arrayList = new ArrayList<>();
			equivalencyMap.put(semanticClassAnnotationA, arrayList);
		}
		arrayList.add(semanticClassAnnotationB);
	}

	/**
	 * Called by matches so that the reference to the subject of analysis, which points to the CAS
	 * view rather than annotation content, is never compared. The list is changed in place.
	 */
	public static void removeSofaFeature(Type type, List<Feature> features) {
		// excludes the sofa feature from the compared features
		Feature sofaFeature = type.getFeatureByBaseName("sofa");
		features.remove(sofaFeature);
	}

	/**
	 * Both present elements must have identical types, so subtypes are not tolerated. The
	 * recursive check uses the element's own type, so features specific to that subtype are
	 * compared too.
	 */
	private static boolean elementMatches(FeatureStructure goldElement,
			FeatureStructure testElement, List<Feature> matchedFeatures,
			final JCas jcas,
			final Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			Collection<Annotation> existingSpans) {
		// if both of them are null, matching
		if (goldElement == null && testElement == null) {
			if (D.d) {
				System.out.println("both null! "
						+ Thread.currentThread().getStackTrace()[1]);
			}
			// if both are not null, match featureStructures
		} else if (goldElement != null && testElement != null) {
			if (!goldElement.getType().equals(testElement.getType())) {
				// if types are different, not matching
				return false;
			}
			if (!matches(goldElement, testElement, goldElement.getType(),
					matchedFeatures, jcas, equivalencyMap, existingSpans)) {
				return false;
			}

			// if one them is null not matching since both are not null at this
			// point
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Order-insensitive argument comparison. Ignored elements are filtered out and the counts must
	 * be equal. Each gold element then takes the first remaining test element it matches, which is
	 * removed. The result is true only when every test element was taken. The search is greedy
	 * with no backtracking, and elements are cast to LinkedAnnotationSet.
	 */
	private static boolean equalAsSetForBinding(FSArray goldArray,
			FSArray testArray, List<Feature> matchedFeatures, final JCas jcas,
			final Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			Collection<Annotation> existingSpans) {

		ArrayList golds = new ArrayList();
		ArrayList tests = new ArrayList();

		for (int i = 0; i < goldArray.size(); i++) {
			FeatureStructure goldElement = goldArray.get(i);
			if (isIgnored(goldElement)) {
				continue;
			}
			golds.add(goldElement);
		}
		for (int i = 0; i < testArray.size(); i++) {
			FeatureStructure testElement = testArray.get(i);
			if (isIgnored(testElement)) {
				continue;
			}
			tests.add(testElement);
		}

		if (golds.size() != tests.size()) {
			return false;
		}

		if (golds.size() == 0 && tests.size() == 0) {
			return true;
		}

		for (int i = 0; i < golds.size(); i++) {

			// a trailing digit of the linking relation id is ignored while matching
			LinkedAnnotationSet gold = (LinkedAnnotationSet) golds.get(i);
			// The ID is shortened on the ExternalReference itself and written back at the end of
			// this gold element's loop. Only one digit is stripped, so "X12" becomes "X1" and "X2"
			// compares equal to "X".
			ExternalReference linkingRelation = gold.getLinkingRelation();
			String id = linkingRelation.getID();
			try {
				Integer.parseInt(id.substring(id.length() - 1));
				linkingRelation.setID(id.substring(0, id.length() - 1));
			} catch (NumberFormatException e) {
				// do nothing
			}
			for (int j = 0; j < tests.size(); j++) {
				LinkedAnnotationSet test = (LinkedAnnotationSet) tests.get(j);
				ExternalReference linkingRelationTest = test
						.getLinkingRelation();
				String idTest = linkingRelationTest.getID();
				try {
					Integer.parseInt(idTest.substring(idTest.length() - 1));
					linkingRelationTest.setID(idTest.substring(0,
							idTest.length() - 1));
				} catch (NumberFormatException e) {
					// do nothing
				}
				if (elementMatches(gold, test, matchedFeatures, jcas,
						equivalencyMap, existingSpans)) {
					// Removing at j and breaking at once keeps the index-based loop valid; each
					// test element can satisfy only one gold element.
					tests.remove(j);
					linkingRelationTest.setID(idTest);
					break;
				}
				// Each test ID is restored after every comparison, matched or not, so later gold
				// elements see the original value.
				linkingRelationTest.setID(idTest);
			}
			linkingRelation.setID(id);
		}

		if (tests.isEmpty()) {
			// this means all gold in the golds were matched with
			// something in the test
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Positional comparison after ignored elements are filtered out: filtered gold element i must
	 * match filtered test element i. Example: gold [A, null, B] and test [A', B'] reduce to [A, B]
	 * and [A', B'], which are compared pairwise.
	 */
	private static boolean equalArray(FSArray goldArray, FSArray testArray,
			List<Feature> matchedFeatures, final JCas jcas,
			final Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			Collection<Annotation> existingSpans) {

		ArrayList golds = new ArrayList();
		ArrayList tests = new ArrayList();

		for (int i = 0; i < goldArray.size(); i++) {
			FeatureStructure goldElement = goldArray.get(i);
			if (isIgnored(goldElement)) {
				continue;
			}
			golds.add(goldElement);
		}
		for (int i = 0; i < testArray.size(); i++) {
			FeatureStructure testElement = testArray.get(i);
			if (isIgnored(testElement)) {
				continue;
			}
			tests.add(testElement);
		}

		if (golds.size() != tests.size()) {
			return false;
		}
		if (golds.size() == 0 && tests.size() == 0) {
			return true;
		}

		for (int i = 0; i < golds.size(); i++) {
			Object gold = golds.get(i);
			Object test = tests.get(i);
			if (!elementMatches((FeatureStructure) gold,
					(FeatureStructure) test, matchedFeatures, jcas,
					equivalencyMap, existingSpans)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ignores null elements and linked sets whose first linked annotation is null or exactly of
	 * class NamedEntity; the class name is compared, so subclasses are not caught by that test. It
	 * also ignores sets whose relation ID starts with Site, CSite, ToLoc or AtLoc.
	 */
	private static boolean isIgnored(FeatureStructure goldElement) {
		if (goldElement instanceof LinkedAnnotationSet) {
			LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) goldElement;
			FSArray linkedAnnotations = linkedAnnotationSet
					.getLinkedAnnotations();
			// Assumes the linked-annotations array has at least one element.
			FeatureStructure featureStructure = linkedAnnotations.get(0);
			if (featureStructure == null) {
				return true;
			}
			if (featureStructure.getClass().getName()
					.equals(NamedEntity.class.getName())) {
				// if it is linking to a named entity, ignore the linking
				return true;
			}
			String id = linkedAnnotationSet.getLinkingRelation().getID();
			if (id.startsWith("Site") || id.startsWith("CSite")
					|| id.startsWith("ToLoc") || id.startsWith("AtLoc")) {
				return true;
			}
		}
		if (goldElement == null) {
			return true;
		}
		return false;
	}

	/**
	 * Both ends are inclusive, so an annotation with begin 5 and end 9 contains every index from 5
	 * through 9.
	 */
	public static boolean containsIndex(Collection<Annotation> annotations,
			int index) {
		for (Annotation annotation : annotations) {
			if (annotation.getBegin() <= index && index <= annotation.getEnd()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true at once for identical structures or when test appears in gold's equivalence
	 * list. Otherwise every feature of comparingType except sofa must match. The loop continues
	 * after a mismatch, so matchedFeatures, which is shared across the recursion, lists every
	 * feature that did match. References that are both null match, while a single null fails.
	 * FSArrays are compared as sets for Binding events and positionally otherwise.
	 */
	public static boolean matches(FeatureStructure gold,
			FeatureStructure test, Type comparingType,
			List<Feature> matchedFeatures,
			final JCas jcas,
			Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
			Collection<Annotation> existingSpans) {
		if (gold.equals(test)) {
			return true;
		}

		// The equivalence is checked only from gold's side and only one step deep.
		ArrayList<FeatureStructure> equivGolds = equivalencyMap.get(gold);
		if (equivGolds != null) {
			if (equivGolds.contains(test)) {
				return true;
			}
		}

		List features = comparingType.getFeatures();
		removeSofaFeature(comparingType, features);

		boolean featuresMatched = true;

		for (int j = 0; j < features.size(); j++) {
			Feature feature = (Feature) features.get(j);
			Type range = feature.getRange();
			if (range.isPrimitive()) {

				// Soft span comparison applies only with a non-empty span collection; with null or
				// empty, begin and end fall through to the exact string comparison below.
				if ((existingSpans != null && !existingSpans.isEmpty())) {
					String shortName = feature.getShortName();
					if (shortName.equals("begin") || shortName.equals("end")) {
						int goldVal = gold.getIntValue(feature);
						int testVal = test.getIntValue(feature);
						String documentText = jcas.getDocumentText();
						if (softSpanMatches(existingSpans, shortName, goldVal,
								testVal, documentText)) {
							matchedFeatures.add(feature);
						} else {
							featuresMatched = false;
						}
						// Skips the generic string comparison for begin and end, which soft
						// matching has already decided.
						continue;
					}
				}

				String goldVal = gold.getFeatureValueAsString(feature);
				String testVal = test.getFeatureValueAsString(feature);
				// if both of them are null, the values are matching
				if (goldVal != null || testVal != null) {

					// if both are not null,but not the same value, not
					// matching
					if (goldVal != null && testVal != null) {
						if (!goldVal.equals(testVal)) {
							featuresMatched = false;
						} else {
							matchedFeatures.add(feature);
						}

					} else {
						// if one of them is null, not matching
						featuresMatched = false;
					}

				}
			} else {
				FeatureStructure goldFS = gold.getFeatureValue(feature);
				FeatureStructure testFS = test.getFeatureValue(feature);
				if (goldFS == null && testFS == null) {
					// both null counts as matching, go to the next feature
					continue;
				}
				if (goldFS != null && testFS != null) {

					if (range.isArray()) {

						if (goldFS instanceof FSArray
								&& testFS instanceof FSArray) {
							FSArray goldArray = (FSArray) goldFS;
							FSArray testArray = (FSArray) testFS;

							if (isBindingEvents(gold, test)) {

								if (!equalAsSetForBinding(goldArray, testArray,
										matchedFeatures, jcas, equivalencyMap,
										existingSpans)) {
									featuresMatched = false;
								} else {
									matchedFeatures.add(feature);
								}
							} else {
								if (!equalArray(goldArray, testArray,
										matchedFeatures, jcas, equivalencyMap,
										existingSpans)) {
									featuresMatched = false;
								} else {
									matchedFeatures.add(feature);
								}
							}

						} else {
							// Non-FS arrays are compared element by element through their string
							// renderings.
							CommonArrayFS goldArray = (CommonArrayFS) goldFS;
							CommonArrayFS testArray = (CommonArrayFS) testFS;
							if (Arrays.deepEquals(goldArray.toStringArray(),
									testArray.toStringArray())) {
								matchedFeatures.add(feature);
							} else {
								featuresMatched = false;
							}
						}
					} else {
						// Recurses using the feature's declared range type, so only the features
						// of that type are compared at this level.
						if (!matches(goldFS, testFS, range, matchedFeatures,
								jcas, equivalencyMap, existingSpans)) {
							featuresMatched = false;
						} else {
							matchedFeatures.add(feature);
						}
					}
				} else {
					// if one of them is null, not matching
					featuresMatched = false;
				}
			}
		}

		return featuresMatched;
	}

	/**
	 * For begin, a limit is widened leftwards from goldVal-2 while the index is at least 0, lies
	 * in no existing span, and is not a boundary character; the test begin passes when it is at or
	 * after the limit. Example: text "a,bcd" with no spans and gold begin 3 stops at ',' at index
	 * 1, so the limit is 2, begin 2 passes and begin 1 fails. End works mirror-wise: in "abc d",
	 * gold end 2 stops at the space at index 3, so the limit is 3.
	 */
	private static boolean softSpanMatches(Collection<Annotation> existingSpans,
			String shortName, int goldVal, int testVal, String documentText) {
		boolean featuresMatched = true;
		if (shortName.equals("begin")) {
			int index;
			for (index = goldVal - 2; index >= 0
					&& !containsIndex(existingSpans, index)
					&& !spanExpansionPattern.matcher(
							documentText.substring(index, index + 1)).matches(); index--) {

			}
			if (++index <= testVal) {
				return true;
			} else {
				featuresMatched = false;
			}
		} else {
			int index;
			// The index bound is checked first, so the substring is never taken past the text; the
			// end limit is therefore at most the text length.
			for (index = goldVal + 2; index <= documentText.length()
					&& !containsIndex(existingSpans, index - 1)
					&& !spanExpansionPattern.matcher(
							documentText.substring(index - 1, index)).matches(); index++) {

			}
			if (--index >= testVal) {
				return true;
			} else {
				featuresMatched = false;
			}
		}
		return featuresMatched;
	}

	/**
	 * True only when both are EventAnnotations whose external reference ID is exactly "Binding";
	 * matches then compares their arrays as sets.
	 */
	private static boolean isBindingEvents(FeatureStructure gold,
			FeatureStructure test) {
		if (gold instanceof EventAnnotation
				&& test instanceof EventAnnotation) {
			EventAnnotation goldEvent = (EventAnnotation) gold;
			EventAnnotation testEvent = (EventAnnotation) test;
			if (goldEvent.getExternalReference().getID().equals("Binding")
					&& testEvent.getExternalReference().getID()
							.equals("Binding")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Returns the cached SortedAnnotations for the group, creating and storing one on first
	 * request. typeToBeCompared only takes effect at creation, so later calls for the same group
	 * get the cached entry whatever type they pass.
	 */
	private StatisticalAnnotationComparator.SortedAnnotations getSortedAnnotations(
			AnnotationGroup goldGroup,
			Type typeToBeCompared,
			HashMap<AnnotationGroup, StatisticalAnnotationComparator.SortedAnnotations> groupToSortedMap,
			TypeSystem typeSystem) {
		StatisticalAnnotationComparator.SortedAnnotations sortedAnnotations = groupToSortedMap
				.get(goldGroup);
		if (sortedAnnotations == null) {
			sortedAnnotations = new StatisticalAnnotationComparator.SortedAnnotations(
					goldGroup, typeToBeCompared, typeSystem);
			groupToSortedMap.put(goldGroup, sortedAnnotations);
		}
		return sortedAnnotations;
	}

	/**
	 * Single characters that stop span widening in softSpanMatches: whitespace, period,
	 * exclamation mark, question mark, comma, and double or single quote.
	 */
	public static Pattern spanExpansionPattern = Pattern
			.compile("[\\s.!?,\"']");
}
