/*
 * Fills in the base form of each RichToken from the Lemmatizer web service, one request per
 * sentence. Each token goes out on its own line as its SGML-converted form, followed by a tab and
 * its POS string when one is set; the reply lines are then matched to the tokens by position.
 */
package ro.veldelix.uima.TTL;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;

public class Lemmatizer extends JCasAnnotator_ImplBase 
{
    @Override
    public void process(JCas jcas) throws AnalysisEngineProcessException 
    {
	RunTTLWS run = null;

	try 
	{
	    run = new RunTTLWS(jcas.getDocumentLanguage());
	} 
	catch (Exception e) 
	{
	    e.printStackTrace();
	    return;
	} 

	AnnotationIndex sentencesIdx = jcas.getAnnotationIndex(Sentence.type);
	AnnotationIndex tokensIdx = jcas.getAnnotationIndex(RichToken.type);
	FSIterator sentencesIt = sentencesIdx.iterator(), tokensIt;
	Annotation crtsentence;

	while(sentencesIt.hasNext())
	{
	    crtsentence = (Annotation)sentencesIt.next();
	    tokensIt = tokensIdx.subiterator(crtsentence);

	    String lemmatizerSgmlLines = "";
	    RichToken crttoken;

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String tokenSgmlString = run.callTTLConversion("UTF8toSGML", crttoken.getCoveredText());

		// Turning whitespace into "_" keeps a multiword token as one field, so the reply's field
		// count stays aligned.
		tokenSgmlString = tokenSgmlString.replaceAll("\\s+", "_");
		String tokenPOS = crttoken.getPosString();

		if(tokenPOS == null || tokenPOS.equals("") || tokenPOS.equals("null"))
		{
		    lemmatizerSgmlLines += tokenSgmlString + "\r\n";
		}
		else
		{
		    lemmatizerSgmlLines += tokenSgmlString + "\t" + tokenPOS + "\r\n";
		}
	    }

	    String lemmatizedTokens = run.callTTLWebService("Lemmatizer", lemmatizerSgmlLines);

	    String[] ltarray = lemmatizedTokens.split("\\r?\\n");
	    int ltIdx = 0;
	    tokensIt = tokensIdx.subiterator(crtsentence);

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String[] lemParts = null;

		if(ltIdx < ltarray.length)
		{		    
		    lemParts = ltarray[ltIdx].split("\\s+");		    
		}

		// Only a three-field line such as "form tag lemma" sets the base, with its third field
		// converted back from SGML. Shorter, longer or missing lines leave the existing base
		// untouched.
		if(lemParts != null && lemParts.length == 3)
		{
		    crttoken.setBase(run.callTTLConversion("SGMLtoUTF8", lemParts[2]));
		}

		ltIdx++;
	    }
	}
    }
}
