/*
 * Builds the LBJ tagger's parameter set from plain strings and flags. It turns the scheme and
 * method names into enum constants and marks each listed feature as enabled. It then creates four
 * random label generators from the label types and encoding scheme, and publishes the finished
 * object as the shared current parameters.
 */
package org.welberen.fenbelia;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.ParametersForLbjCode;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.RandomLabelGenerator;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.TextChunkRepresentationManager;

import java.util.Hashtable;

public class Parameters extends ParametersForLbjCode
{
  public Parameters(String tagSch
                   ,String tokSch
                   ,String[] feats
                   ,String[] labels
                   ,String infMeth
                   ,int beam
                   ,boolean threshPredict
                   ,int predictConf
                   ,boolean sentBreaks
                   ,boolean normTitle
                   ,boolean keepSplitting
                   )
  {
    // Enum valueOf matches names exactly and case-sensitively, so an unknown or lower-case name
    // throws IllegalArgumentException and no parameters are built.
    taggingEncodingScheme = TextChunkRepresentationManager.EncodingScheme.valueOf(tagSch);
    tokenizationScheme = TokenizationScheme.valueOf(tokSch);
    featuresToUse = new Hashtable<String, Boolean>();
    // A duplicate feature name just stores true again, and a feature that is not listed is absent
    // from the table rather than mapped to false.
    for (String feat: feats)
    {
      System.out.println("Adding feature: " + feat);
      featuresToUse.put(feat, true);
    }
    // Only the array reference is stored, so the caller and this object share one array.
    labelTypes = labels;
    inferenceMethod = InferenceMethods.valueOf(infMeth);
    beamSize = beam;
    thresholdPrediction = threshPredict;
    predictionConfidenceThreshold = predictConf;
    forceNewSentenceOnLineBreaks = sentBreaks;
    normalizeTitleText = normTitle;
    keepOriginalFileTokenizationAndSentenceSplitting = keepSplitting;

    // Initialize the random label generators.
    patternLabelRandomGenerator =
      new RandomLabelGenerator(labelTypes, taggingEncodingScheme);
    level1AggregationRandomGenerator =
      new RandomLabelGenerator(labelTypes, taggingEncodingScheme);
    prevPredictionsLevel1RandomGenerator =
      new RandomLabelGenerator(labelTypes, taggingEncodingScheme);
    prevPredictionsLevel2RandomGenerator =
      new RandomLabelGenerator(labelTypes, taggingEncodingScheme);

    // Fill in the static variable so it can be found everywhere.
    currentParameters = this;

  }

}
