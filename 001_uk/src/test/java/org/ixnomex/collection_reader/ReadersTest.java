/*
 * Tests the BioCreative 1a reader on a tokenized corpus and a gene mention file written under a
 * temporary "c" folder, its main converter from IOB2 to token|tag lines, and the PubMed reader
 * against a local HTTP server from LocalServices. For PubMed the esearch and efetch prefixes point
 * at that server, and the reader is drained with a new CAS per document.
 */
package org.ixnomex.collection_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;

public class ReadersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Creating the parent folders lets names such as "c/train.TOKENIZED_CORPUS" be written in
		// one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void bioCreative1aReaderMergesOverlappingGeneMentions() throws Exception {
		// Each line starts with "@@" and a sentence id, followed by word/TAG pairs separated by
		// spaces.
		write("c/train.TOKENIZED_CORPUS", "@@101 The/DT IL-2/NN gene/NN is/VBZ active/JJ ./.\n"
				+ "@@102 NF/NN kappa/NN B/NN binds/VBZ p50/NN ./.\n");
		// Each mention reads "@@id|first last|text", where first and last are inclusive token
		// indexes within the sentence, counted from 0; "@@101|1 2" is "IL-2 gene", because "The"
		// is token 0.
		write("c/Correct.Data", "@@101|1 2|IL-2 gene\n@@102|0 1|NF kappa\n@@102|1 2|kappa B\n@@102|4 4|p50\n");
		CollectionReader reader = Descriptors.reader("BioCreative1aCollectionReader.xml",
				"Directory", folder.getRoot() + "/c");
		CAS cas = Descriptors.newCas(reader);
		assertTrue(reader.hasNext());
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		// Words are joined by spaces, and each sentence ends with a space and a newline.
		assertEquals("The IL-2 gene is active . \nNF kappa B binds p50 . \n", jcas.getDocumentText());
		// Six tokens per sentence give 12, with punctuation included.
		assertEquals(12, covered(jcas, Token.type).size());
		assertEquals(2, covered(jcas, Sentence.type).size());
		// The overlapping mentions "NF kappa" (0-1) and "kappa B" (1-2) merge into one Protein "NF
		// kappa B".
		assertEquals(List.of("IL-2 gene", "NF kappa B", "p50"), covered(jcas, Protein.type));
		assertFalse(reader.hasNext());
	}

	@Test
	public void bioCreative1aGeneMentionsStayWithTheirSentenceWhenIdsSharePrefixes() throws Exception {
		// The ids 1 and 10 share the prefix "1", and the mentions of @@10 must attach to the
		// second sentence only.
		write("c/train.TOKENIZED_CORPUS", "@@1 The/DT cells/NNS grow/VBP ./.\n"
				+ "@@10 IL-2/NN binds/VBZ p50/NN ./.\n");
		write("c/Correct.Data", "@@10|0 0|IL-2\n@@10|2 2|p50\n");
		CollectionReader reader = Descriptors.reader("BioCreative1aCollectionReader.xml",
				"Directory", folder.getRoot() + "/c");
		CAS cas = Descriptors.newCas(reader);
		reader.getNext(cas);
		assertEquals(List.of("IL-2", "p50"), covered(cas.getJCas(), Protein.type));
	}

	@Test
	public void bioCreative1aMainConvertsIob2ToTokenTagLines() throws Exception {
		File in = write("in.iob2", "IL-2\tB-protein\ngene\tI-protein\n\nis\tO\n");
		File out = new File(folder.getRoot(), "out.bio");
		BioCreative1aCollectionReader.main(new String[] { in.getPath(), out.getPath() });
		assertEquals("IL-2|B-protein gene|I-protein \nis|O ", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void pubmedReaderReadsTheAbstractsTheSearchFinds() throws Exception {
		HttpServer server = LocalServices.start(0);
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			CollectionReader reader = Descriptors.reader("PubmedCollectionReader.xml",
					"query", "p53", "maxret", 5, "esearchPrefix", base + "/entrez/eutils/esearch.fcgi?",
					"efetchPrefix", base + "/pubmed/");
			List<String> texts = new ArrayList<String>();
			while (reader.hasNext()) {
				// A new CAS per document keeps the texts of earlier documents apart.
				CAS cas = Descriptors.newCas(reader);
				reader.getNext(cas);
				texts.add(cas.getDocumentText());
			}
			// The server finds two abstracts for "p53", read in the order the search returns them.
			assertEquals(2, texts.size());
			assertTrue(texts.get(0).startsWith("The tumour suppressor p53 binds DNA"));
			assertTrue(texts.get(1).startsWith("Phosphorylation of p53"));
		} finally {
			server.stop(0);
		}
	}
}
