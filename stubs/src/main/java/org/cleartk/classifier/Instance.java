/*
 * Stand-in for org.cleartk.classifier.Instance (the ClearTK release with this API is not served):
 * the features of one classification and its outcome.
 */
package org.cleartk.classifier;

import java.util.ArrayList;
import java.util.List;

public class Instance<T> {

  private final List<Feature> features = new ArrayList<Feature>();

  private T outcome;

  public void add(Feature feature) {
    features.add(feature);
  }

  public void addAll(List<Feature> moreFeatures) {
    features.addAll(moreFeatures);
  }

  public List<Feature> getFeatures() {
    return features;
  }

  public T getOutcome() {
    return outcome;
  }

  public void setOutcome(T outcome) {
    this.outcome = outcome;
  }
}
