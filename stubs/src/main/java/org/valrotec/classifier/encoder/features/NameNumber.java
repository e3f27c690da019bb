/*
 * Stand-in for org.valrotec.classifier.encoder.features.NameNumber (the org.valrotec framework is
 * not served): one encoded feature, a name and its number.
 */
package org.valrotec.classifier.encoder.features;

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
