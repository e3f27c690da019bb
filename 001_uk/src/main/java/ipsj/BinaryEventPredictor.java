/*
 * Classifies candidate trigger–argument pairs in documents with liblinear models trained
 * beforehand, and writes the relations it keeps as pair result files and, optionally, relation
 * annotation files. The constructor calls init, which loads the feature map, the label maps and
 * one model per training-file label. Either run walks the test folder's file bases, or waitAndRun
 * reads file bases from standard input. Each file base goes through processDocument(String), which
 * builds the Document and opens the writers, then through processDocument(Document,
 * BufferedWriter), which scores the pairs. Scores collect across documents in the shared Results,
 * EventPairResults and, optionally, ACEEventPairResults objects.
 */
package ipsj;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.NodePairFeatureGenerator;

import io.A2FileReader;
import io.DocumentReader;
import io.FileAccessor;
import io.NamedEntityResultReader;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;

import utils.ACEEventPairResults;
import utils.EventPairResults;
import utils.Pair;
import utils.Results;
import utils.Threshold;

/**
 * Holds one model per training-file label, indexed through trainFileLabelManager, and maps each
 * model's integer labels to strings of the form trigger:edge:argument through labelManager.
 */
public class BinaryEventPredictor {
  
  /**
   * Prefix for every training artifact: feature map, label maps, models and test vectors.
   */
  protected String trainBase;
  /**
   * Folder whose file bases are processed; null in standard-input mode, so fileBaseList is never
   * filled.
   */
  protected String testBase;
  
  /**
   * Keyed by the index of a training-file label; processDocument picks the model through the
   * pair's file label.
   */
  protected Map<Integer, Model> models;
  protected Config config = null;
  
  protected List<String> fileBaseList;
  
  protected NodePairFeatureGenerator featureGenerator;
  protected LabelManager labelManager;
  
  public BinaryEventPredictor(Config config){
    // Uses the fixed folder "test/Train/dev/" as the test folder.
    this(config, "test/Train/dev/");
  }
  
  
  public BinaryEventPredictor(Config config, String testFolder){
    this.config = config;
    testBase = testFolder;
    
    // For a train folder "test/Train/train/", the prefix is "test/Train/train/binary.", and the
    // model for index 3 is read from "test/Train/train/binary.3model.gz".
    trainBase = config.getTrainFolder() + "binary.";
    models = new TreeMap<Integer, Model>();
    // Must exist before init, which adds one writer per model when test vectors are output.
    testVectorWriters = new TreeMap<Integer, BufferedWriter>();
    // Runs last, because init reads testBase and trainBase and fills models and testVectorWriters.
    init();
  }
  
  /**
   * Reads the text and gold standoff, then adds each analysis layer in turn: parses, optional SRL,
   * given or recognised entities, entities, stacked entities, the a2 annotations and optional
   * coreference.
   */
  protected Document constructDocument(String fileBase){
    DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase+".split.gold.so");
    Document doc = docReader.getNextDocument();
    
    for(String parserId: config.getParserIds()){
      Config.ParserConfig conf = config.getParserConfig(parserId);
      ParseResultReader parseResultReader = new ParseResultReader(config, fileBase+conf.getFileName(), conf.getParserName());
      parseResultReader.addResult(doc);
      parseResultReader.close();
    }
    
    if(config.useSRL()){
      ResultReader srlReader = new ResultReader(config, fileBase+".split.srl.so", "SRL");
      srlReader.addResult(doc);
      srlReader.close();
    }
    
    if(config.useGivenEntity()){
      ProteinResultReader protReader = 
              new ProteinResultReader(config, fileBase+config.getNerFile(), "NER");
      protReader.addResult(doc);
      protReader.close();
    }
    
    if(config.doNER()){
      NamedEntityResultReader nerReader = new NamedEntityResultReader(config, fileBase+".event.prot.so.gz", "NER");
      nerReader.addResult(doc);
      nerReader.close();
    }
    
    NamedEntityResultReader neReader = new NamedEntityResultReader(config, fileBase+config.getEntityFile(), "NE");
    neReader.addResult(doc);
    neReader.close();
    
