/*
 * Stand-in for org.valrotec.classifier.jar.ClassifierBuilder (the org.valrotec framework is not
 * served): trains a model from the training data in a directory and puts it in the directory's
 * model.jar.
 */
package org.valrotec.classifier.jar;

import java.io.File;

import org.valrotec.classifier.Classifier;

public interface ClassifierBuilder<T> {

  void train(File dir, String[] args) throws Exception;

  void buildJar(File dir, String[] args) throws Exception;

  Class<? extends Classifier<T>> getClassifierClass();
}
