/*
 * UIMA annotator whose initialize and process steps are both empty, so running it adds nothing to
 * the CAS.
 */
package uk.ac.fenbelia.wrappers;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

public class EnjuWrapper extends JCasAnnotator_ImplBase {
	
	public void initialize(UimaContext context)
	throws ResourceInitializationException {
	}

	public void process(JCas aJCas) {
	}

}
