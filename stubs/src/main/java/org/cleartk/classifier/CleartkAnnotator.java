/*
 * Stand-in for org.cleartk.classifier.CleartkAnnotator (the ClearTK release with this API is not served): the base type of the non-sequential annotators.
 */
package org.cleartk.classifier;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;

public abstract class CleartkAnnotator<T> extends JCasAnnotator_ImplBase {
}
