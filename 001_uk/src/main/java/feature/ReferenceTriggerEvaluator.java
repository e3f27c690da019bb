/*
 * Scores a node collection with one previously trained reference trigger model and returns
 * per-class probabilities as features keyed by the caller's prefix, REFCLUE and the class name.
 * The constructor loads the reference Config, feature generator, label manager and model, which
 * evaluate reuses on every call. An unreadable model ends the process.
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

import standoff.nodecollection.NodeCollection;

public class ReferenceTriggerEvaluator {

  private Config refConfig=null;
  private  TriggerFeatureGenerator refTriggerFg=null;
  private Model refModel=null;
  private LabelManager refLabelManager=null;
  private String id=null;



  public ReferenceTriggerEvaluator(Config config,String reference, boolean test){
    id=reference;
    
    //options from the reference to be honored
    refConfig=new Config(reference+"config/Config.txt");
    refConfig.add(config);
    // These three options are switched off after add, so whatever the caller's config brings, the
    // reference generator runs without the reference clue, edge and self reference models.
    refConfig.useReferenceClueModel(false);
    refConfig.useReferenceEdgeModel(false);
    refConfig.useSelfReferenceModel(false);
    
    //getting the reference inputs
    String referenceBase=reference+"train/"+"ne.";
    refTriggerFg=new TriggerFeatureGenerator(refConfig,referenceBase+"features.txt.gz",test,null);
    
    //getting the labels from the reference files
    refLabelManager=new LabelManager(refConfig,referenceBase+"labels.txt.gz");
    
    // load the reference model
    try {
        String modelname=referenceBase+"model.gz";
        BufferedReader modelBr=FileAccessor.newReader(modelname);

        refModel = Linear.loadModel(modelBr);
        modelBr.close();
    } catch (IOException e) {
       e.printStackTrace();
       System.err.println("cannot read model "+referenceBase+"model.gz");
       System.exit(-1);
    }
    
    
  }
  
  public String getId(){
    return id;
  }
  
  public Map<String,Float> evaluate(NodeCollection nodeCollection,Map<String,Map<String,Integer>> predHistoryCounts,String prefix){
    Map<String,Float> fv=new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
    
    Map<Integer,Float> refFv=refTriggerFg.getFeatureVector(nodeCollection,predHistoryCounts);
    int[] modelLabels = refModel.getLabels(); 
    double[] dec_values=new double[refModel.getNrClass()];
    // A null vector is treated as all zero: probability 1.0 goes to the class with label index 0
    // and 0.0 to the rest.
    if(refFv==null){
      // all zero
      for(int i=0;i<refModel.getNrClass();i++){
        if(modelLabels[i]==0)
          dec_values[i]=1.0;
        else
          dec_values[i]=0.0;
      }
    }else{
      FeatureNode[] x=FeatureGenerator.getFeatureNode(refFv,refModel);
      Linear.predictEachProbability(refModel, x, dec_values);
    }
    // Every model class yields one entry, e.g. prefix "T_" and label name "Protein" give
    // "T_REFCLUEProtein".
    for(int i=0;i<refModel.getNrClass();i++){
        fv.put(prefix+"REFCLUE"+refLabelManager.getIndexLabel(modelLabels[i]),(float)dec_values[i]);
      }
    return fv;
  }
  
  public Config getRefConfig(){
    return refConfig;
  }
}
