/*
 * Builds a word-to-lemma table from the bd.txt resource and uses it to turn each Token annotation
 * into a RichToken with the same span, a base form and a one-letter part-of-speech string. process
 * reloads the table through readBD on every call, then looks up each token's lowercased text. Each
 * table value packs the part-of-speech letter first and the lemma after it.
 */
package UAIC;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Token;

public class UAICLemmav1 extends JCasAnnotator_ImplBase {

	/**
	 * Static, so all instances share it; each readBD call rewrites the entries, and a later line
	 * wins for a repeated word.
	 */
	static HashMap lemmas = new HashMap(); 
	/*
	 * Imparte BD in componentele sale
	 */
	public void readBD() throws IOException {
		String line,pos,word,lemma;
		BufferedReader bd = null;
		try {
			bd = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/resources/bd.txt"),"UTF-8"));
			while ((line=bd.readLine()) != null) {
				if (line.indexOf(" ") == -1){
					// A line without spaces holds only a lemma, taken from two characters after
					// the first colon up to, but not including, the last character; the part of
					// speech is the line's first character.
					lemma = line.substring(line.indexOf(":")+2,line.length()-1);
					pos=line.substring(0,1);
					word=lemma;
					lemmas.put(word, pos + lemma);
				}
				else {
					
					lemma = line.substring(line.indexOf(":")+2,line.indexOf(" ")-1);
					line = line.substring(line.indexOf(" ")+1);
					// Here the part-of-speech letter is the first character of the second field,
					// and every word from this field on maps to the lemma of the first field.
					pos=line.substring(0,1);
					word=lemma;
					lemmas.put(word, pos + lemma);
					while(line.indexOf(" ")>-1){
						word=line.substring(3,line.indexOf(" ")-1);
						System.out.println("Word: "+word);		
						line = line.substring(line.indexOf(" ")+1);
						lemmas.put(word, pos + lemma);
					}
						word=line.substring(3,line.length()-1);
						System.out.println("Word: "+word);	
						lemmas.put(word, pos + lemma);
					
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (bd != null) {
				bd.close();
			}
		}
	}

	

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {		
		try {
			readBD();
			
				
			AnnotationIndex tokenIndex = aJCas.getAnnotationIndex(Token.type);
			ArrayList RichTokens = new ArrayList();
			FSIterator tokenIterator = tokenIndex.iterator();
			while (tokenIterator.hasNext()) {
				
				Token token = (Token) tokenIterator.next();
				RichToken annotation = new RichToken(aJCas);
				annotation.setBegin(token.getBegin());
				annotation.setEnd(token.getEnd());
				// Lookup uses lowercased text, so only lowercase keys can match.
				String value = (String)lemmas.get(token.getCoveredText().toLowerCase());
				if (value != null){
					String lemma = value.substring(1);
					
					
					annotation.setBase(lemma);
					System.out.println(value);
					String pos = value.substring(0,1);		
					annotation.setPosString(pos);
				}
				else {
					// Unknown words keep their text as written and default to part of speech N.
					annotation.setBase(token.getCoveredText());
					String pos = "N";
					annotation.setPosString(pos);
					
				}
				RichTokens.add(annotation); // pune in arraylist toti tokenii
				
				
			}
			// RichTokens are indexed only after the loop, so the CAS is not changed while the
			// token iterator is open.
			for (int i = 0; i < RichTokens.size(); i++) {
				RichToken annotation = (RichToken) RichTokens.get(i);
				annotation.addToIndexes(); // transfera in Cas toti tokenii
			}
				
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}

	}

}
