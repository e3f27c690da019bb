package org.ixnomex.ml.cleartk;

import org.cleartk.classifier.Feature;

/**
 * An annotator that can record, for each outcome, the features and weights that led to it.
 */
public interface FeatureTracableInterface {

  boolean traceFeature();

  /**
   * A feature with its model weight and its value. Ordered by descending |weight * value|, then by
   * feature name and value, so that the strongest features come first and distinct features stay
   * apart.
   */
  public static class WeightedFeature implements Comparable<WeightedFeature> {

    private final double weight;

    private final float value;

    private final Feature feature;

    public WeightedFeature(double weight, float value, Feature feature) {
      this.weight = weight;
      this.value = value;
      this.feature = feature;
    }

    public double getWeight() {
      return weight;
    }

    public float getValue() {
      return value;
    }

    public Feature getFeature() {
      return feature;
    }

    public int compareTo(WeightedFeature other) {
      int byStrength = Double.compare(Math.abs(other.weight * other.value), Math.abs(weight * value));
      if (byStrength != 0) return byStrength;
      int byName = String.valueOf(feature.getName()).compareTo(String.valueOf(other.feature.getName()));
      if (byName != 0) return byName;
      return String.valueOf(feature.getValue()).compareTo(String.valueOf(other.feature.getValue()));
    }

    @Override
    public String toString() {
      return feature + " " + weight + " * " + value;
    }
  }
}
