/*
 * Stand-in for org.cleartk.classifier.encoder.features.NameNumber (the ClearTK release with this API is not served): one encoded feature, a name and its number.
 */
package org.cleartk.classifier.encoder.features;

public class NameNumber {

  public final String name;

  public final Number number;

  public NameNumber(String name, Number number) {
    this.name = name;
    this.number = number;
  }

  @Override
  public String toString() {
    return name + "=" + number;
  }
}
