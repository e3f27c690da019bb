/*
 * Each untyped end of an AnaphoricPair should gain a Protein over its own text, with the copy made
 * from whichever end is typed. The test adds two Protein spans and two pairs to a CAS, then runs
 * the merger with Protein as its mention type. The pair helper builds both Mention ends and the
 * pair, so each test case only gives the offsets.
 */
package uk.ac.fenbelia;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.semantic.bio.Protein;
import org.junit.Test;

/** Types are copied along each AnaphoricPair to the untyped side, in both directions. */
public class CoreferenceAnnotationMergerTest {

	@Test
	public void copiesTypesAlongAnaphoricPairs() throws Exception {
		String text = "p53 binds DNA. It is a protein. The factor, that is Sp1, binds too.";
		AnalysisEngine engine = Descriptors.engine("CoreferenceAnnotationMerger.xml", "MentionAnnotationType",
				new String[] { Protein.class.getName() });
		JCas jcas = Descriptors.jcas(engine, text);
		new Protein(jcas, 0, 3).addToIndexes();
		new Protein(jcas, 52, 55).addToIndexes();
		pair(jcas, 0, 3, 15, 17);
		// In this pair the typed span at 52–55 is the anaphor, so the expected Protein at 32–42
		// shows the copy also runs back to the antecedent.
		pair(jcas, 32, 42, 52, 55);
		engine.process(jcas);
		assertEquals(List.of("p53", "It", "The factor", "Sp1"), Descriptors.covered(jcas, Protein.type));
	}

	private static void pair(JCas jcas, int antecedentBegin, int antecedentEnd, int anaphorBegin, int anaphorEnd) {
		Mention antecedent = new Mention(jcas, antecedentBegin, antecedentEnd);
		Mention anaphor = new Mention(jcas, anaphorBegin, anaphorEnd);
		antecedent.addToIndexes();
		anaphor.addToIndexes();
		// The pair spans from the antecedent's begin to the anaphor's end, which assumes the
		// antecedent comes first in the text.
		AnaphoricPair pair = new AnaphoricPair(jcas, antecedentBegin, anaphorEnd);
		pair.setAntecedent(antecedent);
		pair.setAnaphor(anaphor);
		pair.addToIndexes();
	}
}
