/*
 * Two readers and their mains are run on one small document in each format. The readers' output is
 * flattened by the relations helper: for each DiscourseRelation, the connective's two linked sets
 * give the two argument texts, and these are followed by the relation types and the second link's
 * relation id. A raw file with no matching annotations must be reported, and both mains print into
 * one captured buffer.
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

import org.apache.uima.collection.CollectionException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.uimafit.util.JCasUtil;

import uk.ac.fenbelia.CausalConnective;
import uk.ac.fenbelia.DiscourseArgument;
import uk.ac.fenbelia.DiscourseRelation;

/** The BioCause and EldeMex readers and their mains on one small document in each format. */
public class DiscourseReadersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** "connective: argument1 / argument2 [types]" for each relation, through the connective's links. */
	private static List<String> relations(JCas jcas) {
		List<String> relations = new ArrayList<String>();
		for (DiscourseRelation relation : JCasUtil.select(jcas, DiscourseRelation.class)) {
			// The connective in the relation's list is replaced by the first indexed
			// CausalConnective within its span, and the links are read from that one.
			CausalConnective connective = (CausalConnective) relation.getConnectiveList().get(0);
			connective = JCasUtil.selectCovered(jcas, CausalConnective.class, connective).get(0);
			// Each connective needs at least two linked sets, and the argument sits at position 1
			// in each set's linked annotations.
			LinkedAnnotationSet first = (LinkedAnnotationSet) connective.getLinkedAnnotationSets().get(0);
			LinkedAnnotationSet second = (LinkedAnnotationSet) connective.getLinkedAnnotationSets().get(1);
			relations.add(connective.getCoveredText() + ": " + ((Annotation) first.getLinkedAnnotations().get(1)).getCoveredText()
					+ " / " + ((Annotation) second.getLinkedAnnotations().get(1)).getCoveredText() + " "
					+ Arrays.toString(relation.getRelationTypes().toArray()) + " " + second.getLinkingRelation().getID());
		}
		return relations;
	}

	@Test
	public void bioCauseReaderLinksEachConnectiveToCauseAndEffect() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("BioCauseReader", "BaseDirectory", Readers.data("biocause"), "Encoding", "UTF-8"));
		assertEquals(1, cases.size());
		JCas jcas = cases.get(0);
		// Connectives come out in text order.
		assertEquals(Arrays.asList("therefore", "as"), Readers.texts(jcas, CausalConnective.class));
		// There are two arguments for each of the two connectives.
		assertEquals(4, JCasUtil.select(jcas, DiscourseArgument.class).size());
		assertEquals(Arrays.asList("therefore: Tar damages cells / cancer develops [Causality] Effect",
				"as: the tar spreads / Cells die [Causality] Effect"), relations(jcas));
	}

	@Test
	public void causalityAnnotationDirectoryLinksEachTermOnce() throws Exception {
		// The static parser is called directly; its result is keyed by annotation file name and
		// holds a list of events per file.
		Causality.types.CausalityEvent event = Causality.readers.ReaderFromCausalityAnnotations
				.readAnnotationDirectory(Readers.data("biocause")).get("PMC1.ann").get(0);
		// A size of one in each list means each term is attached to the event once.
		assertEquals(1, event.getTrigger().size());
		assertEquals(1, event.getA1().size());
		assertEquals(1, event.getA2().size());
	}

	@Test
	public void eldeMexReaderGivesExplicitAndImplicitRelations() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("EldeMexReader", "rawTextDirectory", Readers.data("eldemex/raw"),
				"annotationDirectory", Readers.data("eldemex/ann"), "Encoding", "UTF-8"));
		assertEquals(1, cases.size());
		// The explicit connective carries two relation types. The implicit relation carries one
		// type, with the span of its covering connective.
		assertEquals(Arrays.asList("therefore: Tar damages cells / cancer develops [Cause, Result] Argument 2",
				"because: cancer develops / Cells die [Cause] Argument 2"), relations(cases.get(0)));
	}

	@Test(expected = CollectionException.class)
	public void eldeMexReaderReportsARawFileWithoutAnnotations() throws Exception {
		// The raw folder has a text file, but the annotation folder is empty, so reading must fail
		// with a CollectionException.
		File raw = tmp.newFolder("raw");
		Files.copy(new File(Readers.data("eldemex/raw/sample.txt")).toPath(), new File(raw, "sample.txt").toPath());
		Readers.read(Readers.reader("EldeMexReader", "rawTextDirectory", raw.getPath(),
				"annotationDirectory", tmp.newFolder("ann").getPath(), "Encoding", "UTF-8"));
	}

	@Test
	public void mainsReadTheirFolders() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Both mains write into the same buffer, so startsWith checks the first main's output
			// and contains checks spans from either.
			Causality.readers.ReaderFromCausalityAnnotations.main(new String[] { Readers.data("biocause") });
			eldemex.EldeMexReader.main(new String[] { Readers.data("eldemex/raw"), Readers.data("eldemex/ann") });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.startsWith("Reading annotations... Done!\n["));
		// Spans print as [id, begin-end].
		assertTrue(text, text.contains("[T1, 0-17]") && text.contains("[T2, 29-44]"));
	}
}
