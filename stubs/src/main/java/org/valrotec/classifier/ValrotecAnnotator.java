/*
 * Stand-in for org.valrotec.classifier.ValrotecAnnotator (the org.valrotec framework is not
 * served): the base type of the non-sequential annotators.
 */
package org.valrotec.classifier;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;

public abstract class ValrotecAnnotator<T> extends JCasAnnotator_ImplBase {
}
