/*
 * Groups the tokens of each sentence into Constituent annotations using the Chunker web service.
 * For every Sentence it sends one line per RichToken (SGML-converted form, POS string, base form),
 * then walks the tokens again alongside the returned lines. A per-sentence table maps chunk ids to
 * open constituents: an id opens at the first token that lists it and closes at the end of the
 * last consecutive token still listing it. It reads the POS strings and bases that POSTagger and
 * Lemmatizer set.
 */
package ro.veldelix.uima.TTL;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.syntactic.Constituent;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;

public class Chunker extends JCasAnnotator_ImplBase 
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

	    String chunkerSgmlLines = "";
	    RichToken crttoken;

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String tokenSgmlString = run.callTTLConversion("UTF8toSGML", crttoken.getCoveredText());
		String lemmaSgmlString = run.callTTLConversion("UTF8toSGML", crttoken.getBase());

		// Whitespace inside a form becomes "_" so each token stays a single field when the reply
		// is split on whitespace, e.g. "de la" becomes "de_la".
		tokenSgmlString = tokenSgmlString.replaceAll("\\s+", "_");
		lemmaSgmlString = lemmaSgmlString.replaceAll("\\s+", "_");
		String tokenPOS = crttoken.getPosString();

		if(tokenPOS == null || tokenPOS.equals("") || tokenPOS.equals("null"))
		{
		    // Tokens without a usable POS get the placeholder tag Nc so every line keeps three
		    // fields.
		    chunkerSgmlLines += tokenSgmlString + "\t" + "Nc" + "\t" + lemmaSgmlString + "\r\n";
		}
		else
		{
		    chunkerSgmlLines += tokenSgmlString + "\t" + tokenPOS + "\t" + lemmaSgmlString + "\r\n";
		}
	    }

	    String chunkedTokens = run.callTTLWebService("Chunker", chunkerSgmlLines);

	    // Output lines match tokens by position. A line with exactly four fields carries chunk ids
	    // in the fourth, as a comma-separated list; a shorter line marks a token outside any chunk.
	    String[] ctarray = chunkedTokens.split("\\r?\\n");
	    int ctIdx = 0;
	    // A fresh subiterator restarts at the sentence's first token, so reply line i pairs with
	    // token i.
	    tokensIt = tokensIdx.subiterator(crtsentence);
	    //let's initialise chunker annotations
	    Hashtable<String, Constituent> openedchunks = new Hashtable<String, Constituent>();
	    int lastendidx = 0;
	    RichToken prevtoken = null;

	    while(tokensIt.hasNext())
	    {
		crttoken = (RichToken)tokensIt.next();
		String[] chkParts = null;
		lastendidx = crttoken.getEnd();

		// If the reply has fewer lines than tokens, the extra tokens change no chunk and any open
		// chunks run to the sentence end.
		if(ctIdx < ctarray.length)
		{		    
		    chkParts = ctarray[ctIdx].split("\\s+");		    
		}

		if(chkParts != null)
		{
		    // Only a four-field line carries ids: "x Ncms y 1,2" puts the token in chunks 1 and 2,
		    // while a three-field line yields none and closes every open chunk.
		    String[] chunkIds = chkParts.length == 4 ? chkParts[3].split(",") : new String[0];

		    for(int i=0; i<chunkIds.length; i++)
		    {
			if(!openedchunks.containsKey(chunkIds[i]))
			{
			    Constituent chkann = new Constituent(jcas);

			    chkann.setBegin(crttoken.getBegin());
			    chkann.setLabelString(chunkIds[i]);

			    openedchunks.put(chunkIds[i], chkann);
			}
		    }

		    Enumeration<String> openchks = openedchunks.keys();

		    while(openchks.hasMoreElements())
		    {
			String oc = openchks.nextElement();
			boolean stillthere = false;

			for(int i=0; i<chunkIds.length; i++)
			{
			    if(chunkIds[i].equals(oc))
			    {
				stillthere = true;
				break;
			    }
			}

			if(stillthere == false)
			{
			    // prevtoken is set whenever this runs, because at a sentence's first token the
			    // table holds only ids that token itself lists.
			    openedchunks.get(oc).setEnd(prevtoken.getEnd());
			    openedchunks.get(oc).addToIndexes();
			    openedchunks.remove(oc);
			}
		    }
		}

		ctIdx++;
		prevtoken = crttoken;
	    }

	    Enumeration<String> openchks = openedchunks.keys();

	    while(openchks.hasMoreElements())
	    {
		String oc = openchks.nextElement();

		openedchunks.get(oc).setEnd(lastendidx);
		openedchunks.get(oc).addToIndexes();
		openedchunks.remove(oc);
	    }
	}
    }
}
