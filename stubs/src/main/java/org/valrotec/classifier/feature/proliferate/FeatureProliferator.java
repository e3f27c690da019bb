/*
 * Part of the org.valrotec stand-in (the framework is not served): makes further features from a
 * feature's value.
 */
package org.valrotec.classifier.feature.proliferate;

import java.util.List;

import org.valrotec.classifier.Feature;

public interface FeatureProliferator {

  List<Feature> proliferate(Feature feature);
}
