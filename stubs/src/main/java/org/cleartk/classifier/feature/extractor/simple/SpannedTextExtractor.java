/*
 * Stand-in for org.cleartk.classifier.feature.extractor.simple.SpannedTextExtractor (the ClearTK release with this API is not served): the covered text of the annotation.
 */
package org.cleartk.classifier.feature.extractor.simple;

import java.util.Collections;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.classifier.Feature;

public class SpannedTextExtractor implements SimpleFeatureExtractor {

  public List<Feature> extract(JCas jCas, Annotation focusAnnotation) {
    return Collections.singletonList(new Feature("SpannedText", focusAnnotation.getCoveredText()));
  }
}
