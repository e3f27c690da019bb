/*
 * Stand-in for org.cleartk.classifier.feature.proliferate.NumericTypeProliferator (the ClearTK release with this API is not served): whether the value is digits, digits with letters, or has
 * some digits.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.Collections;
import java.util.List;

import org.cleartk.classifier.Feature;

public class NumericTypeProliferator implements FeatureProliferator {

  public List<Feature> proliferate(Feature feature) {
    String value = String.valueOf(feature.getValue());
    String type;
    if (value.matches("\\d+")) type = "DIGITS";
    else if (value.matches(".*\\d.*") && value.matches(".*\\p{L}.*")) type = "ALPHANUMERIC";
    else if (value.matches(".*\\d.*")) type = "SOME_DIGITS";
    else return Collections.emptyList();
    return Collections.singletonList(new Feature("NumericType_" + feature.getName(), type));
  }
}
