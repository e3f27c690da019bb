package org.welberen.fenbelia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

public class LbjNerAnnotatorTest {

	@Test
	public void tagsNamesWithTheirTypesAcrossTheDocument() throws Exception {
		AnalysisEngine tagger = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(getClass().getResource("/descriptors/analysisEngine/LbjNerAnnotator.xml"))));
		JCas jcas = tagger.newJCas();
		String text = "Mr. Peter Kowalski met John Smith in Rome .\nKowalski left New York City for the United Nations on Monday .";
		jcas.setDocumentText(text);
		int begin = 0;
		for (String line : text.split("\n")) {
			new Sentence(jcas, begin, begin + line.length()).addToIndexes();
			for (String word : line.split(" ")) {
				begin = text.indexOf(word, begin);
				new Token(jcas, begin, begin + word.length()).addToIndexes();
				begin += word.length();
			}
			begin++;
		}
		tagger.process(jcas);
		List<String> entities = new ArrayList<String>();
		for (Annotation entity : jcas.getAnnotationIndex(NamedEntity.type)) {
			NamedEntity named = (NamedEntity) entity;
			assertEquals("lbj.Ontonotes", named.getExternalReference().getNamespace());
			entities.add(named.getCoveredText() + "/" + named.getExternalReference().getID());
		}
		assertEquals(Arrays.asList("Peter Kowalski/PERSON", "John Smith/PERSON", "Rome/GPE", "Kowalski/PERSON",
				"New York City/GPE", "United Nations/ORG", "Monday/DATE"), entities);
	}
}
