/*
 * Loads a liblinear model with its feature and label tables from a training folder, then, for each
 * file base, builds a standoff document from text, sentence splits, parser output and optional
 * extra result files. Each clue-word candidate is scored, and its per-type probabilities are
 * stored on the candidate. The scores then feed evaluation counters, may be written out as feature
 * vectors, and are finally merged per offset into one tab-separated line per type. Control runs
 * from main through the constructor and init, then run or waitAndRun, processDocument(String),
 * constructDocument, processDocument(Document, BufferedWriter) and mergeClueWord. The results and
 * aceResults counters are shared across documents, while predHistory lives for one document only.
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

public class NamedEntityPredictor{


	/**
	 * One predicted type with its confidence for one candidate span. Ordering looks only at the
	 * offset, so entries at the same offset with different types compare equal.
	 */
	public class ClueWord implements Comparable<ClueWord>{
		public Offset offset;
		public String base;
		public String type;
		public double confidence;
		public Sentence sentence;

		public ClueWord(Offset o, String b, String t, double c, Sentence s){
			offset = o;
			base = b;
			type = t;
			confidence = c;
			sentence = s;
		}

		public int compareTo(ClueWord other){
			return offset.compareTo(other.offset);
		}
	}

	
	/**
	 * Training folder as set in the config; modelBase adds the "ne." prefix used for the model,
	 * features, labels and test-vector files.
	 */
	protected String modelFolder;
	protected String modelBase;
	protected String testBase;
	protected Model model;
	protected Config config = null;
	/**
	 * Only filled when testBase is non-null; interactive mode passes null and reads file bases
	 * from stdin instead.
	 */
	private List<String> fileBaseList;
	private TriggerFeatureGenerator featureGenerator;
	private LabelManager labelManager;
	protected BufferedWriter testVectorWriter;
	private Threshold threshold;
	/**
	 * Counts accumulate over every document handled by run; waitAndRun replaces them after each
	 * file.
	 */
	private Results results;
	private ACEEntityResults aceResults;

	/**
	 * Uses "test/Train/dev/" as the folder of documents to predict.
	 */
	public NamedEntityPredictor(Config c){
		this(c, "test/Train/dev/");
	}

	/**
	 * Loads modelBase + "model.gz" and exits the process with -1 if reading fails. init runs
	 * afterwards because it builds its file names from modelBase.
	 */
	public NamedEntityPredictor(Config c, String folder){
		config = c;
		modelFolder = config.getTrainFolder();
		modelBase = modelFolder + "ne.";
		testBase = folder;

		BufferedReader modelBr = FileAccessor.newReader(modelBase + "model.gz");
		try{
			model = Linear.loadModel(modelBr);
		}catch(IOException e){
			e.printStackTrace();
			System.err.println("cannot read model " + modelBase + "model.gz");
			System.exit(-1);
		}

		init();
	}

	/**
	 * Reads the text and gold split standoff into a Document, then layers each configured parser's
	 * output and, per config flag, SRL, given entities, coreference, gold coreference and NER
	 * results onto it. Each reader is closed right after adding its results, and organizeChildren
	 * runs once at the end after all layers are present.
	 */
	private Document constructDocument(String fileBase){
		// construct document
		DocumentReader docReader = new DocumentReader(config,
				fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();

		//get results
		for(String parserId: config.getParserIds()){
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config,
					fileBase + conf.getFileName(),
					conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}

		if(config.useSRL()){
			ResultReader srlReader = new ResultReader(config,
					fileBase + ".split.srl.so", 
					"SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}

		if(config.useGivenEntity()){
			ProteinResultReader protReader = new ProteinResultReader(config,
					fileBase + config.getNerFile(),
					"NER");
			protReader.addResult(doc);
			protReader.close();
		}

		if(config.expandByCoref()){
			ResultReader corefReader = new ResultReader(config, 
					fileBase + config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}

		if(config.useGoldCoref()){
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config,
					fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}

		if(config.doNER()){
			NamedEntityResultReader nerReader = new NamedEntityResultReader(config,
					fileBase + ".event.prot.so.gz", "NER");
			nerReader.addResult(doc);
			nerReader.close();
		}
		
		doc.organizeChildren();
		
		return doc;
	}

	/**
	 * Builds an offset-to-type map of ClueWords from the candidates' stored predictions. The outer
	 * loop repeats over every parser id, so an offset/type pair appears once per parser that has a
	 * node there. For example, two parsers and types {goldX: 0.7, "": 0.3} give four ClueWords, of
	 * which two are kept.
	 */
	protected Map<Offset, Map<String, ClueWord>> mergeClueWord(Set<NodeCollection> words)
	{
		// Keyed by offset in offset order; if two candidates share an offset, only the one
		// iterated last stays.
		Map<Offset, NodeCollection> wordMap = new TreeMap<Offset, NodeCollection>();
		for(NodeCollection word: words)
			wordMap.put(word.getOffset(), word);

		List<ClueWord> outputs = new Vector<ClueWord>();
		for(String parserId: config.getParserIds()){

			for(NodeCollection word: wordMap.values()){
				Map<String, Double> predClueTypes = word.getPredEntityTypes();
				// skip candidates without any predicted type
				if(predClueTypes.size() == 0)
					continue;
				if(!word.hasNode(parserId))
					continue;
				String base = word.getNode(parserId).getBase();
				for(String predClueType: predClueTypes.keySet()){
					double confidence = predClueTypes.get(predClueType);
					outputs.add(new ClueWord(word.getOffset(), base, predClueType, confidence, word.getSentence()));
				}
			}
		}
		// Collections.sort is stable, so within one offset the entries keep parser order, and the
		// first parser with a node supplies the kept base form.
		Collections.sort(outputs);

		Map<Offset, Map<String, ClueWord>> clueTypeMap = new TreeMap<Offset, Map<String, ClueWord>>();
		for(ClueWord clueWord: outputs){
			if(!clueTypeMap.containsKey(clueWord.offset))
				clueTypeMap.put(clueWord.offset, new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE));

			Map<String, ClueWord> typeMap = clueTypeMap.get(clueWord.offset);
			// Later duplicates come from the same word's prediction map, hence the
			// equal-confidence assertion; the first one is kept.
			if(typeMap.containsKey(clueWord.type)){
				assert(typeMap.get(clueWord.type).confidence == clueWord.confidence);
				continue;
			}
			typeMap.put(clueWord.type, clueWord);
		}

		return clueTypeMap;
	}

	/**
	 * For each candidate: build features, predict class probabilities, decide direction, and store
	 * per-type scores on the word. Then it updates evaluation, optionally writes a vector, and
	 * updates history. Afterwards unmatched gold clues are counted for ACE evaluation, and the
	 * merged predictions are written to clueResultWriter.
	 */
	public void processDocument(Document doc, BufferedWriter clueResultWriter){
		//feature generation
		int[] modelLabels = model.getLabels();
		// Maps an enju word string to counts of types predicted so far in this document. It is
		// passed to the feature generator, so earlier candidates influence later features, and
		// iteration order over the candidates matters.
		Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();
		Set<NodeCollection> words = doc.getClueWordCandidates();

		// Matched gold clues are removed during the loop, so what remains afterwards are gold
		// clues no candidate matched.
		Set<Node> goldClues = new TreeSet<Node>();
		for(Sentence s: doc.getSentences())
		{
			for(SentenceNamedEntity ne: s.getGoldClueList())
			{
				if(ne.isGoldClue())
					goldClues.addAll(ne.getGoldClueNodes().values());
			}
		}

		for(NodeCollection word: words){
			double[] decValues = new double[model.getNrClass()];
			int label = 0;
			Map<Integer, Float> fv = null;
			// Skipped candidates get no predicted types, no evaluation entry and no history
			// update.
			if(config.filterTrigger() && !word.isInEntityDictionary())
				continue;


			fv = featureGenerator.getFeatureVector(word, predHistory);
			boolean reverseTrigger = false;
			boolean forwardTrigger = false;
			if(fv != null){
				FeatureNode[] features = FeatureGenerator.getFeatureNode(fv, model);
				// decValues is filled per model position i, not per label id; modelLabels[i] gives
				// the label id, and labelManager turns it into a name.
				label = Linear.predictEachProbability(model, features, decValues);

				// Both stay -1 if the model has no such class; REVERSE and FORWARD act as
				// direction flags, and both can be set when each reaches 0.5.
				double rScore = -1;
				double fScore = -1;
				for(int i=0; i<model.getNrClass(); i++){
					String type = labelManager.getIndexLabel(modelLabels[i]);
					if(type.equals("REVERSE")){
						if(decValues[i] >= 0.5)
							reverseTrigger = true;
						rScore = decValues[i];
					}
					if(type.equals("FORWARD")){
						if(decValues[i] >= 0.5)
							forwardTrigger = true;
						fScore = decValues[i];
					}
				}

				// if can not determine
				if(!reverseTrigger && !forwardTrigger){
					// Ties go to forward. For example, rScore 0.3 and fScore 0.4 choose forward,
					// and so do two absent classes, both at -1.
					if(rScore > fScore)
						reverseTrigger = true;
					else
						forwardTrigger = true;
				}
				// Types outside the candidate's dictionary types are stored as 0.0, and their
				// probability competes for the negative score written at the end. A dictionary
				// type that also matches a clue pattern on a non-entity word is raised to at least
				// 0.5; for example, a probability of 0.2 is stored as 0.5.
				if(config.filterTriggerType()){

					Set<String> possibleLabels = word.getDictionaryEntityTypes();
					// Double.MIN_VALUE is the smallest positive double, so this ends up holding
					// the highest probability among the negative class and the discarded types.
					double minimumValue = Double.MIN_VALUE;
					for(int i=0; i<model.getNrClass(); i++){
						String type = labelManager.getIndexLabel(modelLabels[i]);
						if(type.equals("REVERSE") || type.equals("FORWARD"))
							continue;
						// A type with a reverse counterpart is stored under its own name when
						// forward, under the mapped name when reverse, and under both if both
						// flags are set.
						if(config.getReverseEventMap().containsKey(type)){
							if(forwardTrigger){
								if(possibleLabels.contains(type)){
									// do not allow predicted triggers that are NOT in dictionary
									if(word.getCluePatternTypes().contains(type.replaceFirst("gold", "")) && !word.isEntity())
										word.addPredEntityType(type, Math.max(0.5, decValues[i]));
									else
										word.addPredEntityType(type, decValues[i]);
								}else{
									if(minimumValue < decValues[i])
										minimumValue = decValues[i];
									word.addPredEntityType(type, 0.0);
								}
							}
							if(reverseTrigger){
								type = config.getReverseEventMap().get(type);
								if(possibleLabels.contains(type)){
									// do not allow predicted triggers that are NOT in dictionary
									if(word.getCluePatternTypes().contains(type.replaceFirst("gold", "")) && !word.isEntity())
										word.addPredEntityType(type, Math.max(0.5, decValues[i]));
									else
										word.addPredEntityType(type, decValues[i]);
								}else{
									if(minimumValue < decValues[i])
										minimumValue = decValues[i];
									word.addPredEntityType(type, 0.0);
								}
							}
						}else{
							// With LDA split the part after the first "-" is dropped, so "goldX-3"
							// becomes "goldX".
							if(config.useLDASplit() && type.contains("-"))
								type = type.split("-")[0];
							// Label id 0 is the negative class; its probability only feeds
							// minimumValue, which is stored under label 0's name once the loop
							// ends.
							if(modelLabels[i] == 0){
								if(minimumValue < decValues[i])
									minimumValue = decValues[i];
							}else if(possibleLabels.contains(type)){
								// do not allow predicted triggers that are NOT in dictionary
								if(word.getCluePatternTypes().contains(type.replaceFirst("gold", "")) && !word.isEntity())
									word.addPredEntityType(type, Math.max(0.5, decValues[i]));
								else
									word.addPredEntityType(type, decValues[i]);
							}else{
								if(minimumValue < decValues[i])
									minimumValue = decValues[i];
								word.addPredEntityType(type, 0.0);
							}
						}
					}
					word.addPredEntityType(labelManager.getIndexLabel(0), minimumValue);
				}else{
					// Without type filtering, every probability is stored as predicted, the
					// negative class included.
					for(int i=0; i<model.getNrClass(); i++){
						String type = labelManager.getIndexLabel(modelLabels[i]);
						if(type.equals("REVERSE") || type.equals("FORWARD"))
							continue;
						if(config.getReverseEventMap().containsKey(type)){
							if(forwardTrigger)
								word.addPredEntityType(type, decValues[i]);
							if(reverseTrigger){
								type = config.getReverseEventMap().get(type);
								word.addPredEntityType(type, decValues[i]);
							}
						}else{
							if(config.useLDASplit() && type.contains("-"))
								type = type.split("-")[0];
							word.addPredEntityType(type, decValues[i]);
						}
					}
				}
			}else{
				// Without a feature vector, the negative label is certain at 1.0 and every other
				// type gets 0.0.
				label = 0;
				for(int i=0; i<model.getNrClass(); i++){
					if(modelLabels[i] == 0){
						String type = labelManager.getIndexLabel(modelLabels[i]);
						word.addPredEntityType(type, 1.0);
					}else{
						String type = labelManager.getIndexLabel(modelLabels[i]);
						if(type.equals("REVERSE") || type.equals("FORWARD"))
							continue;
						if(config.useLDASplit() && type.contains("-"))
							type = type.split("-")[0];
						word.addPredEntityType(type, 0.0);
					}
				}
			}
			// A predicted label name can join several types with ":"; each part is remapped for
			// direction and LDA split to form predTypes.
			String[] types = labelManager.getIndexLabel(label).split(":");
			Set<String> predTypes = new TreeSet<String>();
			for(String type: types){
				if(reverseTrigger && config.getReverseEventMap().containsKey(type))
					type = config.getReverseEventMap().get(type);
				if(config.useLDASplit() && type.contains("-"))
					type = type.split("-")[0];
				predTypes.add(type);
			}

			// evaluation
			Set<String> goldTypes = null;
			// With no gold parent entity, the gold set is {""}, which stands for the negative
			// class.
			if(word.getGoldParentEntityTypes().size() != 0)
				goldTypes = word.getGoldParentEntityTypes().keySet();
			else{
				goldTypes = new TreeSet<String>();
				goldTypes.add("");
			}
			if(results != null){
				results.add(predTypes, goldTypes, word.getPredEntityTypes());

				// Counts only gold clue nodes still unclaimed whose type is a predicted entity;
				// removing them ensures each gold clue is credited to at most one candidate.
				Set<String> strictGoldTypes = new TreeSet<String>();
				for(Node node: word.getGoldParentEntityNodes()){
					if(goldClues.contains(node) && config.isPredEntity(node.getName().replaceFirst("gold", "")))
					{
						strictGoldTypes.add(node.getName());
						goldClues.remove(node);
					}
				}
				if(strictGoldTypes.size() == 0)
					strictGoldTypes.add("");

				if(config.useAceEvaluation())
					aceResults.add(predTypes, strictGoldTypes, word.getPredEntityTypes());
			}

			// if you need to output test vector
			if(config.outputTestVector()){
				// Self-training mode normalizes the probabilities to sum to 1, leaving zeros when
				// all are zero. It writes each label whose normalized value lies in the threshold
				// region, but only when a feature vector exists.
				if(config.getSelfTrainThreshold() != null){
					// normalized value
					double[] normDecValues = new double[model.getNrClass()];
					double value = 0;
					for(double d: decValues)
						value += d;
					if(value != 0)
						for(int i=0; i<model.getNrClass(); i++)
							normDecValues[i] = decValues[i] / value;

					List<Integer> predLabels = new Vector<Integer>();
					for(int i=0; i<model.getNrClass(); i++){
						if(!config.getSelfTrainThreshold().isInRegion(normDecValues[i]))
							continue;
						predLabels.add(modelLabels[i]);
					}
					if(fv != null && predLabels.size() > 0)
						FeatureGenerator.write(testVectorWriter, predLabels, fv, doc.getCorpus());
				}else{
					// Otherwise each gold type name is converted to its label id and written with
					// the vector.
					List<Integer> goldLabels = new Vector<Integer>();
					if(goldTypes.size() != 0)
						for(String goldType: goldTypes){
							goldLabels.add(labelManager.get(goldType));
						}
					else
						goldLabels.add(0);
					FeatureGenerator.write(testVectorWriter, goldLabels, fv, doc.getCorpus());
				}
			}

			// Each enju best word of the candidate counts every stored type key, including types
			// stored with a 0.0 score.
			for(Word enjuWord: word.getBestWords("enju")){
				if(predHistory.containsKey(enjuWord.getString())){
					Map<String, Integer> predTypeCounts = predHistory.get(enjuWord.getString());
					for(String type: word.getPredEntityTypes().keySet()){
						if(predTypeCounts.containsKey(type)){
							predTypeCounts.put(type, predTypeCounts.get(type)+1);
						}else{
							predTypeCounts.put(type, 1);
						}
					}
					predHistory.put(enjuWord.getString(), predTypeCounts);
				}else{
					Map<String, Integer> predTypeCounts = new TreeMap<String, Integer>();
					for(String type: word.getPredEntityTypes().keySet()){
						predTypeCounts.put(type, 1);
					}
					predHistory.put(enjuWord.getString(), predTypeCounts);
				}
			}
		}
		// Gold clues left unmatched are added with the prediction {""} at confidence 1.0.
		if(config.useAceEvaluation()){
			Set<String> predTypes = new TreeSet<String>();
			Map<String, Double> predValues = new TreeMap<String, Double>();
			predValues.put("", 1.0);
			predTypes.add("");
			for(Node node: goldClues){
				if(!config.isPredEntity(node.getName().replaceFirst("gold", "")))
					continue;
				Set<String> strictGoldTypes = new TreeSet<String>();
				strictGoldTypes.add(node.getName());

				aceResults.add(predTypes, strictGoldTypes, predValues);
			}
		}

		//mergeClueWord
		Map<Offset, Map<String, ClueWord>> clueTypeMap = mergeClueWord(words);

		try{
			// Combined types such as "A:B" pass their confidence into each part through
			// mergeConfidence and are then removed; the loop iterates over a copy of the key set
			// because of that removal.
			for(Map<String, ClueWord> typeMap: clueTypeMap.values()){
				Set<String> types = new TreeSet<String>(typeMap.keySet());
				for(String type: types){
					if(type.indexOf(":") == -1)
						continue;

					ClueWord clueWord = typeMap.get(type);
					for(String clue: clueWord.type.split(":")){
						// typeMap <label, ClueWord>
						assert(typeMap.containsKey(clue));
						ClueWord cw = typeMap.get(clue);
						cw.confidence = config.mergeConfidence(cw.confidence, clueWord.confidence);
					}
					typeMap.remove(type);
				}



				double bestConfidence = 0;

				for(ClueWord clueWord: typeMap.values())
				{
					if(clueWord.confidence > bestConfidence)
						bestConfidence = clueWord.confidence;
				}


				for(ClueWord clueWord: typeMap.values()){

					// move the offset to the first clue pattern that matches the type
					if(!clueWord.type.equals("")){
						// Moves the output span to the first clue pattern, in map order, whose
						// type set contains the type without its first four characters.
						Map<Offset, Set<String>> patternOffsets = clueWord.sentence.getCluePatternOffset(clueWord.offset);
						for(Map.Entry<Offset, Set<String>> patternOffset: patternOffsets.entrySet())
							if(patternOffset.getValue().contains(clueWord.type.substring("gold".length()))){
								clueWord.offset = patternOffset.getKey();
								break;
							}
					}

					if(!clueWord.type.equals("")){
						Offset offset = clueWord.offset;
						// Writes start, end, the type without its first four characters, and the
						// confidence, for example: 10, tab, 15, tab, X, tab, confidence="0.8".
						clueResultWriter.write(offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" + clueWord.type.substring("gold".length()) + "\tconfidence=\"" + clueWord.confidence + "\"");
						clueResultWriter.newLine();
					}else{
						Offset offset = clueWord.offset;
						clueResultWriter.write(offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" + "NEGATIVE" + "\tconfidence=\"" + clueWord.confidence + "\"");
						clueResultWriter.newLine();
					}

				}
			}
		}catch (IOException e){
			e.printStackTrace();
			System.err.println("cannot write to result file!!");
			System.exit(-1);
		}
	}

	/**
	 * The result writer is opened before the document is built, and it is flushed and closed once
	 * prediction is done.
	 */
	public void processDocument(String fileBase){
		if(config.getVerbose() > 0)
			System.out.println("processing ... " + fileBase);

		BufferedWriter clueResultWriter = FileAccessor.newWriter(fileBase + config.getPredEntityFile());

		Document doc = constructDocument(fileBase);

		if(config.filterSentence()){
			// Every sentence confidence is reset to 0.0 before the event-sentence reader sets its
			// values.
			for(Sentence sentence : doc.getSentences())
				sentence.setConfidence(0.0);
			EventSentenceResultReader sentReader = new EventSentenceResultReader(config, fileBase + ".event.sent.so.gz");
			sentReader.setEventSentence(doc);
			sentReader.close();
		}

		processDocument(doc, clueResultWriter);

		try{
			clueResultWriter.flush();
			clueResultWriter.close();
		}catch(IOException e){
			e.printStackTrace();
			System.err.println("cannot write to result file " + fileBase + config.getPredEntityFile());
			System.exit(-1);
		}

		if(config.getVerbose() > 0 )
			System.out.println("process finished !!!");
	}

	/**
	 * Builds the feature and label tables from modelBase files, opens modelBase + "test.txt.gz"
	 * when test vectors are requested, and creates fresh counters using the configured threshold.
	 */
	protected void init(){
		if(testBase != null)
			fileBaseList = config.getFileBaseList(testBase);

		featureGenerator = new TriggerFeatureGenerator(config,
				modelBase + "features.txt.gz", true);
		labelManager = new LabelManager(config,
				modelBase + "labels.txt.gz");

		testVectorWriter = null;
		if(config.outputTestVector()){
			testVectorWriter = FileAccessor.newWriter(modelBase + "test.txt.gz");
		}

		threshold = config.getThreshold();
		results = new Results(threshold);
		if(config.useAceEvaluation())
			aceResults = new ACEEntityResults(threshold);
	}

	/**
	 * Processes every listed file base, closes the test-vector writer, and prints the accumulated
	 * counts when verbosity is above 1.
	 */
	protected void run(){
		for(String fileBase : fileBaseList)
			processDocument(fileBase);

		if(config.outputTestVector()){
			try{
				testVectorWriter.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		if(config.getVerbose() > 1){
			results.print();
			if(config.useAceEvaluation())
				aceResults.print();
		}
	}


	/**
	 * Reads one file base per line from stdin and processes each, until the end of input or a read
	 * error. Blank lines are skipped.
	 */
	public void waitAndRun(){
		System.out.println("loading finished.");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

		while(true){
			String line = null;
			try{
				line = reader.readLine();
			}catch(Exception ex){
				if(config.getVerbose() > 0)
					System.err.println("cannot read line");
				line = null;
			}
			if (line == null) // end of input
				break;
			if(line == null || line.equals(""))
				continue;
			String fileBase = line.trim();
			processDocument(fileBase);

			if(config.getVerbose() > 1){
				results.print();
				if(config.useAceEvaluation())
					aceResults.print();
			}
			// Fresh counters after each file make the printed results cover only that file.
			results = new Results(threshold);
			if(config.useAceEvaluation())
				aceResults = new ACEEntityResults(threshold);
		}
	}


	/**
	 * One argument gives interactive mode, with test vectors off and no folder list. Two or more
	 * use argv[0] as the model folder and argv[1] as the document folder. None uses the default
	 * folders.
	 */
	public static void main(String[] argv){
		Config config = new Config("config/Config.txt");

		// run in interactive mode, read file from stdin
		if(argv.length == 1){
			config.outputTestVector(false);
			config.setTrainFolder(argv[0]);
			NamedEntityPredictor predictor = new NamedEntityPredictor(config, null);
			predictor.waitAndRun();
		}else{

			NamedEntityPredictor predictor;
			if(argv.length > 0){
				config.setTrainFolder(argv[0]);
				predictor = new NamedEntityPredictor(config, argv[1]);
			}else{
				config.setTrainFolder("test/Train/train/");
				predictor = new NamedEntityPredictor(config);
			}

			predictor.run();
		}
	}
}
