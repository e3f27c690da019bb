/*
 * Builds a liblinear training file for attribute types from lines of the form type, tab, text.
 * Each type becomes a label index and each text a feature vector from SelfFeatureGenerator, and
 * one training line is written per input line. The label and feature index maps are saved only
 * after every line is processed, and both streams are closed last.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

/**
 * The generator for the features of attribute types
 *
 */
public class SelfAttrLearner {
  
  private Config config=null;
  private String TRAINBASE;
  
  /**
   * The constructor
   * 
   * @param config
   * @param corpusName
   */
  public SelfAttrLearner(Config config, String corpusName){
    this.config=config;
    TRAINBASE=corpusName+".";
  }
  
  /**
   * Run the generation process for features
   * 
   * @throws IOException
   */
  private void run() throws IOException {
    SelfFeatureGenerator fg=new SelfFeatureGenerator(config,TRAINBASE+"selfattrs."+"features.txt.gz");
    BufferedReader attrFileReader=FileAccessor.newReader(TRAINBASE+"selfattrs."+"txt.gz");
    BufferedWriter trainFileWriter=FileAccessor.newWriter(TRAINBASE+"selfattrs."+"train.txt.gz");
    LabelManager labelManager=new LabelManager(config,TRAINBASE+"selfattrs."+"labels.txt.gz");
  
    String line=attrFileReader.readLine();
    String[] attrs;
    String type;
    String text;
    int label;
    Map<Integer,Float> fv;
    
    while (line!=null){
      // A line needs at least two tab-separated fields, and later fields are ignored; a line
      // without a tab fails with an index exception.
      attrs=line.split("\t");
      type=attrs[0];
      text=attrs[1];
      label=labelManager.get(type);
      fv=fg.getFeatureVector(text);
      FeatureGenerator.write(trainFileWriter, label, fv, "");
      line=attrFileReader.readLine();
    }
    labelManager.saveLabelIndexMap();
    fg.saveFeatureIndexMap();
    trainFileWriter.close();
    attrFileReader.close();
  }
  
  
  /**
   * Takes the corpus name as the argument
   * 
   * @param args
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
    // The single argument is the corpus name, e.g. "corpus" reads "corpus.selfattrs.txt.gz" and
    // writes "corpus.selfattrs.train.txt.gz". The config is read from config/Config.txt relative
    // to the working directory.
    if (args.length != 1) {
      System.err.println("Usage:" + SelfAttrLearner.class.getName()
          + " selfattrs");
      System.exit(-1);
    }
    Config config = new Config("config/Config.txt");
    SelfAttrLearner learner = new SelfAttrLearner(config, args[0]);
    learner.run();
  }

}
