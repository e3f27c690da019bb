/*
 * Stand-in for org.cleartk.classifier.Classifier (the ClearTK release with this API is not served):
 * the type of the classifiers a classifier builder names.
 */
package org.cleartk.classifier;

public interface Classifier<T> {
}
