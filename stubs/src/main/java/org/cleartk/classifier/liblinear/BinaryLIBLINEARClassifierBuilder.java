/*
 * Stand-in for org.cleartk.classifier.liblinear.BinaryLIBLINEARClassifierBuilder (the ClearTK release with this API is not served): the type only; no binary LIBLINEAR job runs here.
 */
package org.cleartk.classifier.liblinear;

public class BinaryLIBLINEARClassifierBuilder {
}
