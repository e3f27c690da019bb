/*
 * Writes one training example per qualifying sentence, labelled "1" if the sentence has gold
 * events and "0" otherwise. run builds each document with constructDocument from the text, parses
 * and the optional SRL and coreference layers. It then skips sentences that lack a required
 * entity, contain no clue-word candidate, or yield no feature vector. The feature generator and
 * label manager gather indices over all files and are saved after the loop.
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

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import relation.Event;

import standoff.node.Document;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;

public class EventSentenceLearner {	
	protected String TRAINBASE;
	private Config config = null;
	
	public EventSentenceLearner(Config config) {
		this.config = config;
		
		// Computed from the training folder in the constructor, so main sets the folder before
		// constructing.
		TRAINBASE = config.getTrainFolder() + "sent.";
	}
	
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, 
				fileBase + config.getTxtFile(),
				fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		for (String parserId : config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(
					config,
					fileBase + conf.getFileName(),
					conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(
					config,
					fileBase + ".split.srl.so",
					"SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(
					config,
					fileBase + config.getCorefNeFile(),
					null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(
					config,
					fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		
		doc.organizeChildren();
		return doc;
	}
	
	private void run() {
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		
		EventSentenceFeatureGenerator fg = new EventSentenceFeatureGenerator(
				config,
				TRAINBASE + "features.txt.gz");
		LabelManager labelManager = new LabelManager(
				config,
				TRAINBASE + "labels.txt.gz");
		BufferedWriter featureWriter = FileAccessor.newWriter(TRAINBASE + "train.txt.gz");
		
		for (String fileBase : fileBaseList) {
			if (config.getVerbose() > 0) System.out.println("processing ... " + fileBase);
			Document doc = constructDocument(fileBase);
			// Called for its effect on the document before clue words and gold events are read;
			// the returned count is ignored.
			doc.createEventNodePairs();
			
			Set<NodeCollection> words = doc.getClueWordCandidates();
			for (Sentence sentence : doc.getSentences()) {
				if (config.entityRequired() && !sentence.hasRequiredEntity()) continue;
				
				// Counts clue-word candidates lying inside this sentence, only from the entity
				// dictionary when trigger filtering is on. Sentences with none are skipped rather
				// than written as negatives.
				int candidates = 0;
				for (NodeCollection word : words) {
					if (config.filterTrigger() && !word.isInEntityDictionary()) continue;
					if (!word.getOffset().isInsideOf(sentence.getOffset())) continue;
					candidates++;
				}
				if (candidates == 0) continue;
				
				Map<Integer, Float> fv = fg.getFeatureVector(sentence);
				if (fv == null) continue;
				
				List<Event> events = sentence.getGoldEvents();
				// With this option, events spanning sentences do not count, so a sentence whose
				// only gold events are inter-sentential is labelled "0".
				if (config.useIntersent()) {
					Iterator<Event> eventIt = events.iterator();
					while (eventIt.hasNext()) {
						Event e = eventIt.next();
						if (e.isInterSentential())
							eventIt.remove();
					}
				}
				int label = events.size() > 0 ? 
						labelManager.get("1") :
						labelManager.get("0");
				FeatureGenerator.write(
						featureWriter,
						label,
						fv,
						doc.getCorpus());
			}
		}
		
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		try {
			featureWriter.flush();
			featureWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike EventHedgeLearner, a failure to flush or close ends the process with status
			// -1.
			System.exit(-1);
		}
	}

	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		EventSentenceLearner learner;
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			learner = new EventSentenceLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			learner = new EventSentenceLearner(config);
		}
		learner.run();
	}
}