    if(config.stackTrigger()){
      for(Pair<String, String> stackedFolder: config.getStackedFolders()){
        // Reads another system's entity layer by replacing every occurrence of the pair's first
        // string in the file base with its second. For example, ("dev", "stack") maps "a/dev/x" to
        // "a/stack/x".
        NamedEntityResultReader stackedNeReader = new NamedEntityResultReader(config, fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond())+config.getEntityFile(), "NE");
        stackedNeReader.addResult(doc);
        stackedNeReader.close();
      }
    }
    
    A2FileReader a2Reader = new A2FileReader(fileBase+".a2");
    a2Reader.addResult(doc);
    a2Reader.close();
    
    if(config.expandByCoref()){
      ResultReader corefReader = new ResultReader(config, fileBase+config.getCorefNeFile(), null);
      corefReader.addResult(doc);
      corefReader.close();
    }
    
    if(config.useGoldCoref()){
      CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase+".split.coref.a2");
      corefA2Reader.addResult(doc);
      corefA2Reader.close();
    }
    // Runs only after every layer is attached, so the children are ordered with all annotations in
    // place.
    doc.organizeChildren();
    docReader.close();
    return doc;
  }
  
  
  /**
   * Counts every gold pair that no predicted pair covers as predicted with the empty label:
   * probability 1 for "" and 0 for every known label.
   */
  private void collectResults(Map<String, List<EventNodePair>> goldEventNodePairs,
          Map<String, List<EventNodePair>> plainEventNodePairs,
          Results results, LabelManager labelManager){
    
    // Gathers every gold pair that some predicted pair links to; lookups in the TreeSet use
    // EventNodePair's ordering.
    Set<EventNodePair> predictedGoldPairs = new TreeSet<EventNodePair>();
    for(List<EventNodePair> predEventNodePairs: plainEventNodePairs.values()){
      for(EventNodePair nodePair: predEventNodePairs){
        predictedGoldPairs.addAll(nodePair.getGoldEventNodePairs());
      }
    }
    
    // Scores a missed gold pair as a certain "no relation" prediction against all labels.
    Map<String, Double> nullPreds = new TreeMap<String, Double>();
    Map<String, Integer> labels = labelManager.getLabelIndexMap();
    for(String label: labels.keySet())
      nullPreds.put(label, 0.0);
    nullPreds.put("", 1.0);
    for(List<EventNodePair> eventNodePairs: goldEventNodePairs.values()){
      for(EventNodePair nodePair: eventNodePairs){
        if(predictedGoldPairs.contains(nodePair))
          continue;
        results.add("", nodePair.getLabel(), nullPreds);
      }
    }
  }
  
  
  /**
   * Keyed like models; each writer stays open across all documents until run closes it.
   */
  protected Map<Integer, BufferedWriter> testVectorWriters = null;
  protected Results results;
  protected Threshold threshold;
  /**
   * Pair-level evaluation that compares the gold and predicted pair maps of each document.
   */
  protected EventPairResults eventPairResults;
  protected ACEEventPairResults aceEventPairResults;
  /**
   * Maps a pair's file label to the index that selects its model and model file.
   */
  protected LabelManager trainFileLabelManager;
  
  protected void init(){
    if(testBase!=null)
      fileBaseList = config.getFileBaseList(testBase);
    featureGenerator = new NodePairFeatureGenerator(config, trainBase+"features.txt.gz", true);
    labelManager = new LabelManager(config, trainBase+"labels.txt.gz");
    threshold = config.getThreshold();
    results = new Results(threshold);
    eventPairResults = new EventPairResults(config, threshold);
    if(config.useAceEvaluation())
      aceEventPairResults = new ACEEventPairResults(config, threshold);
    
    trainFileLabelManager = new LabelManager(config, trainBase+"trainlabels.txt.gz");
    try{
      // Loads one model per index in the training-file label map, e.g. index 2 from trainBase +
      // "2model.gz". Any read failure ends the process with status -1.
      for(Integer index: trainFileLabelManager.getLabelIndexMap().values()){
        BufferedReader modelBr = FileAccessor.newReader(trainBase + index + "model.gz");
        Model model = Linear.loadModel(modelBr);
        modelBr.close();
        models.put(index, model);
        if(config.outputTestVector())
          testVectorWriters.put(index, FileAccessor.newWriter(trainBase + index + "test.txt.gz"));
      }
    } catch(IOException e){
      e.printStackTrace();
      System.err.println("cannot read model " + trainBase + "model.gz");
      System.exit(-1); 
    }
  }
  
  /**
   * Opened by processDocument(String) for each document when relation annotations are requested;
   * the scoring method writes to it only when it is non-null.
   */
  protected BufferedWriter annRelResultWriter = null;
  
  /**
   * Scores every candidate pair with its model and adds the outcome to the results. It keeps, for
   * each pair, only the relation labels that tie the top score, resolves opposite edges between
   * the same two nodes, and writes the kept edges. Gold pairs that no prediction covers are then
   * counted as misses.
   */
  public void processDocument(Document doc, BufferedWriter pairResultWriter){
    int nodePairs = doc.createEventNodePairs();
    if(config.getVerbose()>1)
      System.out.println("Number of EventNodePairs is " +  nodePairs);
    
    // trigger node → edge type → argument nodes, each with the confidence of the label that added
    // it.
    Map<Node, Map<String, List<CNode>>> predEvents = 
            new TreeMap<Node, Map<String, List<CNode>>>();
    Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
    for(Entry<String, List<EventNodePair>> typeNodePairs: eventNodePairs.entrySet()){
      for(EventNodePair eventNodePair: typeNodePairs.getValue()){
        
        // A node is never paired with itself; the check compares references.
        if(eventNodePair.getTrigger() == eventNodePair.getArgument())
          continue;
        
        int fileLabel = trainFileLabelManager.get(eventNodePair.getFileLabel());
        Model model = models.get(fileLabel);
        assert model != null: fileLabel;
        int[] modelLabels = model.getLabels();
        String goldType = eventNodePair.getLabel();
        int goldLabel = labelManager.get(goldType);
        // Position of the gold label in this model's label order; stays 0 if the model lacks the
        // gold label.
        int goldIndex = 0;
        for(int i=0; i<model.getNrClass(); i++)
          if(modelLabels[i] == goldLabel)
            goldIndex = i;
        
        double[] decValues = new double[model.getNrClass()];
        int bestIndex = 0;
        String bestType = "";
        // Pairs that already carry scores reuse them without running the model, unless test
        // vectors are written; such pairs add no edges later.
        boolean skip = eventNodePair.getPredValues() != null;
        Map<String, Double> predValues;
        if(skip && !config.outputTestVector()){
          predValues = eventNodePair.getPredValues();
          // Chooses the stored label with the highest score, among labels this model knows; the
          // rest are ignored.
          double max = -Double.MAX_VALUE;
          for(Entry<String, Double> entry: predValues.entrySet()){
            int predLabel = labelManager.get(entry.getKey());
            for(int i=0; i<model.getNrClass(); i++)
              if(modelLabels[i] == predLabel){
                decValues[i] = entry.getValue();
                if(entry.getValue() > max){
                  max = entry.getValue();
                  bestIndex = i;
                  bestType = entry.getKey();
                }
              }
          }
        } else{
          int label = 0;
          Map<Integer, Float> fv = featureGenerator.getFeatureVector(eventNodePair);
          // With no features, all probability goes to label 0 and label 0 is predicted.
          if(fv == null){
            for(int i=0; i<model.getNrClass(); i++)
              if(modelLabels[i] == 0)
                decValues[i] = 1.0;
              else
                decValues[i] = 0.0;
            label = 0;
          } else{
            FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, model);
            // Fills decValues in the model's label order and returns the predicted label.
            label = Linear.predictEachProbability(model, x, decValues);
          }
          predValues = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
          for(int i=0; i<model.getNrClass(); i++){
            predValues.put(labelManager.getIndexLabel(modelLabels[i]), decValues[i]);
            if(modelLabels[i] == label)
              bestIndex = i;
          }
          // Keeps scores stored earlier; with test-vector output, a pair that already had scores
          // still gets the new ones here only for the results.
          if(eventNodePair.getPredValues() == null)
            eventNodePair.setPredValues(predValues);
          if(config.outputTestVector()){
            BufferedWriter testVectorWriter = testVectorWriters.get(fileLabel);
            // For self-training, scores are scaled to sum to 1. Each label whose share falls in
            // the threshold region is written. For example, [2, 1, 1] becomes [0.5, 0.25, 0.25]; a
            // zero sum leaves all shares at 0.
            if(config.getSelfTrainThreshold() != null){
              double[] normDecValues = new double[model.getNrClass()];
              double decValueSum = 0;
              for(double decValue: decValues)
                decValueSum += decValue;
              if(decValueSum!=0){
                for(int i=0; i<model.getNrClass(); i++){
                  normDecValues[i] = decValues[i] / decValueSum;
                }
              }
              List<Integer> predLabels = new Vector<Integer>();
              for(int i=0; i<model.getNrClass(); i++){
                if(config.getSelfTrainThreshold().isInRegion(normDecValues[i]))
                  predLabels.add(modelLabels[i]);
              }
              if(fv != null && predLabels.size() > 0)
                FeatureGenerator.write(testVectorWriter, predLabels, fv, doc.getCorpus());
            } else
            FeatureGenerator.write(testVectorWriter, goldLabel, fv, doc.getCorpus());
          }
          bestType = labelManager.getIndexLabel(label);
        }
        results.add(bestType, goldType, predValues);
        
        if(config.getVerbose()>1){
          // The middle field of the gold label is the edge type; an empty one means no relation,
          // so only related gold pairs are reported.
          if(!goldType.split(":")[1].equals("")){
            if(goldIndex<decValues.length){
              double bestConfidence = decValues[bestIndex];
              double thresh = bestConfidence;
              if(decValues[goldIndex] >= thresh)
                System.err.print("CORRECT:");
              else
                System.err.print("MISS   :");
              System.err.println("Best '" + bestType + "' confidence is : " + 
                      decValues[bestIndex] + ", " + goldType + 
                      " confidence is : " + decValues[goldIndex]);
            }
          }
        }
        assert eventNodePair.getPredValues()!=null;
        if(skip)
          continue;
        // Only labels that tie the top score can add edges, and label 0 is excluded. Labels [0, 4,
        // 7] with scores [0.1, 0.6, 0.6] consider both 4 and 7.
        double bestConfidence = decValues[bestIndex];
        double thresh = bestConfidence;
        for(int i=0; i<decValues.length; i++)
          if(modelLabels[i] != 0 && decValues[i] >= thresh){
            String[] type = labelManager.getIndexLabel(modelLabels[i]).split(":");
            assert type.length==3;
            String triggerType = type[0];
            String predType = type[1];
            String argumentType = type[2];
            // An empty edge field means the label predicts no relation.
            if(predType.equals(""))
              continue;
            Node trigger = eventNodePair.getTrigger();
            // Unless minimum labels are used, the label's trigger and argument types must equal
            // the pair's.
            if(!config.useMinumumLabel() && !triggerType.equals(eventNodePair.getTriggerType()))
              continue;
            Node argument = eventNodePair.getArgument();
            if(!config.useMinumumLabel() && !argumentType.equals(eventNodePair.getArgumentType()))
              continue;
            // If the argument is itself a trigger with an edge back to this trigger, only the
            // stronger direction survives. A weaker reverse edge is removed, and edge types left
            // empty are dropped. An equal or stronger reverse edge blocks this one.
            if(predEvents.containsKey(argument)){
              boolean ignore = false;
              Map<String, List<CNode>> edges = predEvents.get(argument);
              for(Iterator<Entry<String, List<CNode>>> it = edges.entrySet().iterator();
              it.hasNext();){
                Entry<String, List<CNode>> argentry = it.next();
                List<CNode> arguments = argentry.getValue();
                for(Iterator<CNode> argIt = arguments.iterator();
                argIt.hasNext(); ){
                  CNode node = argIt.next();
                  if(node.getNode() == trigger){
                    if(decValues[i] > node.getConfidence())
                      argIt.remove();
                    else{
                      ignore = true;
                    }
                  }
                }
                if(arguments.size()==0)
                  it.remove();
              }
              if(ignore)
                continue;
            }
            if(!predEvents.containsKey(trigger))
              predEvents.put(trigger, new TreeMap<String, List<CNode>>());
            Map<String, List<CNode>> predEvent = predEvents.get(trigger);
            if(!predEvent.containsKey(predType))
              predEvent.put(predType, new Vector<CNode>());
            List<CNode> nodes = predEvent.get(predType);
            // A duplicate argument under the same edge type is merged, keeping the higher
            // confidence.
            boolean update = false;
            for(CNode node: nodes)
              if(node.getNode() == argument){
                if(node.getConfidence() < decValues[i])
                  node.setConfidence(decValues[i]);
                update = true;
              }
            if(!update)
              nodes.add(new CNode(argument, decValues[i]));
            if(eventNodePair.isInterSentential() && config.getVerbose()>1)
              System.err.println("Intersentential pair " + eventNodePair.getLabel() + " is predicted as " + predType + " with " + decValues[i] + " . ");
          }
      }
    }
    try{
      // Three lines per kept edge, in the TreeMaps' key order: trigger span and type, edge type,
      // argument span, type and confidence.
      for(Node trigger: predEvents.keySet()){
        Map<String, List<CNode>> edges = predEvents.get(trigger);
        for(String edge: edges.keySet()){
          List<CNode> arguments = edges.get(edge);
          for(CNode argument: arguments){
            //format: trigger start, end and type
            pairResultWriter.write(trigger.getOffset().getStartOffset() +
                    "\t" +  trigger.getOffset().getEndOffset() + "\t" +
                    trigger.getTypeName() + "\n");
            //format: edge type
            pairResultWriter.write(edge + "\n");
            //format: argument start, end, type and confidence="..."
            pairResultWriter.write(
                    argument.getNode().getOffset().getStartOffset() +
                    "\t" + argument.getNode().getOffset().getEndOffset() + "\t" +
                    argument.getNode().getTypeName() + "\tconfidence=\"" + 
                    argument.getConfidence() + "\" \n");
          }
        }
      }
      if(annRelResultWriter != null){
        //predEvents is defined above.
        Map<Node, String> nodeIds = new TreeMap<Node, String>();
        int idx = 1;
        for(Node trigger: predEvents.keySet()){
          if(!nodeIds.containsKey(trigger)){
            nodeIds.put(trigger, "T" + idx);
            idx++;
          }
          Map<String, List<CNode>> edges = predEvents.get(trigger);
          for(String edge: edges.keySet()){
            List<CNode> arguments = edges.get(edge);
            for(CNode carg: arguments){
              Node argument = carg.getNode();
              if(!nodeIds.containsKey(argument)){
                nodeIds.put(argument, "T" + idx);
                idx++;
              }
            }
          }
        }
        // Lines come out in the map's node order, not in id order.
        for(Entry<Node, String> nodeId: nodeIds.entrySet()){
          //format: T13     Protein 24876 24879     SHP
          annRelResultWriter.write(nodeId.getValue());
          annRelResultWriter.write("\t");
          annRelResultWriter.write(nodeId.getKey().getTypeName());
          annRelResultWriter.write(" " + nodeId.getKey().getStartOffset());
          annRelResultWriter.write(" " + nodeId.getKey().getEndOffset());
          annRelResultWriter.write("\t");
          annRelResultWriter.write(nodeId.getKey().getString());
          annRelResultWriter.write("\n");
        }
        int relIdx = 1;
        for(Node trigger: predEvents.keySet()){
          Map<String, List<CNode>> edges = predEvents.get(trigger);
          for(String edge: edges.keySet()){
            List<CNode> arguments = edges.get(edge);
            for(CNode argument: arguments){
              // An edge type with "/" writes one relation per part; "Theme/Cause" gives two R
              // lines with the same x and y.
              for(String edgesplit: edge.split("/")){
                //format: R1	AtLoc x:T5 y:T6
                annRelResultWriter.write("R" + relIdx);
                annRelResultWriter.write("\t");
                annRelResultWriter.write(edgesplit);
                annRelResultWriter.write(" x:");
                annRelResultWriter.write(nodeIds.get(trigger));
                annRelResultWriter.write(" y:");
                annRelResultWriter.write(nodeIds.get(argument.getNode()));
                annRelResultWriter.write("\t");
                annRelResultWriter.write("\n");
                relIdx++;
              }
            }
          }
        }
      }
    } catch(IOException e){
      e.printStackTrace();
      System.err.println("cannot write to result file ");
      System.exit(-1);
    }
    // Gold pairs that no prediction covers count as "no relation" predictions; after this, both
    // pair-level evaluations compare gold against the predicted pair map.
    Map<String, List<EventNodePair>> goldEventNodePairs = doc.getGoldEventNodePairs();
    collectResults(goldEventNodePairs, eventNodePairs, results, labelManager);
    
    eventPairResults.add(goldEventNodePairs, eventNodePairs);
    if(config.useAceEvaluation())
      aceEventPairResults.add(goldEventNodePairs, eventNodePairs);
  }
  
  public void processDocument(String fileBase){
    if(config.getVerbose()>0)
      System.out.println("processing ... " + fileBase);
    Document doc = constructDocument(fileBase);
    // One pair result file per document, named by appending the configured suffix to the file
    // base.
    BufferedWriter pairResultWriter = FileAccessor.newWriter(fileBase + config.getPredPairFile());
    if(config.outputRelAnnotation())
      annRelResultWriter = FileAccessor.newWriter(fileBase+".split.ann");
    // The annotation writer must be set before scoring, which checks it for null.
    processDocument(doc, pairResultWriter);
    try{
      pairResultWriter.flush();
      pairResultWriter.close();
      if(annRelResultWriter!=null){
        annRelResultWriter.flush();
        annRelResultWriter.close();
      }
    } catch(IOException e){
      e.printStackTrace();
    }
    
    if(config.getVerbose()>0)
      System.out.println("process finished !!!");
  }
  
  /**
   * Scores accumulate over all documents and are printed once at the end. Test-vector writers
   * close only after the last document, so every document's vectors go to the same files.
   */
  protected void run(){
    for(String fileBase: fileBaseList){
      processDocument(fileBase);
    }
    if(config.getVerbose()>1){
      results.print();
      eventPairResults.print();
      if(config.useAceEvaluation())
        aceEventPairResults.print();
    }
    if(config.outputTestVector()){
      try{
        for(BufferedWriter testVectorWriter: testVectorWriters.values())
          testVectorWriter.close();
      } catch(IOException e){
        e.printStackTrace();
      }
    }
  }
  
  
  
  /**
   * Serves file bases read from standard input, one per line, until end of input. A read error
   * ends the loop like end of input. Results are recreated after each document, so printed scores
   * cover one document only.
   */
  public void waitAndRun(){
    System.out.println("loading finished.");
    BufferedReader reader = 
            new BufferedReader(new InputStreamReader(System.in));
    for(;;){
      String line = null;
      try{
        line = reader.readLine();
      } catch(Exception ex){
        if(config.getVerbose()>0)
          System.err.println("cannot read line");
        line = null;
      }
      if(line == null) // end of input
        break;
      // Blank lines are skipped; other lines are trimmed to a file base.
      if(line==null || line.equals(""))
        continue;
      String fileBase = line.trim();
      processDocument(fileBase);
      if(config.getVerbose()>1){
        results.print();
        eventPairResults.print();
        if(config.useAceEvaluation())
          aceEventPairResults.print();
      }
      results = new Results(threshold);
      eventPairResults = new EventPairResults(config, threshold);
      if(config.useAceEvaluation())
        aceEventPairResults = new ACEEventPairResults(config, threshold);
    }
  }
  
  
  /**
   * With one argument, it serves standard input using that train folder, without test vectors.
   * With more, the first argument is the train folder and the second the test folder. With none,
   * it trains from "test/Train/train/" and tests on the default folder.
   */
  public static void main(String[] args){
    Config config = new Config("config/Config.txt");
    if(args.length==1){
      config.outputTestVector(false);
      config.setTrainFolder(args[0]);
      BinaryEventPredictor bep = new BinaryEventPredictor(config, null);
      bep.waitAndRun();
      return;
    }
    BinaryEventPredictor bep;
    if(args.length > 0){
      config.setTrainFolder(args[0]);
      bep = new BinaryEventPredictor(config, args[1]);
    } else{
      config.setTrainFolder("test/Train/train/");
      bep = new BinaryEventPredictor(config);
    }
    bep.run();
  }
}
