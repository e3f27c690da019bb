package org.ixnomex.analysis_engine;

import java.util.ArrayList;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.semantic.bio.Protein;

/**
 * Bug fixing, looks for pattern: (e.g. activated NF-kappa B protein) One of the
 * protein annotations results then in annotation that covers the word
 * "Protein".
 */
public class NLPBAEntityFilter extends JCasAnnotator_ImplBase{
	
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		TypeSystem typeSystem = jcas.getTypeSystem();
		FSIterator proteinIt = jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(Protein.class.getName()));	

		ArrayList<Protein> proteinsTobeRemoved = new ArrayList<Protein>();
		ArrayList<Protein> proteinsTobeAdded = new ArrayList<Protein>();
		
		Protein previousProtein = null;
		while(proteinIt.hasNext()) {
			Protein protein = (Protein) proteinIt.next();
			// Annotations covering one character or less are only removed and never replaced.
			if(protein.getCoveredText().length()<=1) {
				proteinsTobeRemoved.add(protein);
				continue;
			}
			// The bound keeps substring(end+1, end+8) in range. It skips the one character after
			// the protein and tests the next seven for "protein". For example, with end 10 it
			// tests characters 11 to 17, and the replacement ends at 18.
			if(protein.getEnd()+8<jcas.getDocumentText().length() && 
					jcas.getDocumentText().substring(protein.getEnd()+1, protein.getEnd()+8).startsWith("protein")) {
				proteinsTobeRemoved.add(protein);
				Protein newProtein = new Protein(jcas);
				newProtein.setBegin(protein.getBegin());
				newProtein.setEnd(protein.getEnd()+8);							
				proteinsTobeAdded.add(newProtein);
			}
			previousProtein = protein;
		}
		
		//finally adjust the feature structures (protein annotations with covered text "Protein"
		for(int i=0;i<proteinsTobeRemoved.size();i++) {
			// Index changes wait until the iterator above is exhausted, because changing the
			// Protein index while iterating it can invalidate the iterator.
			proteinsTobeRemoved.get(i).removeFromIndexes();			
		}
		for(int i=0;i<proteinsTobeAdded.size();i++) {
			proteinsTobeAdded.get(i).addToIndexes();
		}
		
	}	
}
