/*
 * Stand-in for org.cleartk.classifier.feature.proliferate.LowerCaseProliferator (the ClearTK release with this API is not served): the value in lower case.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.Collections;
import java.util.List;

import org.cleartk.classifier.Feature;

public class LowerCaseProliferator implements FeatureProliferator {

  public List<Feature> proliferate(Feature feature) {
    String value = String.valueOf(feature.getValue());
    return Collections.singletonList(new Feature("LowerCase_" + feature.getName(), value.toLowerCase()));
  }
}
