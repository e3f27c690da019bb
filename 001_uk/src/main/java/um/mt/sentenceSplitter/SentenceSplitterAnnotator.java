/*
 * Splits the document text into sentence strings using the Maltese token regex, then locates each
 * string in the text and indexes a Sentence annotation over it, searching forward from the
 * previous sentence's end.
 */
package um.mt.sentenceSplitter;

import java.util.List;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Sentence;

import um.mt.malteseTokeniser.MalteseTokenRegex;

public class SentenceSplitterAnnotator extends JCasAnnotator_ImplBase
{
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		String txt = aJCas.getDocumentText();

		SentenceSplitter senSplit = new SentenceSplitter(new RegexTokeniser(MalteseTokenRegex.getTokenRegex()));
		
		List<String> sentences = senSplit.processToStrings(txt);
		
		int startOffset = 0;
		int endOffset = 0;
		
		for(String s: sentences)
		{
			String sentence = s.trim();
			
			// Fall back to locating the sentence by its first characters
			if(txt.indexOf(sentence, startOffset) == -1)
			{
				// Anchor on at most the first ten characters; if even those are absent from
				// startOffset on, no annotation is made for this sentence.
				String tempS = sentence.substring(0, Math.min(10, sentence.length()));
				int found = txt.indexOf(tempS, startOffset);
				if(found == -1)
					continue;
				startOffset = found;
			}else
				startOffset = txt.indexOf(sentence, startOffset);
				
			// End comes from the trimmed length: if the splitter returns "Hi there." and "Bye."
			// for "Hi there. Bye.", the spans are [0,9) and [10,14).
			endOffset = startOffset + sentence.length();
			
			Sentence sentenceAnnotation = new Sentence(aJCas);
			
			sentenceAnnotation.setBegin(startOffset);
			sentenceAnnotation.setEnd(endOffset);
			
			sentenceAnnotation.addToIndexes();
			startOffset = endOffset;		
			
		}

	}

}
