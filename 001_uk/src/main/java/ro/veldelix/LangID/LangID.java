/*
 * Sets the document language to whatever LangIDWSRun.getLanguage returns for the full text,
 * including its fallback values "unknown" and "uncertain".
 */
package ro.veldelix.LangID;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;

public class LangID extends JCasAnnotator_ImplBase 
{

    @Override
    public void process(JCas jcas) throws AnalysisEngineProcessException
    {
	LangIDWSRun run = new LangIDWSRun();
	
	String language = run.getLanguage(jcas.getDocumentText());
	jcas.setDocumentLanguage(language);
    }
}
