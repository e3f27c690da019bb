/*
 * Exercises BioCollectionReader in three ways: reading IOB files from a directory, reading the
 * bundled sample, and converting IOB2 files to token|tag lines with main. TypeToBioSuffixMap
 * entries have the form "class name, suffix" and tell which annotation type each B-/I- suffix
 * produces. Each reader test creates a CAS that matches the reader and calls getNext once, because
 * the single file yields one document.
 */
package org.ixnomex.collection_reader;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import org.ixnomex.shared.semantic.bio.DNA;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BioCollectionReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsIobFilesWithTheMappedTypes() throws Exception {
		Files.write(folder.newFile("a.iob").toPath(),
				"IL-2\tB-DNA\ngene\tI-DNA\nneeds\tO\nNF-kappa\tB-protein\nB\tI-protein\n\np50\tB-protein\n\n".getBytes());
		CollectionReader reader = Descriptors.reader("BioCollectionReader.xml", "Directory",
				folder.getRoot().getPath(), "TypeToBioSuffixMap", new String[] { Protein.class.getName() + ", protein",
						DNA.class.getName() + ", DNA" });
		CAS cas = Descriptors.newCas(reader);
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		// Tokens are joined by single spaces, each sentence ends with a space and a newline, and
		// the blank lines add no further text.
		assertEquals("IL-2 gene needs NF-kappa B \np50 \n", jcas.getDocumentText());
		// B-DNA followed by I-DNA merges into one span "IL-2 gene", which the O tag on "needs"
		// closes.
		assertEquals(List.of("IL-2 gene"), covered(jcas, DNA.type));
		assertEquals(List.of("NF-kappa B", "p50"), covered(jcas, Protein.type));
		assertEquals(2, covered(jcas, Sentence.type).size());
		// The directory holds only a.iob, so the reader has nothing left after the first document.
		assertFalse(reader.hasNext());
	}

	@Test
	public void lastSentenceWithoutBlankLineKeepsItsSentenceAndEntity() throws Exception {
		// The file ends without a blank line, so the reader must close the last sentence, and the
		// entity "p50" still open in it, at end of input.
		Files.write(folder.newFile("a.iob").toPath(), "IL-2\tB-protein\nis\tO\n\nit\tO\nbinds\tO\np50\tB-protein\n".getBytes());
		CollectionReader reader = Descriptors.reader("BioCollectionReader.xml", "Directory",
				folder.getRoot().getPath(), "TypeToBioSuffixMap", new String[] { Protein.class.getName() + ", protein" });
		CAS cas = Descriptors.newCas(reader);
		reader.getNext(cas);
		JCas jcas = cas.getJCas();
		assertEquals(List.of("IL-2", "p50"), covered(jcas, Protein.type));
		// Sentence spans include each sentence's trailing space but not its newline.
		assertEquals(List.of("IL-2 is ", "it binds p50 "), covered(jcas, Sentence.type));
	}

	@Test
	public void readsTheBundledNlpbaSample() throws Exception {
		CollectionReader reader = Descriptors.reader("BioCollectionReader.xml",
				"ReadTestData", true);
		CAS cas = Descriptors.newCas(reader);
		reader.getNext(cas);
		assertEquals(List.of("STAT3", "IL-6"), covered(cas.getJCas(), Protein.type));
		assertEquals("JNLPBA shared task test set 0", ((SourceDocumentInformation) cas.getJCas()
				.getAnnotationIndex(SourceDocumentInformation.type).iterator().next()).getUri());
		assertFalse(reader.hasNext());
	}

	@Test
	public void mainConvertsIob2ToTokenTagLines() throws Exception {
		File in = folder.newFile("in.iob2");
		Files.write(in.toPath(), "IL-2\tB-protein\ngene\tI-protein\n\nis\tO\n".getBytes());
		File out = new File(folder.getRoot(), "out.bio");
		BioCollectionReader.main(new String[] { in.getPath(), out.getPath() });
		// main writes token|tag pairs each followed by a space, starts a new line for the next
		// sentence, and adds no newline after the last one.
		assertEquals("IL-2|B-protein gene|I-protein \nis|O ", new String(Files.readAllBytes(out.toPath())));
	}
}
