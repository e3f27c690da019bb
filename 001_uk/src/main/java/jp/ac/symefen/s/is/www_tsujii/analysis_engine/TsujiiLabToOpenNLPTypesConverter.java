/*
 * Converts sentence and token annotations of the org.ixnomex.shared.syntactic types into OpenNLP
 * example annotations inside the same CAS. process walks the sentence index first, then the token
 * index, and creates one new annotation per source annotation with the same begin and end offsets.
 * For tokens that carry a part of speech, the tag is copied as well, and nothing is removed from
 * the CAS.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.label.POS;

/**
 * Copies the begin and end offsets of org.ixnomex.shared.syntactic Sentence and Token
 * annotations into new OpenNLP example annotations in the same CAS. The source annotations stay in
 * the index.
 */
public class TsujiiLabToOpenNLPTypesConverter extends JTextAnnotator_ImplBase {
	
	// コンポーネント名
	private static final String COMPONENT_NAME = "TsujiiLab: Open NLP Types Converter";

	/**
	 * Each call only adds annotations, so running it twice on one CAS indexes a second copy of
	 * every converted annotation.
	 */
	@Override
	public void process(JCas aJCas, ResultSpecification rs) throws AnnotatorProcessException {
		// get the annotations and cycle through them
		
		// Convert sentences
		
		
		AnnotationIndex sentenceIndex = aJCas.getJFSIndexRepository().getAnnotationIndex(
				org.ixnomex.shared.syntactic.Sentence.type);

		FSIterator sentenceIterator = sentenceIndex.iterator();
		if (sentenceIterator.hasNext()) {
			if (D.d) System.out.println(new StringBuilder("Sentence of Tsujiilab detected, converting to OpenNLP. ").append(Thread
					.currentThread().getStackTrace()[1]).toString());
			else if (D.d) System.out.println(new StringBuilder("Sentence of Tsujiilab does NOT detected. ").append(Thread
					.currentThread().getStackTrace()[1]).toString());
		}
		while (sentenceIterator.hasNext()) {

			org.ixnomex.shared.syntactic.Sentence sentence = (org.ixnomex.shared.syntactic.Sentence) sentenceIterator
					.next();

			// The new sentence is created in the same CAS, so its offsets refer to the same
			// document text as the source.
			org.apache.uima.examples.opennlp.Sentence newSentence = new org.apache.uima.examples.opennlp.Sentence(aJCas);

			newSentence.setBegin(sentence.getBegin());
			newSentence.setEnd(sentence.getEnd());
			
			// Without adding it to the indexes, the new annotation would exist in the CAS, but
			// later annotators iterating the OpenNLP index would not see it.
			newSentence.addToIndexes();
		}
		
		// Convert tokens
		
		
		AnnotationIndex tokenIndex = aJCas.getJFSIndexRepository().getAnnotationIndex(
				org.ixnomex.shared.syntactic.Token.type);

		FSIterator tokenIterator = tokenIndex.iterator();
		if (tokenIterator.hasNext()) {
			if (D.d) System.out.println(new StringBuilder("Token of Tsujiilab detected, converting to OpenNLP. ").append(Thread
					.currentThread().getStackTrace()[1]).toString());
			else if (D.d) System.out.println(new StringBuilder("Token of Tsujiilab does NOT detected. ").append(Thread
					.currentThread().getStackTrace()[1]).toString());
		}
		while (tokenIterator.hasNext()) {

			// The index of the shared Token type also yields subtype instances, such as POSToken,
			// which is checked below.
			org.ixnomex.shared.syntactic.Token token = (org.ixnomex.shared.syntactic.Token) tokenIterator.next();

			org.apache.uima.examples.opennlp.Token newToken = new org.apache.uima.examples.opennlp.Token(aJCas);
			
			if(token instanceof org.ixnomex.shared.syntactic.POSToken) {
				org.ixnomex.shared.syntactic.POSToken postoken = (org.ixnomex.shared.syntactic.POSToken)token;
				POS posObject = postoken.getPos();
				if(posObject != null) {
					// The tag is the simple class name of the POS object, so a POS instance of a
					// class named NN yields the tag "NN". Tokens without a POS keep the tag unset.
					newToken.setPosTag(posObject.getClass().getSimpleName());
				}
			}
			
			newToken.setBegin(token.getBegin());
			newToken.setEnd(token.getEnd());
			
			newToken.addToIndexes();

		}
		
	}
}
