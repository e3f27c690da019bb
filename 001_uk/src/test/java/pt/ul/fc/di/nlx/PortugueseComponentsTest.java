/*
 * Tests Portuguese UIMA components against one local HTTP server that all the tests share. The
 * server is started before the class runs and stopped after it, and lx.url points at its /lx path.
 * One test reads a corpus document that carries gold POSTokens and then runs the LX tokenizer and
 * POS tagger over it. The other test tags raw text with a single engine.
 */
package pt.ul.fc.di.nlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;

public class PortugueseComponentsTest {

	/**
	 * Static because JUnit's class-level setup and teardown methods must be static.
	 */
	private static HttpServer services;

	@BeforeClass
	public static void startServices() throws Exception {
		services = LocalServices.start(0);
		System.setProperty("lx.url", "http://127.0.0.1:" + services.getAddress().getPort() + "/lx");
	}

	@AfterClass
	public static void stopServices() {
		services.stop(0);
	}

	private static AnalysisEngine engine(String name) throws Exception {
		return Descriptors.engine("portuguese/" + name + ".xml");
	}

	/**
	 * Returns covered-text/tag pairs in index order. Any annotation that is not a POSToken is cast
	 * to LXToken, so the type passed in must be one of those two.
	 */
	private static List<String> covered(JCas jcas, int type) {
		List<String> texts = new ArrayList<>();
		for (Annotation a : jcas.getAnnotationIndex(type)) {
			texts.add(a.getCoveredText() + "/" + (a instanceof POSToken ? ((POSToken) a).getPosString() : ((LXToken) a).getPosString()));
		}
		return texts;
	}

	/**
	 * Returns the expanded form of each LXToken in index order.
	 */
	private static List<String> expanded(JCas jcas) {
		List<String> forms = new ArrayList<>();
		for (Annotation a : jcas.getAnnotationIndex(LXToken.type)) {
			forms.add(((LXToken) a).getExpandedForm());
		}
		return forms;
	}

	@Test
	public void cintilCorpusThenLxTokenizerAndTagger() throws Exception {
		CollectionReader reader = Descriptors.reader("CintilCorpusCollectionReader.xml");
		AnalysisEngine tokenizer = engine("LXTokenizer");
		JCas jcas = tokenizer.newJCas();
		assertTrue(reader.hasNext());
		reader.getNext(jcas.getCas());
		// The first corpus document has two sentences, and its gold tags are read before any
		// engine runs.
		assertEquals(2, jcas.getAnnotationIndex(Sentence.type).size());
		List<String> gold = covered(jcas, POSToken.type);
		assertEquals("O/DA", gold.get(0));
		assertTrue(gold.contains("n/PREP"));
		assertTrue(gold.contains("o/DA"));

		tokenizer.process(jcas);
		engine("LXPOSTagger").process(jcas);
		List<String> lx = covered(jcas, LXToken.type);
		// The tokenizer and tagger produce 13 LXTokens, including the contracted preposition n.
		assertEquals(13, lx.size());
		assertTrue(lx.contains("n/PREP"));
		assertTrue(lx.contains("Maria/PNM"));
		assertEquals("em_", expanded(jcas).get(3));

		// Resetting clears the CAS so the reader can load its second document into the same JCas.
		// After that document, the reader reports no more.
		jcas.reset();
		reader.getNext(jcas.getCas());
		assertTrue(jcas.getDocumentText().startsWith("Os alunos"));
		assertTrue(!reader.hasNext());
	}

	@Test
	public void lxTaggerTagsRawText() throws Exception {
		AnalysisEngine tagger = engine("LXTagger");
		JCas jcas = tagger.newJCas();
		jcas.setDocumentText("Pela manhã, a Ana vai ao mercado.");
		tagger.process(jcas);
		List<String> tokens = covered(jcas, POSToken.type);
		// The contraction at the start of the text comes back as two tokens, a preposition and an
		// article.
		assertEquals("Pe/PREP", tokens.get(0));
		assertEquals("la/DA", tokens.get(1));
		assertTrue(tokens.contains("Ana/PNM"));
		assertTrue(tokens.contains("a/PREP"));
		assertEquals("./PNT", tokens.get(tokens.size() - 1));
	}
}
