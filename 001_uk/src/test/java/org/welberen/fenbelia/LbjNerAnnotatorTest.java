/*
 * Checks the UIMA named-entity engine that the LbjNerAnnotator descriptor defines. Each test sets
 * the document text and adds hand-made Sentence and Token annotations over it. The first test then
 * runs the engine and reads back the NamedEntity annotations. The second test calls
 * LbjNerAnnotator.parseText directly to see how tokens are grouped into sentences. tagger() builds
 * a new engine on every call, so the tests share no engine state.
 */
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

	/**
	 * Parses the descriptor from the test classpath and instantiates a fresh engine from it.
	 */
	private AnalysisEngine tagger() throws Exception {
		return UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(getClass().getResource("/descriptors/analysisEngine/LbjNerAnnotator.xml"))));
	}

	@Test
	public void tagsNamesWithTheirTypesAcrossTheDocument() throws Exception {
		AnalysisEngine tagger = tagger();
		JCas jcas = tagger.newJCas();
		String text = "Mr. Peter Kowalski met John Smith in Rome .\nKowalski left New York City for the United Nations on Monday .";
		jcas.setDocumentText(text);
		// begin is a running character offset into text that is shared by the sentence and token
		// loops.
		int begin = 0;
		for (String line : text.split("\n")) {
			new Sentence(jcas, begin, begin + line.length()).addToIndexes();
			for (String word : line.split(" ")) {
				// The search starts at begin, so a word that occurs twice is placed at its next
				// occurrence. For example, the second surname maps into the second line, not the
				// first.
				begin = text.indexOf(word, begin);
				new Token(jcas, begin, begin + word.length()).addToIndexes();
				begin += word.length();
			}
			// Steps over the newline. The first line is 43 characters long, so the loop ends with
			// begin at 43, and the second Sentence starts at 44.
			begin++;
		}
		tagger.process(jcas);
		List<String> entities = new ArrayList<String>();
		// The index returns entities in offset order, which is why the expected list follows the
		// text from left to right.
		for (Annotation entity : jcas.getAnnotationIndex(NamedEntity.type)) {
			NamedEntity named = (NamedEntity) entity;
			assertEquals("lbj.Ontonotes", named.getExternalReference().getNamespace());
			entities.add(named.getCoveredText() + "/" + named.getExternalReference().getID());
		}
		assertEquals(Arrays.asList("Peter Kowalski/PERSON", "John Smith/PERSON", "Rome/GPE", "Kowalski/PERSON",
				"New York City/GPE", "United Nations/ORG", "Monday/DATE"), entities);
	}

	/** Sentences that tile the text end where the next one begins, with that sentence's first token. */
	@Test
	public void tokenAtASentenceEndStartsTheNextSentence() throws Exception {
		AnalysisEngine tagger = tagger();
		JCas jcas = tagger.newJCas();
		String text = "Peter met John . Kowalski left .";
		jcas.setDocumentText(text);
		// The first sentence ends at 17, which is exactly where the token of the second sentence's
		// first word begins. The expected sizes of 4 and 3 show that this boundary token counts
		// only in the second sentence.
		new Sentence(jcas, 0, 17).addToIndexes();
		new Sentence(jcas, 17, text.length()).addToIndexes();
		int begin = 0;
		for (String word : text.split(" ")) {
			new Token(jcas, begin, begin + word.length()).addToIndexes();
			// Words are separated by single spaces, so the next token starts one character past
			// the end of this word.
			begin += word.length() + 1;
		}
		List<Integer> sizes = new ArrayList<Integer>();
		for (LocalSentence sentence : LbjNerAnnotator.parseText(jcas).getSentences()) {
			sizes.add(sentence.size());
		}
		assertEquals(Arrays.asList(4, 3), sizes);
	}
}
