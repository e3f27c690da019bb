package UAIC;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;

/**
 * This class is used to launch the diacritics recovery component.
 * 
 */
public class DRMain extends JCasAnnotator_ImplBase {
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException
	{
		String result = "";
		
		try
		{
			//getting the text
			String docText = aJCas.getDocumentText();
			
			// Both getBytes and InputStreamReader use the platform default charset, so the bytes
			// are decoded with the same charset that encoded them.
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(docText.getBytes())));
			String line;
			
			DiacriticsRecovery dr = new DiacriticsRecovery();
			
			// readLine drops each line terminator, and putDiacritics appends "\n", so every line
			// in the result, the last one included, ends in "\n".
			while((line = br.readLine())!=null)
			{
				//initialize the text setting the sentenceWithoutDiacritics
				dr.setSentenceWithoutDiacritics(line);
				
				//adding a new text with diacritics to the result variable.
				result += dr.putDiacritics();
			}
			
			br.close();
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		
		// If reading failed part way, the lines already converted are still written to the CAS
		// here.
		try
		{
			//setting in aJCas the new text with diacritics (a CAS takes its text once: reset it first)
			aJCas.getCasImpl().enableReset(true);
			aJCas.reset();
			aJCas.setDocumentText(result);
		}
		catch(Exception e)
		{
			result += e.toString();
		}
	}
}
