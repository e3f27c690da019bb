/*
 * Sets the base form of RichToken annotations already in the CAS from the bd.txt word-to-lemma
 * table. readBD reloads the shared static table on every process call, mapping each word to its
 * part-of-speech letter followed by its lemma. process then walks the RichToken index and updates
 * each token in place, so no annotations are added or removed.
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

public class UAICLemmav2 extends JCasAnnotator_ImplBase {

	static HashMap lemmas = new HashMap(); 
	/*
	 * Imparte BD in componente sale
	 */
	public void readBD() throws IOException {
		String line,pos,word,lemma;
		BufferedReader bd = null;
		try {
			bd = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/resources/bd.txt"),"UTF-8"));
			while ((line=bd.readLine()) != null) {
				if (line.indexOf(" ") == -1){
					lemma = line.substring(line.indexOf(":")+2,line.length()-1);
					pos=line.substring(0,1);
					word=lemma;
					lemmas.put(word, pos + lemma);
				}
				else {
					
					lemma = line.substring(line.indexOf(":")+2,line.indexOf(" ")-1);
					line = line.substring(line.indexOf(" ")+1);
					pos=line.substring(0,1);
					word=lemma;
					lemmas.put(word, pos + lemma);
					while(line.indexOf(" ")>-1){
						word=line.substring(3,line.indexOf(" ")-1);
						line = line.substring(line.indexOf(" ")+1);
						lemmas.put(word, pos + lemma);
					}
						word=line.substring(3,line.length()-1);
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
			
				
			AnnotationIndex tokenIndex = aJCas.getAnnotationIndex(RichToken.type);
			ArrayList RichTokens = new ArrayList();
			FSIterator tokenIterator = tokenIndex.iterator();
			while (tokenIterator.hasNext()) {
				
				RichToken token = (RichToken) tokenIterator.next();
				
				String value = (String)lemmas.get(token.getCoveredText().toLowerCase());
				if (value != null){
						// The lemma is used only when the first letter of the token's existing
						// part of speech matches the table's letter, ignoring case, so each token
						// must already carry a non-empty part-of-speech string. For example, value
						// "Nfoo" with token part of speech "Ncms" gives base "foo", while "Vmis"
						// falls back to the lowercased text.
						if(token.getPosString().substring(0, 1).equalsIgnoreCase(value.substring(0, 1))) {
							String lemma = value.substring(1);
							token.setBase(lemma);
							token.setPosString(token.getPosString());
						}
						else {	
							token.setBase(token.getCoveredText().toLowerCase());
						}		
				}
				else {
					
					// Words missing from the table get their lowercased text as base.
					token.setBase(token.getCoveredText().toLowerCase());
					token.setPosString(token.getPosString());
					
				}
					
			}
		
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}

	}


}
