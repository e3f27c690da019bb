/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): encodes features as names with
 * numbers. A number keeps its name and value; true becomes the name with 1; any other value becomes
 * "name_value" with 1. Null and false values give nothing.
 */
package org.cleartk.classifier.encoder.features;

import java.util.ArrayList;
import java.util.List;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;

public class NameNumberFeaturesEncoder {

  public List<NameNumber> encodeAll(List<Feature> features) throws CleartkException {
    List<NameNumber> encoded = new ArrayList<NameNumber>();
    for (Feature feature : features) {
      Object value = feature.getValue();
      if (value instanceof Number) {
        encoded.add(new NameNumber(feature.getName(), (Number) value));
      } else if (Boolean.TRUE.equals(value)) {
        encoded.add(new NameNumber(feature.getName(), 1));
      } else if (value != null && !Boolean.FALSE.equals(value)) {
        encoded.add(new NameNumber(feature.getName() + "_" + value, 1));
      }
    }
    return encoded;
  }
}
