/*
 * Stand-in for org.cleartk.classifier.Feature (the ClearTK release with this API is not served):
 * a named feature value; equal when name and value are equal.
 */
package org.cleartk.classifier;

public class Feature {

  private final String name;

  private final Object value;

  public Feature(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Feature)) return false;
    Feature feature = (Feature) other;
    return String.valueOf(name).equals(String.valueOf(feature.name))
        && String.valueOf(value).equals(String.valueOf(feature.value));
  }

  @Override
  public int hashCode() {
    return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
  }

  @Override
  public String toString() {
    return "Feature(" + name + ", " + value + ")";
  }
}
