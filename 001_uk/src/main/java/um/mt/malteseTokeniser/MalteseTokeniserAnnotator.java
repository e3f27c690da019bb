/*
 * Marks every match of the shared Maltese token regex in the document text as a Token annotation,
 * scanning left to right so that tokens never overlap.
 */
package um.mt.malteseTokeniser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Token;

public class MalteseTokeniserAnnotator extends JCasAnnotator_ImplBase
{
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		String txt = aJCas.getDocumentText();

		String regex = MalteseTokenRegex.getTokenRegex();
		
		Pattern tokenPattern = Pattern.compile(regex, Pattern.MULTILINE);

		Matcher matcher = tokenPattern.matcher(txt);
		int pos = 0;


		// find(pos) resets the matcher and searches from pos, which is moved to the end of the
		// previous match after each token.
		while(matcher.find(pos)) {
			Token tokenAnnotation = new Token(aJCas);
			tokenAnnotation.setBegin(matcher.start());
			tokenAnnotation.setEnd(matcher.end());
			tokenAnnotation.addToIndexes();
			pos = matcher.end();
		}

	}

}
