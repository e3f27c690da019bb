/*
 * Stand-in for org.valrotec.classifier.liblinear.BinaryLIBLINEARClassifier (the org.valrotec
 * framework is not served): the type of binary LIBLINEAR classifiers and their feature encoder;
 * no binary LIBLINEAR job runs here.
 */
package org.valrotec.classifier.liblinear;

import java.io.IOException;
import java.util.jar.JarFile;

import org.valrotec.ValrotecException;
import org.valrotec.classifier.Classifier;
import org.valrotec.classifier.encoder.features.FeatureVectorEncoder;

public class BinaryLIBLINEARClassifier implements Classifier<Boolean> {

  protected FeatureVectorEncoder featuresEncoder = new FeatureVectorEncoder();

  public BinaryLIBLINEARClassifier(JarFile modelFile) throws IOException, ValrotecException {
  }
}
