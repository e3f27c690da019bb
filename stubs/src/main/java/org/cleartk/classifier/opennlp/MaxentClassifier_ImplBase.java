/*
 * Stand-in for org.cleartk.classifier.opennlp.MaxentClassifier_ImplBase (the ClearTK release with this API is not served): classifies features with the opennlp maxent model of a model jar.
 */
package org.cleartk.classifier.opennlp;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.jar.JarFile;

import opennlp.maxent.io.BinaryGISModelReader;
import opennlp.model.MaxentModel;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Classifier;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.encoder.features.NameNumber;
import org.cleartk.classifier.encoder.features.NameNumberFeaturesEncoder;
import org.cleartk.classifier.encoder.outcome.StringOutcomeEncoder;

public abstract class MaxentClassifier_ImplBase<T> implements Classifier<T> {

  protected MaxentModel model;

  protected NameNumberFeaturesEncoder featuresEncoder = new NameNumberFeaturesEncoder();

  /**
   * The String encoder is fixed here, whatever T is, so classify returns the model's outcome
   * string cast to T, while ClearTK's classifiers load their encoders from the model jar.
   */
  protected StringOutcomeEncoder outcomeEncoder = new StringOutcomeEncoder();

  public MaxentClassifier_ImplBase(JarFile modelFile) throws IOException {
    DataInputStream in = new DataInputStream(modelFile.getInputStream(modelFile.getEntry(MaxentClassifierBuilder.MODEL_NAME)));
    model = new BinaryGISModelReader(in).getModel();
    in.close();
  }

  /** The maxent context and values of encoded features: one entry per encoded feature, in order. */
  public class EvalParams {

    private final String[] context;

    private final float[] values;

    EvalParams(String[] context, float[] values) {
      this.context = context;
      this.values = values;
    }

    public String[] getContext() {
      return context;
    }

    public float[] getValues() {
      return values;
    }
  }

  public EvalParams convertToEvalParams(List<Feature> features) throws CleartkException {
    List<NameNumber> encoded = featuresEncoder.encodeAll(features);
    String[] context = new String[encoded.size()];
    float[] values = new float[encoded.size()];
    for (int i = 0; i < context.length; i++) {
      context[i] = encoded.get(i).name;
      values[i] = encoded.get(i).number.floatValue();
    }
    return new EvalParams(context, values);
  }

  @SuppressWarnings("unchecked")
  public T classify(List<Feature> features) throws CleartkException {
    EvalParams evalParams = convertToEvalParams(features);
    return (T) outcomeEncoder.decode(model.getBestOutcome(model.eval(evalParams.getContext(), evalParams.getValues())));
  }
}
