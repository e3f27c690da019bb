/*
 * Splits the document text into Fragment annotations, each starting right after the previous one
 * and closing, inclusive, at a punctuation mark outside the excluded quotes, brackets and slashes
 * once it is long enough.
 */
package UAIC;

import java.util.regex.Pattern;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.document.Fragment;

public class UAICSegV1 extends JCasAnnotator_ImplBase {

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		int distance = 0;
		int pos = 0;
		int sw = 0 ;
		String docText = aJCas.getDocumentText();
		char c ;
		Fragment annotation = null;
		String carray = null;
		for (pos = 0; pos < docText.length(); pos++) {
			c = docText.charAt(pos);
			if (sw == 0) {
				annotation = new Fragment(aJCas);
				annotation.setBegin(pos);
				distance = 0;
				sw = 1;	
							
			}
			carray = new String(docText.substring(pos, pos+1));
			// distance counts characters since the fragment began, so a fragment beginning at 0
			// can close no earlier than at position 31, on a mark such as '.', ',' or '?'.
			if (( Pattern.matches("\\p{Punct}", carray) || c == '#') && c != '"' && c != '`' && c != '|' && c != '[' && c != ']' && c != '{' && c != '}' && c != '\'' &&
					c != '&' && c != '>' && c != '<' && c != '-' && c != '(' && c != ')' && c != '\\' && c != '/' && sw == 1 && distance > 30 ) {
				annotation.setEnd(pos+1);
				annotation.addToIndexes();
				sw = 0;
				System.out.println(annotation.getCoveredText());
			} 
			distance++;
		}
		// an empty document creates no fragment
		if (annotation == null || sw == 0)
			return;
		// A trailing fragment runs to the end of the text and is kept only if longer than one
		// character.
		annotation.setEnd(pos);
		if (annotation.getEnd() > annotation.getBegin()+1)
			annotation.addToIndexes();
		
	
	}

}
