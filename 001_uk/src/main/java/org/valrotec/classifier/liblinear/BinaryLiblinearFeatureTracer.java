package org.valrotec.classifier.liblinear;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarFile;

import org.valrotec.ValrotecException;
import org.valrotec.classifier.Feature;
import org.valrotec.classifier.util.featurevector.FeatureVector;

/**
 * A binary liblinear classifier that can check single features against its features encoder.
 */
public class BinaryLiblinearFeatureTracer extends BinaryLIBLINEARClassifier
{
  public BinaryLiblinearFeatureTracer(JarFile modelFile) throws IOException, ValrotecException
  {
    super(modelFile);
  }

  /**
   * Returns true when encoding this one feature yields no element or throws. Returns false only if
   * at least one encoded element results.
   */
  public boolean isSkipped(Feature feature)
  {
    ArrayList<Feature> features = new ArrayList<Feature>();
    features.add(feature);
    FeatureVector list;
    try {
      list = featuresEncoder.encodeAll(features);
    } catch (ValrotecException e) {
      e.printStackTrace();
      return true;
    }

    if (!list.iterator().hasNext()) return true;
    else return false;
  }
  
  
  
  public AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> weights(
      List<Feature> features, int maxResults) throws ValrotecException 
  {
    throw new Error("Unresolved compilation problem: \n\tThis method must return a result of type AbstractMap.SimpleEntry<LinkedHashMap<String,double[]>,float[]>\n");
  }
}
