/*
 * Loads the ABNER engine with a model file under src/test/resources and sets one Sentence
 * annotation on a text. It then checks that entities are tagged only inside that sentence, each
 * listed by its short type name and covered text in index order.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.engine;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

public class ABNERTest {

	@Test
	public void abnerTagsEntitiesOfSentences() throws Exception {
		// The model path is absolute, so the engine finds it whatever its working directory.
		AnalysisEngine abner = engine("ABNER.xml", "modelFile",
				new File("src/test/resources/jp/ac/symefen/s/is/www_tsujii/abner-model.txt").getAbsolutePath());
		JCas jcas = abner.newJCas();
		// "Ignored p53 here. " is 18 characters long, so offset 18 is where "The" begins. The
		// newline before IL-4 lies inside the sentence.
		String text = "Ignored p53 here. The IL-2 gene of T cells binds p53 and\nIL-4 in Jurkat cells.";
		jcas.setDocumentText(text);
		// The sentence starts at 18, so the first p53 lies outside it, and only the p53 after
		// "binds" is expected.
		new Sentence(jcas, 18, text.length()).addToIndexes();
		abner.process(jcas);
		List<String> entities = new ArrayList<String>();
		for (FSIterator<Annotation> it = jcas.getAnnotationIndex(NamedEntity.type).iterator(); it.hasNext();) {
			Annotation entity = it.next();
			// The short type name, such as Protein or CellLine, tells which entity kind was
			// tagged.
			entities.add(entity.getType().getShortName() + ":" + entity.getCoveredText());
		}
		// This expects five entities, with multi-word spans such as "IL-2 gene" and "Jurkat cells"
		// kept whole.
		assertEquals("[DNA:IL-2 gene, CellType:T cells, Protein:p53, Protein:IL-4, CellLine:Jurkat cells]", entities.toString());
	}
}
