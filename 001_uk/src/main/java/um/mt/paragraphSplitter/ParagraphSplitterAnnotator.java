/*
 * Marks each non-blank line of the document text as a Paragraph annotation.
 */
package um.mt.paragraphSplitter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.document.text.Paragraph;

public class ParagraphSplitterAnnotator extends JCasAnnotator_ImplBase
{
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		String txt = aJCas.getDocumentText();

		// With MULTILINE, ^ and $ bind to line boundaries and . stops at line terminators, so each
		// match is one line holding a non-whitespace character; for "ab\n\ncd" the spans are [0,2)
		// and [4,6).
		String regex = "(^.*\\S+.*$)+";

		Pattern paragraph = Pattern.compile(regex, Pattern.MULTILINE);

		Matcher matcher = paragraph.matcher(txt);
		int pos = 0;


		while(matcher.find(pos)) {
			Paragraph paragraphAnnotation = new Paragraph(aJCas);
			paragraphAnnotation.setBegin(matcher.start());
			paragraphAnnotation.setEnd(matcher.end());
			paragraphAnnotation.addToIndexes();
			pos = matcher.end();
		}

	}

}
