/*
 * Finds named-entity clue words in documents with a liblinear model and writes each accepted
 * prediction with its confidence to a gzipped standoff file. For each file base, a Document is
 * built from text, sentence-split and parse files, plus optional SRL, entity and coreference
 * inputs. Every candidate word is classified, and its per-type confidences are stored on the word
 * and scored against gold. The word's types are then counted in a history that feeds the features
 * of later words. Predictions are grouped by offset, compound labels are folded into their parts,
 * and those reaching the threshold are written. Documents come either from a folder's file list
 * (run) or from file bases read on standard input (waitAndRun).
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.ACEEntityResults;
import utils.Results;
import utils.Threshold;

public class EntityPredictor {

	protected String modelFolder;
	/**
	 * Shared prefix ("ner.") for the model, features, labels and test-vector files inside the
	 * model folder.
	 */
	protected String modelBase;
	/**
	 * Folder given to config.getFileBaseList; when null, as in standard-input mode, fileBaseList
	 * stays unset and run cannot be used.
	 */
	protected String testBase;
	protected Model model;
	
	/**
	 * One predicted type and its confidence at one offset. Ordering uses the offset alone, so
	 * predictions of different types at the same offset compare as equal.
	 */
	public class ClueWord implements Comparable<ClueWord> {
		public Offset offset;
		public String base;
		public String type;
		public double confidence;
		public Sentence sentence;
		
		public ClueWord(Offset offset, String base, String type, double confidence, Sentence sentence) {
			this.offset = offset;
			this.base = base;
			this.type = type;
			this.confidence = confidence;
			this.sentence = sentence;
		}

		@Override
		public int compareTo(ClueWord rt) {
			return offset.compareTo(rt.offset);
		}
		
	}
	
	protected Config config = null;
	
	private List<String> fileBaseList;
	private TriggerFeatureGenerator featureGenerator;
	private LabelManager labelManager;
	protected BufferedWriter testVectorWriter;
	private Threshold threshold;
	private Results results;
	private ACEEntityResults aceResults;
	
	public EntityPredictor(Config config) {
		this(config, "test/Train/dev/");
	}
	
	public EntityPredictor(Config config, String testFolder) {
		this.config = config;
		this.modelFolder = config.getTrainFolder();
		this.modelBase = modelFolder + "ner.";
		this.testBase = testFolder;

		// A model that cannot be loaded ends the process with status -1, so init never runs
		// without a model.
		BufferedReader modelReader = FileAccessor.newReader(modelBase + "model.gz");
		try {
			this.model = Linear.loadModel(modelReader);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + modelBase + "model.gz");
			System.exit(-1);
		}

		// Runs last because it reads modelBase and testBase, which are set above.
		init();
	}
	
	/**
	 * Readers add their layers to the document in this order, and organizeChildren runs only after
	 * every optional layer has been attached.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, fileBase + this.config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		for (String parserId : this.config.getParserIds()) {
			Config.ParserConfig conf = this.config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}

		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(config, fileBase + ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		
		if (this.config.useGivenEntity()) {
			ProteinResultReader protReader = new ProteinResultReader(config, fileBase + this.config.getNerFile(), "NER");
			protReader.addResult(doc);
			protReader.close();
		}

		if (this.config.expandByCoref()) {
			ResultReader corefReader
				= new ResultReader(config, fileBase + this.config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}

		if (this.config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader 
				= new CorefA2FileReader(config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}

		doc.organizeChildren();
		return doc;
	}
	
	/**
	 * Emits one ClueWord per predicted type for every word that has predictions and a node from
	 * the current parser, looping over parsers in config order. Collections.sort is stable, so
	 * after sorting, entries at one offset keep parser order. Only the first entry per offset and
	 * type is kept. Example: with parsers [a, b] both covering a word typed {T: 0.7}, two
	 * ClueWords are made and the one built from a's base is kept.
	 */
	protected Map<Offset, Map<String, ClueWord>> mergeClueWord(Set<NodeCollection> words) {
		// Keyed by offset, so candidates sharing an offset collapse to the last one put.
		Map<Offset, NodeCollection> wordMap = new TreeMap<Offset, NodeCollection>();
		for (NodeCollection word : words) {
			wordMap.put(word.getOffset(), word);
		}
		
		List<ClueWord> outputs = new Vector<ClueWord>();
		for (String parserId : config.getParserIds()) {
			for (NodeCollection word : wordMap.values()) {
				Map<String, Double> predClueTypes = word.getPredEntityTypes();
				if (predClueTypes.size() == 0) {
					continue;
				}
				if (!word.hasNode(parserId)) {
					continue;
				}
				String base = word.getNode(parserId).getBase();
				
				for (String predClueType : predClueTypes.keySet()) {
					double confidence = predClueTypes.get(predClueType);
					outputs.add(new ClueWord(word.getOffset(), base, predClueType, confidence, word.getSentence()));
				}
			}
		}
		
		Collections.sort(outputs);
		
		Map<Offset, Map<String, ClueWord>> clueTypeMap = new TreeMap<Offset, Map<String, ClueWord>>();
		for (ClueWord clueWord : outputs) {
			if (!clueTypeMap.containsKey(clueWord.offset)) {
				clueTypeMap.put(clueWord.offset, new PatriciaTrie<String, ClueWord>(StringKeyAnalyzer.INSTANCE));
			}
			Map<String, ClueWord> typeMap = clueTypeMap.get(clueWord.offset);
			if (typeMap.containsKey(clueWord.type)) {
				assert(typeMap.get(clueWord.type).confidence == clueWord.confidence);
			} else {			
				typeMap.put(clueWord.type, clueWord);
			}
		}
		return clueTypeMap;
	}
	
	public void processDocument(Document doc, BufferedWriter clueResultWriter) {
		// Column i of dec_values belongs to label id modelLabels[i].
		int[] modelLabels = this.model.getLabels();

		// Counts, per enju word string, how often each type was predicted. It is filled after each
		// word and passed to the feature generator, so a word's features depend on the words
		// handled before it.
		Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();
		
		Set<NodeCollection> words = doc.getClueWordCandidates();
		
		// Gold entity nodes of gold clues. A node is removed when a candidate first matches it, so
		// the nodes left at the end are the gold entities no candidate covered.
		Set<Node> goldClues = new TreeSet<Node>();
		for (Sentence s : doc.getSentences()) {
			for (SentenceNamedEntity ne : s.getGoldClueList()) {
				if (ne.isGoldClue()) {
					goldClues.addAll(ne.getGoldParentEntityNodes());
				}
			}
		}
		
		for (NodeCollection word : words) {
			double[] dec_values = new double[this.model.getNrClass()];
			int label = 0;
			Map<Integer, Float> fv = null;
			// Filtered words get no prediction, no scoring and no history update.
			if (config.filterTrigger()) {
				if (!word.isInNamedEntityDictionary()) {
					continue;
				}
			}

			fv = this.featureGenerator.getFeatureVector(word, predHistory);
			
			if (fv != null) {
				FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, this.model);
				label = Linear.predictEachProbability(this.model, x, dec_values);
				// Types outside the word's dictionary types are set to 0.0, and their probability
				// competes with label 0 for the negative score. Dictionary types keep their
				// probability, raised to at least 0.5 when the clue patterns support the type and
				// the word is not already an entity. Example: negative 0.3, dictionary type A 0.2,
				// other type B 0.5 gives A=0.2, B=0.0 and a negative score of 0.5. The argmax
				// label from the model is left unchanged.
				if (config.filterTriggerType()) {
					Set<String> dictTypes = word.getDictionaryNamedEntityTypes();

					double negative_value = Double.NEGATIVE_INFINITY;
					
					for (int i = 0; i < this.model.getNrClass(); i++) {
						String type = this.labelManager.getIndexLabel(modelLabels[i]);
						
						// Under LDA splitting, a label "X-suffix" is reported as type "X".
						if (config.useLDASplit() && type.contains("-")) {
							type = type.split("-")[0];
						}
						
						if (modelLabels[i] == 0) {
							if (negative_value < dec_values[i]) {
								negative_value = dec_values[i];
							}
						} else if (dictTypes.contains(type)) {
							if (word.getCluePatternTypes().contains(type.replaceFirst("gold", "")) && !word.isEntity()) {
								word.addPredEntityType(type, Math.max(0.5,dec_values[i]));
							} else {
								word.addPredEntityType(type, dec_values[i]);
								
							}
						} else {
							if (negative_value < dec_values[i]) {
								negative_value = dec_values[i];
							}
							word.addPredEntityType(type, 0.0);
						}
					}
					// Stores the combined negative score under the label with index 0.
					word.addPredEntityType(labelManager.getIndexLabel(0), negative_value);
				} else {
					for (int i = 0; i < this.model.getNrClass(); i++) {
						String type = this.labelManager.getIndexLabel(modelLabels[i]);
						
						if (config.useLDASplit() && type.contains("-")) {
							type = type.split("-")[0];
						}
						
						word.addPredEntityType(type, dec_values[i]);
					}
				}
			} else {
				// No feature vector: the word is scored as certainly negative, with 1.0 for label
				// 0 and 0.0 for every other type.
				label = 0;
				for (int i = 0; i < this.model.getNrClass(); i++) {
					if (modelLabels[i] == 0) {
						String type = this.labelManager.getIndexLabel(modelLabels[i]);
						word.addPredEntityType(type, 1.0);
					} else {
						String type = this.labelManager.getIndexLabel(modelLabels[i]);
					
						if (config.useLDASplit() && type.contains("-")) {
							type = type.split("-")[0];
						}
					
						word.addPredEntityType(type, 0.0);
					}
				}
			}

			// A label string may join several types with ":"; each part becomes one predicted
			// type.
			String[] types = this.labelManager.getIndexLabel(label).split(":");
			Set<String> predTypes = new TreeSet<String>();
			for (String type : types) {
				if (config.useLDASplit() && type.contains("-")) {
					type = type.split("-")[0];
				}
				predTypes.add(type);
			}
			Set<String> goldTypes = null;
			// With no gold parent types, the set {""} stands for "no entity" in scoring.
			if (word.getGoldParentNamedEntityTypes().size() != 0) {
				goldTypes = word.getGoldParentNamedEntityTypes().keySet();
			} else {
				goldTypes = new TreeSet<String>();
				goldTypes.add("");
			}

			if (this.results != null) {
				this.results.add(predTypes, goldTypes, word.getPredEntityTypes());

				// Strict gold uses only gold nodes still unclaimed in goldClues whose name, minus
				// the first "gold", the config predicts. Each such node is claimed once.
				Set<String> strictGoldTypes = new TreeSet<String>();
				for (Node node : word.getGoldParentEntityNodes()) {
					if (goldClues.contains(node) 
							&& config.isPredNamedEntity(node.getName().replaceFirst("gold", ""))) {
						strictGoldTypes.add(node.getName());
						goldClues.remove(node);
					}
				}
				if (strictGoldTypes.size() == 0) {
					strictGoldTypes.add("");
				}

				if (config.useAceEvaluation()) {
					this.aceResults.add(predTypes, strictGoldTypes, word.getPredEntityTypes());
				}

			}
			// In self-training, probabilities are divided by their sum, and every label whose
			// share lies in the threshold region is written with the features. A zero sum leaves
			// all shares at 0.0.
			if (config.outputTestVector()) {
				if (config.getSelfTrainThreshold() != null) {
					double[] norm_dec_values = new double[this.model.getNrClass()];
					double dec_value_sum = 0;
					for (double dec_value : dec_values) {
						dec_value_sum += dec_value;
					}
					if (dec_value_sum != 0) {
						for (int i = 0; i < this.model.getNrClass(); i++) {
							norm_dec_values[i] = dec_values[i] / dec_value_sum;
						}
					}
					List<Integer> predLabels = new Vector<Integer>();
					for (int i = 0; i < this.model.getNrClass(); i++) {
						if (config.getSelfTrainThreshold().isInRegion(norm_dec_values[i])) {
							predLabels.add(modelLabels[i]);
						}
					}

					if (fv != null && predLabels.size() > 0) {
						FeatureGenerator.write(this.testVectorWriter, predLabels, fv, doc.getCorpus());
					}
				}
				else {
					// Without self-training, the test vector is written with the word's gold
					// labels instead.
					List<Integer> goldLabels = new Vector<Integer>();
					if (goldTypes.size() != 0) {
						for (String goldType : goldTypes) {
							goldLabels.add(this.labelManager.get(goldType));
						}
					} else {
						goldLabels.add(0);
					}

					FeatureGenerator.write(this.testVectorWriter, goldLabels, fv, doc.getCorpus());				
				}
			}
			
			// Adds one count per predicted type to each enju word of this candidate, creating the
			// map on first sight of the word string.
			for (Word enjuWord : word.getBestWords("enju")) {
				if (predHistory.containsKey(enjuWord.getString())) {
					Map<String, Integer> predTypeCounts = predHistory.get(enjuWord.getString());
					for (String type : word.getPredEntityTypes().keySet()) {
						if (predTypeCounts.containsKey(type)) {
							predTypeCounts.put(type, predTypeCounts.get(type) + 1);
						} else {
							predTypeCounts.put(type, 1);
						}
					}
					predHistory.put(enjuWord.getString(), predTypeCounts);
				} else {
					Map<String, Integer> predTypeCounts = new TreeMap<String, Integer>();
					for (String type : word.getPredEntityTypes().keySet()) {
						predTypeCounts.put(type, 1);
					}
					predHistory.put(enjuWord.getString(), predTypeCounts);
				}
			}
		}
		
		// Each unclaimed gold clue of a predicted type is recorded as predicted "" with confidence
		// 1.0, so it counts as a missed entity.
		if (this.config.useAceEvaluation()) {
			Set<String> predTypes = new TreeSet<String>();
			Map<String, Double> predValues = new TreeMap<String, Double>();
			predValues.put("", 1.0);
			predTypes.add("");
			for (Node node : goldClues) {
				if (!config.isPredNamedEntity(node.getName().replaceFirst("gold", ""))) {
					continue;
				}
				
				Set<String> strictGoldTypes = new TreeSet<String>();
				strictGoldTypes.add(node.getName());
				this.aceResults.add(predTypes, strictGoldTypes, predValues);
			}
		}
		
		
		// Runs after every candidate has its predicted types, since merging reads them from the
		// words.
		Map<Offset, Map<String, ClueWord>> clueTypeMap = mergeClueWord(words);
		
		try {
			for (Map<String, ClueWord> typeMap : clueTypeMap.values()) {
				// Iterates over a copy of the keys because compound types are removed from typeMap
				// inside the loop.
				Set<String> types = new TreeSet<String>(typeMap.keySet());
				for (String type : types) {
					// A compound type such as "goldA:goldB" has its confidence merged into each
					// part through config.mergeConfidence, and is then dropped. The assertion
					// expects every part to exist at the same offset.
					if (type.indexOf(":") == -1) {
						continue;
					}
					ClueWord clueWord = typeMap.get(type);
					for (String clue : clueWord.type.split(":")) {
						assert(typeMap.containsKey(clue));
						ClueWord cw = typeMap.get(clue);
						cw.confidence = config.mergeConfidence(cw.confidence, clueWord.confidence);
					}
					typeMap.remove(type);
				}
				
				// The best confidence at this offset, including the empty type, sets the threshold
				// that every type here must reach.
				double bestConfidence = 0;
				for (ClueWord clueWord : typeMap.values()) {
					if (clueWord.confidence > bestConfidence) {
						bestConfidence = clueWord.confidence;
					}
				}
				double threshConfidence = this.threshold.getThreshold(bestConfidence, "");
				for (ClueWord clueWord : typeMap.values()) {
					// A non-empty type moves to the first clue-pattern offset whose types contain
					// it. Its first four characters, the length of "gold", are dropped before the
					// match. Example: "goldProtein" is matched as "Protein".
					if (!clueWord.type.equals("")) {
						Map<Offset, Set<String>> patternOffsets = clueWord.sentence.getCluePatternOffset(clueWord.offset);
						for (Map.Entry<Offset, Set<String>> patternOffset : patternOffsets.entrySet()) {
							if (patternOffset.getValue().contains(clueWord.type.substring("gold".length()))) {
								clueWord.offset = patternOffset.getKey();
								break;
							}
						}
						
					}
					if (clueWord.confidence >= threshConfidence) {
						if (!clueWord.type.equals("")) {
							Offset offset = clueWord.offset;
							// Writes one tab-separated line: start, end, type without its first
							// four characters, and the confidence.
							clueResultWriter.write(offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" + clueWord.type.substring("gold".length())
								+ "\tconfidence=\"" + clueWord.confidence + "\"");
							clueResultWriter.newLine();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot write to result file!!");
			System.exit(-1);
		}
	}
	
	/**
	 * Reads one file base, writes its predictions to fileBase + ".event.prot.so.gz", and exits the
	 * process if that file cannot be flushed or closed.
	 */
	public void processDocument(String fileBase) {
		
		if (this.config.getVerbose() > 0) {
			System.out.println("processing ... " + fileBase);
		}
		
		BufferedWriter clueResultWriter = FileAccessor.newWriter(fileBase + ".event.prot.so.gz");
		
		Document doc = constructDocument(fileBase);
		
		if (this.config.filterSentence()) {
			// Every sentence confidence is reset to 0.0 before the event-sentence reader runs, so
			// a sentence keeps 0.0 unless that reader sets it.
			for (Sentence sentence : doc.getSentences()) {
				sentence.setConfidence(0.0);
			}
			
			EventSentenceResultReader sentReader = new EventSentenceResultReader(config, fileBase + ".event.sent.so.gz");
			sentReader.setEventSentence(doc);
			sentReader.close();
		}

		this.processDocument(doc, clueResultWriter);
		
		try {
			clueResultWriter.flush();
			clueResultWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot write to result file " + fileBase + ".event.prot.so.gz");
			System.exit(-1);
		}
		if (this.config.getVerbose() > 0) {
			System.out.println("process finished !!!");
		}
	}
	
	/**
	 * Results are always created, but aceResults and testVectorWriter only when their config
	 * options are on. Both evaluation objects share the protein threshold.
	 */
	protected void init() {
		if (testBase != null) {
			fileBaseList = config.getFileBaseList(testBase);
		}
		featureGenerator = new TriggerFeatureGenerator(config, modelBase + "features.txt.gz", true);
		labelManager = new LabelManager(config, modelBase + "labels.txt.gz");
		testVectorWriter = null;
		if (config.outputTestVector()) {
			testVectorWriter = FileAccessor.newWriter(modelBase + "test.txt.gz");
		}

		threshold = config.getProtThreshold();
		this.results = new Results(threshold);
		if (config.useAceEvaluation()) {
			aceResults = new ACEEntityResults(threshold);
		}
	}
	
	/**
	 * Results build up across all files and are printed once at verbosity above 1.
	 */
	private void run() {
		for (String fileBase : fileBaseList) {
			processDocument(fileBase);
		}
		// The test vector writer is closed once, after all documents, since every document appends
		// to the same file.
		if (config.outputTestVector()) {
			try {
				testVectorWriter.close();
			} catch (IOException e) {
				e.printStackTrace();			
			}
		}
		if (config.getVerbose() > 1) {
			this.results.print();
			if (config.useAceEvaluation()) {
				aceResults.print();
			}
		}
	}

	/**
	 * Prints "loading finished." once the model is loaded, then treats each trimmed input line as
	 * a file base. Results are replaced after every file, so printed scores cover one document.
	 */
	public void waitAndRun() {

		System.out.println("loading finished.");

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			String line = null;
			try {
				line = reader.readLine();
			} catch (Exception ex) {
				if (config.getVerbose() > 0) {
					System.err.println("cannot read line");
				}
				line = null;
			}
			// Blank lines are skipped; the end of input or a failed read ends the loop.
			if (line == null) // end of input
				break;
			if (line == null || line.equals("")) {
				continue;
			}
			String fileBase = line.trim();
			processDocument(fileBase);
			if (config.getVerbose() > 1) {
				this.results.print();
				if (config.useAceEvaluation()) {
					aceResults.print();
				}
			}
			this.results = new Results(threshold);
			// Recreated even when ACE evaluation is off.
			aceResults = new ACEEntityResults(threshold);
		}
	}
	
	/**
	 * One argument is a model folder for standard-input mode, with test-vector output off. Two or
	 * more give the model and test folders. With none, the default train and dev folders are used.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");

		if (args.length == 1) {
			config.outputTestVector(false);
			config.setTrainFolder(args[0]);
			EntityPredictor predictor = new EntityPredictor(config, null);
			predictor.waitAndRun();
		}
		else {
			EntityPredictor predictor;
			if (args.length > 0) {
				config.setTrainFolder(args[0]);
				predictor = new EntityPredictor(config, args[1]);
			} else {
				config.setTrainFolder("test/Train/train/");
				predictor = new EntityPredictor(config);
			}

			predictor.run();
		}
	}
}
