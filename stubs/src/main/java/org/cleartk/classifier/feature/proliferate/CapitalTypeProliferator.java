/*
 * Stand-in for org.cleartk.classifier.feature.proliferate.CapitalTypeProliferator (the ClearTK release with this API is not served): how the value's letters are capitalised.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.Collections;
import java.util.List;

import org.cleartk.classifier.Feature;

public class CapitalTypeProliferator implements FeatureProliferator {

  public List<Feature> proliferate(Feature feature) {
    String value = String.valueOf(feature.getValue());
    boolean upper = !value.equals(value.toLowerCase());
    boolean lower = !value.equals(value.toUpperCase());
    String type;
    if (upper && !lower) type = "ALL_UPPERCASE";
    else if (lower && !upper) type = "ALL_LOWERCASE";
    else if (upper && Character.isUpperCase(value.charAt(0))
        && value.substring(1).equals(value.substring(1).toLowerCase())) type = "INITIAL_UPPERCASE";
    else if (upper) type = "MIXED_CASE";
    else return Collections.emptyList();
    return Collections.singletonList(new Feature("CapitalType_" + feature.getName(), type));
  }
}
