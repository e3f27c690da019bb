/*
 * One local HTTP server runs for the whole class, and the base field carries its port into every
 * URL. The run helper points each component descriptor's URL parameter at a path on that server,
 * processes a short text and returns the CAS. The assertions compare the covered text of the
 * annotations produced. The server must be bound before run is called, which the BeforeClass hook
 * ensures. Later tests add their own handlers or unknown paths to the same server to cover
 * failures and odd service output.
 */
package uk.ac.fenbelia;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.document.text.Paragraph;
import org.ixnomex.shared.syntactic.Chunk;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;
import uk.ac.fenbelia.nemine.NeMineGene;
import uk.ac.fenbelia.nemine.NeMineProtein;

/** Freeling, IULA and NeMine, each run from its descriptor against the local stand-in services. */
public class ServiceAnnotatorsTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServices() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from the bound
		// address.
		server = LocalServices.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServices() {
		server.stop(0);
	}

	/**
	 * Each call builds a new engine from "<component>.xml" with one parameter set to the URL, so
	 * no annotations carry over between runs.
	 */
	static JCas run(String component, String parameter, String url, String text) throws Exception {
		AnalysisEngine engine = Descriptors.engine(component + ".xml", parameter, url);
		JCas jcas = Descriptors.jcas(engine, text);
		engine.process(jcas);
		return jcas;
	}

	@Test
	public void freelingServices() throws Exception {
		String text = "The cat of Mary sat on the mat.\nIt ran away.";
		String url = base + "/soaplab2-axis/typed/services/";
		List<String> tokens = List.of("The", "cat", "of", "Mary", "sat", "on", "the", "mat", ".", "It", "ran", "away", ".");
		List<String> sentences = List.of("The cat of Mary sat on the mat.", "It ran away.");

		// The tokenizer and the splitter run on separate CASes, so each assertion sees only that
		// component's output.
		assertEquals(tokens, Descriptors.covered(run("FreelingTokenizer", "serviceUrl", url + "tokenization.freeling3_tokenizer", text), Token.type));
		assertEquals(sentences, Descriptors.covered(run("FreelingSentenceSplitter", "serviceUrl", url + "segmentation.freeling_sentence_splitter", text), Sentence.type));

		// One tagger run yields both FreelingRichToken and Sentence annotations in the same CAS.
		JCas tagged = run("FreelingTagger", "serviceUrl", url + "morphosintactic_tagging.freeling_tagging", text);
		assertEquals(tokens, Descriptors.covered(tagged, FreelingRichToken.type));
		assertEquals(sentences, Descriptors.covered(tagged, Sentence.type));
		List<String> tags = new ArrayList<String>();
		for (Annotation a : tagged.getAnnotationIndex(FreelingRichToken.type)) {
			tags.add(((FreelingRichToken) a).getPosString());
		}
		// Index 3 is the fourth token of the list; only its tag string is checked.
		assertEquals("NP00000", tags.get(3));

		// the sentence-initial "It" has two analyses
		JCas morpho = run("FreelingMorpho", "serviceUrl", url + "morphosintactic_tagging.freeling_morpho", text);
		assertEquals(tokens.size() + 1, Descriptors.covered(morpho, FreelingRichToken.type).size());
		// containsAll checks the second sentence's words without depending on where the extra
		// analysis falls in index order.
		assertTrue(Descriptors.covered(morpho, FreelingRichToken.type).containsAll(List.of("It", "ran", "away")));

		JCas parsed = run("FreelingShallowParser", "serviceUrl", url + "syntactic_tagging.freeling_parsed", text);
		assertEquals(tokens, Descriptors.covered(parsed, RichToken.type));
		// The annotation index sorts by begin and puts the longer span first at equal begins, so
		// each S chunk precedes the chunks inside its sentence.
		List<String> chunks = new ArrayList<String>();
		for (Annotation a : parsed.getAnnotationIndex(Chunk.type)) {
			chunks.add(((Chunk) a).getLabelString() + ":" + a.getCoveredText());
		}
		assertEquals(List.of("S:The cat of Mary sat on the mat.", "sn:The cat", "sn:Mary sat", "sn:the mat", "S:It ran away.",
				"sn:It ran away"), chunks);
	}

	@Test
	public void iulaServices() throws Exception {
		String text = "La casa de Juan Pérez.\n\nEl perro come.";
		String url = base + "/soaplab2-axis/services/";
		// This family of services sits under a path without the "typed" segment used by the other
		// components.
		JCas tokenized = run("IULATokenizer", "serviceUrl", url + "tokenization.iula_tokenizer", text);
		assertEquals(List.of("La", "casa", "de", "Juan", "Pérez", ".", "El", "perro", "come", "."), Descriptors.covered(tokenized, Token.type));
		assertEquals(List.of("La casa de Juan Pérez.", "El perro come."), Descriptors.covered(tokenized, Paragraph.type));
		assertEquals(List.of("La casa de Juan Pérez.", "El perro come."), Descriptors.covered(tokenized, Sentence.type));
		// Only the first TypedNamedEntity in the index is read; the test text holds a single
		// multi-word name.
		TypedNamedEntity name = (TypedNamedEntity) tokenized.getAnnotationIndex(TypedNamedEntity.type).iterator().next();
		assertEquals("Juan Pérez", name.getCoveredText());
		assertEquals("NP", name.getNetype());

		JCas tagged = run("IULATagger", "serviceUrl", url + "morphosintactic_tagging.iula_tagger", text);
		// Checks the first RichToken's tag string and its lowercased base form.
		RichToken first = (RichToken) tagged.getAnnotationIndex(RichToken.type).iterator().next();
		assertEquals("La", first.getCoveredText());
		assertEquals("DA0000", first.getPosString());
		assertEquals("la", first.getBase());
	}

	@Test(expected = AnalysisEngineProcessException.class)
	public void freelingServiceFailureIsReported() throws Exception {
		// A service name the server does not know must reach the caller as an
		// AnalysisEngineProcessException from process.
		run("FreelingTokenizer", "serviceUrl", base + "/soaplab2-axis/typed/services/tokenization.no_such_service", "The cat sat.");
	}

	@Test
	public void freelingTokenLinesWithTrailingSpaces() throws Exception {
		// a service whose token lines end in a space; the splitter's output ends its sentence with a blank line
		server.createContext("/padded/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/padded/".length());
			LocalServices.reply(exchange, 200, "text/xml", name.startsWith("output/")
					? "The \ncat \nsat\n. \n" + (name.endsWith("splitter") ? "\n" : "")
					: "<r><output_url>" + base + "/padded/output/" + name + "</output_url></r>");
		});
		String text = "The cat sat.";
		// The expected tokens carry no trailing spaces, so each line must be trimmed before it is
		// matched in the text.
		assertEquals(List.of("The", "cat", "sat", "."), Descriptors.covered(run("FreelingTokenizer", "serviceUrl", base + "/padded/tokenizer", text), Token.type));
		// The blank line closes the one sentence without creating an empty second one.
		assertEquals(List.of(text), Descriptors.covered(run("FreelingSentenceSplitter", "serviceUrl", base + "/padded/splitter", text), Sentence.type));
	}

	@Test
	public void iulaTokenNotInTextIsSkipped() throws Exception {
		// the euro sign does not survive the service's Latin-1 output
		String text = "La casa de 5€ de Juan.";
		JCas tokenized = run("IULATokenizer", "serviceUrl", base + "/soaplab2-axis/services/tokenization.iula_tokenizer", text);
		// "5€" yields only "5"; the token that cannot be found is dropped, and the tokens after it
		// still line up with the text.
		assertEquals(List.of("La", "casa", "de", "5", "de", "Juan", "."), Descriptors.covered(tokenized, Token.type));
		// The sentence still spans the whole text, including the euro sign.
		assertEquals(List.of(text), Descriptors.covered(tokenized, Sentence.type));
	}

	@Test
	public void neMine() throws Exception {
		// This component takes "scriptUrl" rather than "serviceUrl", and its input has a line
		// break between the two names.
		JCas jcas = run("NeMine", "scriptUrl", base + "/nemine/nemine.cgi", "The BRCA1 gene and the\np53 protein.");
		assertEquals(List.of("BRCA1"), Descriptors.covered(jcas, NeMineGene.type));
		assertEquals(List.of("p53"), Descriptors.covered(jcas, NeMineProtein.type));
		// The delta of 0 means the confidence must equal 0.9f exactly.
		assertEquals(0.9f, ((NeMineGene) jcas.getAnnotationIndex(NeMineGene.type).iterator().next()).getConfidence(), 0);
	}
}
