/*
 * Reads the number parameter on each process call and, when D.d is true, prints it with the
 * current stack frame; nothing in the CAS is changed.
 */
package org.ixnomex.comparable.analysis_engine;

import d.D;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;

/** No Operation.
 * 
 *
 */
public class NoOperation extends JCasAnnotator_ImplBase {

    /** Parameter declaration of the number.
     */
    public static final String PARAM_NUBMER = "number";

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		Integer number = (Integer) getContext().getConfigParameterValue(PARAM_NUBMER);
		// Element 1 of the stack trace is normally the frame of process itself.
		if (D.d) System.out.println("number = " + number + " " + Thread.currentThread().getStackTrace()[1]);
	}

}
