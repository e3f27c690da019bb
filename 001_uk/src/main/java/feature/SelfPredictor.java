/*
 * Loads a trained self model with its feature and label indexes from files sharing the prefix
 * corpus name plus ".", and turns a text into labels. Every class with probability at least 0.5
 * becomes a feature of value 1.0, and prefix plus NONE is returned when no class reaches it.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

public class SelfPredictor {
  
  private Config config;
  private String TRAINBASE;
  private SelfFeatureGenerator fg;
  private LabelManager labelManager;
  private Model model;
  
  public SelfPredictor(Config config, String corpusName){
    this.config=config;
    TRAINBASE=corpusName+".";
    
    fg=new SelfFeatureGenerator(this.config,TRAINBASE+"features.txt.gz");
    labelManager=new LabelManager(this.config,TRAINBASE+"labels.txt.gz");
    BufferedReader modelBr;
    try {
      modelBr = FileAccessor.newReader(TRAINBASE+"model"+".gz");
      model = Linear.loadModel(modelBr);
      modelBr.close();
    } catch (IOException e) {
      // A model that cannot be read surfaces as an unchecked exception instead of ending the
      // process.
      throw new RuntimeException("Could not load model "+TRAINBASE+"model.gz", e);
    }
    
    
  }
  
  
  public Map<String,Float> predict(String text, String prefix){
    Map<Integer,Float> fv=fg.getFeatureVector(text);
    Map<String,Float> predValues = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
    
    int[] modelLabels = model.getLabels(); 
    double[] dec_values=new double[model.getNrClass()];
    FeatureNode[] x=FeatureGenerator.getFeatureNode(fv,model);
    Linear.predictEachProbability(model, x, dec_values);
    for(int i=0;i<model.getNrClass();i++){
      // E.g. probabilities 0.6, 0.3, 0.1 keep only the first label, while 0.4, 0.35, 0.25 give
      // prefix plus NONE.
      if(dec_values[i]>=0.5)
        predValues.put(prefix+labelManager.getIndexLabel(modelLabels[i]), (float)1.0);
    }
    if(predValues.size()==0)
      predValues.put(prefix+"NONE", (float)1.0);
    return predValues;
  }
}
