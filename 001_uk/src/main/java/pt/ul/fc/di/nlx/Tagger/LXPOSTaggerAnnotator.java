/*
 * Runs the POS tagger over the CAS's LXToken annotations. A first pass copies each annotation into
 * an LXAnnotatedToken, using the covered text as surface, the expanded form as annotated token,
 * plus its offsets. The list is then tagged, and a second pass writes each tag back to the
 * annotation at the same position.
 */
package pt.ul.fc.di.nlx.Tagger;

import java.util.LinkedList;
import java.util.List;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;

import pt.ul.fc.di.nlx.LXToken;
import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;

public class LXPOSTaggerAnnotator extends JCasAnnotator_ImplBase{

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		AnnotationIndex ann_indx=aJCas.getAnnotationIndex(LXToken.type);
		FSIterator it=ann_indx.iterator();
		LXPOSTagger tagger = new LXPOSTagger();
			
		List<LXAnnotatedToken> lxTokens= new LinkedList<LXAnnotatedToken>();
		while(it.hasNext()){
			LXToken token = (LXToken) it.next();
			lxTokens.add(new LXAnnotatedToken(token.getCoveredText(),token.getExpandedForm(),token.getBegin(),token.getEnd()));			
		}
		tagger.posTagsTok(lxTokens);
		// Rewinding relies on the index giving the same order in both passes, so i matches the
		// list positions.
		it.moveToFirst();
		int i=0;
		while (it.hasNext()){
			LXToken token=(LXToken) it.next();
			token.setPosString(lxTokens.get(i).getPos());
			i++;
		} 
	}

}
