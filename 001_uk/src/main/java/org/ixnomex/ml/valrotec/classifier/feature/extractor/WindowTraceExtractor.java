package org.ixnomex.ml.valrotec.classifier.feature.extractor;

import java.util.LinkedHashMap;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.valrotec.ValrotecException;
import org.valrotec.classifier.Feature;
import org.valrotec.classifier.feature.extractor.simple.SimpleFeatureExtractor;

/**
 * A window extractor that also tells, for each feature, the annotation it was taken from.
 */
public class WindowTraceExtractor extends WindowExtractor {

  public WindowTraceExtractor(Class<? extends Annotation> featureClass, SimpleFeatureExtractor extractor,
      String orientation, int start, int end) {
    super(featureClass, extractor, orientation, start, end);
  }

  public LinkedHashMap<Feature, TOP> extractTrace(JCas jCas, Annotation focusAnnotation, Annotation window)
      throws ValrotecException {
    return extractWithSources(jCas, focusAnnotation, window);
  }
}
