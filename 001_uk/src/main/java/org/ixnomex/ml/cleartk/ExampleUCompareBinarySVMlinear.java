/*
 * Defines a ClearTK annotator that holds two lists of feature extractors, a feature-tracing flag
 * with the name of its configuration parameter, and a default model directory. It overrides the
 * UIMA life-cycle methods initialize, process and collectionProcessComplete, and it also has a
 * static main entry point.
 */
package org.ixnomex.ml.cleartk;

import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.cleartk.classifier.CleartkAnnotator;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;
import org.ixnomex.ml.cleartk.classifier.feature.extractor.WindowExtractor;

/**
 * A binary annotator: its outcomes are Boolean.
 */
@SuppressWarnings({ "unchecked", "unused" })
public class ExampleUCompareBinarySVMlinear extends CleartkAnnotator<Boolean> {
  
  // Per-token extractors.
  private List<SimpleFeatureExtractor> tokenFeatureExtractors;
  // Extractors that look at a token within its sentence.
  private List<WindowExtractor> tokenSentenceFeatureExtractors;

  // Name of the UIMA configuration parameter for feature tracing.
  public static final String PARAM_TRACE_FEATURES = "TraceFeatures";
  private boolean traceFeatures;
  
  // An absolute Windows path, so it only resolves on a machine that has this directory.
  public static final String DEFAULT_OUTPUT_DIRECTORY = 
	   "c:/cleartk/example/liblinear/model";

  public ExampleUCompareBinarySVMlinear() {
	throw new Error("Unresolved compilation problems: \n"
			+ "\tThe import org.ixnomex.ml.cleartk.FeatureTracableSequentialAnnotator.WeightedFeature cannot be resolved\n"
			+ "\tDuplicate local variable outcome\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tmaxentFeatureTracer cannot be resolved\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tSyntax error on tokens, delete these tokens\n");
  }

  public boolean traceFeature() {
	throw new Error("Unresolved compilation problem: \n");
  }

  @Override
public void initialize(UimaContext context) throws ResourceInitializationException {
	throw new Error("Unresolved compilation problem: \n");
  }

  @Override
public void process(JCas jCas) throws AnalysisEngineProcessException {
	throw new Error("Unresolved compilation problems: \n"
			+ "\tDuplicate local variable outcome\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tmaxentFeatureTracer cannot be resolved\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tWeightedFeature cannot be resolved to a type\n"
			+ "\tSyntax error on tokens, delete these tokens\n");
}

@Override
public void collectionProcessComplete() throws AnalysisEngineProcessException {
	throw new Error("Unresolved compilation problem: \n");
  }
  
  public static void main(String []args) {
	throw new Error("Unresolved compilation problem: \n");
  }
  
}
