/*
 * Loads the sentence detector from its descriptor, runs it on a text with leading, inner and
 * trailing white space, and checks that exactly three Sentence spans come out.
 */
package uk.ac.fenbelia.tools;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

/** One Sentence per sentence of the text, white space left out. */
public class SentenceDetectorUimaWrpUcomTest {

	@Test
	public void marksSentences() throws Exception {
		AnalysisEngine engine = Descriptors.engine("SentenceDetectorUimaWrpUcom.xml");
		// The text opens with two blanks, parts the last two sentences with a newline and ends
		// with one blank, none of which may fall inside a span.
		JCas jcas = Descriptors.jcas(engine, "  The p53 protein binds DNA. Does it?\nYes! ");
		engine.process(jcas);
		assertEquals(List.of("The p53 protein binds DNA.", "Does it?", "Yes!"), Descriptors.covered(jcas, Sentence.type));
	}
}
