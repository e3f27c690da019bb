/*
 * Predicts event trigger (clue word) types from dictionaries and writes them as standoff results.
 * For each document base in the test folder it builds a Document from the text, the parses, the
 * optional SRL and the gold coreference. It then looks up each clue-word candidate's base/POS keys
 * in the clue and clue-stem dictionaries from Config and records the hits on the word. The hits
 * are scored against the gold parent entity types in a Results object shared across all files.
 * mergeClueWord then groups the predictions by offset, combined types containing ":" are folded
 * into their parts, and one line per remaining type is written to the predicted entity file.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;

import utils.Results;
import utils.Threshold;

public class DictionaryTriggerPredictor {
	protected String testBase;
	/**
	 * Ordered only by offset; ClueWords at the same offset compare equal, and the stable list sort
	 * keeps their insertion order.
	 */
	public class ClueWord implements Comparable<ClueWord> {
		public Offset offset;
		public String base;
		public String type;
		public double confidence;
		
		public ClueWord(Offset offset, String base, String type, double confidence) {
			this.offset = offset;
			this.base = base;
			this.type = type;
			this.confidence = confidence;
		}
		
		@Override
		public int compareTo(ClueWord other) {
			return this.offset.compareTo(other.offset);
		}
	}
	
	private Config config = null;
	
	public DictionaryTriggerPredictor(Config config) {
		this(config, "test/Train/dev/");
	}
	
	/**
	 * testBase is the folder whose file bases are processed.
	 */
	public DictionaryTriggerPredictor(Config config, String testFolder) {
		this.config = config;
		this.testBase = testFolder;
	}
	
	/**
	 * construct document object, using following information:
	 * 	raw text
	 * 	parser output
	 * 	srl: *.split.srl.so
	 * 	gold coreference: *.split.coref.a2
	 * 	make sure that *.split.gold.so (splitted sentence file) exists
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader =
				new DocumentReader(
						config, fileBase + config.getTxtFile(),
						fileBase + ".split.gold.so");
		
		Document doc = docReader.getNextDocument();
		
		//parsers
		for (String parserId: config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader =
					new ParseResultReader(
							config, fileBase + conf.getFileName(),
							conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		// srl
		if (config.useSRL()) {
			ResultReader srlReader =
					new ResultReader(
							config, fileBase + ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader =
					new CorefA2FileReader(
							config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		
		doc.organizeChildren();
		docReader.close();
		
		return doc;
	}
	
	protected Map<Offset, Map<String, ClueWord>> mergeClueWord(Set<NodeCollection> words) {
		/**
		 * @param words a set of clue word candidates
		 * @return Map<Offset, Map<String, ClueWord>> clueTypeMap
		 * @func merge clue word predictions
		 */
		Map<Offset, NodeCollection> wordMap = new TreeMap<Offset, NodeCollection>();
		for (NodeCollection word: words) {
			// Words sharing an offset collapse to the last one iterated.
			wordMap.put(word.getOffset(), word);
		}
		List<ClueWord> outputs = new Vector<ClueWord>();
		for (String parserId: config.getParserIds()) {
			for (NodeCollection word: wordMap.values()) {
				Map<String, Double> predClueTypes = word.getPredEntityTypes();
				// Skips words with no predicted types, or with no node for this parser.
				if (predClueTypes.size() == 0 || !word.hasNode(parserId))
					continue;
				String base = word.getNode(parserId).getBase();
				for (String predClueType: predClueTypes.keySet()) {
					double confidence = predClueTypes.get(predClueType);
					// Adds one entry per parser per type, so the same offset and type can appear
					// once for each parser.
					outputs.add(new ClueWord(word.getOffset(), base, predClueType, confidence));
				}
			}
		}
		Collections.sort(outputs);
		Map<Offset, Map<String, ClueWord>> clueTypeMap =
				new TreeMap<Offset, Map<String, ClueWord>>();
		// keep one prediction per type at each offset
		for (ClueWord clueWord: outputs) {
			if (!clueTypeMap.containsKey(clueWord.offset)) {
				clueTypeMap.put(
						clueWord.offset,
						new PatriciaTrie<String, ClueWord> (StringKeyAnalyzer.INSTANCE));
			}
			Map<String, ClueWord> typeMap = clueTypeMap.get(clueWord.offset);
			// Later duplicates are dropped; their confidences agree because they come from the
			// word's map, not from the parser.
			if (typeMap.containsKey(clueWord.type)) {
				assert typeMap.get(clueWord.type).confidence == clueWord.confidence;
				continue;
			}
			typeMap.put(clueWord.type, clueWord);
		}
		return clueTypeMap;
	}
	
	/**
	 * For each parser's best words, builds the key base + "/" + the first two POS characters, e.g.
	 * "bind" with "VBZ" becomes "bind/VB". It expands the key through Config and collects every
	 * dictionary type scored above -5. Each type has its first "gold" removed and gets confidence
	 * 1.0, whatever its dictionary score.
	 */
	protected Map<String, Double> getDictionaryTypes(NodeCollection wordCollection) {
		Map<String, Double> dictTypes = new TreeMap<String, Double>();
		//predict types from dictionaries
		for (String parserId: config.getParserIds()) {
			Set<Word> words = wordCollection.getBestWords(parserId);
			for (Word word: words) {
				String base = word.getBase();
				String pos = word.getPos();
				// POS tags shorter than two characters are used whole.
				if (pos.length() >= 2) {
					pos = pos.substring(0, 2);
				}
				String wordkey = base+"/"+pos;
				Set<String> expands = config.expand(wordkey);
				
				// clue dictionary
				if (config.getClueMap() != null) {
					for (String expand: expands) {
						if (config.getClueMap().containsKey(expand)) {
							Map<String, Double> types =
									config.getClueMap().get(expand);
							for (String type: types.keySet()) {
								if (types.get(type) > -5) {
									dictTypes.put(type.replaceFirst("gold", ""), 1.0);
								}
							}
						}
					}
				}
				
				// clue stem dictionary
				if (config.getClueStemMap() != null) {
					for (String expand: expands) {
						// Drops the part from the last "/" onward, so the stem dictionary is
						// looked up on the stemmed base alone.
						String expandbase = expand.substring(0, expand.lastIndexOf("/"));
						if (config.getClueStemMap().containsKey(config.stem(expandbase))) {
							Map<String, Double> types = 
									config.getClueStemMap().get(config.stem(expandbase));
							for (String type: types.keySet()) {
								if (types.get(type) > -5) {
									dictTypes.put(type.replaceFirst("gold", ""), 1.0);
								}
							}
						}
					}
				}
			}
		}
		return dictTypes;
	}
	
	protected void processDocument(Document doc, String fileBase, BufferedWriter clueResultWriter,
			Results results) {
		
		Set<NodeCollection> words = doc.getClueWordCandidates();
		for (NodeCollection word: words) {
			Map<String, Double> types = getDictionaryTypes(word);
			for (Map.Entry<String, Double> type: types.entrySet()) {
				// Types are stored on the word before mergeClueWord, which reads them back through
				// getPredEntityTypes.
				word.addPredEntityType(type.getKey(), type.getValue());
			}
			
			// Words without gold parent types are scored against a single empty type, which stands
			// for a negative.
			Set<String> goldTypes = null;
			if (word.getGoldParentEntityTypes().size() != 0) {
				goldTypes = word.getGoldParentEntityTypes().keySet();
			}
			else {
				goldTypes = new TreeSet<String>();
				goldTypes.add("");
			}
			if (results != null)
				results.add(types.keySet(), goldTypes, word.getPredEntityTypes());
		}
		Map<Offset, Map<String, ClueWord>> clueTypeMap =
				mergeClueWord(words);
		try {
			for (Map<String, ClueWord> typeMap: clueTypeMap.values()) {
				// Iterates over a copy of the keys so that combined types can be removed from
				// typeMap inside the loop.
				Set<String> types = new TreeSet<String>(typeMap.keySet());
				for (String type: types) {
					if (type.indexOf(":") == -1)
						continue;
					ClueWord clueWord = typeMap.get(type);
					// Splits a combined type such as "A:B" and merges its confidence into A and
					// into B, each of which is asserted to be present; the combined entry is then
					// removed.
					for (String clue: clueWord.type.split(":")) {
						assert typeMap.containsKey(clue);
						ClueWord cw = typeMap.get(clue);
						cw.confidence = config.mergeConfidence(
								cw.confidence, clueWord.confidence);
					}
					typeMap.remove(type);
				}
				
				double bestConfidence = 0;
				for (ClueWord clueWord: typeMap.values()) {
					if (clueWord.confidence > bestConfidence) {
						bestConfidence = clueWord.confidence;
					}
				}
				for (ClueWord clueWord: typeMap.values()) {
					// The empty type is written as NEGATIVE; every other type is written under its
					// own name with its confidence.
					if (!clueWord.type.equals("")) {
						Offset offset = clueWord.offset;
						// {offset begin} {offset end} {clue type} confidence={confidence}
						clueResultWriter.write(
								offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" +
								clueWord.type + "\t" + "confidence=\"" + clueWord.confidence + "\"");
						clueResultWriter.newLine();
					} else {
						Offset offset = clueWord.offset;
						// {offset begin} {offset end} NEGATIVE confidence={confidence}
						clueResultWriter.write(
								offset.getStartOffset() + "\t" + offset.getEndOffset() + "\t" +
								"NEGATIVE" + "\t" + "confidence=\"" + clueWord.confidence + "\"");
						clueResultWriter.newLine();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println(
					"cannot write to result file "+
					fileBase+config.getPredEntityFile());
			// Any write failure ends the whole process.
			System.exit(-1);
		}
	}
	
	private void run() {
		List<String> fileBaseList = config.getFileBaseList(this.testBase);
		Threshold threshold = config.getThreshold();
		// Accumulates scores over every file and prints them once after the loop.
		Results results = new Results(threshold);
		
		for (String fileBase: fileBaseList) {
			if (config.getVerbose() > 0) {
				System.out.println("processing ... "+fileBase);
			}
			
			//the output file
			BufferedWriter clueResultWriter =
					FileAccessor.newWriter(
							fileBase + config.getPredEntityFile());
			
			// construct document
			Document doc = constructDocument(fileBase);
			processDocument(doc, fileBase, clueResultWriter,
					results);
			
			try {
				clueResultWriter.flush();
				clueResultWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println(
						"cannot write to result file "+
						fileBase+config.getPredEntityFile());
				System.exit(-1);
			}
		}
		results.print();
	}
	
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		DictionaryTriggerPredictor dtp;
		// With arguments, the first sets the training folder and the second sets the folder to
		// predict.
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			dtp = new DictionaryTriggerPredictor(config, args[1]);
		} else {
			config.setTrainFolder("test/Train/train/");
			dtp = new DictionaryTriggerPredictor(config);
		}
		dtp.run();
	}
}
