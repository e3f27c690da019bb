/*
 * Each reader is built with its sample folder and the names of the elements that mark mentions.
 * The tests compare the pairs the reader produces as "anaphor->antecedent" strings, along with
 * mention labels and links. The printed helper captures what a main writes. Two packages hold
 * classes with the same simple names, so those mains are called by full name.
 */
package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.uimafit.util.JCasUtil;

import uk.ac.fenbelia.AnaphoricPair;
import uk.ac.fenbelia.Mention;

/** The coreference corpus readers and the calvidor mains on small samples of each format. */
public class CoreferenceReadersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Pairs come out in index order, which is the order of their spans in the text.
	 */
	private static List<String> pairs(JCas jcas) {
		List<String> pairs = new ArrayList<String>();
		for (AnaphoricPair pair : JCasUtil.select(jcas, AnaphoricPair.class)) {
			pairs.add(pair.getAnaphor().getCoveredText() + "->" + pair.getAntecedent().getCoveredText());
		}
		return pairs;
	}

	/**
	 * System.out is swapped for a UTF-8 buffer and restored in finally, even if the main throws.
	 * Runnable cannot throw checked exceptions, so each main called here declares none.
	 */
	private static String printed(Runnable main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void brasanixReaderLinksMentionsByIdref() throws Exception {
		JCas jcas = Readers.read(Readers.reader("BRASANIXReader", "baseDirectory", Readers.data("brasanix"),
				"coreferenceElements", new String[] { "np" })).get(0);
		assertTrue(jcas.getDocumentText().startsWith("A Petrobras anunciou um lucro recorde.\nA empresa"));
		assertEquals(Arrays.asList("A empresa->A Petrobras", "O país->Brasil"), pairs(jcas));
		// Selects the mention covering exactly 39–48, the first noun phrase of the second line.
		Mention anaphor = JCasUtil.selectCovered(jcas, Mention.class, 39, 48).get(0);
		assertEquals("org", anaphor.getSemanticLabel());
		// The mention carries a Coref link as well as its semantic label.
		assertEquals("Coref", ((org.ixnomex.shared.semantic.LinkedAnnotationSet) anaphor.getLinkedAnnotationSets().get(0)).getLinkingRelation().getID());
	}

	@Test
	public void medCoReaderLinksMentionsByRef() throws Exception {
		JCas jcas = Readers.read(Readers.reader("GENIAMedCoReader", "baseDirectory", Readers.data("medco"),
				"coreferenceElements", new String[] { "coref" })).get(0);
		assertEquals("The IL-2 gene is expressed in T cells.\nIts promoter binds NF-kB.\n", jcas.getDocumentText());
		assertEquals(Arrays.asList("Its->The IL-2 gene"), pairs(jcas));
		// Only the two mentions that take part in a pair are expected.
		assertEquals(Arrays.asList("The IL-2 gene", "Its"), Readers.texts(jcas, Mention.class));
	}

	@Test
	public void medCoReaderReadsADocumentInASubfolder() throws Exception {
		// One sample file is copied into a nested folder. With BrowseSubdirectories true, the
		// reader still finds it below the root.
		File sub = tmp.newFolder("sub");
		Files.copy(new File(Readers.data("medco/95369245.xml")).toPath(), new File(sub, "95369245.xml").toPath());
		JCas jcas = Readers.read(Readers.reader("GENIAMedCoReader", "baseDirectory", tmp.getRoot().getPath(),
				"coreferenceElements", new String[] { "coref" }, "BrowseSubdirectories", true)).get(0);
		assertEquals("The IL-2 gene is expressed in T cells.\nIts promoter binds NF-kB.\n", jcas.getDocumentText());
		assertEquals(Arrays.asList("Its->The IL-2 gene"), pairs(jcas));
	}

	@Test
	public void bioNLPReaderTakesTheNamedRelationOnly() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("BioNLPCorefReader", "directory", Readers.data("bionlp"),
				"configFile", Readers.data("bionlp/annotation.conf"), "Encoding", "UTF-8"));
		assertEquals(1, cases.size());
		assertEquals(Arrays.asList("This protein->p53"), pairs(cases.get(0)));
	}

	@Test
	public void mainsPrintMentionsAndPairs() throws Exception {
		String conf = Readers.data("bionlp/annotation.conf"), bionlp = Readers.data("bionlp");
		// The "so" mains take the config file and a folder, and the "xml" mains take a folder and
		// an element name. Each prints "mention--->antecedent", with every mention as
		// id[begin,end] text plus its label.
		assertTrue(printed(() -> uk.ac.calvidor.cs.batistar.annotation.coref.so.ACECorefReader.main(new String[] { conf, bionlp }))
				.contains("T3[28,40] This protein sem=Anaphor--->T1[12,15] p53 sem=Protein"));
		assertTrue(printed(() -> uk.ac.calvidor.cs.batistar.annotation.coref.so.BRASANIXCorefReader.main(new String[] { conf, bionlp }))
				.contains("T4[59,63] MDM2 sem=Protein--->T2[22,26] MDM2 sem=Protein"));
		String brasanix = Readers.data("brasanix"), medco = Readers.data("medco");
		assertTrue(printed(() -> uk.ac.calvidor.cs.batistar.annotation.coref.xml.BRASANIXCorefReader.main(new String[] { brasanix, "np" }))
				.contains("n4[73,79] O país sem=loc--->n3[65,71] Brasil sem=loc"));
		assertTrue(printed(() -> uk.ac.calvidor.cs.batistar.annotation.coref.xml.MedCoCorefReader.main(new String[] { medco, "coref" }))
				.contains("c2[39,42] Its type=PRON--->c1[0,13] The IL-2 gene"));
	}
}
