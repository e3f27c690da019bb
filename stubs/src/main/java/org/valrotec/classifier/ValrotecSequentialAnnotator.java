package org.valrotec.classifier;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;

/**
 * Stand-in for the sequential annotator of the valrotec machine-learning framework for UIMA,
 * which is not served. So far only what its subclasses in the build use: a JCas annotator typed
 * by its outcome, initialized through UIMA.
 */
public abstract class ValrotecSequentialAnnotator<T> extends JCasAnnotator_ImplBase {
}
