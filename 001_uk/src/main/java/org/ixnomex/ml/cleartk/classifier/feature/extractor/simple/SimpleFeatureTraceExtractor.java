package org.ixnomex.ml.cleartk.classifier.feature.extractor.simple;

import java.util.LinkedHashMap;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor;

/**
 * A feature extractor that also tells, for each feature, the annotation it was taken from.
 */
public interface SimpleFeatureTraceExtractor extends SimpleFeatureExtractor {

  LinkedHashMap<Feature, TOP> extractTrace(JCas jCas, Annotation focusAnnotation) throws CleartkException;
}
