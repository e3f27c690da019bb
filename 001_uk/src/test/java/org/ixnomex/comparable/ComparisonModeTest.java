package org.ixnomex.comparable;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

/**
 * Comparison mode: two sentence splitters side by side in a parallel aggregate made from the
 * template (as the main window makes it), then the evaluation aggregate over their groups.
 */
public class ComparisonModeTest {

	static final String TEXT = "Il-kelb jiekol. Dr. Smith came home. It rained.";

	/** The parallel aggregate: template, delegates added by import name, outputs as set in the window. */
	static AnalysisEngine parallelAggregate(String... delegates) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/ComparableTemplate.xml")));
		for (String delegate : delegates) {
			Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			imports.setName(delegate);
			description.getDelegateAnalysisEngineSpecifiersWithImports().put(delegate.substring(delegate.lastIndexOf('.') + 1), imports);
		}
		AnalysisEngineDescription grouper = (AnalysisEngineDescription) description.getDelegateAnalysisEngineSpecifiers().get("AnnotationGrouper");
		if (grouper != null) {
			grouper.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("CascadedTypes", new String[] { Sentence.class.getName() });
			grouper.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("CascadedSuperTypes", new String[] { Sentence.class.getName() });
		}
		Capability capability = UIMAFramework.getResourceSpecifierFactory().createCapability();
		capability.addOutputType(Sentence.class.getName(), true);
		description.getAnalysisEngineMetaData().setCapabilities(new Capability[] { capability });
		return UIMAFramework.produceAnalysisEngine(description);
	}

	/** componentID → covered texts of the group's Sentences, for every plain group. */
	static Map<String, List<String>> groups(JCas jcas) {
		Map<String, List<String>> groups = new TreeMap<>();
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(AnnotationGroup.type));
		while (it.hasNext()) {
			AnnotationGroup group = (AnnotationGroup) it.next();
			if (group instanceof ComparisonSet) {
				continue;
			}
			List<String> sentences = new ArrayList<>();
			for (FSListIterator<TOP> fs = new FSListIterator<>(group.getAnnotations()); fs.hasNext();) {
				TOP annotation = fs.next();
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
		assertEquals(2, groups.size());
		assertEquals(List.of("Il-kelb jiekol.", "Dr.", "Smith came home.", "It rained."), groups.get("MalteseSentenceSplitter"));
		assertEquals(groups.get("MalteseSentenceSplitter"), groups.get("SentenceDetectorUimaWrpUcom"));
	}

	/** The gold standard (the reader's sentences, grouped) against both splitters: 3 gold, 4 test, 2 matched each. */
	@Test
	public void evaluationCountsGoldTestAndMatched() throws Exception {
		AnalysisEngine parallel = parallelAggregate("descriptors.analysisEngine.advanced.system.AnnotationGrouper",
				"descriptors.analysisEngine.maltese.MalteseSentenceSplitter", "descriptors.analysisEngine.SentenceDetectorUimaWrpUcom");
		JCas jcas = parallel.newJCas();
		jcas.setDocumentText(TEXT);
		new Sentence(jcas, 0, 15).addToIndexes();
		new Sentence(jcas, 16, 36).addToIndexes();
		new Sentence(jcas, 37, 47).addToIndexes();
		parallel.process(jcas);
		assertEquals(List.of("Il-kelb jiekol.", "Dr. Smith came home.", "It rained."), groups(jcas).get("Gold Standard"));
		AnalysisEngine evaluation = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				ComparisonModeTest.class.getResource("/descriptors/analysisEngine/advanced/system/EvaluationIterator.xml"))));
		evaluation.process(jcas);
		Map<String, String> counts = new TreeMap<>();
		FSIterator<TOP> it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getCasType(ComparisonSet.type));
		while (it.hasNext()) {
			ComparisonSet set = (ComparisonSet) it.next();
			counts.put(set.getClass().getSimpleName() + " " + set.getGoldAnnotationGroup().getComponentID() + "/" + set.getTestAnnotationGroup().getComponentID(),
					set.getGoldAnnotations().size() + " " + set.getTestAnnotations().size() + " " + set.getMatchedAnnotations().size());
		}
		System.out.println(counts);
		assertEquals("3 4 2", counts.get("ComparisonSet Gold Standard/MalteseSentenceSplitter"));
		assertEquals("3 4 2", counts.get("ComparisonSet Gold Standard/SentenceDetectorUimaWrpUcom"));
	}
}
