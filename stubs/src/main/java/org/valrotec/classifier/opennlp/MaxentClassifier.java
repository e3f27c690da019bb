/*
 * Stand-in for org.valrotec.classifier.opennlp.MaxentClassifier (the org.valrotec framework is not
 * served): the maxent classifier of String outcomes.
 */
package org.valrotec.classifier.opennlp;

import java.io.IOException;
import java.util.jar.JarFile;

public class MaxentClassifier extends MaxentClassifier_ImplBase<String> {

  public MaxentClassifier(JarFile modelFile) throws IOException {
    super(modelFile);
  }
}
