/*
 * Stand-in for org.cleartk.classifier.feature.proliferate.ProliferatingExtractor (the ClearTK release with this API is not served): the features of an extractor, followed by what each
 * proliferator makes of each of them.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;

public class ProliferatingExtractor implements SimpleFeatureExtractor {

  private final SimpleFeatureExtractor extractor;

  private final FeatureProliferator[] proliferators;

  public ProliferatingExtractor(SimpleFeatureExtractor extractor, FeatureProliferator... proliferators) {
    this.extractor = extractor;
    this.proliferators = proliferators;
  }

  public List<Feature> extract(JCas jCas, Annotation focusAnnotation) throws CleartkException {
    List<Feature> features = extractor.extract(jCas, focusAnnotation);
    List<Feature> all = new ArrayList<Feature>(features);
    for (FeatureProliferator proliferator : proliferators) {
      for (Feature feature : features) {
        all.addAll(proliferator.proliferate(feature));
      }
    }
    return all;
  }
}
