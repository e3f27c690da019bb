/*
 * Converts UIMA example tokenizer sentences and tokens into annotations of the shared syntactic
 * types, built as the tsujii uimaExample subclasses. initialize reads two Boolean parameters once,
 * and process uses them on each CAS to decide which of the two conversions to run. Each conversion
 * copies only the begin and end offsets and adds the new annotation to the indexes, leaving the
 * source annotations in place.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorConfigurationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorContext;
import org.apache.uima.analysis_engine.annotator.AnnotatorContextException;
import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.examples.tokenizer.Sentence;
import org.apache.uima.examples.tokenizer.Token;
import org.apache.uima.jcas.JCas;

/**
 * Copies annotations from the UIMA example tokenizer into org.ixnomex.shared.syntactic Sentence
 * and Token annotations, through the tsujii uimaExample subclasses. Each direction is switched on
 * by its own configuration parameter.
 */
public class UIMAExampleTypesConverter extends JTextAnnotator_ImplBase {

	/**
	 * PARAM_CONVERT_SENTENCES
	 * <p>
	 * Key: ConvertSentences
	 */
	public static String PARAM_CONVERT_SENTENCES = "ConvertSentences";
	/**
	 * Set in initialize and unboxed in process, so the ConvertSentences parameter must have a
	 * value for process to run.
	 */
	private Boolean convertSentences;

	/**
	 * PARAM_CONVERT_TOKENS
	 * <p>
	 * Key: ConvertTokens
	 */
	public static String PARAM_CONVERT_TOKENS = "ConvertTokens";
	private Boolean convertTokens;

	@Override
	public void initialize(AnnotatorContext context)
			throws AnnotatorInitializationException, AnnotatorConfigurationException {
		super.initialize(context);

		try {
			convertSentences = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_SENTENCES);
			convertTokens = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_TOKENS);
		} catch (AnnotatorContextException e) {
			// On failure the error is only printed, and both flags keep their earlier values,
			// which are null on the first initialization.
			e.printStackTrace();
		}

	}

	@Override
	public void process(JCas aJCas, ResultSpecification rs) throws AnnotatorProcessException {
		// convert sentences
		if (convertSentences) {
			if(D.d) System.out.println("DEBUG: Check Sentence");
			// The type is looked up by name, so the conversion is skipped when the CAS type system
			// does not declare the example tokenizer sentence type.
			if (aJCas.getTypeSystem().getType("org.apache.uima.examples.tokenizer.Sentence") != null) {
				if(D.d) System.out.println("DEBUG: Sentence exists");
				AnnotationIndex sentenceIndex = aJCas.getJFSIndexRepository().getAnnotationIndex(Sentence.type);
				FSIterator sentenceIterator = sentenceIndex.iterator();
				while (sentenceIterator.hasNext()) {
					Sentence uimaExampleSentence = (Sentence) sentenceIterator.next();

					// Declared as the shared Sentence but built as the uimaExample subclass, so it
					// appears both in that subclass's index and in the index of the shared
					// Sentence type, which TsujiiLabToOpenNLPTypesConverter iterates.
					org.ixnomex.shared.syntactic.Sentence tsujiiLabSentence = new jp.ac.symefen.s.is.www_tsujii.tools.uimaExample.Sentence(
							aJCas);
					tsujiiLabSentence.setBegin(uimaExampleSentence.getBegin());
					tsujiiLabSentence.setEnd(uimaExampleSentence.getEnd());
					tsujiiLabSentence.addToIndexes();

				}
			}
		}

		// convert tokens
		if (convertTokens) {
			if(D.d) System.out.println("DEBUG: Check Token");
			if (aJCas.getTypeSystem().getType("org.apache.uima.examples.tokenizer.Token") != null) {
				if(D.d) System.out.println("DEBUG: Token exists");
				AnnotationIndex tokenIndex = aJCas.getJFSIndexRepository().getAnnotationIndex(Token.type);
				FSIterator tokenIterator = tokenIndex.iterator();

				while (tokenIterator.hasNext()) {
					Token uimaExampleToken = (Token) tokenIterator.next();

					// As with sentences, the subclass instance is also found through the index of
					// the shared Token type.
					org.ixnomex.shared.syntactic.Token tsujiiLabToken = new jp.ac.symefen.s.is.www_tsujii.tools.uimaExample.Token(
							aJCas);
					tsujiiLabToken.setBegin(uimaExampleToken.getBegin());
					tsujiiLabToken.setEnd(uimaExampleToken.getEnd());
					tsujiiLabToken.addToIndexes();
				}
			}
		}

	}

}
