/*
 * Exposes a maxent classifier's GIS model parameters for a given feature list. weights converts
 * the features to evaluation parameters, keeps them for getEvalParams, pulls a per-outcome,
 * per-predicate weight table through getWeight, and keys each row by the decoded outcome name.
 * encode shows how a single feature is encoded. getEvalParams returns null until weights has run.
 */
package org.cleartk.classifier.opennlp;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarFile;

import opennlp.maxent.GISModel;
import opennlp.model.Context;
import opennlp.model.IndexHashTable;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.encoder.features.NameNumber;

public class MaxentFeatureTracer extends MaxentClassifier
{
  private MaxentClassifier_ImplBase<String>.EvalParams evalParams;

  public MaxentClassifier_ImplBase<String>.EvalParams getEvalParams()
  {
    return evalParams;
  }

  public MaxentFeatureTracer(JarFile modelFile) throws IOException
  {
    super(modelFile);
  }
  
  public NameNumber encode(Feature feature)
  {
    ArrayList<Feature> features = new ArrayList<Feature>();
    features.add(feature);

    List<NameNumber> list;
    try {
      list = featuresEncoder.encodeAll(features);
    } catch (CleartkException e) {
      e.printStackTrace();
      return null;
    }
    // Returns the first encoded name/number pair, or null when the encoder yields nothing or
    // throws.
    if (list.isEmpty()) return null;
    else return list.get(0);
  }
  
  
  
  public AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> weights(
      List<Feature> features, int maxResults) throws CleartkException 
  {
    evalParams = convertToEvalParams(features);
    double [][]weights=getWeight(evalParams.getContext(),evalParams.getValues(),(GISModel) model);
    // Slot 2 holds the outcome-name array that getWeight sizes its rows by, so row i of weights
    // belongs to encodedOutcomes[i].
    String[] encodedOutcomes = (String[]) model.getDataStructures()[2];
    LinkedHashMap<String, double[]> returnMap = new LinkedHashMap<String, double[]>();
    for (int i=0; i < weights.length; i++)
    { 
      
      // Outcomes that decode to the same name overwrite each other, and the later index wins.
      returnMap.put(
          (String) outcomeEncoder.decode(encodedOutcomes[i]),
          weights[i]);
    }
    AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]> entry = new AbstractMap.SimpleEntry<LinkedHashMap<String, double[]>, float[]>(
        returnMap, evalParams.getValues());
    return entry;
  }
  
  
  /**
   * The model's parameter of each predicate of the context for each outcome: [outcome][i] for
   * stringContext[i], 0 where the model has no parameter (unknown predicate or outcome not seen
   * with it).
   */
  @SuppressWarnings("unchecked")
  public static double[][] getWeight(String[] stringContext, float[] values, GISModel gisModel){
    Object[] dataStructures = gisModel.getDataStructures();
    Context[] params = (Context[]) dataStructures[0];
    IndexHashTable<String> predicateIndex = (IndexHashTable<String>) dataStructures[1];
    double[][] weights = new double[((String[]) dataStructures[2]).length][stringContext.length];
    for (int i = 0; i < stringContext.length; i++)
    {
      // An unknown predicate gives a negative index and leaves column i at zero for every outcome;
      // for a context {a, x} where only a is known, column 0 is filled and column 1 stays zero.
      int predicate = predicateIndex.get(stringContext[i]);
      if (predicate < 0) continue;
      int[] outcomes = params[predicate].getOutcomes();
      double[] parameters = params[predicate].getParameters();
      for (int j = 0; j < outcomes.length; j++)
        weights[outcomes[j]][i] = parameters[j];
    }
    return weights;
  }
  
  public static void main(String[] args){
    throw new Error("Unresolved compilation problems: \n\txmiFile cannot be resolved\n\txmiFile cannot be resolved\n");
  }
}
