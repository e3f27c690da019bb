/*
 * Stand-in for org.valrotec.classifier.liblinear.BinaryLIBLINEARClassifierBuilder (the
 * org.valrotec framework is not served): the type only; no binary LIBLINEAR job runs here.
 */
package org.valrotec.classifier.liblinear;

public class BinaryLIBLINEARClassifierBuilder {
}
