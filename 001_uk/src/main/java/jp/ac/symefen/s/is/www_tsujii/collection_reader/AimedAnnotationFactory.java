package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedSentence;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Makes the annotation of an AIMed stand-off line, as StandoffCR asks: sentence and prot lines
 * give AimedSentence and AimedProtein; other lines (collection, article, pair marks) give none.
 */
public class AimedAnnotationFactory {
	public static Annotation getAnnotation(JCas jcas, MyStandOffAnnotation soAnnotation) {
		if (soAnnotation.getType().equals("sentence")) {
			return new AimedSentence(jcas, soAnnotation.getBegin(), soAnnotation.getEnd());
		} else if (soAnnotation.getType().equals("prot")) {
			return new AimedProtein(jcas, soAnnotation.getBegin(), soAnnotation.getEnd());
		}
		return null;
	}
}
