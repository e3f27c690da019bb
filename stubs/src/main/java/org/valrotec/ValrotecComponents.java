/*
 * Stand-in for org.valrotec.ValrotecComponents (the org.valrotec framework is not served):
 * descriptions of sequential annotators that classify with a model jar or write training data,
 * built by uimafit. Both declare TraceFeatures (false), which the feature-tracing annotators read.
 */
package org.valrotec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.resource.ResourceInitializationException;
import org.uimafit.factory.AnalysisEngineFactory;
import org.valrotec.classifier.ValrotecSequentialAnnotator;

public class ValrotecComponents {

  public static final String PARAM_TRACE_FEATURES = "TraceFeatures";

  public static AnalysisEngineDescription createValrotecSequentialAnnotator(
      Class<? extends ValrotecSequentialAnnotator<?>> annotatorClass, String modelFileName)
      throws ResourceInitializationException {
    return AnalysisEngineFactory.createPrimitiveDescription(annotatorClass, PARAM_TRACE_FEATURES, false,
        ValrotecSequentialAnnotator.PARAM_CLASSIFIER_JAR_PATH, modelFileName);
  }

  /** The sequential annotator writes maxent data (DefaultMaxentDataWriterFactory), whatever factory is named. */
  public static AnalysisEngineDescription createViterbiAnnotator(
      Class<? extends ValrotecSequentialAnnotator<?>> annotatorClass, Class<?> dataWriterFactoryClass,
      String outputDirectory, Object... nameValuePairs) throws ResourceInitializationException {
    List<Object> parameters = new ArrayList<Object>(Arrays.asList(PARAM_TRACE_FEATURES, false,
        ValrotecSequentialAnnotator.PARAM_OUTPUT_DIRECTORY, outputDirectory));
    parameters.addAll(Arrays.asList(nameValuePairs));
    return AnalysisEngineFactory.createPrimitiveDescription(annotatorClass, parameters.toArray());
  }
}
