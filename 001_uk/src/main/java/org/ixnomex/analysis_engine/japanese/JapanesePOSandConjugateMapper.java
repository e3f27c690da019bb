package org.ixnomex.analysis_engine.japanese;

import java.lang.reflect.InvocationTargetException;

import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;

/**
 * Creates the Morpheme annotations of the Japanese readers from their POS columns, and tells which
 * morphemes end a sentence.
 */
public class JapanesePOSandConjugateMapper {

	/**
	 * Surface forms that end a Japanese sentence.
	 */
	private static final String SENTENCE_FINAL_MARKS = "。．！？!?";

	/**
	 * The POS detail that ChaKi's tag sets give to the full stop ("記号-句点").
	 */
	private static final String CHAKI_FULL_STOP_POS = "句点";

	/**
	 * Creates a Morpheme with its POS (the coarse type) and detailed POS (the whole POS column) and
	 * adds it to the indexes; the caller sets its span and the other features.
	 */
	public static Morpheme getJapaneseMorpheme(JCas jCas, String posType, String posDetails)
			throws InstantiationException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Morpheme morpheme = new Morpheme(jCas);
		morpheme.setPos(posType);
		morpheme.setDetailedPos(posDetails);
		morpheme.addToIndexes();
		return morpheme;
	}

	/**
	 * True when the morpheme is a sentence-final mark; false for null (no morpheme before).
	 */
	public static boolean isSentenceDelimiter(Morpheme morpheme) {
		return morpheme != null && morpheme.getSurfaceForm() != null
				&& morpheme.getSurfaceForm().length() == 1
				&& SENTENCE_FINAL_MARKS.contains(morpheme.getSurfaceForm());
	}

	/**
	 * As isSentenceDelimiter, and also true for a morpheme that ChaKi tags as a full stop.
	 */
	public static boolean isSentenceDelimiterChaki(Morpheme morpheme) {
		return isSentenceDelimiter(morpheme)
				|| (morpheme != null && morpheme.getDetailedPos() != null
						&& morpheme.getDetailedPos().endsWith(CHAKI_FULL_STOP_POS));
	}
}
