/*
 * Stand-in for org.cleartk.classifier.util.featurevector.FeatureVector (the ClearTK release with this API is not served): index/value pairs in index order.
 */
package org.cleartk.classifier.util.featurevector;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FeatureVector implements Iterable<Map.Entry<Integer, Double>> {

  private final TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();

  public void set(int index, double value) {
    values.put(index, value);
  }

  public Iterator<Map.Entry<Integer, Double>> iterator() {
    return values.entrySet().iterator();
  }
}
