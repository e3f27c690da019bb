/*
 * Checks that a comparison-mode parallel aggregate, built from the template, runs sentence
 * splitters side by side and leaves each one's output in its own AnnotationGroup. It also checks
 * the evaluation aggregate, which then reads those groups from the same CAS and writes
 * ComparisonSets holding gold, test and matched annotations. Helpers build descriptions in memory,
 * or put groups and events straight into a CAS so the evaluators can run without a reader. Every
 * test reads its results back by walking the index of a type and collecting them into sorted maps
 * or lists, so the assertions do not depend on index order.
 */
package org.ixnomex.comparable;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.util.XMLInputSource;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.TernaryComparisonSet;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

/**
 * Comparison mode: two sentence splitters side by side in a parallel aggregate made from the
 * template (as the main window makes it), then the evaluation aggregate over their groups.
 */
public class ComparisonModeTest {

	/**
	 * Offsets the tests rely on: the first sentence is 0–15, the second 16–36 and the third 37–47;
	 * the spaces sit at 15 and 36.
	 */
	static final String TEXT = "Il-kelb jiekol. Dr. Smith came home. It rained.";

	/** The parallel aggregate: template, delegates added by import name, outputs as set in the window. */
	static AnalysisEngine parallelAggregate(String... delegates) throws Exception {
		// The template's delegates and settings are kept, and each call adds to a freshly parsed
		// description, so engines made by different calls share no delegates.
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/ComparableTemplate.xml")));
		for (String delegate : delegates) {
			Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			imports.setName(delegate);
			// The key is the text after the last dot, e.g.
			// "descriptors.analysisEngine.maltese.MalteseSentenceSplitter" gives
			// "MalteseSentenceSplitter", which is the componentID the tests look up; a name
			// without a dot gives lastIndexOf -1, so the whole name is kept.
			description.getDelegateAnalysisEngineSpecifiersWithImports().put(delegate.substring(delegate.lastIndexOf('.') + 1), imports);
		}
		return configured(description);
	}

	/** Sentences as the gold standard's types and the aggregate's output, as set in the window's panels. */
	static AnalysisEngine configured(AnalysisEngineDescription description) throws Exception {
		// The grouper is present only when a test adds it as a delegate; without it no gold group
		// is made, and both parameters are skipped.
		AnalysisEngineDescription grouper = (AnalysisEngineDescription) description.getDelegateAnalysisEngineSpecifiers().get("AnnotationGrouper");
		if (grouper != null) {
			// With both parameters set to Sentence, the Sentences already in the CAS before
			// processing are grouped, and that group is the "Gold Standard" one the second test
			// expects.
			grouper.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("CascadedTypes", new String[] { Sentence.class.getName() });
			grouper.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("CascadedSuperTypes", new String[] { Sentence.class.getName() });
		}
		Capability capability = UIMAFramework.getResourceSpecifierFactory().createCapability();
		// The second argument asks for all features of Sentence, and the single capability
		// replaces whatever capabilities the template declared.
		capability.addOutputType(Sentence.class.getName(), true);
		description.getAnalysisEngineMetaData().setCapabilities(new Capability[] { capability });
		return UIMAFramework.produceAnalysisEngine(description);
	}

