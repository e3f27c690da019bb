/*
 * Tags the whole document text and adds one POSToken annotation per tagged token, using that
 * token's computed offsets and tag.
 */
package pt.ul.fc.di.nlx.Tagger;

import java.util.List;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.POSToken;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;

public class LXTaggerAnnotator extends JCasAnnotator_ImplBase{

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		String docText=aJCas.getDocumentText();
		LXTagger tagger = new LXTagger();
		tagger.tags(docText);
		List<LXAnnotatedToken> lxTokens= tagger.getTokens();
		for (LXAnnotatedToken token:lxTokens) {
			POSToken annotation = new POSToken(aJCas);
		    // Tokens that setPositions couldn't place keep begin and end of 0, or begin -1 when
		    // not even their first character was found.
		    annotation.setBegin(token.getBeginIndex());
		    annotation.setEnd(token.getEndIndex());
		    annotation.setPosString(token.getPos());
		    annotation.addToIndexes();
		}
	}
}
