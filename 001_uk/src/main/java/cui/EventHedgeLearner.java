/*
 * Builds training data for two classifiers over predicted events: one labelled with the hedges of
 * matching gold events, one labelled with their meta-knowledge. For each training file base, run
 * assembles a Document through constructDocument and reads the predicted pairs and predicted
 * events, adding those from stacked folders when configured. constructEventMaps joins these into
 * per-trigger candidate lists. The candidates are then checked against the document's gold events,
 * and feature lines go to the hedge and meta writers. Both feature generators and label managers
 * gather their index maps over all files and are saved once, after the loop.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.MetaKnowledgeFeatureGenerator;

import io.A2FileReader;
import io.DocumentReader;
import io.EventResultReader;
import io.FileAccessor;
import io.NamedEntityResultReader;
import io.PairResultReader;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import relation.CNode;
import relation.Event;
import relation.EventCandidate;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;

import utils.Pair;

public class EventHedgeLearner {
	/**
	 * File-name prefixes inside the training folder; each task writes its examples, feature index
	 * map and label index map to prefix + "train.txt.gz", "features.txt.gz" and "labels.txt.gz".
	 */
	private String TRAINHEDGEBASE, TRAINMETABASE;
	private Config config = null;
	
	public EventHedgeLearner(Config config) {
		this.config = config;
		
		TRAINHEDGEBASE = config.getTrainFolder() + "hedge.";
		TRAINMETABASE = config.getTrainFolder() + "meta.";
	}
	
	/**
	 * Reads the text and its gold split, then adds each further result layer to the same Document,
	 * closing each reader right after its addResult; organizeChildren runs only after every layer
	 * is in.
	 */
	Document constructDocument(String fileBase) {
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
		
		NamedEntityResultReader neReader = new NamedEntityResultReader(
				config,
				fileBase + config.getEntityFile(),
				"NE");
		neReader.addResult(doc);
		neReader.close();

		if (config.stackTrigger()) {
			// A stacked file path replaces every occurrence of the pair's first string in the file
			// base with its second, e.g. pair ("train", "stack") turns "data/train/d1" into
			// "data/stack/d1".
			for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
				NamedEntityResultReader stackedNeReader = new NamedEntityResultReader(
						config,
						fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getEntityFile(),
						"NE");
				stackedNeReader.addResult(doc);
				stackedNeReader.close();
			}
		}
		
		if (config.useSRL()) {
			ResultReader srlReader = new ResultReader(
					config,
					fileBase + ".split.srl.so",
					"SRL");
			srlReader.addResult(doc);
			srlReader.close();
		}
		
		if (config.useGivenEntity()) {
			ProteinResultReader protReader = new ProteinResultReader(
					config,
					fileBase + config.getNerFile(),
					"NER");
			protReader.addResult(doc);
			protReader.close();
		}
		
		if (config.doNER()) {
			NamedEntityResultReader nerReader = new NamedEntityResultReader(
					config,
					fileBase + ".event.prot.so.gz",
					"NER");
			nerReader.addResult(doc);
			nerReader.close();
		}
		
		// Unlike the optional layers around it, the ".a2" file is read for every document.
		A2FileReader a2Reader = new A2FileReader(
				fileBase + ".a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		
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
		
		// Hedges are attached only when a hedge dictionary is configured.
		if (config.hasHedgeDictionary()) doc.addHedges();
		
		doc.organizeChildren();
		return doc;
	}
	
	/**
	 * For each candidate, this gathers the hedges of every gold event it matches. A candidate
	 * matching no gold event is never written. One matching several gold events gets one label per
	 * hedge, so repeated hedges stay in the list.
	 */
	private void calculateHedgeTrainingExamples(List<Event> goldEvents, Map<Node, List<EventCandidate>> predEventMaps,
			BufferedWriter hedgeFeatureWriter,
			MetaKnowledgeFeatureGenerator hedgeFg, LabelManager hedgeLabelManager) {
		for (List<EventCandidate> predEvents : predEventMaps.values()) {
			for (EventCandidate predEvent : predEvents) {
				List<String> hedges = new Vector<String>();
				boolean match = false;
				for (Event goldEvent : goldEvents) {
					assert predEvent != null && goldEvent != null;
					if (predEvent.matches(goldEvent)) {
						match = true;
						hedges.addAll(goldEvent.getHedges());
					}
				}
				
				if (match) {
					// A matched event with no hedges still becomes an example, labelled with the
					// empty-string label.
					if (hedges.size() == 0) hedges.add("");
					
					Map<Integer, Float> fv = hedgeFg.getFeatureVector(predEvent, true);
					List<Integer> types = new Vector<Integer>();
					for (String hedge : hedges) types.add(hedgeLabelManager.get(hedge));
					FeatureGenerator.write(
							hedgeFeatureWriter,
							types,
							fv,
							predEvent.getTrigger().getNodeCollection().getDocument().getCorpus());
				}
			}
		}
	}
	
	/**
	 * Unlike the hedge examples, a candidate is written only if its matched gold events carry at
	 * least one meta-knowledge entry. A matched event without any is skipped rather than labelled
	 * empty.
	 */
	private void calculateMetaTrainingExamples(List<Event> goldEvents, Map<Node, List<EventCandidate>> predEventMaps,
			BufferedWriter metaFeatureWriter,
			MetaKnowledgeFeatureGenerator metaFg, LabelManager metaLabelManager) {
		for (List<EventCandidate> predEvents : predEventMaps.values()) {
			for (EventCandidate predEvent : predEvents) {
				List<String> metaTypes = new Vector<String>();
				
				for (Event goldEvent : goldEvents) {
					assert predEvent != null && goldEvent != null;
					if (predEvent.matches(goldEvent)) {
						for (Entry<String, Pair<String, Node>> metaKnowledge : goldEvent.getMetaKnowledges().entrySet()) {
							// The label joins the entry's value and key, e.g. key "K" whose pair
							// starts with "V" gives "V@K".
							String type = metaKnowledge.getValue().getFirst() + "@" + metaKnowledge.getKey();
							metaTypes.add(type);
						}
					}
				}
				
				if (metaTypes.size() != 0) {
					Map<Integer, Float> fv = metaFg.getFeatureVector(predEvent);
					List<Integer> types = new Vector<Integer>();
					for (String metaType : metaTypes) types.add(metaLabelManager.get(metaType));
					FeatureGenerator.write(
							metaFeatureWriter,
							types,
							fv,
							predEvent.getTrigger().getNodeCollection().getDocument().getCorpus());
				}
			}
		}
	}
	
	/**
	 * Joins the predicted pairs into event candidates and keeps the candidates that match a
	 * predicted event; EventHedgePredictor builds its events the same way.
	 */
	Map<Node, List<EventCandidate>> constructEventMaps(Document doc, List<EventNodePair> predPairs,
			List<EventCandidate> predictedEvents) {
		// createEventNodePairs must run before getEventNodePairs below reads them.
		int nodePairs = doc.createEventNodePairs();
		if (config.getVerbose() > 1) System.out.println("Number of EventNodePairs is " + nodePairs);
		
		Map<Node, Map<String, List<CNode>>> predEvents = new TreeMap<Node, Map<String, List<CNode>>>();
		List<Node> triggers = doc.getTriggers();
		// When corpus filtering is on, only trigger and argument types listed for this document's
		// corpus are kept; null means no filtering.
		Set<String> entities = config.filterTypeByCorpus() ?
				config.getCorpusEntity(doc.getCorpus()) : null;
		// Each allowed trigger gets an empty type map up front, so triggers with no predicted
		// pairs still reach constructEvents.
		for (Node trigger : triggers) {
			if (entities != null && !entities.contains(trigger.getTypeName())) continue;
			predEvents.put(trigger, new TreeMap<String, List<CNode>>());
		}
		
		Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
		for (Entry<String, List<EventNodePair>> typeNodePairs : eventNodePairs.entrySet()) {
			for (EventNodePair eventNodePair : typeNodePairs.getValue()) {
				// Predicted pairs are removed from the caller's list once matched or filtered out.
				// Each therefore feeds at most one document pair, and the list should be empty
				// afterwards.
				Iterator<EventNodePair> predPairIt = predPairs.iterator();
				while (predPairIt.hasNext()) {
					EventNodePair predPair = predPairIt.next();
					if (entities != null &&
							(!entities.contains(predPair.getTrigger().getTypeName()) ||
									!entities.contains(predPair.getArgument().getTypeName()))) {
						predPairIt.remove();
						continue;
					}
					if (eventNodePair.matches(predPair)) {
						Node trigger = eventNodePair.getTrigger();
						String predType = predPair.getType();
						Node argument = eventNodePair.getArgument();
						// Takes the first "confidence" attribute of the predicted argument. A
						// missing or non-numeric value throws here.
						double confidence = Double.parseDouble(predPair.getArgument().getAttributes().get("confidence").get(0));
						if (!predEvents.containsKey(trigger))
							predEvents.put(trigger, new TreeMap<String, List<CNode>>());
						Map<String, List<CNode>> predEvent = predEvents.get(trigger);
						if (!predEvent.containsKey(predType))
							predEvent.put(predType, new Vector<CNode>());
						List<CNode> nodes = predEvent.get(predType);
						// Arguments are compared by identity. A repeated argument under the same
						// type keeps the higher confidence (0.4 then 0.7 leaves 0.7) rather than
						// being added twice.
						boolean update = false;
						for (CNode node : nodes) {
							if (node.getNode() == argument) {
								if (node.getConfidence() < confidence) node.setConfidence(confidence);
								update = true;
							}
						}
						if (!update) nodes.add(new CNode(argument, confidence));
						predPairIt.remove();
					}
				}
			}
		}
		
		// Checks, only with assertions enabled, that every predicted pair was consumed; the
		// message shows the trigger offset of the first leftover.
		assert predPairs.size() == 0 : predPairs.iterator().next().getTrigger().getOffset();
		
		// Turns the trigger to type to argument map into event candidates per trigger.
		Map<Node, List<EventCandidate>> allEventMaps = EventUtils.constructEvents(config, predEvents);
		
		Map<Node, List<EventCandidate>> eventMaps = new TreeMap<Node, List<EventCandidate>>();
		for (Node trigger : allEventMaps.keySet()) {
			for (EventCandidate event : allEventMaps.get(trigger)) {
				// Only candidates matching a predicted event are kept. Matched predicted events
				// are removed from the caller's list, and the candidate's confidence is raised to
				// the prediction's when that is higher.
				Iterator<EventCandidate> predEventIt = predictedEvents.iterator();
				while (predEventIt.hasNext()) {
					EventCandidate predEvent = predEventIt.next();
					if (event.matches(predEvent)) {
						if (!eventMaps.containsKey(trigger))
							eventMaps.put(trigger, new Vector<EventCandidate>());
						// A later matching prediction does not add the same candidate to the list
						// again. (Simple events already carry an argument's confidence here.)
						if (!eventMaps.get(trigger).contains(event)) eventMaps.get(trigger).add(event);
						if (event.getConfidence() < predEvent.getConfidence())
							event.setConfidence(predEvent.getConfidence());
						predEventIt.remove();
					}
				}
			}
		}
		
		// add argument nodes that are neither events nor entities to event maps with no candidates
		List<Node> argumentEntities = new Vector<Node>();
		// Collects arguments that are not events and are neither predicted nor gold named
		// entities.
		for (Entry<Node, List<EventCandidate>> complexEvent : eventMaps.entrySet()) {
			for (EventCandidate event : complexEvent.getValue()) {
				for (Entry<String, List<CNode>> argument : event.getArguments().entrySet()) {
					for (CNode node : argument.getValue()) {
						if (config.isEvent(node.getNode().getName()))
							continue;
						if (!config.isPredictNamedEntity(node.getNode().getName()) && !config.isGoldEntity(node.getNode().getName())) {
							argumentEntities.add(node.getNode());
						}
					}
				}
			}
		}
		for (Node argumentEntity : argumentEntities) {
			// put replaces any list already stored for that node with an empty one.
			eventMaps.put(argumentEntity, new Vector<EventCandidate>());
		}
		
		// Counts candidates before and after matching against predicted events; unlike the pair
		// count, this goes to standard error.
		if (config.getVerbose() > 1) {
			int eventCandidates = 0;
			for (List<EventCandidate> allEvents : allEventMaps.values())
				eventCandidates += allEvents.size();
			int events = 0;
			for (List<EventCandidate> event : eventMaps.values())
				events += event.size();
			System.err.println("In total " + events + " events are selected from " + eventCandidates + " events.");
		}
		return eventMaps;
	}
	
	/**
	 * The writers, generators and label managers are created once and shared by all files. The
	 * index maps are saved and the writers closed only after the loop. A failing flush or close is
	 * printed and not rethrown.
	 */
	private void run() {
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		
		BufferedWriter hedgeWriter = FileAccessor.newWriter(TRAINHEDGEBASE + "train.txt.gz");
		MetaKnowledgeFeatureGenerator hedgeFg = new MetaKnowledgeFeatureGenerator(
				config,
				TRAINHEDGEBASE + "features.txt.gz");
		LabelManager hedgeLabelManager = new LabelManager(
				config,
				TRAINHEDGEBASE + "labels.txt.gz");
		
		BufferedWriter metaWriter = FileAccessor.newWriter(TRAINMETABASE + "train.txt.gz");
		MetaKnowledgeFeatureGenerator metaFg = new MetaKnowledgeFeatureGenerator(
				config,
				TRAINMETABASE + "features.txt.gz");
		LabelManager metaLabelManager = new LabelManager(
				config,
				TRAINMETABASE + "labels.txt.gz");

		for (String fileBase : fileBaseList) {
			if (config.getVerbose() > 0) System.out.println("processing ... " + fileBase);
			Document doc = constructDocument(fileBase);
			
			PairResultReader pairReader = new PairResultReader(config, fileBase + config.getPairFile());
			List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
			pairReader.close();
			
			// Stacked pairs are appended to the same list, so constructEventMaps consumes them
			// alongside the main ones.
			if (config.stackEdge()) {
				for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
					PairResultReader stackedPairReader = new PairResultReader(
							config,
							fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getPairFile());
					predPairs.addAll(stackedPairReader.getPredPairs(doc));
					stackedPairReader.close();
				}
			}
			
			EventResultReader eventReader = new EventResultReader(
					config,
					fileBase + config.getPredEventFile());
			List<EventCandidate> predictedEvents = eventReader.getPredEvents(doc);
			eventReader.close();
			
			if (config.stackEvent()) {
				for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
					EventResultReader stackedEventReader = new EventResultReader(
							config,
							fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond())
								+ config.getPredEventFile());
					predictedEvents.addAll(stackedEventReader.getPredEvents(doc));
					stackedEventReader.close();
				}
			}
			
			// This call empties predPairs and removes the matched entries from predictedEvents.
			Map<Node, List<EventCandidate>> eventMaps = constructEventMaps(doc, predPairs, predictedEvents);
			List<Event> goldEvents = doc.getEvents();
			
			// Both example sets are drawn from the same filtered candidates and the same gold
			// events.
			calculateHedgeTrainingExamples(goldEvents, eventMaps, hedgeWriter, hedgeFg, hedgeLabelManager);
			calculateMetaTrainingExamples(goldEvents, eventMaps, metaWriter, metaFg, metaLabelManager);
		}
		
		hedgeFg.saveFeatureIndexMap();
		hedgeLabelManager.saveLabelIndexMap();
		metaFg.saveFeatureIndexMap();
		metaLabelManager.saveLabelIndexMap();
		try {
			hedgeWriter.flush();
			hedgeWriter.close();
			metaWriter.flush();
			metaWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The configuration path is fixed. The first argument, if any, replaces the default training
	 * folder, and this must happen before the learner is built, since its file prefixes are
	 * computed in the constructor.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		EventHedgeLearner learner;
		
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			learner = new EventHedgeLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			learner = new EventHedgeLearner(config);
		}
		learner.run();
	}
}
