package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

/**
 * The instance generator for the trigger classifier, base on the automatic
 * annotations through distant  processing 
 *
 */
public class SelfTriggerLearner {

  private Config config=null;
  private String TRAINBASE;
  
  public SelfTriggerLearner(Config config, String corpusName){
    this.config=config;
    TRAINBASE=corpusName+".";
  }
  
  /**
   * The main steps for generating the training for the trigger classifier
   * @throws IOException
   */
  private void run() throws IOException {
    SelfFeatureGenerator fg=new SelfFeatureGenerator(config,TRAINBASE+"selftrigs."+"features.txt.gz");
    BufferedReader trigFileReader=FileAccessor.newReader(TRAINBASE+"selftrigs."+"txt.gz");
    BufferedWriter trainFileWriter=FileAccessor.newWriter(TRAINBASE+"selftrigs."+"train.txt.gz");
    LabelManager labelManager=new LabelManager(config,TRAINBASE+"selftrigs."+"labels.txt.gz");
  
    String line=trigFileReader.readLine();
    String[] trigs;
    String type;
    String content;
    String prev;
    String after;
    String text;
    int label;
    Map<Integer,Float> fv;
    
    while (line!=null){
      // Each line holds five tab-separated fields, as SnippetExtractor writes them: type, content,
      // confidence, preceding context and following context (either context may be empty).
      trigs=line.split("\t", -1);
      type=trigs[0];
      content=trigs[1];
      prev=trigs[3];
      after=trigs[4];
      
      // The content is marked with "_M" on its last token and placed between its contexts; e.g.
      // prev "", content "x y", after "z" gives " x y_M z", which the next line turns into "x y_M
      // z".
      text=prev+" "+content+"_M"+" "+after;
      // Collapsing whitespace keeps an empty context from adding an empty token.
      text=text.trim().replaceAll("\\s+", " ");
      
      label=labelManager.get(type);
      
      fv=fg.getFeatureVector(text);
      FeatureGenerator.write(trainFileWriter, label, fv, "");
      line=trigFileReader.readLine();
    }
    // The label and feature maps are saved only after all lines, so a failed run saves neither.
    labelManager.saveLabelIndexMap();
    fg.saveFeatureIndexMap();
    trainFileWriter.close();
    trigFileReader.close();
  }
  
  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("Usage:" + SelfTriggerLearner.class.getName()
          + " selftrigs");
      System.exit(-1);
    }
    Config config = new Config("config/Config.txt");
    SelfTriggerLearner learner = new SelfTriggerLearner(config, args[0]);
    learner.run();
  }
  
}
