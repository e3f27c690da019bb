/*
 * Stand-in for org.valrotec.classifier.feature.proliferate.LowerCaseProliferator (the org.valrotec
 * framework is not served): the value in lower case.
 */
package org.valrotec.classifier.feature.proliferate;

import java.util.Collections;
import java.util.List;

import org.valrotec.classifier.Feature;

public class LowerCaseProliferator implements FeatureProliferator {

  public List<Feature> proliferate(Feature feature) {
    String value = String.valueOf(feature.getValue());
    return Collections.singletonList(new Feature("LowerCase_" + feature.getName(), value.toLowerCase()));
  }
}
