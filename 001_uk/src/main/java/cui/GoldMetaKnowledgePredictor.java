/*
 * Predicts meta-knowledge labels for each event in a set of documents and scores them against the
 * gold labels on those events. The constructor calls init, which loads a liblinear model, a
 * feature index map and a label index map from files whose paths start with the training folder
 * plus "meta.". run processes every file base of the test folder and prints the results gathered
 * over all of them. waitAndRun instead reads file bases from standard input and resets the results
 * after each one. For each event, processDocument builds a feature vector, keeps the best-scoring
 * label per category and passes predictions and gold labels to the shared Results.
 */
package cui;

import config.Config;

import feature.FeatureGenerator;
import feature.GoldMetaKnowledgeFeatureGenerator;
import feature.LabelManager;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ResultReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.Event;

import standoff.node.Document;
import standoff.node.Node;

import utils.Pair;
import utils.Results;
import utils.Threshold;

public class GoldMetaKnowledgePredictor {
    /**
     * Path prefix for every model resource: the training folder plus "meta.", so
     * "test/Train/train/" gives "test/Train/train/meta.model.gz".
     */
    private String TRAINBASE;
    private String TESTFOLDER;
    private Config config = null;
    /**
     * Fallback labels, one per category after the "@", each given weight 1 when an event yields no
     * feature vector.
     */
    static final String[] DEFAULT_PREDICTION = {
        "L3@CL", "Observation@KT", "Neutral@Manner", "Positive@Polarity", "Current@Source"
    };
    
    /**
     * File bases that run walks through; this stays null when the test folder is null, so only
     * waitAndRun can be used then.
     */
    private List<String> fileBaseList;
    private GoldMetaKnowledgeFeatureGenerator fg;
    private LabelManager labelManager;
    /**
     * Stays null unless config.outputTestVector() is set; processDocument and run use it only
     * under that same check.
     */
    private BufferedWriter testVectorWriter;
    private Results results;
    private Model model;
    
    public GoldMetaKnowledgePredictor(Config config) {
        // The test folder defaults to the dev split.
        this(config, "test/Train/dev/");
    }
    
    public GoldMetaKnowledgePredictor(Config config, String testFolder) {
        this.config = config;
        this.TESTFOLDER = testFolder;
        TRAINBASE = config.getTrainFolder() + "meta.";
        init();
    }
    
    /**
     * Reads the text and gold standoff for one file base, then adds each configured parser's
     * output and, when enabled, SRL output; organizeChildren is called only after all readers have
     * added their results.
     */
    private Document constructDocument(String fileBase) {
        DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
        Document doc = docReader.getNextDocument();
        docReader.close();
        
        // add parsing results into the document
        for (String parserId: config.getParserIds()) {
            Config.ParserConfig conf = config.getParserConfig(parserId);
            ParseResultReader parseResultReader = 
                    new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
            parseResultReader.addResult(doc);
            parseResultReader.close();
        }
        // add SRL results if necessary
        if (config.useSRL()) {
            ResultReader srlReader = new ResultReader(config, fileBase + ".split.srl.so", "SRL");
            srlReader.addResult(doc);
            srlReader.close();
        }
                
        doc.organizeChildren();
        
        return doc;
    }
    
    private void init() {
        if(TESTFOLDER != null)
            fileBaseList = config.getFileBaseList(TESTFOLDER);

        // initialize feature generator
        fg = new GoldMetaKnowledgeFeatureGenerator(config, TRAINBASE + "features.txt.gz", true);
        // initialize label manager
        labelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");
        // write vectors
        testVectorWriter = null;
        if (config.outputTestVector()) {
            testVectorWriter = FileAccessor.newWriter(TRAINBASE + "test.txt.gz");
        }
        // record results
        results = new Results(new Threshold(0.));
        // load model
        model = null;
        // A failed model load ends the process with status -1, so processDocument can rely on
        // model being set.
        try {
            BufferedReader modelBr = FileAccessor.newReader(TRAINBASE + "model.gz");
            model = Linear.loadModel(modelBr);
            modelBr.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }
        assert model != null;
    }
    
