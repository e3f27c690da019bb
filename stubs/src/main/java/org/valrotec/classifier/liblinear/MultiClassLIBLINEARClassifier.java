/*
 * Stand-in for org.valrotec.classifier.liblinear.MultiClassLIBLINEARClassifier (the org.valrotec
 * framework is not served): the type of the classifier the LIBLINEAR builder names.
 */
package org.valrotec.classifier.liblinear;

import org.valrotec.classifier.Classifier;

public class MultiClassLIBLINEARClassifier implements Classifier<String> {
}
