/*
 * Tests Romanian UIMA components: tokenizers, lemmatizers, a segmenter, summarizers, a tagger, a
 * chunker, parsers, coreference, language identification and a TTL chain. Engines are loaded from
 * romanian/ descriptors through Descriptors. Every test runs against one local HTTP server that is
 * started once for the class, and four system properties point the components at its paths. Most
 * tests chain several engines over one JCas, and each engine reads the annotations left by the
 * ones before it. One test swaps the language-identification handler to return a SOAP fault, then
 * puts the normal handler back.
 */
package uaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.document.Fragment;
import org.ixnomex.shared.syntactic.ConllDependency;
import org.ixnomex.shared.syntactic.Constituent;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LangIdHandler;
import stubs.services.LocalServices;
import uaic.uimatypes.Clause;
import uaic.uimatypes.CoreferenceChain;
import uaic.uimatypes.DiscourseNode;
import uaic.uimatypes.NpChunkWithHead;
import uaic.uimatypes.Summary;

public class RomanianComponentsTest {

	private static HttpServer services;

	@BeforeClass
	public static void startServices() throws Exception {
		// Port 0 picks a free port, and the real port is read back into base.
		services = LocalServices.start(0);
		String base = "http://127.0.0.1:" + services.getAddress().getPort();
		System.setProperty("uaic.postagger.wsdl", base + "/WebPosRo/PosTaggerRoWS?wsdl");
		System.setProperty("uaic.npchunker.wsdl", base + "/WebNpChunkerRo/NpChunkerRoWS?wsdl");
		System.setProperty("ttl.url", base + "/ttl");
		System.setProperty("langid.endpoint", base + "/langid");
	}

	@AfterClass
	public static void stopServices() {
		services.stop(0);
	}

	private static AnalysisEngine engine(String name) throws Exception {
		return Descriptors.engine("romanian/" + name + ".xml");
	}

	/**
	 * Returns the annotations of the given index cast to the caller's T without a check. If T does
	 * not match type, the failure appears where an element is used.
	 */
	private static <T extends Annotation> List<T> select(JCas jcas, int type) {
		List<T> annotations = new ArrayList<>();
		for (Annotation a : jcas.getAnnotationIndex(type)) {
			@SuppressWarnings("unchecked")
			T t = (T) a;
			annotations.add(t);
		}
		return annotations;
	}

	@Test
	public void dictionaryLemmatizersTokenizerAndSegmenter() throws Exception {
		AnalysisEngine tokenizer = engine("UAICTokenizer");
		JCas jcas = tokenizer.newJCas();
		jcas.setDocumentText("Copilul este mare, casa are ferestre.");
		tokenizer.process(jcas);
		List<Token> tokens = select(jcas, Token.type);
		assertEquals("Copilul", tokens.get(0).getCoveredText());
		engine("UAICLemmav1").process(jcas);
		engine("UAICSegV1").process(jcas);
		List<RichToken> rich = select(jcas, RichToken.type);
		// Lemmatizing and segmenting produce one RichToken for each Token.
		assertEquals(tokens.size(), rich.size());
		assertEquals("fi", rich.get(1).getBase());
		assertEquals("V", rich.get(1).getPosString());
		assertEquals("ferestre", rich.get(rich.size() - 2).getBase());
		assertFalse(select(jcas, Fragment.type).isEmpty());

		// Clears the bases of the first two tokens, so the values checked after UAICLemmav2 runs
		// must have come from that engine.
		rich.get(1).setBase("");
		rich.get(0).setBase("");
		engine("UAICLemmav2").process(jcas);
		assertEquals("fi", rich.get(1).getBase());
		assertEquals("copil", rich.get(0).getBase());
	}

	@Test
	public void summaryByFragmentScores() throws Exception {
		AnalysisEngine segmenter = engine("UAICSegV1");
		JCas jcas = segmenter.newJCas();
		// Four sentences. The summary must keep the one with the two names and leave out the one
		// about pizza.
		jcas.setDocumentText("copilul citește o carte frumoasă seara. Ion Popescu și Maria Ionescu merg la Iași. "
				+ "ei mănâncă o pizza bună și beau apă rece. apoi dorm bine toată noaptea lungă.");
		segmenter.process(jcas);
		engine("UAICSumV1").process(jcas);
		String summary = jcas.getView("summary").getDocumentText();
		assertTrue(summary.contains("Ion Popescu"));
		assertFalse(summary.contains("pizza"));
	}

	@Test
	public void summaryOfADocumentWithoutFragmentsIsEmpty() throws Exception {
		AnalysisEngine segmenter = engine("UAICSegV1");
		JCas jcas = segmenter.newJCas();
		// An empty document gives no fragments, and the summary view then has empty text.
		jcas.setDocumentText("");
		segmenter.process(jcas);
		engine("UAICSumV1").process(jcas);
		assertEquals("", jcas.getView("summary").getDocumentText());
	}

