/*
 * Stand-in for org.valrotec.classifier.libsvm.MultiClassLIBSVMClassifierBuilder (the org.valrotec
 * framework is not served): the base of builders that train on training-data.libsvm; the
 * subclass trains.
 */
package org.valrotec.classifier.libsvm;

import org.valrotec.classifier.jar.ClassifierBuilder;

public abstract class MultiClassLIBSVMClassifierBuilder implements ClassifierBuilder<String> {
}
