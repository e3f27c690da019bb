/*
 * Reads the annotator's configuration at initialization into protected fields that extending code
 * can use: the trace flag, three arrays of extractor scripts, a candidate iterator script, and the
 * token, window and outcome type and feature names. Processing a CAS does nothing here.
 */
package org.ixnomex.ml.cleartk;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.cleartk.classifier.CleartkSequentialAnnotator;

public class FeatureTracableSequentialAnnotator extends CleartkSequentialAnnotator<String> implements FeatureTracableInterface {

	/**
	 * Shared by all instances; renders weights with exactly four decimals, so 1.5 becomes
	 * "1.5000".
	 */
	public static NumberFormat weightNumberFormat = new DecimalFormat("0.0000");
	/**
	 * Renders values with exactly two decimals, so 2 becomes "2.00".
	 */
	public static NumberFormat valueNumberFormat = new DecimalFormat("0.00");

	private boolean traceFeatures = false;
	
	/**
	 * Reports the TraceFeatures setting read in initialize; it stays false until then.
	 */
	public boolean traceFeature() {
		return traceFeatures;
	}
	
	// parameters

	protected String[] simpleFeatureExtractorScripts;

	protected String[] windowExtractorScripts;

	protected String[] annotationPairFeatureExtractorScripts;

	protected String tokenTypeString;

	protected String windowTypeString;

	protected String outcomeTypeString;

	protected String outcomeFeatureString;

	protected String candidateIteratorScript;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		
		// TraceFeatures must be set, because a null value from the context throws
		// NullPointerException when unboxed to the primitive field.
		traceFeatures = (Boolean) context.getConfigParameterValue("TraceFeatures");
		
		simpleFeatureExtractorScripts = (String[]) context.getConfigParameterValue("SimpleFeatureExtractors");
		windowExtractorScripts = (String[]) context.getConfigParameterValue("WindowFeatureExtractors");
		annotationPairFeatureExtractorScripts = (String[]) context.getConfigParameterValue("AnnotationPairFeatureExtractors");
		candidateIteratorScript = (String) context.getConfigParameterValue("CandidateIterator");
		tokenTypeString = (String) context.getConfigParameterValue("TokenType");
		windowTypeString = (String) context.getConfigParameterValue("WindowType");
		outcomeTypeString = (String) context.getConfigParameterValue("OutcomeType");
		outcomeFeatureString = (String) context.getConfigParameterValue("OutcomeFeature");
	}
	
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
	}
	
}
