/*
 * Builds training data for a BIO-style named-entity tagger from every document in the training
 * folder. Each document is assembled from its text and annotation layers, and its gdep words are
 * tagged B-, I- or O from gold entities and clue nodes. For each word and each possible type of
 * the previous word, it writes one feature vector together with the label indices that are legal
 * in that context. A per-document history of the types already seen for each word string feeds the
 * feature generator. Feature and label index maps are saved only after all documents are
 * processed.
 */
package ipsj;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.StructuredEntityFeatureGenerator;

import io.DocumentReader;
import io.EventSentenceResultReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

public class StructuredEntityLearner {
	/**
	 * Prefix for every output file: the training folder followed by "ner.".
	 */
	private String TRAINBASE;

	private Config config = null;

	public StructuredEntityLearner(Config config) {
		this.config = config;
		TRAINBASE = config.getTrainFolder() + "ner.";
	}

	/**
	 * Reads the document from its text and its split gold standoff file, then attaches each
	 * configured parser's output and the optional SRL, given-entity, coreference-entity and gold
	 * coreference layers. Each reader is closed right after use. organizeChildren runs last so it
	 * sees every added layer.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config,
				fileBase + config.getTxtFile(), fileBase
						+ ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();

		for (String parserId : config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config,
					fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}

		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(config, fileBase
					+ ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}

		if (config.useGivenEntity()) {
			ProteinResultReader protReader = new ProteinResultReader(config,
					fileBase + config.getNerFile(), "NER");
			protReader.addResult(doc);
			protReader.close();
		}

		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(config, fileBase
					+ config.getCorefNeFile(), null );
			corefReader.addResult(doc);
			corefReader.close();
		}

		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config,
					fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}

		doc.organizeChildren();
		return doc;
	}

	/**
	 * Enforces BIO order: a sentence cannot open with I-, I-X cannot follow O, and I-X may only
	 * follow B-X or I-X, compared after dropping the two-character prefix. For example, prev
	 * "B-Protein" with current "I-Protein" is legal, but prev "B-Gene" with current "I-Protein" is
	 * not. A current type of B- or O is always legal.
	 */
	private boolean isLegal(String prevType, String currentType,
			boolean isFirstWord) {
		if (isFirstWord) {
			return !currentType.startsWith("I");
		}

		if (currentType.startsWith("I")) {
			if (prevType.equals("O")) {
				return false;
			}
			return currentType.substring(2).equals(prevType.substring(2));
		}
		return true;
	}

