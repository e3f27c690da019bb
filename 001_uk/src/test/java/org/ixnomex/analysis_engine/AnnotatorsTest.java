/*
 * Builds each annotator from its descriptor with Descriptors.engine, passing configuration
 * parameters as name/value pairs. It then fills a CAS of that engine by hand with text plus tokens
 * or entities, calls process and checks the annotations left, mostly as lists of covered text. The
 * two dictionary tests share a tab-separated gene list written into the temporary folder. The
 * metaboliner test starts a local HTTP server on a free port and stops it in finally, so the port
 * is released even when an assertion fails.
 */
package org.ixnomex.analysis_engine;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.semantic.DictionaryNamedEntity;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.Metabolite;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;

public class AnnotatorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A CAS of the engine with the text and one Token per space-separated word. */
	static JCas tokenized(AnalysisEngine engine, String text) throws Exception {
		// The CAS comes from the engine so that it has the engine's type system, which Token and
		// the entity types need.
		JCas jcas = engine.newJCas();
		jcas.setDocumentText(text);
		int begin = 0;
		for (String word : text.split(" ")) {
			new Token(jcas, begin, begin + word.length()).addToIndexes();
			// Adding one skips the single separating space, so the offsets hold only when words
			// are split by exactly one space; "p53 binds DNA" gives tokens 0-3, 4-9 and 10-13.
			begin += word.length() + 1;
		}
		return jcas;
	}

	@Test
	public void annotationRemoverUnindexesTheListedClassesOnly() throws Exception {
		AnalysisEngine engine = Descriptors.engine("AnnotationRemover.xml",
				"TypesTobeRemoved", new String[] { NamedEntity.class.getName() });
		JCas jcas = tokenized(engine, "p53 binds DNA");
		// 10-13 covers "DNA" as a plain NamedEntity and 0-3 covers "p53" as a Protein.
		new NamedEntity(jcas, 10, 13).addToIndexes();
		new Protein(jcas, 0, 3).addToIndexes();
		engine.process(jcas);
		// The NamedEntity index also lists Protein, so the expected "p53" shows the Protein
		// survived while only the entity of exactly the listed class, over "DNA", was removed; the
		// three tokens are untouched.
		assertEquals(List.of("p53"), covered(jcas, NamedEntity.type));
		assertEquals(3, covered(jcas, Token.type).size());
	}

	@Test
	public void nlpbaEntityFilterExtendsAndDropsProteins() throws Exception {
		AnalysisEngine engine = Descriptors.engine("NLPBAEntityFilter.xml");
		JCas jcas = engine.newJCas();
		jcas.setDocumentText("activated NF-kappa B protein and a B cell line");
		// 10-20 is "NF-kappa B" and 35-36 is the lone "B" of "B cell"; the filter is expected to
		// widen the first to include " protein" (10-28) and drop the second.
		new Protein(jcas, 10, 20).addToIndexes();
		new Protein(jcas, 35, 36).addToIndexes();
		engine.process(jcas);
		assertEquals(List.of("NF-kappa B protein"), covered(jcas, Protein.type));
	}

	@Test
	public void tokenCombinatorAddsMultiTokenSpans() throws Exception {
		AnalysisEngine engine = Descriptors.engine("TokenCombinator.xml");
		JCas jcas = tokenized(engine, "NF kappa B p65");
		engine.process(jcas);
		// Index order sorts by begin and puts longer spans first at the same begin, hence "NF
		// kappa B" before "NF kappa" and "NF". The absence of "NF kappa B p65" shows that
		// combinations stop at three tokens, and single tokens stay in the list.
		assertEquals(List.of("NF kappa B", "NF kappa", "NF", "kappa B p65", "kappa B", "kappa", "B p65", "B", "p65"),
				covered(jcas, Token.type));
	}

	File dictionary() throws Exception {
		File file = folder.newFile("genes.list");
		// Each line holds an ID, a name and a description, separated by tabs; the tests match on
		// the name column.
		Files.write(file.toPath(), "P53\tp53\ttumor protein p53\nNFKB\tNF-kappa B\tnuclear factor kappa B\n".getBytes());
		return file;
	}

	@Test
	public void secondStringWrapperTagsDictionaryTokens() throws Exception {
		String dictionary = dictionary().getPath();
		AnalysisEngine engine = Descriptors.engine("SecondStringWrapper.xml",
				"DictionaryFile", dictionary);
		JCas jcas = tokenized(engine, "the p53 gene");
		engine.process(jcas);
		NamedEntity entity = (NamedEntity) jcas.getAnnotationIndex(NamedEntity.type).iterator().next();
		assertEquals("p53", entity.getCoveredText());
		// The ID comes from the first column of the matched line and the namespace is the
		// dictionary path as given; an exact match scores a confidence of 1.0.
		assertEquals("P53", entity.getExternalReference().getID());
		assertEquals(dictionary, entity.getExternalReference().getNamespace());
		assertEquals(1.0, entity.getMetadata().getConfidence(), 0.01);
	}

	@Test
	public void softTfidfSecondStringMatchesMultiTokenNames() throws Exception {
		AnalysisEngine engine = Descriptors.engine("SoftTFIDFSecondString.xml",
				"DictionaryFile", dictionary().getPath(), "MinMatchingScore", 0.99f);
		JCas jcas = tokenized(engine, "active NF-kappa B binds");
		engine.process(jcas);
		DictionaryNamedEntity entity = (DictionaryNamedEntity) jcas.getAnnotationIndex(DictionaryNamedEntity.type)
				.iterator().next();
		// The name spans the two tokens "NF-kappa" and "B", so the entity is expected to cover
		// both tokens and not either one alone.
		assertEquals("NF-kappa B", entity.getCoveredText());
		assertEquals("NFKB", entity.getExternalReference().getID());
		assertEquals(1, covered(jcas, DictionaryNamedEntity.type).size());
	}

	@Test
	public void yeastMetabolinerWrapperAnnotatesTheServiceAnswer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back from the server
		// address to build ServiceURL.
		HttpServer server = LocalServices.start(0);
		try {
			AnalysisEngine engine = Descriptors.engine("YeastMetabolinerWrapper.xml", "ServiceURL",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/metaboliner/yeast_metaboliner_demo.cgi");
			JCas jcas = engine.newJCas();
			jcas.setDocumentText("Hexokinase turns glucose & ATP into glucose-6-phosphate.");
			engine.process(jcas);
			// The service answer is turned into one Metabolite per name, in text order, including
			// the hyphenated "glucose-6-phosphate".
			assertEquals(List.of("glucose", "ATP", "glucose-6-phosphate"), covered(jcas, Metabolite.type));
			// iterator().next() takes the first Metabolite in index order, whose confidence is
			// expected to be 0.9.
			Metabolite last = (Metabolite) jcas.getAnnotationIndex(Metabolite.type).iterator().next();
			assertEquals(0.9, last.getMetadata().getConfidence(), 0.001);
		} finally {
			server.stop(0);
		}
	}
}
