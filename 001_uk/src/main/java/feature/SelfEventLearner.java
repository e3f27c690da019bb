/*
 * Builds a liblinear training file for event types from lines of type, tab, text. It writes one
 * labelled feature vector per line with SelfFeatureGenerator and saves the label and feature index
 * maps after the last line. Input, output and index files all share the prefix corpus name plus
 * ".selfevents.", e.g. "corpus.selfevents.txt.gz".
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

public class SelfEventLearner {
  
  private Config config=null;
  private String TRAINBASE;
  
  public SelfEventLearner(Config config, String corpusName){
    this.config=config;
    TRAINBASE=corpusName+".";
  }
  private void run() throws IOException {
    SelfFeatureGenerator fg=new SelfFeatureGenerator(config,TRAINBASE+"selfevents."+"features.txt.gz");
    BufferedReader eventFileReader=FileAccessor.newReader(TRAINBASE+"selfevents."+"txt.gz");
    BufferedWriter trainFileWriter=FileAccessor.newWriter(TRAINBASE+"selfevents."+"train.txt.gz");
    LabelManager labelManager=new LabelManager(config,TRAINBASE+"selfevents."+"labels.txt.gz");
  
    String line=eventFileReader.readLine();
    String[] events;
    String type;
    String text;
    int label;
    Map<Integer,Float> fv;
    
    while (line!=null){
      // The first field is the label and the second the text; a line without a tab fails with an
      // index exception.
      events=line.split("\t");
      type=events[0];
      text=events[1];
      label=labelManager.get(type);
      fv=fg.getFeatureVector(text);
      FeatureGenerator.write(trainFileWriter, label, fv, "");
      line=eventFileReader.readLine();
    }
    labelManager.saveLabelIndexMap();
    fg.saveFeatureIndexMap();
    trainFileWriter.close();
    eventFileReader.close();
  }
  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("Usage:" + SelfEventLearner.class.getName()
          + " selfattrs");
      System.exit(-1);
    }
    // Config is read from config/Config.txt relative to the working directory.
    Config config = new Config("config/Config.txt");
    SelfEventLearner learner = new SelfEventLearner(config, args[0]);
    learner.run();
  }

}
