/*
 * Stand-in for org.valrotec.classifier.feature.extractor.simple.SpannedTextExtractor (the
 * org.valrotec framework is not served): the covered text of the annotation.
 */
package org.valrotec.classifier.feature.extractor.simple;

import java.util.Collections;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.valrotec.classifier.Feature;

public class SpannedTextExtractor implements SimpleFeatureExtractor {

  public List<Feature> extract(JCas jCas, Annotation focusAnnotation) {
    return Collections.singletonList(new Feature("SpannedText", focusAnnotation.getCoveredText()));
  }
}
