/*
 * Stand-in for org.cleartk.classifier.jar.ClassifierBuilder (the ClearTK release with this API is not served): trains a model from the training data in a directory and puts it in the directory's
 * model.jar.
 */
package org.cleartk.classifier.jar;

import java.io.File;

import org.cleartk.classifier.Classifier;

public interface ClassifierBuilder<T> {

  void train(File dir, String[] args) throws Exception;

  void buildJar(File dir, String[] args) throws Exception;

  Class<? extends Classifier<T>> getClassifierClass();
}
