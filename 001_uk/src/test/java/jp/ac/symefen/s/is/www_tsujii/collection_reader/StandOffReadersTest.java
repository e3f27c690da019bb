/*
 * Reads documents through the stand-off corpus readers. Each test configures a reader from its
 * descriptor, builds a CAS from that reader's metadata, fetches one document and checks its text
 * and its sentence, protein and interaction annotations. Two of the tests also check the source
 * URI and that no second document follows.
 */
package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.all;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedPPI;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedSentence;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.CasCreationUtils;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.junit.Test;

/** The stand-off corpus readers, each from its descriptor. */
public class StandOffReadersTest {

	/**
	 * The CAS is typed by the reader's own metadata, so it has the corpus annotation types the
	 * reader adds.
	 */
	private static CAS newCas(CollectionReader reader) throws Exception {
		return CasCreationUtils.createCas(Collections.singletonList(reader.getProcessingResourceMetaData()));
	}

	@Test
	public void standoffReaderAddsTheAnnotationsOfEachText() throws Exception {
		Path text = Files.createTempDirectory("text");
		Path standOff = Files.createTempDirectory("so");
		Files.write(text.resolve("a.txt"), "Grb2 binds Sos.".getBytes("UTF-8"));
		// Each line gives begin, end, type and optional attributes: one sentence over all 15
		// characters, proteins at Grb2 (0-4) and Sos (11-14), and an article line with pmid=1.
		Files.write(standOff.resolve("a.so"), "0 15 sentence\n0 4 prot\n11 14 prot\n0 15 article pmid=1\n".getBytes("UTF-8"));
		CollectionReader reader = reader("StandoffCR.xml", "RawTextDirectory", text.toString(), "StandOffDirectory", standOff.toString());
		CAS cas = newCas(reader);
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		assertEquals("Grb2 binds Sos.", all(jcas, AimedSentence.class).get(0).getCoveredText());
		assertEquals(2, all(jcas, AimedProtein.class).size());
		// The URI is the file URL of the text file.
		assertEquals(text.resolve("a.txt").toUri().toURL().toString(), all(jcas, SourceDocumentInformation.class).get(0).getUri());
		// The directory holds only one text file, so nothing is left to read.
		assertFalse(reader.hasNext());
	}

	@Test
	public void debugAimedReaderReadsTheCorpusFiles() throws Exception {
		String corpus = "/jp/ac/symefen/s/is/www_tsujii/resources/aimed/";
		// The debug reader takes its two file paths from system properties, so they are set before
		// the reader is built.
		System.setProperty("aimedRawTextFile", Paths.get(getClass().getResource(corpus + "aimed.txt").toURI()).toString());
		System.setProperty("aimedStandOffAnnotationsFile", Paths.get(getClass().getResource(corpus + "aimed.so").toURI()).toString());
		CollectionReader reader = reader("AimedCollectionReaderForDebug.xml");
		CAS cas = newCas(reader);
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		assertEquals("Binding of Grb2 to Sos activates Ras. Ras also binds Raf-1 in vitro.", jcas.getDocumentText());
		assertEquals(2, all(jcas, AimedSentence.class).size());
		assertEquals(5, all(jcas, AimedProtein.class).size());
		List<String> interactions = new ArrayList<String>();
		for (AimedPPI ppi : all(jcas, AimedPPI.class)) {
			interactions.add(ppi.getCoveredText());
		}
		// Three interactions over the two sentences, in text order.
		assertEquals("[Grb2 to Sos, Sos activates Ras, Ras also binds Raf-1]", interactions.toString());
	}

	@Test
	public void aimedReaderReadsTheBundledCorpus() throws Exception {
		// Only the abstract with this PubMed id is read from the bundled corpus.
		CollectionReader reader = reader("AimedCollectionReader.xml", "PubmedIds", new Integer[] { 10000002 });
		CAS cas = newCas(reader);
		assertTrue(reader.hasNext());
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		assertEquals("The cyclin D1 protein associates with Cdk4. p21 was expressed in all cells.", jcas.getDocumentText());
		assertEquals(2, all(jcas, AimedSentence.class).size());
		assertEquals(3, all(jcas, AimedProtein.class).size());
		AimedPPI ppi = all(jcas, AimedPPI.class).get(0);
		List<String> linked = new ArrayList<String>();
		// Takes the first linked annotation of each set, keeping null entries as null.
		for (int i = 0; i < ppi.getLinkedAnnotationSets().size(); i++) {
			Annotation protein = (Annotation) ((LinkedAnnotationSet) ppi.getLinkedAnnotationSets().get(i)).getLinkedAnnotations().get(0);
			linked.add(protein == null ? null : protein.getCoveredText());
		}
		// The interaction has four linked sets, and only the first two name proteins.
		assertEquals("[cyclin D1, Cdk4, null, null]", linked.toString());
		assertEquals("pubmed abstract 10000002", all(jcas, SourceDocumentInformation.class).get(0).getUri());
		assertFalse(reader.hasNext());
	}
}
