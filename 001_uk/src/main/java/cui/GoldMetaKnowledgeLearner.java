/*
 * Builds training data for meta-knowledge classification from gold events. Each training document
 * is loaded with its parses and optional SRL, and each event gets a label list from its
 * meta-knowledge entries and a feature vector. The result is written as one line per event to
 * meta.train.txt.gz. The feature and label index maps are saved only after all documents are
 * processed.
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

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import relation.Event;

import standoff.node.Document;
import standoff.node.Node;

import utils.Pair;

/**
 * 
 * Collects events along with their Meta-Knowledge
 * 
 */
public class GoldMetaKnowledgeLearner {
	/**
	 * Path prefix for every output file, formed from the training folder plus "meta.".
	 */
	private String TRAINBASE;
	private Config config = null;

	public GoldMetaKnowledgeLearner(Config config) {
		this.config = config;

		TRAINBASE = this.config.getTrainFolder() + "meta.";
	}

	/**
	 * Same loading order as the clue extractor, without the coreference layer.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(this.config, fileBase
				+ this.config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		for (String parserId : this.config.getParserIds()) {
			Config.ParserConfig conf = this.config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(this.config, fileBase
			        + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		if (this.config.useSRL()) {
			ResultReader srlReader = new ResultReader(this.config, fileBase + ".split.srl.so", "SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		doc.organizeChildren();
		return doc;
	}

	private void run() {
		List<String> fileBaseList = this.config.getFileBaseList(this.config.getTrainFolder());
		GoldMetaKnowledgeFeatureGenerator fg = new GoldMetaKnowledgeFeatureGenerator(this.config, TRAINBASE
				+ "features.txt.gz");
		LabelManager labelManager = new LabelManager(this.config, TRAINBASE + "labels.txt.gz");

		BufferedWriter featureWriter = FileAccessor.newWriter(this.TRAINBASE + "train.txt.gz");

		for (String fileBase : fileBaseList) {
			if (this.config.getVerbose() > 0) {
				System.out.println("processing ... " + fileBase);
			}
			Document doc = constructDocument(fileBase);

			int nodePairs = doc.createEventNodePairs();
			if (this.config.getVerbose() > 1) {
				System.out.println("Number of EventNodePairs is " + nodePairs);
			}

			List<Event> events = doc.getEvents();
			for (Event event : events) {

				// Each meta-knowledge entry becomes the label "F@K", with F the first pair value
				// and K the entry key, and is then mapped to an integer by labelManager.
				List<Integer> types = new Vector<Integer>();
				for (Map.Entry<String, Pair<String, Node>> metaKnowledge : event.getMetaKnowledges().entrySet()) {
					String type = metaKnowledge.getValue().getFirst() + "@" + metaKnowledge.getKey();
					types.add(labelManager.get(type));
				}

				Map<Integer, Float> fv = fg.getFeatureVector(event.toEventCandidate());
				// Events with no feature vector are skipped. Written lines are tagged
				// "docId:eventId".
				if (fv != null) {
					FeatureGenerator.write(featureWriter, types, fv, doc.getId() + ":" + event.getEventId());
				}
			}

		}
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();

		// Write failures here print the stack trace and end the process with status -1.
		try {
			featureWriter.flush();
			featureWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}

	}

	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		GoldMetaKnowledgeLearner mkl;

		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			mkl = new GoldMetaKnowledgeLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			mkl = new GoldMetaKnowledgeLearner(config);
		}

		mkl.run();
	}
}
