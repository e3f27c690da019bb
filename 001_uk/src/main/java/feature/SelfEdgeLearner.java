/*
 * Builds a liblinear training file for edges. Each tab-separated input line gives a relation, a
 * text and a direction, and the config maps the relation to its general form. The label
 * "direction:relation" and the text's feature vector are then written as one training line. Label
 * and feature index maps are saved once all lines are read.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

/**
 * The edge generator for the self training of the classifiers base on the
 * automatically annotated data through distant processing.
 */
public class SelfEdgeLearner {
  
  private Config config=null;
  private String TRAINBASE;
  
  public SelfEdgeLearner(Config config, String corpusName){
    this.config=config;
    TRAINBASE=corpusName+".";
  }
  private void run() throws IOException {
    SelfFeatureGenerator fg=new SelfFeatureGenerator(config,TRAINBASE+"selfedges."+"features.txt.gz");
    BufferedReader edgeFileReader=FileAccessor.newReader(TRAINBASE+"selfedges."+"txt.gz");
    BufferedWriter trainFileWriter=FileAccessor.newWriter(TRAINBASE+"selfedges."+"train.txt.gz");
    LabelManager labelManager=new LabelManager(config,TRAINBASE+"selfedges."+"labels.txt.gz");
  
    String line=edgeFileReader.readLine();
    String[] edge;
    String rel;
    String text;
    String dir;
    String labelString=null;
    int label;
    Map<Integer,Float> fv;
    
    while (line!=null){
      // Only fields 2, 5 and 9, counting from 0, are used, so each line needs at least ten fields.
      edge=line.split("\t");
      rel=edge[2];
      text=edge[5];
      dir=edge[9];
      rel=config.getGeneralEdge(rel);
      // E.g. direction D with a relation that generalizes to R gives the label "D:R", so one
      // relation seen in two directions yields two labels.
      labelString=dir+":"+rel;
      
      label=labelManager.get(labelString);
      
      fv=fg.getFeatureVector(text);
      FeatureGenerator.write(trainFileWriter, label, fv, "");
      line=edgeFileReader.readLine();
    }
    labelManager.saveLabelIndexMap();
    fg.saveFeatureIndexMap();
    trainFileWriter.close();
    edgeFileReader.close();
  }
  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("Usage:" + SelfEdgeLearner.class.getName()
          + " selfedge");
      System.exit(-1);
    }
    Config config = new Config("config/Config.txt");
    SelfEdgeLearner learner = new SelfEdgeLearner(config, args[0]);
    learner.run();
  }

}
