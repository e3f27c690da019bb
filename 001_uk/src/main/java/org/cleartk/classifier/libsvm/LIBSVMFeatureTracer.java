/*
 * Loads a LIBSVM classifier with string outcomes from a model jar through its parent, and declares
 * a weights query over a feature list plus the string decoding of numeric predictions.
 */
package org.cleartk.classifier.libsvm;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarFile;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;

public class LIBSVMFeatureTracer extends LIBSVMClassifier<String, String>
{

  public LIBSVMFeatureTracer(JarFile modelFile) throws IOException
  {
    super(modelFile);
  }

  /**
   * The signature matches the other feature tracers: a map from outcome name to per-feature
   * weights, paired with the feature values.
   */
  public AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> weights(
      List<Feature> features, int maxResults) throws CleartkException
  {
    throw new Error("Unresolved compilation problems: \n\tlibsvm.svmModel cannot be resolved to a type\n\tSyntax error, insert \"AssignmentOperator Expression\" to complete Assignment\n\tSyntax error, insert \";\" to complete Statement\n");
  }

  @Override
  protected String decodePrediction(double prediction)
  {
    throw new Error("Unresolved compilation problem: \n\tThe type LIBSVMFeatureTracer must implement the inherited abstract method LIBSVMClassifier<String,String>.decodePrediction(double)\n");
  }

}
