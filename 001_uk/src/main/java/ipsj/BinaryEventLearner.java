/*
 * Builds training data for a binary trigger–argument classifier from every document base in the
 * training folder. Each document is first assembled from its text, parses, entity and gold a2
 * annotations, plus optional SRL and coreference layers. Its event node pairs are then created,
 * and one feature line is written for each distinct trigger–argument pair. Output is split by file
 * label into gzip writers that stay open across all documents. Feature, label and file-label index
 * maps are saved only after the last document, and then the writers are flushed and closed.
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

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import relation.EventNodePair;

import standoff.node.Document;

import utils.Pair;

public class BinaryEventLearner {
    protected String TRAINBASE;
    private Config config = null;

    public BinaryEventLearner(Config config) {
        // Output path prefix. For example, train folder "test/Train/train/" gives
        // "test/Train/train/binary.", so files are named like "binary.features.txt.gz" or
        // "binary.3train.txt.gz".
        TRAINBASE = config.getTrainFolder() + "binary.";
        this.config = config;
    }

    /**
     * Each reader adds its layer onto the same Document, and each is closed right after use.
     * organizeChildren runs only after every layer is attached, and the base reader is closed
     * last.
     */
    protected Document constructDocument(String fileBase) {
        DocumentReader docReader
                = new DocumentReader(config, fileBase + config.getTxtFile(),
                                     fileBase + ".split.gold.so");
        Document doc = docReader.getNextDocument();
        for (String parserId : config.getParserIds()) {
            Config.ParserConfig conf = config.getParserConfig(parserId);
            ParseResultReader parseResultReader
                    = new ParseResultReader(config, fileBase + conf.getFileName(),
                                            conf.getParserName());
            parseResultReader.addResult(doc);
            parseResultReader.close();
        }
        if (config.useSRL()) {
            ResultReader srlReader = new ResultReader(config, fileBase + ".split.srl.so", "SRL");
            srlReader.addResult(doc);
            srlReader.close();
        }

        NamedEntityResultReader neReader = new NamedEntityResultReader(config, fileBase + config.getEntityFile(), "NE");
        neReader.addResult(doc);
        neReader.close();
        if (config.stackTrigger()) {
            // Reads the entity file of the same document from another folder by replacing every
            // occurrence of the pair's first string in the file base with its second.
            for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
                NamedEntityResultReader stackedNeReader = new NamedEntityResultReader(config, fileBase.replace(stackedFolder.getFirst(),
                           stackedFolder.getSecond()) + config.getEntityFile(), "NE");
                stackedNeReader.addResult(doc);
                stackedNeReader.close();
            }
        }
        if (config.useGivenEntity()) {
            ProteinResultReader protReader = new ProteinResultReader(config, fileBase + config.getNerFile(), "NER");
            protReader.addResult(doc);
            protReader.close();
        }
        if (config.doNER()) {
            NamedEntityResultReader nerReader = new NamedEntityResultReader(config, fileBase + ".event.prot.so.gz", "NER");
            nerReader.addResult(doc);
            nerReader.close();
        }

        A2FileReader a2Reader = new A2FileReader(fileBase + ".a2");
        a2Reader.addResult(doc);
        a2Reader.close();

        if (config.expandByCoref()) {
            ResultReader corefReader = new ResultReader(config, fileBase + config.getCorefNeFile(), null);
            corefReader.addResult(doc);
            corefReader.close();
        }
        if (config.useGoldCoref()) {
            CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
            corefA2Reader.addResult(doc);
            corefA2Reader.close();
        }

        doc.organizeChildren();
        docReader.close();
        return doc;
    }

    /**
     * Ties an event node pair to the writer chosen for its file label, so the later write step
     * sends its features to the right file.
     */
    protected class NodePair {
        private BufferedWriter featureWriter;
        private EventNodePair pair;

        public NodePair(BufferedWriter featureWriter, EventNodePair pair) {
            this.featureWriter = featureWriter;
            this.pair = pair;
        }

        public BufferedWriter getFeatureWriter() {
            return featureWriter;
        }

        public EventNodePair getPair() {
            return pair;
        }

        /**
         * Key made from name and offset of both ends. For example, trigger "T1" at 10 and argument
         * "T2" at 25 give "T110:T225".
         */
        public String getUniqLabel() {
            return pair.getTrigger().getName() + pair.getTrigger().getOffset() + ":" +
            pair.getArgument().getName() + pair.getArgument().getOffset();
        }
    }
    private void run() {
        List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
        NodePairFeatureGenerator fg = new NodePairFeatureGenerator(config, TRAINBASE + "features.txt.gz");
        LabelManager labelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");
        LabelManager trainFileLabelManager = new LabelManager(config, TRAINBASE + "trainlabels.txt.gz");
        // Keyed by file-label index. Writers are opened lazily the first time a label appears and
        // are reused for all later documents.
        Map<Integer, BufferedWriter> writerMap = new TreeMap<Integer, BufferedWriter>();
        for (String fileBase : fileBaseList) {
            if (config.getVerbose() > 0) {
                System.out.println("processing ... " + fileBase);
            }
            Document doc = constructDocument(fileBase);
            int nodePairs = doc.createEventNodePairs();
            if (config.getVerbose() > 1) {
                System.out.println("Number of EventNodePairs is " + nodePairs);
            }
            Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
            // Per-document maps keyed by the unique pair label. The first maps each key to its
            // first NodePair, and the second collects every label index seen for that key.
            Map<String, NodePair> eventPairs = new TreeMap<String, NodePair>();
            Map<String, List<Integer>> eventPairTypes = new TreeMap<String, List<Integer>>();

            // Null when corpus filtering is off, which skips both filters in the loop below.
            Set<String> entities = config.filterTypeByCorpus() ? config.getCorpusEntity(doc.getCorpus()) : null;
            for (Map.Entry<String, List<EventNodePair>> typeNodePairs : eventNodePairs.entrySet()) {
                for (EventNodePair eventNodePair : typeNodePairs.getValue()) {
                    // skip pairs with types outside the corpus entities, and negative pairs of ignored triggers
                    if (entities != null) {
                        if (! entities.contains(eventNodePair.getTrigger().getTypeName())
                            || ! entities.contains(eventNodePair.getArgument().getTypeName())) {
                            continue;
                        }
                        // This check sits inside the filtering block, so it applies only when
                        // corpus filtering is on.
                        if (config.ignoreNegative(eventNodePair.getTrigger())) {
                            if (eventNodePair.getLabel().contains("::")) {
                                continue;
                            }
                        }
                    }
                    // The index comes from trainFileLabelManager, which is separate from the event
                    // label manager, so file labels and event labels are numbered independently.
                    int fileLabel = trainFileLabelManager.get(eventNodePair.getFileLabel());
                    if (! writerMap.containsKey(fileLabel)) {
                        writerMap.put(fileLabel, FileAccessor.newWriter(TRAINBASE + fileLabel + "train.txt.gz"));
                    }
                    BufferedWriter featureWriter = writerMap.get(fileLabel);
                    NodePair pair = new NodePair(featureWriter, eventNodePair);
                    String uniqLabel = pair.getUniqLabel();
                    // Only the first pair seen for a key is kept. Later pairs with the same key
                    // add their label but are written through the first pair's writer.
                    if (! eventPairs.containsKey(uniqLabel)) eventPairs.put(uniqLabel, pair);
                    if (! eventPairTypes.containsKey(uniqLabel)) eventPairTypes.put(uniqLabel, new Vector<Integer>());
                    int label = labelManager.get(eventNodePair.getLabel());
                    // Labels are appended without deduplication, so a pair listed under several
                    // event types carries each of their indices.
                    eventPairTypes.get(uniqLabel).add(label);
                }
            }

            // Writes one line per unique key in sorted key order. Features come from the stored
            // first pair, and the line carries the full label list and the document's corpus.
            for (Map.Entry<String, List<Integer>> eventPair : eventPairTypes.entrySet()) {
                EventNodePair pair = eventPairs.get(eventPair.getKey()).getPair();
                Map<Integer, Float> fv = fg.getFeatureVector(pair);
                FeatureGenerator.write(eventPairs.get(eventPair.getKey()).getFeatureWriter(),
                                       eventPair.getValue(), fv, doc.getCorpus());
            }
        }
        // Saved after all documents so the maps hold every index assigned during the run.
        fg.saveFeatureIndexMap();
        labelManager.saveLabelIndexMap();
        trainFileLabelManager.saveLabelIndexMap();
       // Any I/O failure while flushing or closing prints the trace and ends the process with
       // status -1.
       try {
           for (BufferedWriter featureWriter : writerMap.values()) {
               featureWriter.flush();
               featureWriter.close();
           }
        } catch (IOException e) { e.printStackTrace(); System.exit(-1); }
    }

    public static void main(String[] args) {
        // Reads configuration from a fixed relative path. The training folder comes from the first
        // argument when given, otherwise from a default folder.
        Config config = new Config("config/Config.txt");
        BinaryEventLearner bel = null;
        if (args.length > 0) {
            config.setTrainFolder(args[0]);
            bel = new BinaryEventLearner(config);
        } else {
            config.setTrainFolder("test/Train/train/");
            bel = new BinaryEventLearner(config);
        }
        bel.run();
    }
}