	@Test
	public void tokenizerTaggerChunkerCoreferenceDiscourseAndSummaryChain() throws Exception {
		AnalysisEngine tokenizer = engine("UAICTokenizer");
		JCas jcas = tokenizer.newJCas();
		String text = "Copilul citește o carte. Copilul are o casă frumoasă.";
		jcas.setDocumentText(text);
		tokenizer.process(jcas);
		engine("UaicPosTagger").process(jcas);
		engine("UaicNpChunker").process(jcas);
		List<Sentence> sentences = select(jcas, Sentence.type);
		List<RichToken> tokens = select(jcas, RichToken.type);
		assertEquals(2, sentences.size());
		assertEquals("Copilul", tokens.get(0).getCoveredText());
		assertEquals("copil", tokens.get(0).getBase());
		List<String> nps = new ArrayList<>();
		for (NpChunkWithHead np : RomanianComponentsTest.<NpChunkWithHead>select(jcas, NpChunkWithHead.type)) {
			nps.add(np.getCoveredText() + "/" + np.getHeadToken().getCoveredText());
		}
		// Each NP is paired with its head token.
		assertEquals("[Copilul/Copilul, o carte/carte, Copilul/Copilul, o casă frumoasă/casă]", nps.toString());

		engine("UaicDependencyParser").process(jcas);
		assertFalse(select(jcas, ConllDependency.type).isEmpty());

		engine("UaicRARE").process(jcas);
		List<CoreferenceChain> chains = select(jcas, CoreferenceChain.type);
		// One chain links the two occurrences of Copilul. The first sentence plus its period takes
		// up characters 0 to 23, so the second mention begins at 25.
		assertEquals(1, chains.size());
		assertEquals("Copilul", chains.get(0).getDe(0).getCoveredText());
		assertEquals(25, chains.get(0).getDe(1).getBegin());

		// clauses, as a clause splitter would give them: no component here makes them
		new Clause(jcas, 0, 23).addToIndexes();
		new Clause(jcas, 25, 52).addToIndexes();
		engine("UaicDiscourseParser").process(jcas);
		List<DiscourseNode> nodes = select(jcas, DiscourseNode.type);
		// The two clauses give three discourse nodes.
		assertEquals(3, nodes.size());
		engine("UaicExtractSummary").process(jcas);
		List<Summary> summaries = select(jcas, Summary.type);
		assertEquals(1, summaries.size());
		assertEquals(1, summaries.get(0).getClausesSummary().size());
		// The summary keeps one clause, the one that starts at offset 0.
		assertEquals(0, summaries.get(0).getClausesSummary(0).getBegin());
	}

	@Test
	public void rareFindsTheNpsOfEveryChain() throws Exception {
		AnalysisEngine tagger = engine("UaicPosTagger");
		JCas jcas = tagger.newJCas();
		jcas.setDocumentText("Maria citește cartea. Maria iubește cartea.");
		tagger.process(jcas);
		engine("UaicNpChunker").process(jcas);
		engine("UaicRARE").process(jcas);
		List<String> des = new ArrayList<>();
		for (CoreferenceChain chain : RomanianComponentsTest.<CoreferenceChain>select(jcas, CoreferenceChain.type)) {
			for (int i = 0; i < chain.getDe().size(); i++) {
				des.add(chain.getDe(i).getCoveredText());
			}
		}
		// Sorting makes the check independent of the order of the chains and of the mentions
		// within them.
		Collections.sort(des);
		assertEquals("[Maria, Maria, cartea, cartea]", des.toString());
	}

	@Test
	public void languageIdentificationAndTtlChain() throws Exception {
		AnalysisEngine langId = engine("LangID");
		JCas jcas = langId.newJCas();
		jcas.setDocumentText("Copiii citesc cărți frumoase în casa cea mare. Maria scrie o scrisoare lungă.");
		langId.process(jcas);
		// The language is set from the service's answer.
		assertEquals("ro", jcas.getDocumentLanguage());
		engine("TTLTokenizer").process(jcas);
		engine("TTLPOSTagger").process(jcas);
		engine("TTLLemmatizer").process(jcas);
		engine("TTLChunker").process(jcas);
		assertEquals(2, select(jcas, Sentence.type).size());
		List<RichToken> tokens = select(jcas, RichToken.type);
		// Tokens 0 to 5 are Copiii, citesc, cărți, frumoase, în and casa, so index 4 is the
		// preposition.
		assertEquals("cărți", tokens.get(2).getCoveredText());
		assertEquals("casa", tokens.get(5).getBase());
		assertEquals("S", tokens.get(4).getPosString());
		List<Constituent> chunks = select(jcas, Constituent.type);
		// At least one chunk must cover cărți frumoase and have a label starting with Np#.
		assertTrue(chunks.stream().anyMatch(c -> c.getCoveredText().equals("cărți frumoase") && c.getLabelString().startsWith("Np#")));
	}

	@Test
	public void languageIsUnknownWhenTheServiceAnswersAFault() throws Exception {
		// Replaces the /langid handler with one that answers a SOAP fault with status 500.
		services.removeContext("/langid");
		services.createContext("/langid", exchange -> LocalServices.reply(exchange, 500, "text/xml",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server was unable to process request.</faultstring></soap:Fault>"
						+ "</soap:Body></soap:Envelope>"));
		try {
			AnalysisEngine langId = engine("LangID");
			JCas jcas = langId.newJCas();
			jcas.setDocumentText("Copiii citesc cărți frumoase în casa cea mare.");
			langId.process(jcas);
			assertEquals("unknown", jcas.getDocumentLanguage());
		} finally {
			// Puts the normal handler back even if the test fails, because the server is shared
			// with tests that run later.
			services.removeContext("/langid");
			services.createContext("/langid", new LangIdHandler());
		}
	}

	@Test
	public void ttlSkipsLanguagesItDoesNotKnow() throws Exception {
		AnalysisEngine tokenizer = engine("TTLTokenizer");
		JCas jcas = tokenizer.newJCas();
		jcas.setDocumentText("Der Hund schläft.");
		// The language is set to de before the tokenizer runs, and the tokenizer then adds no
		// tokens.
		jcas.setDocumentLanguage("de");
		tokenizer.process(jcas);
		assertTrue(select(jcas, RichToken.type).isEmpty());
	}
}
