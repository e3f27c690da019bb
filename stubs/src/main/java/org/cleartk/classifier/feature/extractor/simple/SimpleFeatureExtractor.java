/*
 * Stand-in for org.cleartk.classifier.feature.extractor.simple.SimpleFeatureExtractor (the ClearTK release with this API is not served): features of one annotation.
 */
package org.cleartk.classifier.feature.extractor.simple;

import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;

public interface SimpleFeatureExtractor {

  List<Feature> extract(JCas jCas, Annotation focusAnnotation) throws CleartkException;
}
