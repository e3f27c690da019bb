/*
 * Stand-in for org.valrotec.classifier.libsvm.LIBSVMClassifier (the org.valrotec framework is not
 * served): the type of LIBSVM classifiers read from a model jar; no LIBSVM job runs here.
 */
package org.valrotec.classifier.libsvm;

import java.io.IOException;
import java.util.jar.JarFile;

import org.valrotec.classifier.Classifier;

public abstract class LIBSVMClassifier<INPUTOUTCOME_TYPE, OUTPUTOUTCOME_TYPE> implements Classifier<OUTPUTOUTCOME_TYPE> {

  public LIBSVMClassifier(JarFile modelFile) throws IOException {
  }

  protected abstract OUTPUTOUTCOME_TYPE decodePrediction(double prediction);
}
