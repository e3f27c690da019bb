/*
 * Stand-in for org.cleartk.classifier.libsvm.LIBSVMClassifier (the ClearTK release with this API is not served): the type of LIBSVM classifiers read from a model jar; no LIBSVM job runs here.
 */
package org.cleartk.classifier.libsvm;

import java.io.IOException;
import java.util.jar.JarFile;

import org.cleartk.classifier.Classifier;

public abstract class LIBSVMClassifier<INPUTOUTCOME_TYPE, OUTPUTOUTCOME_TYPE> implements Classifier<OUTPUTOUTCOME_TYPE> {

  public LIBSVMClassifier(JarFile modelFile) throws IOException {
  }

  protected abstract OUTPUTOUTCOME_TYPE decodePrediction(double prediction);
}
