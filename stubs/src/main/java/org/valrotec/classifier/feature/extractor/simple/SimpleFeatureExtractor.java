/*
 * Stand-in for org.valrotec.classifier.feature.extractor.simple.SimpleFeatureExtractor (the
 * org.valrotec framework is not served): features of one annotation.
 */
package org.valrotec.classifier.feature.extractor.simple;

import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.valrotec.ValrotecException;
import org.valrotec.classifier.Feature;

public interface SimpleFeatureExtractor {

  List<Feature> extract(JCas jCas, Annotation focusAnnotation) throws ValrotecException;
}