    private void processDocument(String fileBase) {
        if (config.getVerbose() > 0) {
            System.out.println("processing ... " + fileBase);
        }
        Document doc = constructDocument(fileBase);
        // Event node pairs are created before the events are read; the returned count is only
        // printed.
        int nodePairs = doc.createEventNodePairs();
        if (config.getVerbose() > 1) {
            System.out.println("Number of EventNodePairs is " + nodePairs);
        }
        
        //output the vectors
        List<Event> events = doc.getEvents();
        for(Event event: events) {
            Map<Integer,Float> fv = fg.getFeatureVector(event.toEventCandidate());
            
            //predict labels and their weights
            int[] modelLabels = model.getLabels();                
            double[] dec_values = new double[model.getNrClass()];
            Map<String, Double> predValues = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
            // A null vector means no features for this event, so the fixed default labels are
            // predicted instead of calling the model.
            if (fv == null) {
                for (String pred: DEFAULT_PREDICTION) {
                    predValues.put(pred, 1.);
                }
            }
            else {
                FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, model);                
                // Fills dec_values with one probability per class in the order of
                // model.getLabels(), so index i pairs with modelLabels[i] and is mapped back to
                // its label string.
                Linear.predictEachProbability(model, x, dec_values);
                for (int i=0; i<model.getNrClass(); ++i) {
                    predValues.put(labelManager.getIndexLabel(modelLabels[i]), dec_values[i]);
                }
                
                // Iterates over a copy so that entries can be removed from predValues inside the
                // loop. The category is the part after "@", and a label is dropped when another
                // label of the same category scores strictly higher. One winner per category is
                // left, or several on an exact tie; for example, L1@CL at 0.2 and L3@CL at 0.7
                // leave only L3@CL. Every label must contain "@", or split(...)[1] throws.
                Map<String, Double> tempPredValues = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE, predValues);
                for (String k1: tempPredValues.keySet()) {
                    String t1 = k1.split("@")[1];
                    double value = predValues.get(k1);
                    for (String k2: tempPredValues.keySet()) {
                        if (k1.equals(k2)) {
                            continue;
                        }
                        String t2 = k2.split("@")[1];
                        if (t1.equals(t2)) {
                            // The containsKey check skips labels already removed, which lost to a
                            // higher score anyway.
                            if (predValues.containsKey(k2) && predValues.get(k2) > value) {
                                predValues.remove(k1);
                                break;
                            }
                        }
                    }
                }
            }
            
            //output labels
            List<Integer> goldLabels = new Vector<Integer>();
            Set<String> goldTypes = new TreeSet<String>();
            for (Map.Entry<String, Pair<String, Node>> metaKnowledge: event.getMetaKnowledges().entrySet()) {
                // Gold labels use the same value@key form as the model labels, so a value L3 under
                // key CL gives "L3@CL".
                String type = metaKnowledge.getValue().getFirst() + "@" + metaKnowledge.getKey();
                goldTypes.add(type);
                goldLabels.add(labelManager.get(type));
            }
            if (config.outputTestVector()) {
                // The vector is written with the gold label indices and the id docId:eventId.
                FeatureGenerator.write(testVectorWriter, goldLabels, fv, doc.getId() + ":" + event.getEventId());
            }
            // Adds the surviving predictions and their scores to the results, which keep growing
            // until they are printed or replaced.
            results.add(predValues.keySet(), goldTypes, predValues);
        }
    }
    
    /**
     * Needs a non-null test folder, since it iterates fileBaseList. It prints one set of results
     * covering all documents and then closes the vector writer.
     */
    private void run() {
        for (String fileBase: fileBaseList) {
            processDocument(fileBase);
        }
        
        results.print();
        
        if (config.outputTestVector()) {
            try {
                testVectorWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }
    
    /**
     * Treats each non-empty input line as a file base and processes each document on its own.
     * Results are printed only at verbose level above 1 and are then replaced, so nothing carries
     * over between documents. A read error is handled like end of input.
     */
    public void waitAndRun() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        while(true) {
            String line = null;
            try {
                line = reader.readLine();
            }catch(Exception ex) {
                if(config.getVerbose() > 0) System.err.println("cannot read line");
                line = null;
            }
            if (line == null) // end of input
              break;
            if(line == null || line.equals("")) continue;
            String fileBase = line.trim();
            processDocument(fileBase);
            if(config.getVerbose() > 1) results.print();
            //flush results
            results = new Results(new Threshold(0.));
        }
    }
    
    /**
     * With exactly one argument it sets the training folder, turns off test-vector output and
     * serves file bases from standard input. With two or more it uses args[0] as the training
     * folder and args[1] as the test folder, and with none it uses the default training and dev
     * folders.
     */
    public static void main(String args[]) {
        GoldMetaKnowledgePredictor mkl;
        // load configuration file
        Config config = new Config("config/Config.txt");
        if(args.length == 1) {
            config.outputTestVector(false);
            config.setTrainFolder(args[0]);
            
            mkl = new GoldMetaKnowledgePredictor(config, null);
            mkl.waitAndRun();
            return;
        }
        
        // run
        if(args.length > 0) {
            config.setTrainFolder(args[0]);
            mkl = new GoldMetaKnowledgePredictor(config, args[1]);
        }
        else {
            config.setTrainFolder("test/Train/train/");
            mkl = new GoldMetaKnowledgePredictor(config);
        }
        mkl.run();
    }
}
