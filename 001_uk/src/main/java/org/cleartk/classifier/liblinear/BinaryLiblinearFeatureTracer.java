/*
 * Wraps a binary LIBLINEAR classifier loaded from a model jar and reports, for one feature at a
 * time, whether the inherited features encoder turns that feature into anything at all.
 */
package org.cleartk.classifier.liblinear;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarFile;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.util.featurevector.FeatureVector;

public class BinaryLiblinearFeatureTracer extends BinaryLIBLINEARClassifier
{
  public BinaryLiblinearFeatureTracer(JarFile modelFile) throws IOException, CleartkException
  {
    super(modelFile);
  }

  public boolean isSkipped(Feature feature)
  {
    ArrayList<Feature> features = new ArrayList<Feature>();
    features.add(feature);
    FeatureVector list;
    try {
      list = featuresEncoder.encodeAll(features);
    } catch (CleartkException e) {
      e.printStackTrace();
      return true;
    }

    // A feature counts as skipped when its encoded vector has no entries; an encoder exception
    // also returns true after the stack trace is printed.
    if (!list.iterator().hasNext()) return true;
    else return false;
  }
  
  
  
  public AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> weights(
      List<Feature> features, int maxResults) throws CleartkException 
  {
    throw new Error("Unresolved compilation problem: \n\tThis method must return a result of type AbstractMap.SimpleEntry<LinkedHashMap<String,double[]>,float[]>\n");
  }
}
