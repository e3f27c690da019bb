/*
 * The reader needs no parameters and yields the documents of both sample corpus jars in turn. One
 * CAS per corpus is expected, with its concept and event annotations, event links, id array and
 * source information checked.
 */
package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.comparable.IDArray;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.SemanticAnnotation;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

/** GRECCorpusReader on the sample corpus jars (target/grec-ecoli.jar, grec-human.jar, on the test classpath). */
public class GRECCorpusReaderTest {

	@Test
	public void readsTheEcoliThenTheHumanCorpus() throws Exception {
		// The E. coli corpus is expected first and the human corpus second.
		List<JCas> cases = Readers.read(Readers.reader("GRECCorpusReader"));
		assertEquals(2, cases.size());
		JCas ecoli = cases.get(0);
		assertEquals("The lacZ gene of Escherichia coli is repressed by LacI.\n", ecoli.getDocumentText());
		List<String> concepts = new ArrayList<String>();
		for (SemanticAnnotation annotation : JCasUtil.select(ecoli, SemanticAnnotation.class)) {
			// Events are also SemanticAnnotations, so they are filtered out to leave the concepts.
			if (!(annotation instanceof EventAnnotation)) {
				// Each concept is rendered as type short name:external reference id:text, in index
				// order.
				concepts.add(annotation.getType().getShortName() + ":" + annotation.getExternalReference().getID() + ":" + annotation.getCoveredText());
			}
		}
		assertEquals(Arrays.asList("NucleicAcids:Gene:lacZ gene", "LivingSystems:Bacteria:Escherichia coli", "Proteins:Repressor:LacI"), concepts);
		EventAnnotation event = JCasUtil.selectSingle(ecoli, EventAnnotation.class);
		assertEquals("repressed", event.getCoveredText());
		assertEquals("Gene_Repression", event.getExternalReference().getID());
		// The linked set at position 1 holds the Agent, and its first linked annotation is the
		// repressor.
		LinkedAnnotationSet agent = (LinkedAnnotationSet) event.getLinkedAnnotationSets().get(1);
		assertEquals("Agent", agent.getLinkingRelation().getID());
		assertEquals("LacI", ((Annotation) agent.getLinkedAnnotations().get(0)).getCoveredText());
		// The CAS carries one IDArray with five entries.
		assertEquals(5, JCasUtil.selectSingle(ecoli, IDArray.class).getArray().size());
		assertEquals("Human cells express the TP53 gene.\n", cases.get(1).getDocumentText());
		assertEquals("Gene_Expression", JCasUtil.selectSingle(cases.get(1), EventAnnotation.class).getExternalReference().getID());
	}

	@Test
	public void onlyTheLastDocumentOfBothCorporaIsTheLastSegment() throws Exception {
		List<Boolean> last = new ArrayList<Boolean>();
		for (JCas jcas : Readers.read(Readers.reader("GRECCorpusReader"))) {
			last.add(JCasUtil.selectSingle(jcas, SourceDocumentInformation.class).getLastSegment());
		}
		// Only the CAS read last, from the second corpus, is marked as the last segment; the first
		// corpus's final document is not.
		assertEquals(Arrays.asList(false, true), last);
	}
}
