/*
 * Stand-in for org.cleartk.classifier.liblinear.BinaryLIBLINEARClassifier (the ClearTK release with this API is not served): the type of binary LIBLINEAR classifiers and their feature encoder;
 * no binary LIBLINEAR job runs here.
 */
package org.cleartk.classifier.liblinear;

import java.io.IOException;
import java.util.jar.JarFile;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Classifier;
import org.cleartk.classifier.encoder.features.FeatureVectorEncoder;

public class BinaryLIBLINEARClassifier implements Classifier<Boolean> {

  protected FeatureVectorEncoder featuresEncoder = new FeatureVectorEncoder();

  public BinaryLIBLINEARClassifier(JarFile modelFile) throws IOException, CleartkException {
  }
}
