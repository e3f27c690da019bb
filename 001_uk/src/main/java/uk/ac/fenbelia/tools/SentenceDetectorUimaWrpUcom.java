/*
 * Turns a CAS's document text into Sentence annotations: on each process call a fresh
 * SentenceDetector marks up the raw text, and every returned offset array becomes one indexed
 * Sentence.
 */
package uk.ac.fenbelia.tools;

import java.util.ArrayList;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Sentence;

/**
 * A simple wrapper to the SentenceDetector
 * 
 * Produces:
 * org.ixnomex.shared.syntactic.Sentence
 *  
 *
 */
public class SentenceDetectorUimaWrpUcom extends
        JCasAnnotator_ImplBase{

    private SentenceDetector sDetector;
	
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		String docText = aJCas.getDocumentText();
                sDetector = new SentenceDetector();
		ArrayList<int[]> sentOffsets = sDetector.markupRawText(docText);
		
		for (int i=0;i<sentOffsets.size();i++){
			int[] offSets = sentOffsets.get(i);
			// Only the third and fourth entries of each offset array are used, as the sentence's
			// begin and end in the document text.
			Sentence sentence = new Sentence(aJCas, offSets[2], offSets[3]);
			sentence.addToIndexes();
		}
		

		

	}

}
