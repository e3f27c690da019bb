/*
 * Builds training data for an entity classifier from a training folder. For each document base,
 * constructDocument merges the text, sentence split, parses and optional SRL, entity and
 * coreference layers into one Document. run then walks that document's candidate clue words, gives
 * each one label indices (gold types, or label 0 for a negative), and writes its feature vector to
 * a gzipped train file. A per-document predHistory map, keyed by word string, counts the labels of
 * earlier candidates and is handed to the feature generator. The feature and label index maps are
 * saved only after every file is processed.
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

public class EntityLearner {

	private String TRAINBASE;
	private Config config = null;
	
	public EntityLearner(Config cfg) {
		this.config = cfg;
		// Shared prefix for all three outputs: features.txt.gz, labels.txt.gz and train.txt.gz.
		this.TRAINBASE = cfg.getTrainFolder() + "ner.";
	}
	
	/**
	 * Each reader is closed as soon as its layer is added. organizeChildren runs once, after all
	 * optional layers are attached.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		// parse
		for (String parserId : config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		// srl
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
		
		// coref NE
		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(config, fileBase + config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		
		// gold coref
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(this.config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}

		doc.organizeChildren();
		
		return doc;
	}


	/**
	 * generate feature files
	 */
	private void run() {
		final List<String> fileBaseList = this.config.getFileBaseList(this.config.getTrainFolder());
		TriggerFeatureGenerator fg = new TriggerFeatureGenerator(this.config, this.TRAINBASE+"features.txt.gz");
		LabelManager labelManager = new LabelManager(this.config, this.TRAINBASE + "labels.txt.gz");
		
		BufferedWriter featureWriter = FileAccessor.newWriter(this.TRAINBASE + "train.txt.gz");
		
		for (String fileBase : fileBaseList) {			
			if (this.config.getVerbose() > 0) {
				System.out.println("processing ... " + fileBase);
			}
			
			Document doc = constructDocument(fileBase);
			
			// Every sentence's confidence is zeroed first, so a sentence keeps 0.0 unless the
			// event sentence file sets it.
			if (this.config.filterSentence()) {
					for (Sentence sentence : doc.getSentences()) {
					sentence.setConfidence(0.0);
				}
				EventSentenceResultReader sentReader = new EventSentenceResultReader(this.config, fileBase + ".event.sent.so.gz");
				sentReader.setEventSentence(doc);
				sentReader.close();
				
			}
			
			// History is rebuilt for each document, so label counts never carry across files.
			Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();
		
			Set<NodeCollection> words = doc.getClueWordCandidates();
		
			for (NodeCollection word : words) {
				// When trigger filtering is on, a word is skipped if it is not in the entity
				// dictionary. With corpus filtering also on, it is skipped if none of its
				// dictionary types belong to this document's corpus.
				if (this.config.filterTrigger() && (!word.isInNamedEntityDictionary() || (this.config.filterTypeByCorpus() && !this.config.includes(word.getDictionaryNamedEntityTypes(), doc.getCorpus())))) 
					continue;
				
				List<Integer> types = new Vector<Integer>();
				Map<String, Integer> namedEntityTypes = word.getGoldParentNamedEntityTypes();
				if (namedEntityTypes.size() != 0) { 
					for (Map.Entry<String, Integer> e : namedEntityTypes.entrySet()) {
						// A type counted n times adds its label n times; a count of 2 for one type
						// gives two copies of that index.
						for (int i=0;i<e.getValue();i++) {
							if (this.config.useLDASplit()) {
								String []eventTypes = {"Localization", "Phosphorylation", "Gene_expression", "Protein_catabolism", "Transcription", "Binding", 
										"Negative_regulation", "Positive_regulation", "Regulation", "Entity", "Protein"};
								int ntopics = 2;
								// Drops the leading four characters, so a key of "goldBinding"
								// becomes "Binding", which matches index 5.
								String type = e.getKey().substring("gold".length());
								
								// An unmatched type leaves idx at 11, the array length.
								int idx = 0;
								for (String eventType : eventTypes) {
									if (type.equals(eventType)) {
										break;
									}
									idx++;
								}
								
								Set<Word> curWords = word.getBestWords("enju");
								double []topics = new double[ntopics];
								for (int j=0;j<ntopics;j++) topics[j] = 0;
								for (Word curWord : curWords) {
									Map<Integer, Double> wordTopics = curWord.getTopics();
									if (wordTopics != null) {
										for (int j=0;j<ntopics;j++) {
											// Topic ids come in blocks of ntopics per type;
											// Binding (idx 5) reads tids 10 and 11.
											int tid = idx*ntopics + j;
											if (wordTopics.containsKey(tid)) {
												topics[j] += wordTopics.get(tid);
											}
										}
									}
								}
								// Starting bestVal at -1 makes topic 0 win when all sums are zero,
								// and ties keep the lower j. The label is then looked up as, for
								// example, "goldBinding-1".
								int bestTid = 0;
								double bestVal = -1;
								for (int j=0;j<ntopics;j++) {
									if (topics[j] > bestVal) {
										bestVal = topics[j];
										bestTid = j;
									}
								}
								types.add(labelManager.get(e.getKey() + "-" + bestTid));
							}
							else {
								types.add(labelManager.get(e.getKey()));
							}
						}
					}
				} else {
					// A negative example is taken only when the word is outside every gold entity
					// and matches no clue pattern. Its label 0 name is recorded with count 1 so
					// the history below counts it too.
					if (!word.isInsideOfGoldEntity() && (word.getCluePatternTypes().size() <= 0)) {
						types.add(0);
						namedEntityTypes.put(labelManager.getIndexLabel(0), 1);
					} else continue;
				}
				
				// The vector is built before predHistory is updated, so it reflects only earlier
				// candidates in this document.
				Map<Integer, Float> fv = fg.getFeatureVector(word, predHistory);

				// For each enju word, this candidate's type counts are added to the counts already
				// stored under that word string.
				for (Word enjuWord : word.getBestWords("enju")) {
					if (predHistory.containsKey(enjuWord.getString())) {
						Map<String, Integer> predTypes = predHistory.get(enjuWord.getString());
						for (Map.Entry<String, Integer> e : namedEntityTypes.entrySet()) {
							if (predTypes.containsKey(e.getKey())) {
								predTypes.put(e.getKey(), e.getValue()+predTypes.get(e.getKey()));
							} else {
								predTypes.put(e.getKey(),e.getValue());
							}
						}
						predHistory.put(enjuWord.getString(), predTypes);
					} else {
						Map<String, Integer> predTypes = new TreeMap<String, Integer>();
						for (Map.Entry<String, Integer> e : namedEntityTypes.entrySet()) {
							predTypes.put(e.getKey(), e.getValue());
						}
						predHistory.put(enjuWord.getString(), predTypes);
					}
				}
				
				// A null vector still updates the history above but writes no training line.
				if (fv != null) {
					FeatureGenerator.write(featureWriter, types, fv, doc.getCorpus());
				}
			}
		}
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		try {
			featureWriter.flush();
			featureWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed flush or close ends the process with status -1.
			System.exit(-1);
		}
	} 
	
	/**
	 * Reads config/Config.txt and uses the first argument as the training folder, or
	 * test/Train/train/ when none is given.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		EntityLearner nel = null; 
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			nel = new EntityLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			nel = new EntityLearner(config);
		}
		nel.run();
	}
}
