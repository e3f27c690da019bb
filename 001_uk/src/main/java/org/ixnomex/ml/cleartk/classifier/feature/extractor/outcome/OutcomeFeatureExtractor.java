/*
 * Contract for a serializable extractor that is configured from a UIMA context and then turns a
 * list of window and outcome objects into ClearTK features.
 */
package org.ixnomex.ml.cleartk.classifier.feature.extractor.outcome;

import java.io.Serializable;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;
import org.cleartk.classifier.Feature;
import org.uimafit.factory.initializable.Initializable;

public interface OutcomeFeatureExtractor extends Serializable, Initializable {

	  /**
	   * Called to configure this extractor.
	   */
	  void initialize(UimaContext context) throws ResourceInitializationException;

	  List<Feature> extractFeatures(List<Object> windowAndOutcome);

}
