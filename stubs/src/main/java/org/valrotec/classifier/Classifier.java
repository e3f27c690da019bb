/*
 * Stand-in for org.valrotec.classifier.Classifier (the org.valrotec framework is not served):
 * the type of the classifiers a classifier builder names.
 */
package org.valrotec.classifier;

public interface Classifier<T> {
}
