/*
 * Scores an event node pair with a previously trained reference setup and returns the scores as
 * named features. The constructor merges the reference directory's own Config with the caller's.
 * It then builds a feature generator over the reference feature index, two label managers and one
 * liblinear model per training-file label. evaluate picks the model for the pair's file label,
 * computes one probability per class and keys each by prefix, REFNODE and class name. A model file
 * that cannot be read ends the process.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.EventNodePair;

public class ReferenceNodePairEvaluator {

  private Config refConfig=null;
  private NodePairFeatureGenerator refFg=null;
  private Map<Integer,Model> refModels=null;
  private LabelManager refTrainFileLabelManager=null;
  private LabelManager refLabelManager=null;
  private String id=null;



  /**
   * reference is joined to file names with no separator added, so "ref/" gives
   * "ref/train/binary.features.txt.gz"; id keeps it unchanged.
   */
  public ReferenceNodePairEvaluator(Config config,String reference, boolean test){
    id=reference;
    
    //options from the reference to be honored
    refConfig=new Config(reference+"config/Config.txt");
    refConfig.add(config);
    
    
    //getting the reference inputs
    String referenceBase=reference+"train/"+"binary.";
    refFg=new NodePairFeatureGenerator(refConfig,referenceBase+"features.txt.gz",test,null);
    
    //getting the labels from the reference files
    refTrainFileLabelManager=new LabelManager(refConfig,referenceBase+"trainlabels.txt.gz");
    refLabelManager=new LabelManager(refConfig,referenceBase+"labels.txt.gz");
    
    // load the reference models for the file labels
    refModels=new TreeMap<Integer,Model>();
    try {
      // One model is loaded for each index known to the training-file label manager, named by that
      // index, e.g. index 3 reads "ref/train/binary.3model.gz".
      for(Integer index:refTrainFileLabelManager.getLabelIndexMap().values()){
        String modelname=referenceBase+index+"model.gz";
        BufferedReader modelBr=FileAccessor.newReader(modelname);

        Model model = Linear.loadModel(modelBr);
        modelBr.close();
        refModels.put(index, model);
        
      }
    } catch (IOException e) {
       e.printStackTrace();
       System.err.println("cannot read model "+referenceBase+"model.gz");
       System.exit(-1);
    }
    
    
  }
  
  public String getId(){
    return id;
  }
  
  public Map<String,Float> evaluate(EventNodePair pair,String prefix){
    Map<String,Float> fv=new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
    
    int fileLabel=refTrainFileLabelManager.get(pair.getFileLabel());
    Model refModel=refModels.get(fileLabel);
    // A file label without a loaded model gives an empty map, so that pair simply gets no
    // reference features.
    if(refModel==null){
      if(refConfig.getVerbose()>1)
        System.err.println("No reference for "+pair.getFileLabel()+", maybe coref??");
      return fv;
    }
    Map<Integer,Float> refFv=refFg.getFeatureVector(pair);
    int[] modelLabels = refModel.getLabels(); 
    double[] dec_values=new double[refModel.getNrClass()];
    // With no feature vector the class with label index 0 gets probability 1.0 and every other
    // class 0.0, so the map still has one entry per class.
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
    // Label indices are turned back into names by the other label manager, e.g. prefix "E_" and
    // name "Theme" give the key "E_REFNODETheme".
    for(int i=0;i<refModel.getNrClass();i++){
        fv.put(prefix+"REFNODE"+refLabelManager.getIndexLabel(modelLabels[i]),(float)dec_values[i]);
      }
    return fv;
  }
  
  public Config getRefConfig(){
    return refConfig;
  }
}
