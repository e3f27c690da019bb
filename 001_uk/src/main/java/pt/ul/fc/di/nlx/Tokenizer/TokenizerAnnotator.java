/*
 * Runs the tokenizer over every Sentence annotation in the CAS and adds one LXToken annotation for
 * each resulting token. The covered texts are joined, each followed by four newlines, and
 * tokenized in one call. The resulting sentences are then paired with the Sentence annotations in
 * index order, so the tokenizer must return them in that order and no more of them than there are
 * annotations.
 */
package pt.ul.fc.di.nlx.Tokenizer;

import java.util.List;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Sentence;

import pt.ul.fc.di.nlx.LXToken;

/**
 * An implementation of {@link JCasAnnotator_ImplBase} for {@link TokenizerAnnotator}
 *
 */
public class TokenizerAnnotator extends JCasAnnotator_ImplBase {

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		AnnotationIndex sentenceIndex = aJCas.getAnnotationIndex(Sentence.type);
		FSIterator sentenceIterator = sentenceIndex.iterator();
		LXTokenizer tokenizer = new LXTokenizer();
		String sentences = "";
		while (sentenceIterator.hasNext()) {
			Sentence sent = (Sentence) sentenceIterator.next();
			sentences += sent.getCoveredText() + "\n\n\n\n";
		}
		tokenizer.tokenizes(sentences);
		List<LXSentence> lxSentences = tokenizer.getSentences();

		if (lxSentences != null) {
			// Rewinds the iterator that the joining loop used up, so the pairing starts again from
			// the first Sentence.
			sentenceIterator.moveToFirst();
			for (LXSentence lxSent : lxSentences) {
				Sentence sent = (Sentence) sentenceIterator.next();
				List<LXAnnotatedToken> tokens = lxSent.getTokens();
				for (LXAnnotatedToken token : tokens) {
					LXToken annotation = new LXToken(aJCas);
					// Token indices are treated as offsets within their sentence, so adding the
					// Sentence's begin gives document offsets. For example, a token at 3..7 in a
					// sentence beginning at 120 becomes 123..127.
					annotation.setBegin(sent.getBegin() + token.getBeginIndex());
					annotation.setEnd(sent.getBegin() + token.getEndIndex());
					annotation.setExpandedForm(token.getAnnotatedToken());
					annotation.addToIndexes();
				}
			}
		}
	}
}
