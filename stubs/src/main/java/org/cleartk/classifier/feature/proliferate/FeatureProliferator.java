/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): makes further features from a
 * feature's value.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.List;

import org.cleartk.classifier.Feature;

public interface FeatureProliferator {

  List<Feature> proliferate(Feature feature);
}
