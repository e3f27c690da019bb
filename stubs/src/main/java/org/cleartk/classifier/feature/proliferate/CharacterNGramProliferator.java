/*
 * Stand-in for org.cleartk.classifier.feature.proliferate.CharacterNGramProliferator (the ClearTK release with this API is not served): the characters of the value from start, length long,
 * counted from its left end (orientation 0) or its right end (1); nothing when the value is
 * shorter.
 */
package org.cleartk.classifier.feature.proliferate;

import java.util.Collections;
import java.util.List;

import org.cleartk.classifier.Feature;

public class CharacterNGramProliferator implements FeatureProliferator {

  private final int orientation;

  private final int start;

  private final int length;

  public CharacterNGramProliferator(int orientation, int start, int length) {
    this.orientation = orientation;
    this.start = start;
    this.length = length;
  }

  public List<Feature> proliferate(Feature feature) {
    String value = String.valueOf(feature.getValue());
    if (value.length() < start + length) return Collections.emptyList();
    int begin = orientation == 0 ? start : value.length() - start - length;
    String name = "NGram_" + (orientation == 0 ? "L" : "R") + start + "_" + length + "_" + feature.getName();
    return Collections.singletonList(new Feature(name, value.substring(begin, begin + length)));
  }
}
