/*
 * Stand-in for org.cleartk.CleartkComponents (the ClearTK release with this API is not served):
 * descriptions of sequential annotators that classify with a model jar or write training data,
 * built by uimafit. Both declare TraceFeatures (false), which the feature-tracing annotators read.
 */
package org.cleartk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.resource.ResourceInitializationException;
import org.uimafit.factory.AnalysisEngineFactory;
import org.cleartk.classifier.CleartkSequentialAnnotator;

public class CleartkComponents {

  public static final String PARAM_TRACE_FEATURES = "TraceFeatures";

  public static AnalysisEngineDescription createCleartkSequentialAnnotator(
      Class<? extends CleartkSequentialAnnotator<?>> annotatorClass, String modelFileName)
      throws ResourceInitializationException {
    return AnalysisEngineFactory.createPrimitiveDescription(annotatorClass, PARAM_TRACE_FEATURES, false,
        CleartkSequentialAnnotator.PARAM_CLASSIFIER_JAR_PATH, modelFileName);
  }

  /** The sequential annotator writes maxent data (DefaultMaxentDataWriterFactory), whatever factory is named. */
  public static AnalysisEngineDescription createViterbiAnnotator(
      Class<? extends CleartkSequentialAnnotator<?>> annotatorClass, Class<?> dataWriterFactoryClass,
      String outputDirectory, Object... nameValuePairs) throws ResourceInitializationException {
    List<Object> parameters = new ArrayList<Object>(Arrays.asList(PARAM_TRACE_FEATURES, false,
        CleartkSequentialAnnotator.PARAM_OUTPUT_DIRECTORY, outputDirectory));
    parameters.addAll(Arrays.asList(nameValuePairs));
    return AnalysisEngineFactory.createPrimitiveDescription(annotatorClass, parameters.toArray());
  }
}
