/*
 * Loads a linear sentence model from the training folder, rebuilds each test document from its
 * text, standoff annotations and parser outputs, and scores each sentence that holds at least one
 * clue-word candidate. Each scored sentence gets per-class probabilities attached, is compared
 * with a gold label taken from its gold events, and is written as an offset line with its class
 * "1" confidence to a per-document ".event.sent.so.gz" file. Batch mode walks a file list from a
 * test folder, while waitAndRun reads file bases from standard input and resets the scores after
 * each one. The constructor loads the model before init builds the feature and label tables.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.EventSentenceFeatureGenerator;
import feature.FeatureGenerator;
import feature.LabelManager;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;
import io.ResultReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import relation.Event;

import standoff.node.Document;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;

import utils.Results;
import utils.Threshold;

public class EventSentencePredictor {

	/**
	 * modelBase is the train folder plus the "sent." prefix, and the model, feature, label and
	 * test-vector file names are all built from it.
	 */
	protected String modelFolder;
	protected String modelBase;
	protected String testBase;
	protected Model model;
	private Config config = null;
	private List<String> fileBaseList;
	private EventSentenceFeatureGenerator featureGenerator;
	private LabelManager labelManager;
	protected BufferedWriter testVectorWriter;
	private Threshold threshold;
	private Results results;

	public EventSentencePredictor(Config config) {
		this(config, "test/Train/dev/");
	}

	/**
	 * testFolder may be null, as main passes in its one-argument mode; init then leaves
	 * fileBaseList unset, so only waitAndRun is usable.
	 */
	public EventSentencePredictor(Config config, String testFolder) {
		this.config = config;
		modelFolder = config.getTrainFolder();
		modelBase = modelFolder + "sent.";
		testBase = testFolder;

		BufferedReader modelBr = FileAccessor.newReader(modelBase
				+ "model.gz");
		try {
			// A model that cannot be read ends the process with status -1, since no sentence can
			// be scored without it.
			model = Linear.loadModel(modelBr);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + modelBase + "model.gz");
			System.exit(-1);
		}
		init();
	}

	/**
	 * Each reader adds its annotations to the same Document in turn: each configured parser, then
	 * optional SRL, coreference NE and gold coreference a2 files. organizeChildren runs only once
	 * every reader has added its nodes.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, fileBase
				+ config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();

		for (String parserId : config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(
					config, fileBase + conf.getFileName(),
					conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}

		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(config, fileBase
					+ ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}

		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(config, fileBase
					+ config.getCorefNeFile(), null);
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

	protected void processDocument(Document doc,
			BufferedWriter sentenceResultWriter) {
		// Class index i of the model maps to label index modelLabels[i], and dec_values is filled
		// in that same order.
		int[] modelLabels = model.getLabels();

		doc.createAllEventNodePairs();
		Set<NodeCollection> words = doc.getClueWordCandidates();

		for (Sentence sentence : doc.getSentences()) {
			if (config.entityRequired() && !sentence.hasRequiredEntity()) {
				continue;
			}

			// Counts the clue-word candidates lying inside this sentence, with only dictionary
			// words counted when filterTrigger is on; a sentence with none writes no line and adds
			// nothing to the results.
			int candidates = 0;
			for (NodeCollection word : words) {
				if (config.filterTrigger()
						&& !word.isInEntityDictionary()) {
					continue;
				}
				if (!word.getOffset().isInsideOf(sentence.getOffset())) {
					continue;
				}
				candidates++;
			}
			if (candidates == 0) {
				continue;
			}

			double[] dec_values = new double[model.getNrClass()];
			// If the feature generator returns null, no probabilities are attached and label stays
			// 0, so predType becomes whatever label index 0 maps to.
			int label = 0;
			Map<Integer, Float> fv = null;
			fv = featureGenerator.getFeatureVector(sentence);
			if (fv != null) {
				FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, model);
				// Fills dec_values with one probability per class and returns the predicted label
				// index, which labelManager turns back into a label string below.
				label = Linear.predictEachProbability(model, x, dec_values);
				for (int i = 0; i < model.getNrClass(); i++) {
					String type = labelManager.getIndexLabel(modelLabels[i]);
					sentence.addPredEntityType(type, dec_values[i]);
				}
			}

			String predType = labelManager.getIndexLabel(label);
			List<Event> events = sentence.getGoldEvents();
			// With intersentential mode on, events crossing the sentence boundary are removed
			// before the gold label is chosen, so a sentence whose only events are intersentential
			// counts as "0".
			if(config.useIntersent()) {
				Iterator<Event> eventIt = events.iterator();
				while(eventIt.hasNext()) {
					Event e = eventIt.next();
					if(e.isInterSentential()) {
						eventIt.remove();
					}
				}
			}
			String goldType = (events.size() > 0 ? "1" : "0");

			if(results != null) {
				results.add(predType, goldType,  sentence.getPredEntityTypes());
			}
			if(config.outputTestVector()) {
				int goldLabel = labelManager.get(goldType);
				FeatureGenerator.write(testVectorWriter, goldLabel, fv, doc.getCorpus());
			}

			try {
				// Tab-separated start offset, end offset, the word Sentence and the class "1"
				// confidence; a failed write is printed and the next sentence is still processed.
				sentenceResultWriter.write(sentence.getOffset().getStartOffset()
						+ "\t" + sentence.getOffset().getEndOffset()
						+ "\tSentence\t" + "confidence=\""
						+ sentence.getPredConfidence("1").toString() + "\"");
				sentenceResultWriter.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike a failed line write, a failure to flush or close the result file ends the process.
	 */
	protected void processDocument(String fileBase) {
		if (config.getVerbose() > 0)
			System.out.println("processing ... " + fileBase);
		BufferedWriter clueResultWriter = FileAccessor.newWriter(fileBase
				+ ".event.sent.so.gz");
		Document doc = constructDocument(fileBase);
		processDocument(doc, clueResultWriter);
		try {
			clueResultWriter.flush();
			clueResultWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot write to result file " + fileBase
					+ ".event.sent.so.gz");
			System.exit(-1);
		}
	}

	/**
	 * The test-vector writer is opened only when outputTestVector is set, and run closes it after
	 * the last document.
	 */
	protected void init() {
		if(testBase != null)
			fileBaseList = config.getFileBaseList(testBase);

		featureGenerator = new EventSentenceFeatureGenerator(config, modelBase
				+ "features.txt.gz", true);
		labelManager = new LabelManager(config, modelBase + "labels.txt.gz");

		testVectorWriter = null;
		if(config.outputTestVector())
			testVectorWriter = FileAccessor.newWriter(modelBase + "test.txt.gz");

		threshold = config.getSentenceThreshold();
		results = new Results(threshold);
	}

	/**
	 * Results gather over every document in the list and are printed once at the end, when
	 * verbosity is above 1.
	 */
	private void run() {
		for (String fileBase : fileBaseList) {
			processDocument(fileBase);
		}
		if(config.outputTestVector()) {
			try {
				testVectorWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(config.getVerbose() > 1) {
			results.print();
		}
	}

	public void waitAndRun() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				System.in));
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
				// wait for next trial
				continue;
			}
			String fileBase = line.trim();
			processDocument(fileBase);
			if (config.getVerbose() > 1) {
				results.print();
			}
			// A fresh Results per input line means each printout covers only the document just
			// processed.
			results = new Results( threshold );
		}
	}

	/**
	 * One argument selects stdin mode with that model folder and turns test vectors off; two or
	 * more give the model and test folders; none uses the default train folder and the default dev
	 * test folder.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");

		EventSentencePredictor esp;
		if (args.length == 1) {
			config.outputTestVector(false);
			config.setTrainFolder(args[0]);
			esp = new EventSentencePredictor(config, null);
			esp.waitAndRun();
		} else {
			if (args.length > 0) {
				config.setTrainFolder(args[0]);
				esp = new EventSentencePredictor(config, args[1]);
			} else {
				config.setTrainFolder("test/Train/train/");
				esp = new EventSentencePredictor(config);
			}
			esp.run();
		}
	}
}
