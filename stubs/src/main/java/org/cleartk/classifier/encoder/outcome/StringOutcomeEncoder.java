/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): String outcomes are stored in
 * the model as they are.
 */
package org.cleartk.classifier.encoder.outcome;

public class StringOutcomeEncoder {

  public Object decode(String encodedOutcome) {
    return encodedOutcome;
  }
}
