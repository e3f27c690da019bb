/*
 * Stand-in for the LbjNer tagger library (not served): the settings of a tagging run; the stand-in taggers
 * read labelTypes (labels outside it are not given) and normalizeTitleText.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

import java.util.Hashtable;

public class ParametersForLbjCode {

	public enum TokenizationScheme { LbjTokenizationScheme, DualTokenizationScheme }

	public enum InferenceMethods { GREEDY, BEAMSEARCH }

	public static ParametersForLbjCode currentParameters;

	public TextChunkRepresentationManager.EncodingScheme taggingEncodingScheme;
	public TokenizationScheme tokenizationScheme;
	public Hashtable<String, Boolean> featuresToUse;
	public String[] labelTypes;
	public InferenceMethods inferenceMethod;
	public int beamSize;
	public boolean thresholdPrediction;
	public int predictionConfidenceThreshold;
	public boolean forceNewSentenceOnLineBreaks;
	public boolean normalizeTitleText;
	public boolean keepOriginalFileTokenizationAndSentenceSplitting;
	public RandomLabelGenerator patternLabelRandomGenerator;
	public RandomLabelGenerator level1AggregationRandomGenerator;
	public RandomLabelGenerator prevPredictionsLevel1RandomGenerator;
	public RandomLabelGenerator prevPredictionsLevel2RandomGenerator;
}
