/*
 * Builds complex-event training data from every document base in the training folder. For each
 * base it first assembles a Document from the raw text, the parses, the optional SRL, entity and
 * coreference layers, and the gold .a2. It then attaches predicted trigger–argument pairs to the
 * document's own event node pairs, grouped per trigger and role, and has EventUtils expand these
 * into event candidates. Each unique candidate is written once as a labelled feature line. One
 * feature generator, one label manager, one file-label manager and one writer map serve all
 * documents; their index maps are saved and the writers closed only after the last document.
 */
package cui;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.ComplexEventFeatureGenerator;
import feature.FeatureGenerator;
import feature.LabelManager;

import io.A2FileReader;
import io.DocumentReader;
import io.FileAccessor;
import io.NamedEntityResultReader;
import io.PairResultReader;
import io.ParseResultReader;
import io.ProteinResultReader;
import io.ResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class ComplexEventLearner {
	private String TRAINBASE;
	private Config config = null;
	
	public ComplexEventLearner(Config config) {
		this.config = config;
		// Every output shares this prefix, e.g. <train>complex.features.txt.gz and
		// complex.<n>train.txt.gz.
		this.TRAINBASE = config.getTrainFolder() + "complex.";
	}
	
	/**
	 * construct the document object, using following information:
	 * 	raw text
	 * 	gold: *.a2
	 * 	parser output
	 * 	named entities
	 * 	protein predictions: *.event.prot.so.gz
	 * 	srl: *.split.srl.so
	 **/
	private Document constructDocument(String fileBase) {
		DocumentReader docReader =
				new DocumentReader(
						config, fileBase + config.getTxtFile(),
						fileBase + ".split.gold.so");
		
		// Only the first document from the reader is used; every reader below attaches its layer
		// to this same object.
		Document doc = docReader.getNextDocument();
		
		// parsers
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
		
		if (config.useGivenEntity()) {
			ProteinResultReader protReader =
					new ProteinResultReader(
							config, fileBase + config.getNerFile(),
							"NER");
			protReader.addResult(doc);
			protReader.close();
		}
		
		if (config.doNER()) {
			NamedEntityResultReader nerReader = 
					new NamedEntityResultReader(
							config, fileBase + ".event.prot.so.gz", "NER");
			nerReader.addResult(doc);
			nerReader.close();
		}
		
		NamedEntityResultReader neReader =
				new NamedEntityResultReader(
						config, fileBase + config.getEntityFile(),
						"NE");
		
		neReader.addResult(doc);
		neReader.close();
		
		if (config.stackTrigger()) {
			for (Pair<String, String> stackedFolder: config.getStackedFolders()) {
				NamedEntityResultReader stackedNeReader =
						new NamedEntityResultReader(
								config,
								fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getEntityFile(),
								"NE");
				stackedNeReader.addResult(doc);
				stackedNeReader.close();
			}
		}
		
		// gold a2
		A2FileReader a2Reader = new A2FileReader(fileBase + ".a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		
		if (config.expandByCoref()) {
			ResultReader corefReader =
					new ResultReader(config, fileBase + config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader =
					new CorefA2FileReader(
							config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		
		// Runs after all layers are added, and before the document reader is closed.
		doc.organizeChildren();
		docReader.close();
		return doc;
	}
	
	/**
	 * Linear scan that stops at the first match; an empty gold list gives false.
	 */
	private boolean isGoldEvent(EventCandidate eventCandidate, List<Event> goldEvents) {
		for (Event goldEvent: goldEvents) {
			if (eventCandidate.matches(goldEvent)) {
				return true;
			}
		}
		return false;
	}
	
	protected class EventPair {
		private BufferedWriter featureWriter;
		private EventCandidate candidate;
		public EventPair(BufferedWriter featureWriter, EventCandidate candidate) {
			this.featureWriter = featureWriter;
			this.candidate = candidate;
		}
		public BufferedWriter getFeatureWriter() { return featureWriter; }
		public EventCandidate getCandidate() { return candidate; }
		/**
		 * Builds a key from the trigger name plus offset, followed by one "role-name type offset"
		 * entry per argument node. Sorting the entries makes the key independent of map and list
		 * order, so equal candidates produced twice collapse to one key.
		 */
		public String getUniqLabel() {
			List<String> argumentNames = new Vector<String>();
			for (Map.Entry<String, List<CNode>> argument: this.candidate.getArguments().entrySet()) {
				for (CNode node: argument.getValue()) {
					argumentNames.add(argument.getKey() + "-"+
							node.getNode().getName() +
							node.getNode().getArgumentTypeName() +
							node.getNode().getOffset());
				}
			}
			StringBuilder sb = new StringBuilder();
			String triggerName = candidate.getTrigger().getName();
			sb.append(triggerName+candidate.getTrigger().getOffset());
			Collections.sort(argumentNames);
			for (String argumentName: argumentNames) {
				sb.append(":");
				sb.append(argumentName);
			}
			return sb.toString();
		}
	}
	
	private void calculateTrainingExamples(
			Map<Node, List<EventCandidate>> eventMaps,
			List<Event> events,
			Map<Integer, BufferedWriter> complexWriterMap,
			ComplexEventFeatureGenerator complexFg,
			LabelManager complexLabelManager,
			LabelManager complexTrainFileLabelManager) {
		/**
		 * @param events	all events
		 * @param eventMaps	generated complex event candidates
		 * @param complexWriterMap	file writer
		 * @param complexFg	feature generator
		 * @param complexLabelManager	complex event label manager
		 * @param complexTrainFileLabelManager	split of corpus
		 * 
		 * @func Calculate training examples of complex events
		 */
		
		// Gold complex event
		List<Event> goldEvents = new Vector<Event>();
		for (Event event: events) {
			if (config.isComplexEvent(event.getType())) {
				goldEvents.add(event);
			}
		}
		Map<String, EventPair> eventPairs = new TreeMap<String, EventPair>();
		Map<String, List<Integer>> eventPairTypes = new TreeMap<String, List<Integer>>();
		
		for (Node trigger: eventMaps.keySet()) {
			// Looked up before the complex-type check, so it is computed for every trigger.
			boolean ignoreNegative = config.ignoreNegative(trigger);
			
			// check whether trigger is complex event trigger
			if (!config.isComplexEvent(trigger.getName()))
				continue;
			List<EventCandidate> eventCandidates = eventMaps.get(trigger);
			for (EventCandidate eventCandidate: eventCandidates) {
				// Maps the candidate's file label to an integer index, which selects the output
				// file.
				int fileLabel =
						complexTrainFileLabelManager.get(
								eventCandidate.getFileLabel());
				// Non-gold candidates keep the empty label unless negatives are ignored for this
				// trigger.
				String label = "";
				if (isGoldEvent(eventCandidate, goldEvents)) {
					if (config.useMinumumLabel()) {
						label = "EVENT";
					} else {
						label = eventCandidate.getLabel();
					}
				} else {
					if (ignoreNegative) {
						continue;
					}
				}
				// Writers are opened lazily, one per file label; e.g. index 3 writes to
				// complex.3train.txt.gz.
				if (!complexWriterMap.containsKey(fileLabel)) {
					complexWriterMap.put(
							fileLabel, FileAccessor.newWriter(TRAINBASE+fileLabel+ "train.txt.gz"));
				}
				BufferedWriter complexFeatureWriter = complexWriterMap.get(fileLabel);
				EventPair pair = new EventPair(complexFeatureWriter, eventCandidate);
				String uniqLabel = pair.getUniqLabel();
				// Only the first pair for a key is kept; its writer and candidate are used when
				// the features are written.
				if (!eventPairs.containsKey(uniqLabel)) {
					eventPairs.put(uniqLabel, pair);
				}
				if (!eventPairTypes.containsKey(uniqLabel)) {
					eventPairTypes.put(uniqLabel, new Vector<Integer>());
				}
				// Every occurrence adds a label index, so a key seen twice, for example once as
				// gold and once not, carries both labels, duplicates included.
				eventPairTypes.get(uniqLabel).add(complexLabelManager.get(label));
			}
		}
		// TreeMap order means the feature lines appear sorted by key, one line per unique
		// candidate.
		for (Map.Entry<String, List<Integer>> eventPair: eventPairTypes.entrySet()) {
			EventCandidate eventCandidate = eventPairs.get(eventPair.getKey()).getCandidate();
			Map<Integer, Float> fv = complexFg.getFeatureVector(eventCandidate);
			FeatureGenerator.write(eventPairs.get(eventPair.getKey()).getFeatureWriter(),
					eventPair.getValue(), fv, eventCandidate.getTrigger().getNodeCollection().getDocument().getCorpus());
		}
	}
	
	private void run() {
		List<String> fileBaseList = config.getFileBaseList(config.getTrainFolder());
		
		// output files
		ComplexEventFeatureGenerator fg = new ComplexEventFeatureGenerator(
				config, TRAINBASE + "features.txt.gz");
		LabelManager labelManager = new LabelManager(
				config, TRAINBASE + "labels.txt.gz");
		LabelManager trainFileLabelManager = new LabelManager(
				config, TRAINBASE + "trainlabels.txt.gz");
		
		Map<Integer, BufferedWriter> writerMap = new TreeMap<Integer, BufferedWriter>();
		
		for (String fileBase: fileBaseList) {
			if (config.getVerbose() > 0)
				System.out.println("processing ... "+fileBase);
			
			// construct document
			Document doc = constructDocument(fileBase);
			
			// add edges to document
			PairResultReader pairReader =
					new PairResultReader(
							config, fileBase + config.getPairFile());
			// Predicted edges from the main pair file; the stacked readers below append to this
			// same list.
			List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
			pairReader.close();
			
			if (config.stackEdge()) {
				for (Pair<String, String> stackedFolder: config.getStackedFolders()) {
					PairResultReader stackedPairReader =
							new PairResultReader(
									config,
									fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getPairFile());
					predPairs.addAll(stackedPairReader.getPredPairs(doc));
					stackedPairReader.close();
				}
			}
			
			// The count is used only for the verbose message.
			int nodePairs = doc.createEventNodePairs();
			if (config.getVerbose() > 1) {
				System.out.println("Number of EventNodePairs is "+nodePairs);
			}
			// process predPairs to CNodes
			Map<Node, Map<String, List<CNode>>> predEvents =
					new TreeMap<Node, Map<String, List<CNode>>>();
			List<Node> triggers = doc.getTriggers();
			// With corpus filtering off, entities stays null and nothing is filtered.
			Set<String> entities =
					config.filterTypeByCorpus()
					? config.getCorpusEntity(doc.getCorpus())
					: null;
					
			// Every allowed trigger gets an empty role map, so triggers with no predicted
			// arguments still reach event construction.
			for (Node trigger: triggers) {
				if (entities != null && !entities.contains(trigger.getTypeName()))
					continue;
				predEvents.put(trigger, new TreeMap<String, List<CNode>>());
			}
			Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
			for (Map.Entry<String, List<EventNodePair>> typeNodePairs:
				eventNodePairs.entrySet()) {
				for (EventNodePair eventNodePair: typeNodePairs.getValue()) {
					// Rescans the remaining predicted pairs for each event node pair. Matched or
					// filtered pairs are removed, so each predicted pair is used at most once.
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
							// Confidence is parsed from the first value of the predicted
							// argument's "confidence" attribute.
							double confidence =
									Double.parseDouble(
											predPair.getArgument().getAttributes().get("confidence").get(0));
							// Covers triggers that matched a pair but were not in the document's
							// trigger list.
							if (!predEvents.containsKey(trigger)) {
								predEvents.put(trigger, new TreeMap<String, List<CNode>>());
							}
							Map<String, List<CNode>> predEvent = predEvents.get(trigger);
							if (!predEvent.containsKey(predType)) {
								predEvent.put(predType, new Vector<CNode>());
							}
							List<CNode> nodes = predEvent.get(predType);
							// The same argument node, compared by identity, under the same role
							// keeps the higher confidence, e.g. 0.4 then 0.7 leaves 0.7.
							boolean update = false;
							for (CNode node: nodes) {
								if (node.getNode() == argument) {
									if (node.getConfidence() < confidence) {
										node.setConfidence(confidence);
									}
									update = true;
								}
							}
							if (!update) {
								nodes.add(new CNode(argument, confidence));
							}
							predPairIt.remove();
						}
					}
				}
			}
			// Asserts that every predicted pair was matched or filtered; the message gives the
			// offending trigger offset. This is checked only with assertions enabled.
			assert predPairs.size() == 0: predPairs.iterator().next().getTrigger().getOffset();
			
			//construct complex events
			Map<Node, List<EventCandidate>> eventMaps = EventUtils.constructEvents(
					config, predEvents);
			
			// calculate training examples
			List<Event> events = doc.getEvents();
			// The writer map and the managers persist across documents, so indices stay consistent
			// corpus-wide.
			calculateTrainingExamples(eventMaps, events, writerMap, fg, labelManager, trainFileLabelManager);
			
		}
		//write features and labels
		fg.saveFeatureIndexMap();
		labelManager.saveLabelIndexMap();
		trainFileLabelManager.saveLabelIndexMap();
		
		// One failing writer stops the loop, so later writers in the map are not closed.
		try {
			for (BufferedWriter complexFeatureWriter: writerMap.values()) {
				complexFeatureWriter.flush();
				complexFeatureWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		ComplexEventLearner cel;
		// The first argument, when present, overrides the default training folder.
		if (args.length > 0) {
			config.setTrainFolder(args[0]);
			cel = new ComplexEventLearner(config);
		} else {
			config.setTrainFolder("test/Train/train/");
			cel = new ComplexEventLearner(config);
		}
		cel.run();
	}
}
