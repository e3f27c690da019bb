/*
 * Part of the org.valrotec stand-in (the framework is not served): String outcomes are stored in
 * the model as they are.
 */
package org.valrotec.classifier.encoder.outcome;

public class StringOutcomeEncoder {

  public Object decode(String encodedOutcome) {
    return encodedOutcome;
  }
}
