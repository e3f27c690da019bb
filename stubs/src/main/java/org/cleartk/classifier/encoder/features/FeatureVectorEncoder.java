/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): encodes features as a vector of
 * indexes (from 1, given in order of first use) and values.
 */
package org.cleartk.classifier.encoder.features;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.util.featurevector.FeatureVector;

public class FeatureVectorEncoder {

  private final NameNumberFeaturesEncoder nameNumberEncoder = new NameNumberFeaturesEncoder();

  private final Map<String, Integer> indexes = new HashMap<String, Integer>();

  public FeatureVector encodeAll(List<Feature> features) throws CleartkException {
    FeatureVector vector = new FeatureVector();
    for (NameNumber nameNumber : nameNumberEncoder.encodeAll(features)) {
      Integer index = indexes.get(nameNumber.name);
      if (index == null) {
        index = indexes.size() + 1;
        indexes.put(nameNumber.name, index);
      }
      vector.set(index, nameNumber.number.doubleValue());
    }
    return vector;
  }
}
