/*
 * Assigns POS strings to RichTokens with the Tagger web service, sentence by sentence. Each token
 * is sent as its SGML-converted form, with its current POS string after a tab when it has one, and
 * the reply lines are paired with the tokens in order.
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

public class POSTagger extends JCasAnnotator_ImplBase 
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

	    String taggerSgmlLines = "";
	    RichToken crttoken;

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String tokenSgmlString = run.callTTLConversion("UTF8toSGML", crttoken.getCoveredText());

		tokenSgmlString = tokenSgmlString.replaceAll("\\s+", "_");
		String tokenPOS = crttoken.getPosString();

		// An empty, null or literal "null" POS counts as absent, so the line carries the token
		// form alone.
		if(tokenPOS == null || tokenPOS.equals("") || tokenPOS.equals("null"))
		{
		    taggerSgmlLines += tokenSgmlString + "\r\n";
		}
		else
		{
		    taggerSgmlLines += tokenSgmlString + "\t" + tokenPOS + "\r\n";
		}
	    }

	    String taggedTokens = run.callTTLWebService("Tagger", taggerSgmlLines);

	    String[] ttarray = taggedTokens.split("\\r?\\n");
	    int ttIdx = 0;
	    tokensIt = tokensIdx.subiterator(crtsentence);

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String[] posParts = null;

		if(ttIdx < ttarray.length)
		{		    
		    posParts = ttarray[ttIdx].split("\\s+");		    
		}

		// Only a two-field line such as "form Ncms" replaces the POS. A line of any other shape,
		// or no line at all when the reply is short, keeps the existing value.
		if(posParts != null && posParts.length == 2)
		{
		    crttoken.setPosString(posParts[1]);
		}

		ttIdx++;
	    }
	}
    }
}
