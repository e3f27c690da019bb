/*
 * Restores diacritics in a CAS's text, one line at a time, and replaces the text with the result,
 * marked as Romanian. Lines are split here, while DiacriticsRecovery splits words and picks each
 * word's most frequent form.
 */
package uk.ac.fenbelia.metanet.UAIC;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;

public class DiaRecMain extends JCasAnnotator_ImplBase {
	

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		// Collects one output line per input line, each ending in a newline; if reading fails, the
		// failure is passed on and the CAS keeps its text.
		String result="";
		try {
        	String docText = aJCas.getDocumentText();         
			
			BufferedReader br1 = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(docText.getBytes("UTF-8")), "UTF-8"));
			String sCurrentLine;

 
		    // Each new instance reloads the whole form list from its resource, so this load
		    // happens once per processed document.
		    DiacriticsRecovery dr = new DiacriticsRecovery();
		    while ((sCurrentLine = br1.readLine()) != null) {
		    	dr.setSentenceWithoutDiacritics(sCurrentLine);
				result+=dr.putDiacritics();
		    }
	        br1.close();
	        System.out.println("Result: "+result);
			} catch (Exception e) {
		      e.printStackTrace();
		      throw new AnalysisEngineProcessException(e);
		}
		try{
			
			// Reset must be enabled before reset is called, and reset clears the old text so a new
			// one can be set.
			aJCas.getCasImpl().enableReset(true);
			System.out.println("Mime"+aJCas.getSofaMimeType());
			aJCas.reset();
			System.out.println("Mime after result"+aJCas.getSofaMimeType());
			aJCas.setDocumentLanguage("ro");
			aJCas.setSofaDataString(result, "UTF-8");
			
		} catch (Exception e) { e.printStackTrace();	}
	}


}
