package org.ixnomex.ml.cleartk.classifier.feature.extractor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;
import org.cleartk.util.AnnotationRetrieval;

/**
 * Applies an extractor to the annotations of a class that lie to the left ("L") or right ("R") of
 * the focus annotation inside the window: those at distance start to end - 1, 0 being the nearest.
 * Each feature is renamed orientation + distance + "_" + name, e.g. "L0_TypePath_base".
 */
public class WindowExtractor {

  private final Class<? extends Annotation> featureClass;

  private final SimpleFeatureExtractor extractor;

  private final String orientation;

  private final int start;

  private final int end;

  public WindowExtractor(Class<? extends Annotation> featureClass, SimpleFeatureExtractor extractor,
      String orientation, int start, int end) {
    this.featureClass = featureClass;
    this.extractor = extractor;
    this.orientation = orientation;
    this.start = start;
    this.end = end;
  }

  public List<Feature> extract(JCas jCas, Annotation focusAnnotation, Annotation window) throws CleartkException {
    return new ArrayList<Feature>(extractWithSources(jCas, focusAnnotation, window).keySet());
  }

  /** Each feature with the annotation it was taken from. */
  protected LinkedHashMap<Feature, TOP> extractWithSources(JCas jCas, Annotation focusAnnotation, Annotation window)
      throws CleartkException {
    List<Annotation> side = new ArrayList<Annotation>();
    for (Annotation annotation : AnnotationRetrieval.getAnnotations(jCas, window, featureClass)) {
      if (orientation.equals("L") ? annotation.getEnd() <= focusAnnotation.getBegin()
          : annotation.getBegin() >= focusAnnotation.getEnd()) {
        side.add(annotation);
      }
    }
    LinkedHashMap<Feature, TOP> features = new LinkedHashMap<Feature, TOP>();
    for (int distance = start; distance < end && distance < side.size(); distance++) {
      Annotation annotation = side.get(orientation.equals("L") ? side.size() - 1 - distance : distance);
      for (Feature feature : extractor.extract(jCas, annotation)) {
        features.put(new Feature(orientation + distance + "_" + feature.getName(), feature.getValue()), annotation);
      }
    }
    return features;
  }
}
