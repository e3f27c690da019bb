/*
 * Creates Sentence and RichToken annotations from the SentenceSplitter and Tokenizer web services,
 * mapping their output back onto character offsets of the original text. The whole text is split
 * into sentences once and each sentence line is tokenized separately. Each token form, converted
 * back from SGML, is matched against the original characters with cursors kL/kR for the token and
 * ksL/ksR for the sentence.
 */
package ro.veldelix.uima.TTL;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;

public class Tokenizer extends JCasAnnotator_ImplBase
{
    @Override
    public void process(JCas jcas) throws AnalysisEngineProcessException 
    {
	RunTTLWS run = null;
	char[] originaltext = jcas.getDocumentText().toCharArray();

	try 
	{
	    run = new RunTTLWS(jcas.getDocumentLanguage());
	} 
	catch (Exception e) 
	{
	    e.printStackTrace();
	    return;
	} 

	String sgmltext = run.callTTLConversion("UTF8toSGML", jcas.getDocumentText());

	String sentences = run.callTTLWebService("SentenceSplitter", sgmltext);

	String[] sarray = sentences.split("\\r?\\n");

	int kL = 0, kR = 0;
	int ksL = 0, ksR = 0;

	while(kL < originaltext.length && Character.isWhitespace(originaltext[kL]))
	{
	    kL++; ksL++;
	}

	kR = kL; ksR = ksL;

	for(int i=0; i< sarray.length; i++)
	{
	    String crtsentsgml = sarray[i];
	    String tokens = run.callTTLWebService("Tokenizer", crtsentsgml);
	    String[] tokenvect = tokens.split("\\r?\\n");

	    for(int j=0; j<tokenvect.length; j++)
	    {		
		String[] tparts = tokenvect[j].split("\\s+");
		String origtoken = run.callTTLConversion("SGMLtoUTF8", tparts[0]);
		char[] tokenchars = origtoken.toCharArray();

		// Matching example: with original "New York" and token "New_York", kR advances over N, e,
		// w, skips the space at "_", then covers York, giving token offsets 0 to 8. A character
		// that does not match leaves kR in place.
		for(int k=0; k<tokenchars.length; k++)
		{
		    if(tokenchars[k] == '_')
		    {
			while(kR<originaltext.length && Character.isWhitespace(originaltext[kR]))
			{
			    kR++; ksR++;
			}
		    }
		    else
		    {
			if(kR < originaltext.length && tokenchars[k] == originaltext[kR])
			{
			    kR++; ksR++;
			}
		    }
		}

		if(kR > kL)
		{
		    RichToken tokann = new RichToken(jcas);

		    tokann.setBegin(kL);
		    tokann.setEnd(kR);

		    if(tparts.length > 1)
			tokann.setPosString(tparts[1]);
		    else
			tokann.setPosString("");

		    tokann.addToIndexes();

		    kL = kR;

		    while(kL<originaltext.length && Character.isWhitespace(originaltext[kL]))
		    {
			kL++;
			// ksR also moves past the whitespace after each token, so a sentence span ends after
			// the whitespace that follows its last token.
			ksR++;
		    }

		    kR = kL;
		}
	    }

	    if(ksR > ksL)
	    {
		Sentence sentann = new Sentence(jcas);

		sentann.setBegin(ksL);
		sentann.setEnd(ksR);

		sentann.addToIndexes();

		ksL = ksR;

		while(ksL<originaltext.length && Character.isWhitespace(originaltext[ksL]))
		{
		    ksL++;
		}

		ksR = ksL;
	    }
	}
    }
}
