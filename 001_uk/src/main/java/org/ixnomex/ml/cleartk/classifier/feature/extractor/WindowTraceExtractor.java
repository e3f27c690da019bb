/*
 * Makes WindowExtractor's protected extractWithSources public as extractTrace, so callers get each
 * window feature keyed to the annotation it was taken from.
 */
package org.ixnomex.ml.cleartk.classifier.feature.extractor;

import java.util.LinkedHashMap;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;

/**
 * A window extractor that also tells, for each feature, the annotation it was taken from.
 */
public class WindowTraceExtractor extends WindowExtractor {

  public WindowTraceExtractor(Class<? extends Annotation> featureClass, SimpleFeatureExtractor extractor,
      String orientation, int start, int end) {
    super(featureClass, extractor, orientation, start, end);
  }

  /**
   * Entries come nearest annotation first, then outward, each in the order the inner extractor
   * gives its features.
   */
  public LinkedHashMap<Feature, TOP> extractTrace(JCas jCas, Annotation focusAnnotation, Annotation window)
      throws CleartkException {
    return extractWithSources(jCas, focusAnnotation, window);
  }
}