	private void run() {
		List<String> fileBaseList = config
				.getFileBaseList(config.getTrainFolder());

		StructuredEntityFeatureGenerator fg = new StructuredEntityFeatureGenerator(
				config, TRAINBASE + "features.txt.gz");

		LabelManager trainFileLabelManager = new LabelManager(config,
				TRAINBASE + "trainlabels.txt.gz");

		LabelManager labelManager = new LabelManager(config, TRAINBASE
				+ "labels.txt.gz");

		Map<Integer, BufferedWriter> writerMap = new TreeMap<Integer, BufferedWriter>();

		for (String fileBase : fileBaseList) {
			if (config.getVerbose() > 0)
				System.out.println("processing ... " + fileBase);

			Document doc = constructDocument(fileBase);

			// Every sentence confidence is reset to 0.0 before the event-sentence reader applies
			// the .event.sent.so.gz results to the document.
			if (config.filterSentence()) {
				for (Sentence sentence : doc.getSentences()) {
					sentence.setConfidence(0.0);
				}
				EventSentenceResultReader sentReader = new EventSentenceResultReader(
						config, fileBase + ".event.sent.so.gz");
				sentReader.setEventSentence(doc);
				sentReader.close();
			}

			Map<String, Map<String, Integer>> predHistory = new TreeMap<String, Map<String, Integer>>();

			// The label is always looked up for "gold", so all documents share one writer; the map
			// only opens a new file for a label it has not seen.
			int fileLabel = trainFileLabelManager.get("gold");

			if (!writerMap.containsKey(fileLabel)) {
				writerMap.put(fileLabel,
						FileAccessor.newWriter(TRAINBASE + fileLabel
								+ "train.txt.gz"));
			}
			BufferedWriter featureWriter = writerMap.get(fileLabel);

			for (Sentence sentence : doc.getSentences()) {
				List<Word> words = sentence.getWordList("gdep");
				if (words.size() == 0)
					continue;

				Word firstWord = words.get(0);

				// Clears structure types left on words from any earlier use, so tags come only
				// from this sentence's gold entities.
				for (Word word : words) {
					word.clearStructureTypes();
				}

				for (SentenceNamedEntity entity : sentence.getNamedEntities()) {
					if (!entity.isGold())
						continue;

					Map<Offset, Word> innerWords = entity
							.getInnerWords("gdep");

					// An entity covering zero or one gdep word gets a single B- tag, with "" as
					// its allowed predecessor. With no inner word, the first of the entity's best
					// words is used instead.
					if (innerWords.size() < 2) {
						Word word = null;
						if (innerWords.size() == 0) {
							word = entity.getBestWords("gdep").iterator()
									.next();
						} else {
							word = innerWords.values().iterator().next();
						}
						for (Node node : entity.getGoldEntities().values()) {
							if (!config.getPredNamedEntities().contains(
									node.getTypeName()))
								continue;
							word.addStructureType("", "B-" + node.getTypeName());
						}
						for (Node node : entity.getGoldClueNodes().values()) {
							if (!config.getPredNamedEntities().contains(
									node.getTypeName()))
								continue;
							word.addStructureType("", "B-" + node.getTypeName());
						}
						continue;
					}

					// For a multi-word entity, the first inner word gets B-X with no predecessor
					// restriction, and each later word gets I-X tied to the type before it. For
					// three words a, b and c of type Protein: a gets B-Protein, b gets I-Protein
					// after B-Protein, and c gets I-Protein after I-Protein. Both branches of the
					// hasNext test add the same tag.
					for (Node node : entity.getGoldEntities().values()) {
						if (!config.getPredNamedEntities().contains(
								node.getTypeName()))
							continue;
						Iterator<Word> iterator = innerWords.values().iterator();
						Word word = iterator.next();
						word
								.addStructureType("", "B-"
										+ node.getTypeName());
						String prevType = "B-" + node.getTypeName();
						while (iterator.hasNext()) {
							Word nextWord = iterator.next();
							if (iterator.hasNext()) {
								nextWord.addStructureType(prevType, "I-"
										+ node.getTypeName());
							} else {
								nextWord.addStructureType(prevType, "I-"
										+ node.getTypeName());
							}
							prevType = "I-" + node.getTypeName();
						}
					}

					// Gold clue nodes are tagged the same way as gold entities, filtered by the
					// same configured type set.
					for (Node node : entity.getGoldClueNodes().values()) {
						if (!config.getPredNamedEntities().contains(
								node.getTypeName()))
							continue;
						Iterator<Word> iterator = innerWords.values().iterator();
						Word word = iterator.next();
						word
								.addStructureType("", "B-"
										+ node.getTypeName());
						String prevType = "B-" + node.getTypeName();
						while (iterator.hasNext()) {
							Word nextWord = iterator.next();
							if (iterator.hasNext()) {
								nextWord.addStructureType(prevType, "I-"
										+ node.getTypeName());
							} else {
								nextWord.addStructureType(prevType, "I-"
										+ node.getTypeName());
							}
							prevType = "I-" + node.getTypeName();
						}
					}

				}

				// Words left without any type become O, so every word has at least one type.
				for (Word word : words) {
					if (word.getStructureTypes().size() == 0) {
						word.addStructureType("", "O");
					}
				}

				// Holds the candidate types of the previous word; "S" stands for sentence start
				// and is only checked against the first word.
				Set<String> prevTypes = new TreeSet<String>();
				prevTypes.add("S");
				// Writes one instance per candidate previous type. The labels are the word's types
				// that are legal after that previous type and whose recorded predecessors include
				// "" or that exact type. Contexts with no labels, or with a null feature vector,
				// are skipped.
				for (Word word : words) {
					for (String prevType : prevTypes) {

						List<Integer> types = new Vector<Integer>();

						for (String currentType : word.getStructureTypes()
								.keySet()) {
							if (!isLegal(prevType, currentType,
									word == firstWord))
								continue;

							if (word.getStructureTypes().get(currentType)
									.contains("")
									|| word.getStructureTypes().get(currentType)
											.contains(prevType)) {
								types
										.add(labelManager.get(currentType));

							}
						}

						if (types.size() > 0) {
							Map<Integer, Float> fv = fg.getFeatureVector(word
									.getNodeCollection(), prevType,
									predHistory);
							if ( fv == null) continue;
							FeatureGenerator.write(featureWriter, types, fv, doc
									.getCorpus());
						}
					}
					// History is updated only after the word's instances are written, so its
					// features count only earlier words of the same document. The history is reset
					// for each new document.
					if (predHistory.containsKey(word.getString())) {
						Map<String, Integer> predTypes = predHistory.get(word
								.getString());

						for (String type : word.getStructureTypes().keySet()) {
							if (predTypes.containsKey(type)) {
								predTypes.put(type, predTypes.get(type) + 1);
							} else {
								predTypes.put(type, 1);
							}
						}

						predHistory.put(word.getString(), predTypes);
					} else {
						Map<String, Integer> predTypes = new TreeMap<String, Integer>();

						for (String type : word.getStructureTypes().keySet()) {
							predTypes.put(type, 1);
						}
						predHistory.put(word.getString(), predTypes);
					}
					// The next word's previous-type candidates are this word's full type set.
					prevTypes = word.getStructureTypes().keySet();
				}
			}
		}

		// Index maps are saved once at the end so indices stay consistent across every written
		// file.
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		trainFileLabelManager.saveLabelIndexMap();

		// Any failure while flushing or closing a writer ends the program with status -1.
		try {
			for (BufferedWriter featureWriter : writerMap.values()) {
				featureWriter.flush();
				featureWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Loads config/Config.txt and trains on the folder given as the first argument, or on
	 * test/Train/train/ when there is none.
	 */
	public static void main(String[] args) {
		StructuredEntityLearner nel;

		Config config = new Config("config/Config.txt");

		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			nel = new StructuredEntityLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			nel = new StructuredEntityLearner(config);
		}

		nel.run();
	}
}
