/*
 * Stand-in for org.cleartk.classifier.liblinear.MultiClassLIBLINEARClassifier (the ClearTK release with this API is not served): the type of the classifier the LIBLINEAR builder names.
 */
package org.cleartk.classifier.liblinear;

import org.cleartk.classifier.Classifier;

public class MultiClassLIBLINEARClassifier implements Classifier<String> {
}
