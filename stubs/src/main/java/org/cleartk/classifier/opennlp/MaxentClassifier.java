/*
 * Stand-in for org.cleartk.classifier.opennlp.MaxentClassifier (the ClearTK release with this API is not served): the maxent classifier of String outcomes.
 */
package org.cleartk.classifier.opennlp;

import java.io.IOException;
import java.util.jar.JarFile;

public class MaxentClassifier extends MaxentClassifier_ImplBase<String> {

  public MaxentClassifier(JarFile modelFile) throws IOException {
    super(modelFile);
  }
}
