/*
 * Runs the Maltese tokeniser, sentence splitter and paragraph splitter in turn on one shared JCas,
 * then checks the Token, Sentence and Paragraph spans they leave.
 */
package um.mt;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.document.text.Paragraph;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

public class MalteseComponentsTest {

	private static AnalysisEngine engine(String name) throws Exception {
		return Descriptors.engine("maltese/" + name + ".xml");
	}

	@Test
	public void paragraphsSentencesAndTokens() throws Exception {
		AnalysisEngine tokeniser = engine("MalteseTokeniser");
		JCas jcas = tokeniser.newJCas();
		jcas.setDocumentText("Il-kelb ta' Marija jiekol il-ħobż. Għandu 3.5 kili!\n\nIt-tfal marru l-iskola.");
		// The order is tokeniser, sentence splitter, paragraph splitter, all on the same JCas, so
		// each later engine sees the annotations of the earlier ones.
		tokeniser.process(jcas);
		engine("MalteseSentenceSplitter").process(jcas);
		engine("MalteseParagraphSplitter").process(jcas);
		// Article prefixes such as Il- and l- are tokens with their hyphen, ta' keeps its
		// apostrophe, 3.5 stays whole and end punctuation stands alone.
		assertEquals(List.of("Il-", "kelb", "ta'", "Marija", "jiekol", "il-", "ħobż", ".", "Għandu", "3.5", "kili", "!", "It-",
				"tfal", "marru", "l-", "iskola", "."), covered(jcas, Token.type));
		assertEquals(List.of("Il-kelb ta' Marija jiekol il-ħobż.", "Għandu 3.5 kili!", "It-tfal marru l-iskola."),
				covered(jcas, Sentence.type));
		// Only the blank line (two newlines) parts paragraphs, so the first two sentences share
		// one.
		assertEquals(List.of("Il-kelb ta' Marija jiekol il-ħobż. Għandu 3.5 kili!", "It-tfal marru l-iskola."),
				covered(jcas, Paragraph.type));
	}
}
