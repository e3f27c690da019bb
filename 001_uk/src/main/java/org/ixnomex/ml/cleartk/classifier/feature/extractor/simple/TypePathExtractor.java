package org.ixnomex.ml.cleartk.classifier.feature.extractor.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.classifier.Feature;

/**
 * The value of the feature named by the path (e.g. "base") of an annotation of the given class,
 * as the feature "TypePath_" + path. Annotations of other classes, and unset values, give none.
 */
public class TypePathExtractor implements SimpleFeatureTraceExtractor {

  private final Class<? extends Annotation> annotationClass;

  private final String path;

  public TypePathExtractor(Class<? extends Annotation> annotationClass, String path) {
    this.annotationClass = annotationClass;
    this.path = path;
  }

  public List<Feature> extract(JCas jCas, Annotation focusAnnotation) {
    return new ArrayList<Feature>(extractTrace(jCas, focusAnnotation).keySet());
  }

  public LinkedHashMap<Feature, TOP> extractTrace(JCas jCas, Annotation focusAnnotation) {
    LinkedHashMap<Feature, TOP> trace = new LinkedHashMap<Feature, TOP>();
    if (annotationClass.isInstance(focusAnnotation)) {
      org.apache.uima.cas.Feature feature = focusAnnotation.getType().getFeatureByBaseName(path);
      String value = feature == null ? null : focusAnnotation.getFeatureValueAsString(feature);
      if (value != null) trace.put(new Feature("TypePath_" + path, value), focusAnnotation);
    }
    return trace;
  }
}
