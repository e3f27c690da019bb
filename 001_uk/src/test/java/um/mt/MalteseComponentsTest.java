package um.mt;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.document.text.Paragraph;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

public class MalteseComponentsTest {

	private static AnalysisEngine engine(String name) throws Exception {
		return UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(MalteseComponentsTest.class.getResource("/descriptors/analysisEngine/maltese/" + name + ".xml"))));
	}

	private static List<String> covered(JCas jcas, int type) {
		List<String> texts = new ArrayList<>();
		for (Annotation a : jcas.getAnnotationIndex(type)) {
			texts.add(a.getCoveredText());
		}
		return texts;
	}

	@Test
	public void paragraphsSentencesAndTokens() throws Exception {
		AnalysisEngine tokeniser = engine("MalteseTokeniser");
		JCas jcas = tokeniser.newJCas();
		jcas.setDocumentText("Il-kelb ta' Marija jiekol il-ħobż. Għandu 3.5 kili!\n\nIt-tfal marru l-iskola.");
		tokeniser.process(jcas);
		engine("MalteseSentenceSplitter").process(jcas);
		engine("MalteseParagraphSplitter").process(jcas);
		assertEquals(List.of("Il-", "kelb", "ta'", "Marija", "jiekol", "il-", "ħobż", ".", "Għandu", "3.5", "kili", "!", "It-",
				"tfal", "marru", "l-", "iskola", "."), covered(jcas, Token.type));
		assertEquals(List.of("Il-kelb ta' Marija jiekol il-ħobż.", "Għandu 3.5 kili!", "It-tfal marru l-iskola."),
				covered(jcas, Sentence.type));
		assertEquals(List.of("Il-kelb ta' Marija jiekol il-ħobż. Għandu 3.5 kili!", "It-tfal marru l-iskola."),
				covered(jcas, Paragraph.type));
	}
}
