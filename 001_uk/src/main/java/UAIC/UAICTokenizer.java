/*
 * Splits the document text into Token annotations at whitespace and at the characters isSeparator
 * accepts, keeping each separator as a one-character token. Candidate spans pass through check,
 * which rejects empty spans and spans with surrounding whitespace.
 */
package UAIC;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Token;

public class UAICTokenizer extends JCasAnnotator_ImplBase {

	public boolean isSeparator(char c) {
		String separatori = "`',;:)([]{}&?!-\"."; 
		if (separatori.indexOf(c)!= -1) {
			return true;
		}
		else
			return false;
	}
	
	public boolean check(Token annotation) {
		String s = annotation.getCoveredText();
		String separatori = "`',;:)([]{}&?!-\".";
		if (s.length()>0 && s.equals(s.trim()))
			return true;
		else
			return false;
	}
	
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		
		String docText = aJCas.getDocumentText();
		int pos;
		Token annotation = new Token(aJCas);
		char c;
		annotation.setBegin(0);
		int flag = 0;
		
		for (pos = 0; pos < docText.length(); pos++) {
			c = docText.charAt(pos);
			if (isSeparator(c) || c == '\t' || c == '\n' || c == ' ') {
				
				// For "Da, ei." this yields Da, comma, ei and period; the empty span between comma
				// and space fails check.
				annotation.setEnd(pos);
				if (check(annotation))
					annotation.addToIndexes();
				annotation = new Token(aJCas);	
				
				if (isSeparator(c)){
					annotation.setBegin(pos);
					annotation.setEnd(pos + 1);
					if (check(annotation))
						annotation.addToIndexes();
					annotation = new Token(aJCas);	
				}
				// skip the run of whitespace
				while (pos < docText.length() -1  && (c == '\t' || c == '\n' || c == ' ')) {
					pos = pos+1;
					c = docText.charAt(pos);
					flag = 1;
				}
				// Stepping back one lets the for loop's increment land on the first non-whitespace
				// character, so a separator there is still handled.
				if (flag == 1) {
					pos = pos - 1;
					flag = 0;
				}
					
				annotation.setBegin(pos+1);
				
			}
		}
		annotation.setEnd(pos);
		if (check(annotation))
			annotation.addToIndexes();
		
		
	}


}
