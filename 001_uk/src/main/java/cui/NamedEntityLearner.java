/*
 * Builds training data for the clue-word classifier. For every training document it collects
 * candidate clue words, turns their gold parent entity types into label indices, computes a
 * feature vector and appends it to a compressed train file. The train vectors, feature index map
 * and label index map all go under the training folder plus "ne.", and both maps are saved once
 * after the last document. A per-document history of gold types already seen for each word string
 * is passed to the feature generator before the current word is added to it.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.TriggerFeatureGenerator;

import io.DocumentReader;
import io.EventSentenceResultReader;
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

import standoff.node.Document;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;

public class NamedEntityLearner {
    private String TRAINBASE;
    private Config config = null;
    
    public NamedEntityLearner(Config config) {
        this.config = config;
        TRAINBASE = config.getTrainFolder() + "ne.";
    }
    
    // load data from a document and add the result of parsers and SRL
    private Document constructDocument(String fileBase) {
        // Adds optional results to the gold document, each behind its own config switch: every
        // parser output, then SRL, given entities, coreference-expanded entities, gold coreference
        // and NER predictions. organizeChildren is called once, after all of them.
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
        if (config.useGivenEntity()) {
            ProteinResultReader protReader = new ProteinResultReader(config, fileBase + config.getNerFile(), "NER");
            protReader.addResult(doc);
            protReader.close();
        }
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
        if (config.doNER()) {
            NamedEntityResultReader nerReader = new NamedEntityResultReader(config, fileBase + ".event.prot.so.gz", "NER");
            nerReader.addResult(doc);
            nerReader.close();
        }
        
        doc.organizeChildren();
        
        return doc;
    }
    
    private void run() {
        // Training documents are listed from the training folder itself.
        List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
        // initialize feature generator
        TriggerFeatureGenerator fg = new TriggerFeatureGenerator(config, TRAINBASE + "features.txt.gz");
        // initialize label manager
        LabelManager labelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");
        // write vectors
        BufferedWriter featureWriter = FileAccessor.newWriter(TRAINBASE + "train.txt.gz");
        
        for (String fileBase: fileBaseList) {
            if (config.getVerbose() > 0) {
                System.out.println("processing ... " + fileBase);
            }
            Document doc = constructDocument(fileBase);
            
            // Every sentence confidence is zeroed first, and then the event-sentence reader marks
            // sentences; sentences it does not set keep 0.
            if (config.filterSentence()) {
                for (Sentence sentence: doc.getSentences()) {
                    sentence.setConfidence(0.);
                }
                EventSentenceResultReader sentReader = new EventSentenceResultReader(config, fileBase + ".event.sent.so.gz");
                sentReader.setEventSentence(doc);
                sentReader.close();
            }
            
            // Maps each enju word string to counts of the types seen so far in this document, and
            // is rebuilt for every document.
            Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();
            // generate a feature vector for each word composing a clue
            Set<NodeCollection> words = doc.getClueWordCandidates();
            for (NodeCollection word: words) {
                // filter non-trigger 
                if (config.filterTrigger()) {
                    // With trigger filtering on, a candidate is dropped when it is not in the
                    // entity dictionary or, with corpus filtering also on, when its dictionary
                    // types are not accepted for this document's corpus.
                    if(!word.isInEntityDictionary() || 
                            (config.filterTypeByCorpus() && !config.includes(word.getDictionaryEntityTypes(), doc.getCorpus()))) {
                        continue;
                    }
                }               
                List<Integer> types = new Vector<Integer>();
                Map<String, Integer> clueTypes = word.getGoldParentEntityTypes();
                // Labels are added once per occurrence count, so a type with count 2 contributes
                // its label or labels twice.
                if (clueTypes.size() != 0) {
                    for (Map.Entry<String, Integer> clueType: clueTypes.entrySet()) {
                        for (int i=0; i<clueType.getValue(); ++i) {
                            // split appearance based on topic
                            if (config.useLDASplit()) {
                                // The event type's position in this list selects two topic ids,
                                // idx*2 and idx*2+1, and a type missing from the list gets idx 11.
                                // For example, key "goldBinding" gives "Binding", idx 5 and topics
                                // 10 and 11.
                                String[] eventTypes = {"Localization", "Phosphorylation", "Gene_expression",
                                        "Protein_catabolism", "Transcription", "Binding", "Negative_regulation",
                                        "Positive_regulation", "Regulation", "Entity", "Protein"};
                                int ntopics = 2;
                                // Drops the first four characters, the length of "gold", while the
                                // label below still uses the full key.
                                String type = clueType.getKey().substring("gold".length());
                                int idx = 0;
                                for (String eventType: eventTypes) {
                                    if (type.equals(eventType)) {
                                        break;
                                    }
                                    ++idx;
                                }
                                Set<Word> curWords = word.getBestWords("enju");
                                double[] topicScores = new double[ntopics];
                                for (int j=0; j<ntopics; ++j) {
                                    topicScores[j] = 0.;
                                }
                                // Each topic score sums the weights of the enju words for that
                                // topic id; words without topics add nothing.
                                for (Word curWord: curWords) {
                                    Map<Integer, Double> topics = curWord.getTopics();
                                    if (topics != null) {
                                        for (int j=0; j<ntopics; ++j) {
                                            int topicId = idx * 2 + j;
                                            if (topics.containsKey(topicId)) {
                                                topicScores[j] += topics.get(topicId);
                                            }
                                        }
                                    }
                                }
                                // The strict > test with a start of -1 picks the lower index on
                                // ties and topic 0 when all scores are 0. For example, scores 0.3
                                // and 0.5 give the label key + "-1".
                                int bestTopic = 0;
                                double bestScore = -1.;
                                for (int j=0; j<ntopics; ++j) {
                                    if (topicScores[j] > bestScore) {
                                        bestScore = topicScores[j];
                                        bestTopic = j;
                                    }
                                }
                                types.add(labelManager.get(clueType.getKey() + "-" + bestTopic));
                            }
                            else if (config.getForwardEventMap().containsKey(clueType.getKey())) {
                                // A type found in the forward event map is trained as its mapped
                                // type plus a REVERSE marker label.
                                types.add(labelManager.get(config.getForwardEventMap().get(clueType.getKey())));
                                types.add(labelManager.get("REVERSE"));
                            }
                            else {
                                // A type listed in the reverse event map also gets a FORWARD
                                // marker label before its own label.
                                if (config.getReverseEventMap().containsKey(clueType.getKey())) {
                                    // dummy type for non-reverse event types
                                    types.add(labelManager.get("FORWARD"));
                                }
                                types.add(labelManager.get(clueType.getKey()));
                            }
                        }
                    }
                }
                else {
                    if (word.isInsideOfGoldEntity() || word.getCluePatternTypes().size() > 0) {
                        // skip words inside a gold entity or matching a clue pattern
                        continue;
                    }
                    // Any other word becomes a negative with label index 0, and that label's name
                    // is put into clueTypes with count 1 so it also enters the history.
                    types.add(0);
                    clueTypes.put(labelManager.getIndexLabel(0), 1);
                }
                // Features are computed before this word's types are added to predHistory, so the
                // history reflects only candidates processed before it in this document.
                Map<Integer,Float> fv = fg.getFeatureVector(word, predHistory);
                // update prediction history
                for (Word enjuWord: word.getBestWords("enju")) {
                    // Adds each type count to the stored count for this word string, or starts a
                    // new map when the string has not been seen.
                    if (predHistory.containsKey(enjuWord.getString())) {
                        Map<String, Integer> predTypes = predHistory.get(enjuWord.getString());
                        for (Map.Entry<String, Integer> typeCount: clueTypes.entrySet()) {
                            if (predTypes.containsKey(typeCount.getKey())) {
                                predTypes.put(typeCount.getKey(), typeCount.getValue() + predTypes.get(typeCount.getKey()));
                            }
                            else {
                                predTypes.put(typeCount.getKey(), typeCount.getValue());
                            }
                        }
                        predHistory.put(enjuWord.getString(), predTypes);
                    }
                    else {
                        Map<String, Integer> predTypes = new TreeMap<String, Integer>();
                        for (Map.Entry<String, Integer> typeCount: clueTypes.entrySet()) {
                            predTypes.put(typeCount.getKey(), typeCount.getValue());
                        }
                        predHistory.put(enjuWord.getString(), predTypes);
                    }
                } 
                
                // A null vector writes nothing, although the word has already updated predHistory;
                // the corpus name takes the place of the id string.
                if (fv != null) {
                    FeatureGenerator.write(featureWriter, types, fv, doc.getCorpus());
                }
            }
        }
        // Both index maps are saved only after every document has been processed, so they cover
        // every vector written.
        fg.saveFeatureIndexMap();
        labelManager.saveLabelIndexMap();
        
        // Any error while flushing or closing ends the process with status -1.
        try {
            featureWriter.flush();
            featureWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
    
    /**
     * Uses args[0] as the training folder when given and the default train folder otherwise; any
     * further arguments are ignored.
     */
    public static void main(String args[]) {
        // load configuration file
        Config config = new Config("config/Config.txt");
        NamedEntityLearner nel;
        // run
        if(args.length > 0) {
            config.setTrainFolder(args[0]);
            nel = new NamedEntityLearner(config);
        }
        else {
            config.setTrainFolder("test/Train/train/");
            nel = new NamedEntityLearner(config);
        }
        nel.run();
    }
}
