/*
 * Stand-in for org.cleartk.classifier.CleartkSequentialAnnotator (the ClearTK release with this API is not served). With OutputDirectory set it trains: subclasses hand each sequence to
 * sequentialDataWriter, which writes maxent training data there (jar.Train then builds the model).
 * Otherwise it classifies with the maxent model jar at ClassifierJarPath, left to right, each
 * instance also seeing the two outcomes before it.
 */
package org.cleartk.classifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.cleartk.CleartkException;
import org.cleartk.classifier.opennlp.DefaultMaxentDataWriterFactory;
import org.cleartk.classifier.opennlp.MaxentClassifier_ImplBase;
import org.cleartk.classifier.opennlp.MaxentSequentialDataWriter;

public abstract class CleartkSequentialAnnotator<T> extends JCasAnnotator_ImplBase {

  public static final String PARAM_OUTPUT_DIRECTORY = "OutputDirectory";

  public static final String PARAM_CLASSIFIER_JAR_PATH = "ClassifierJarPath";

  public static final int PREVIOUS_OUTCOMES = 2;

  protected MaxentSequentialDataWriter<T> sequentialDataWriter;

  private MaxentClassifier_ImplBase<T> classifier;

  @Override
  public void initialize(UimaContext context) throws ResourceInitializationException {
    super.initialize(context);
    String outputDirectory = (String) context.getConfigParameterValue(PARAM_OUTPUT_DIRECTORY);
    try {
      if (outputDirectory != null) {
        Boolean compress = (Boolean) context.getConfigParameterValue(DefaultMaxentDataWriterFactory.PARAM_COMPRESS);
        sequentialDataWriter = DefaultMaxentDataWriterFactory.createSequentialDataWriter(
            new File(outputDirectory), Boolean.TRUE.equals(compress));
      } else {
        String jarPath = (String) context.getConfigParameterValue(PARAM_CLASSIFIER_JAR_PATH);
        classifier = new MaxentClassifier_ImplBase<T>(new JarFile(jarPath)) {};
      }
    } catch (IOException e) {
      throw new ResourceInitializationException(e);
    }
  }

  public boolean isTraining() {
    return sequentialDataWriter != null;
  }

  public List<T> classifySequence(List<Instance<T>> instances) throws CleartkException {
    List<T> outcomes = new ArrayList<T>();
    for (Instance<T> instance : instances) {
      List<Feature> features = new ArrayList<Feature>(instance.getFeatures());
      features.addAll(previousOutcomeFeatures(outcomes));
      outcomes.add(classifier.classify(features));
    }
    return outcomes;
  }

  /** The outcomes just before the next position, nearest first; "<s>" before the first one. */
  public static List<Feature> previousOutcomeFeatures(List<?> previousOutcomes) {
    List<Feature> features = new ArrayList<Feature>();
    for (int k = 1; k <= PREVIOUS_OUTCOMES; k++) {
      int index = previousOutcomes.size() - k;
      features.add(new Feature("PreviousOutcome_" + k, index < 0 ? "<s>" : previousOutcomes.get(index)));
    }
    return features;
  }

  @Override
  public void collectionProcessComplete() throws AnalysisEngineProcessException {
    super.collectionProcessComplete();
    if (isTraining()) {
      try {
        sequentialDataWriter.finish();
      } catch (IOException e) {
        throw new AnalysisEngineProcessException(e);
      }
    }
  }
}
