package org.ixnomex.ml.valrotec;

/**
 * An annotator that can record, for each decision, the weights of the features behind it.
 */
public interface FeatureTracableInterface {
	boolean traceFeature();
}
