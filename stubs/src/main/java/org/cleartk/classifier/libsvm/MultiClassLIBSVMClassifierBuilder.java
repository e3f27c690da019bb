/*
 * Stand-in for org.cleartk.classifier.libsvm.MultiClassLIBSVMClassifierBuilder (the ClearTK release with this API is not served): the base of builders that train on training-data.libsvm; the
 * subclass trains.
 */
package org.cleartk.classifier.libsvm;

import org.cleartk.classifier.jar.ClassifierBuilder;

public abstract class MultiClassLIBSVMClassifierBuilder implements ClassifierBuilder<String> {
}