	/** componentID → covered texts of the group's Sentences, for every plain group. */
	static Map<String, List<String>> groups(JCas jcas) {
		Map<String, List<String>> groups = new TreeMap<>();
		// Iterating AnnotationGroup also yields its subtypes, which is why ComparisonSets must be
		// skipped just below.
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(AnnotationGroup.type));
		while (it.hasNext()) {
			AnnotationGroup group = (AnnotationGroup) it.next();
			if (group instanceof ComparisonSet) {
				continue;
			}
			List<String> sentences = new ArrayList<>();
			for (FSListIterator<TOP> fs = new FSListIterator<>(group.getAnnotations()); fs.hasNext();) {
				TOP annotation = fs.next();
				// Members that are not Sentences are left out, so a group with no sentences maps
				// to an empty list; if two groups share a componentID, the later one overwrites
				// the earlier.
				if (annotation instanceof Sentence) {
					sentences.add(((Sentence) annotation).getCoveredText());
				}
			}
			groups.put(group.getComponentID(), sentences);
		}
		return groups;
	}

	@Test
	public void eachAnnotatorGetsItsOwnGroup() throws Exception {
		AnalysisEngine parallel = parallelAggregate("descriptors.analysisEngine.maltese.MalteseSentenceSplitter",
				"descriptors.analysisEngine.SentenceDetectorUimaWrpUcom");
		JCas jcas = parallel.newJCas();
		jcas.setDocumentText(TEXT);
		parallel.process(jcas);
		Map<String, List<String>> groups = groups(jcas);
		// Only the two splitters are delegates here, so there is no gold group: one group per
		// splitter.
		assertEquals(2, groups.size());
		assertEquals(List.of("Il-kelb jiekol.", "Dr.", "Smith came home.", "It rained."), groups.get("MalteseSentenceSplitter"));
		// Both splitters break "Dr." off on its own, so their lists are the same.
		assertEquals(groups.get("MalteseSentenceSplitter"), groups.get("SentenceDetectorUimaWrpUcom"));
	}

	/** The gold standard (the reader's sentences, grouped) against both splitters: 3 gold, 4 test, 2 matched each. */
	@Test
	public void evaluationCountsGoldTestAndMatched() throws Exception {
		AnalysisEngine parallel = parallelAggregate("descriptors.analysisEngine.advanced.system.AnnotationGrouper",
				"descriptors.analysisEngine.maltese.MalteseSentenceSplitter", "descriptors.analysisEngine.SentenceDetectorUimaWrpUcom");
		JCas jcas = parallel.newJCas();
		jcas.setDocumentText(TEXT);
		// Gold sentences are indexed before processing so that the grouper can collect them; they
		// span the three sentences, keeping "Dr. Smith came home." whole.
		new Sentence(jcas, 0, 15).addToIndexes();
		new Sentence(jcas, 16, 36).addToIndexes();
		new Sentence(jcas, 37, 47).addToIndexes();
		parallel.process(jcas);
		assertEquals(List.of("Il-kelb jiekol.", "Dr. Smith came home.", "It rained."), groups(jcas).get("Gold Standard"));
		// A separate engine runs on the same CAS after the parallel one, so it sees the splitter
		// groups and the gold group.
		AnalysisEngine evaluation = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/EvaluationIterator.xml"))));
		evaluation.process(jcas);
		Map<String, String> counts = new TreeMap<>();
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(ComparisonSet.type));
		while (it.hasNext()) {
			ComparisonSet set = (ComparisonSet) it.next();
			// The key carries the class's simple name, so subclass sets such as ternary ones never
			// overwrite the plain gold/test pair; the value reads "gold test matched".
			counts.put(set.getClass().getSimpleName() + " " + set.getGoldAnnotationGroup().getComponentID() + "/" + set.getTestAnnotationGroup().getComponentID(),
					set.getGoldAnnotations().size() + " " + set.getTestAnnotations().size() + " " + set.getMatchedAnnotations().size());
		}
		// 3 gold and 4 test: "Il-kelb jiekol." and "It rained." match, while "Dr. Smith came
		// home." matches neither "Dr." nor "Smith came home.", giving 2.
		assertEquals("3 4 2", counts.get("ComparisonSet Gold Standard/MalteseSentenceSplitter"));
		assertEquals("3 4 2", counts.get("ComparisonSet Gold Standard/SentenceDetectorUimaWrpUcom"));
	}

	/**
	 * The event's type goes in as the ID of its external reference, and each argument gets its own
	 * LinkedAnnotationSet, named by roles[i], holding that one annotation; roles must be at least
	 * as long as arguments. The event is not indexed here, and the evaluators reach it through the
	 * group that lists it.
	 */
	static EventAnnotation event(JCas jcas, int begin, int end, String type, String[] roles, Annotation... arguments) {
		EventAnnotation event = new EventAnnotation(jcas, begin, end);
		ExternalReference reference = new ExternalReference(jcas);
		reference.setID(type);
		event.setExternalReference(reference);
		FSArray sets = new FSArray(jcas, arguments.length);
		for (int i = 0; i < arguments.length; i++) {
			LinkedAnnotationSet set = new LinkedAnnotationSet(jcas);
			ExternalReference relation = new ExternalReference(jcas);
			relation.setID(roles[i]);
			set.setLinkingRelation(relation);
			FSArray linked = new FSArray(jcas, 1);
			linked.set(0, arguments[i]);
			set.setLinkedAnnotations(linked);
			sets.set(i, set);
		}
		event.setLinkedAnnotationSets(sets);
		return event;
	}

	/**
	 * Without a type, the group is typed as EventAnnotation.
	 */
	static void group(JCas jcas, String componentID, boolean gold, TOP... annotations) {
		group(jcas, EventAnnotation.class, componentID, gold, annotations);
	}

	/**
	 * The single type name is used for both types and super types, and the gold flag is stored as
	 * collectionReaderGenerated.
	 */
	static void group(JCas jcas, Class<?> type, String componentID, boolean gold, TOP... annotations) {
		AnnotationGroup group = new AnnotationGroup(jcas);
		group.setComponentID(componentID);
		group.setCollectionReaderGenerated(gold);
		StringArray types = new StringArray(jcas, 1);
		types.set(0, type.getName());
		group.setTypes(types);
		group.setSuperTypes(types);
		NonEmptyFSList node = null;
		for (int i = 0; i < annotations.length; i++) {
			// The last argument is true while another annotation follows. Only the first node is
			// stored as the group's list, so with no annotations the group is left without one.
			node = FSListIterator.setHeadAndGetNextTail(jcas, node, annotations[i], i < annotations.length - 1);
			if (i == 0) {
				group.setAnnotations(node);
			}
		}
		group.addToIndexes();
	}

	/** The evaluation aggregate, its BioNLP'09 evaluator running the stand-in script. */
	static AnalysisEngine eventEvaluation() throws Exception {
		// Null keeps the script name the descriptor already gives.
		return eventEvaluation(null);
	}

	/** The same, its BioNLP'09 evaluator running the given program of stubs/bin (null: the descriptor's). */
	static AnalysisEngine eventEvaluation(String program) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/EvaluationIterator.xml")));
		ConfigurationParameterSettings script = ((AnalysisEngineDescription) description.getDelegateAnalysisEngineSpecifiers().get("Bionlp09EvaluationWrapper"))
				.getAnalysisEngineMetaData().getConfigurationParameterSettings();
		// The descriptor's program, found in stubs/bin as on README's PATH, and its folder, in a working folder of its own
		script.setParameterValue("EvaluationScript", new File("../stubs/bin", program != null ? program : (String) script.getParameterValue("EvaluationScript")).getAbsolutePath());
		// The descriptor's BaseDirectory name is kept but placed under a new temporary folder, so
		// each engine gets a working folder of its own.
		script.setParameterValue("BaseDirectory", new File(Files.createTempDirectory("work").toFile(), (String) script.getParameterValue("BaseDirectory")).getPath());
		return UIMAFramework.produceAnalysisEngine(description);
	}

	static JCas eventDocument(AnalysisEngine evaluation) throws Exception {
		JCas jcas = evaluation.newJCas();
		// Offsets in this text: IL-2 0–4, expression 5–15, induced 19–26, TNF 30–33, and the whole
		// text is 0–34.
		jcas.setDocumentText("IL-2 expression is induced by TNF.");
		SourceDocumentInformation source = new SourceDocumentInformation(jcas);
		source.setUri("file:/corpus/10001234.txt");
		source.addToIndexes();
		return jcas;
	}

	/** Sentences and events in one document: each type goes to its own evaluators, each pair once. */
	@Test
	public void eachTypeGetsItsOwnEvaluators() throws Exception {
		AnalysisEngine evaluation = eventEvaluation();
		JCas jcas = eventDocument(evaluation);
		Protein il2 = new Protein(jcas, 0, 4);
		il2.addToIndexes();
		// Sentence groups are typed Sentence and event groups are typed EventAnnotation, so each
		// type reaches only its own evaluators.
		group(jcas, Sentence.class, "Sentences Gold", true, new Sentence(jcas, 0, 34));
		group(jcas, Sentence.class, "Splitter", false, new Sentence(jcas, 0, 34));
		group(jcas, "Gold Standard", true, event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2));
		group(jcas, "EventExtractor", false, event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2));
		evaluation.process(jcas);
		List<String> sets = new ArrayList<>();
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(ComparisonSet.type));
		while (it.hasNext()) {
			ComparisonSet set = (ComparisonSet) it.next();
			// Ternary sets, sets with no gold group and sets whose componentID holds a space are
			// dropped, which keeps only the overall gold/test pair from each evaluator.
			if (!(set instanceof TernaryComparisonSet) && set.getGoldAnnotationGroup() != null && !set.getComponentID().contains(" ")) {
				sets.add(set.getComponentID() + " " + set.getGoldAnnotationGroup().getComponentID() + "/" + set.getTestAnnotationGroup().getComponentID());
			}
		}
		// Sorting keeps the check independent of index order. Sentences reach only
		// BoundaryMatchEvaluation, while events reach all three evaluators, each pair once.
		Collections.sort(sets);
		assertEquals(List.of("Bionlp09EvaluationWrapper Gold Standard/EventExtractor", "BoundaryMatchEvaluation Gold Standard/EventExtractor",
				"BoundaryMatchEvaluation Sentences Gold/Splitter", "StrictMatchEvaluation Gold Standard/EventExtractor"), sets);
	}

	/**
	 * Events: the gold regulation has a Cause the test one lacks. Boundary matching pairs both
	 * events; strict matching and the BioNLP'09 evaluation script (the stand-in) pair only the
	 * gene expression.
	 */
	@Test
	public void eventEvaluators() throws Exception {
		AnalysisEngine evaluation = eventEvaluation();
		JCas jcas = eventDocument(evaluation);
		Protein il2 = new Protein(jcas, 0, 4);
		il2.addToIndexes();
		Protein tnf = new Protein(jcas, 30, 33);
		tnf.addToIndexes();
		// Gold and test build separate, equal expression events, so matching depends on content
		// and not on identity.
		EventAnnotation goldExpression = event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2);
		group(jcas, "Gold Standard", true, goldExpression,
				event(jcas, 19, 26, "Positive_regulation", new String[] { "Theme", "Cause" }, goldExpression, tnf));
		EventAnnotation testExpression = event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2);
		group(jcas, "EventExtractor", false, testExpression,
				event(jcas, 19, 26, "Positive_regulation", new String[] { "Theme" }, testExpression));
		evaluation.process(jcas);
		Map<String, String> counts = new TreeMap<>();
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(ComparisonSet.type));
		while (it.hasNext()) {
			ComparisonSet set = (ComparisonSet) it.next();
			if (set.getGoldAnnotationGroup() != null && "Gold Standard".equals(set.getGoldAnnotationGroup().getComponentID())) {
				// The key is the set's componentID plus its first type; per-type sets have
				// componentIDs such as "Positive_regulation Bionlp09EvaluationWrapper".
				counts.put(set.getComponentID() + " " + set.getTypes().get(0), set.getGoldAnnotations().size() + " " + set.getTestAnnotations().size() + " " + set.getMatchedAnnotations().size());
			}
		}
		String events = " " + EventAnnotation.class.getName();
		// Boundary matching looks only at spans, and both events share spans (5–15 and 19–26), so
		// both match.
		assertEquals("2 2 2", counts.get("BoundaryMatchEvaluation" + events));
		// Strict matching also compares arguments, so the regulation with the missing Cause fails
		// and only the expression matches.
		assertEquals("2 2 1", counts.get("StrictMatchEvaluation" + events));
		assertEquals("2 2 1", counts.get("Bionlp09EvaluationWrapper" + events));
		// Restricted to Positive_regulation there is one event on each side, and they do not
		// match.
		assertEquals("1 1 0", counts.get("Positive_regulation Bionlp09EvaluationWrapper" + events));
	}

	/** A script that cannot be started fails the evaluation instead of leaving it empty. */
	@Test(expected = AnalysisEngineProcessException.class)
	public void aScriptThatDoesNotStartFailsTheEvaluation() throws Exception {
		// No program by this name exists in stubs/bin, so process must throw and must not return
		// with empty sets.
		AnalysisEngine evaluation = eventEvaluation("no-such-evaluation");
		JCas jcas = eventDocument(evaluation);
		Protein il2 = new Protein(jcas, 0, 4);
		il2.addToIndexes();
		group(jcas, "Gold Standard", true, event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2));
		group(jcas, "EventExtractor", false, event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2));
		evaluation.process(jcas);
	}

	/** Two extractors against the gold standard: one line per event telling who else matches it. */
	@Test
	public void instancePairsAreWrittenToTheOutputFolder() throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/InstancePairGenerator.xml")));
		File folder = Files.createTempDirectory("pairs").toFile();
		description.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("OutputDirectory", folder.getPath());
		AnalysisEngine generator = UIMAFramework.produceAnalysisEngine(description);
		JCas jcas = generator.newJCas();
		jcas.setDocumentText("IL-2 expression is induced by TNF.");
		Protein il2 = new Protein(jcas, 0, 4);
		Protein tnf = new Protein(jcas, 30, 33);
		// Each group gets its own expression event, so one extractor's match can never be
		// another's annotation; the proteins are not indexed here.
		EventAnnotation[] expressions = new EventAnnotation[3];
		for (int i = 0; i < 3; i++) {
			expressions[i] = event(jcas, 5, 15, "Gene_expression", new String[] { "Theme" }, il2);
		}
		group(jcas, "Gold Standard", true, expressions[0],
				event(jcas, 19, 26, "Positive_regulation", new String[] { "Theme", "Cause" }, expressions[0], tnf));
		group(jcas, "ExtractorA a@1", false, expressions[1],
				event(jcas, 19, 26, "Positive_regulation", new String[] { "Theme", "Cause" }, expressions[1], tnf));
		group(jcas, "ExtractorB b@2", false, expressions[2],
				event(jcas, 19, 26, "Positive_regulation", new String[] { "Theme" }, expressions[2]));
		generator.process(jcas);
		// Read as tab-separated columns for a@1, b@2 and gold: the expressions match everywhere,
		// A's regulation matches gold but not B's, and B's Theme-only regulation stands alone.
		assertEquals(List.of("1\t2\tg", "1\t \tg", " \t2\t "), Files.readAllLines(new File(folder, "a@1_b@2.txt").toPath()));
	}
}
