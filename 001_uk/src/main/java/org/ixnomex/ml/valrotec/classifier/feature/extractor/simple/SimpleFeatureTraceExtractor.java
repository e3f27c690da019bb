package org.ixnomex.ml.valrotec.classifier.feature.extractor.simple;

import java.util.LinkedHashMap;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.valrotec.ValrotecException;
import org.valrotec.classifier.Feature;
import org.valrotec.classifier.feature.extractor.simple.SimpleFeatureExtractor;

/**
 * A feature extractor that also tells, for each feature, the annotation it was taken from.
 */
public interface SimpleFeatureTraceExtractor extends SimpleFeatureExtractor {

  LinkedHashMap<Feature, TOP> extractTrace(JCas jCas, Annotation focusAnnotation) throws ValrotecException;
}
