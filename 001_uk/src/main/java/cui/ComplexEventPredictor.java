/*
 * Predicts nested biomedical events for documents. It builds an annotated document from standoff
 * files, then merges predicted trigger–argument pairs into per-trigger argument lists and expands
 * them into event candidates. It scores the candidates of complex triggers with linear models,
 * picked per training-file label, and keeps those that pass a threshold. Regulatory candidates
 * whose arguments are other events are held back until those events are settled. Models, feature
 * and label tables and test-vector writers are loaded once by init, which the constructor calls.
 * The T and E id counters and the result accumulators carry over from one processed document to
 * the next.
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import relation.CNode;
import relation.Event;
import relation.EventCandidate;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.EventResults;
import utils.Pair;
import utils.Results;
import utils.Threshold;

public class ComplexEventPredictor {
	
	/**
	 * Folder handed to config.getFileBaseList in init; when it is null no file list is built,
	 * which is the mode used by waitAndRun.
	 */
	protected String testBase;
	/**
	 * Prefix shared by every model, feature and label file: the training folder followed by
	 * "complex.".
	 */
	private String TRAINBASE;

	/**
	 * One liblinear model per index of complexTrainFileLabelManager, so a candidate's file label
	 * chooses which model scores it.
	 */
	private Map<Integer, Model> models;
	/**
	 * Keyed like models and opened only when test-vector output is enabled; run closes them after
	 * the last document.
	 */
	protected Map<Integer, BufferedWriter> testVectorWriters;
	/**
	 * Counter behind the T ids written to a2 files. It starts at 1001 and is never reset, so ids
	 * keep growing across documents processed by one instance.
	 */
	private int triggerIndex;
	/**
	 * Counter behind the E ids in a2 files; like triggerIndex it is only advanced, never reset.
	 */
	private int eventIndex;
	protected Config config = null;
	private List<String> fileBaseList;
	private ComplexEventFeatureGenerator complexFg;
	private LabelManager complexLabelManager;
	private Results complexResults;
	private EventResults complexEventResults;
	/**
	 * Maps a candidate's file label to the integer index that keys models and testVectorWriters.
	 */
	private LabelManager complexTrainFileLabelManager;
	
	public ComplexEventPredictor(Config config) {
		// Uses a fixed default test folder.
		this(config, "test/Train/dev/");
	}
	
	public ComplexEventPredictor(Config config, String testFolder) {
		this.config = config;
		this.testBase = testFolder;
		// For a training folder "test/Train/train/", this gives "test/Train/train/complex.", and
		// the model with index 3 is read from "test/Train/train/complex.3model.gz". Init reads
		// this field, so it must be set before init runs.
		TRAINBASE = config.getTrainFolder() + "complex."; 
		models = new TreeMap<Integer, Model>();
		testVectorWriters = new TreeMap<Integer, BufferedWriter>();
		triggerIndex = 1001;
		eventIndex = 1;
		init();
	}
	
	/**
	 * Builds one document from the text and split gold standoff for fileBase. It then adds each
	 * parser's output, optional SRL, given proteins, NER, entities, stacked-folder entities, gold
	 * a2 events and optional coreference. Each reader is closed right after it adds its result.
	 * organizeChildren runs only once every annotation is in place.
	 */
	private Document constructDocument(String fileBase) {
		DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(), fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		for (String parserId: config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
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
		if (config.doNER()) {
			NamedEntityResultReader nerReader = new NamedEntityResultReader(config, fileBase + ".event.prot.so.gz", "NER");
			nerReader.addResult(doc);
			nerReader.close();
		}
		NamedEntityResultReader neReader = new NamedEntityResultReader(config, fileBase + config.getEntityFile(), "NE");
		neReader.addResult(doc);
		neReader.close();
		if (config.stackTrigger()) {
			for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
				// The stacked path is fileBase with the first folder of the pair replaced by the
				// second, so entities predicted by another run are layered onto the same document.
				NamedEntityResultReader stackedNeReader = new NamedEntityResultReader(config, fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getEntityFile(), "NE");
				stackedNeReader.addResult(doc);
				stackedNeReader.close();
			}
		}
		A2FileReader a2Reader = new A2FileReader(fileBase + ".a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		if (config.expandByCoref()) {
			ResultReader corefReader = new ResultReader(config, fileBase + config.getCorefNeFile(), null);
			corefReader.addResult(doc);
			corefReader.close();
		}
		if (config.useGoldCoref()) {
			CorefA2FileReader corefA2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
			corefA2Reader.addResult(doc);
			corefA2Reader.close();
		}
		doc.organizeChildren();
		docReader.close();
		return doc;
	}

	/**
	 * Joins ids with commas by writing a leading comma before each and then dropping the first
	 * character. For {"E1","E3"} it builds ",E1,E3" and returns "E1,E3". Callers pass only sets
	 * that are filled whenever their match flag is set, so the set is never empty there.
	 */
	private String toList(Set<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(",");
			sb.append(id);
		}
		return sb.toString().substring(1);
	}

	/**
	 * Writes a relation-style annotation file. Every non-entity trigger or argument gets a local T
	 * id numbered from T1000, separate from triggerIndex. Each distinct edge type between a
	 * trigger and an argument becomes an R line, with the argument as Arg1 and the trigger as
	 * Arg2.
	 */
	private void writeRelFile(Document doc, Map<Node, List<EventCandidate>> eventMaps, String relfile) {
		Map<Node, String> nodeIds = new TreeMap<Node, String>();
		int nodeIdx = 1000;
		Map<Node, Map<Node, Set<String>>> relations = new TreeMap<Node, Map<Node, Set<String>>>();
		for (List<EventCandidate> candidates: eventMaps.values()) {
			for (EventCandidate candidate: candidates) {
				Node trigger = candidate.getTrigger();
				// Entity nodes get no new id here; the output loop falls back to their own getId.
				if (!trigger.isEntity() && !nodeIds.containsKey(trigger)) {
					nodeIds.put(trigger, "T" + nodeIdx);
					nodeIdx++;
				}
				if (!relations.containsKey(trigger))
					relations.put(trigger, new TreeMap<Node, Set<String>>());
				Map<Node, Set<String>> entRels = relations.get(trigger);
				for (String edgeType: candidate.getArguments().keySet()) {
					for (CNode cargument: candidate.getArguments().get(edgeType)) {
						Node argument = cargument.getNode();
						if (!argument.isEntity()  && !nodeIds.containsKey(argument)) {
							nodeIds.put(argument, "T" + nodeIdx);
							nodeIdx++;
						}
						if (!entRels.containsKey(argument))
							entRels.put(argument, new TreeSet<String>());
						// A TreeSet per trigger–argument pair keeps repeated edge types from
						// producing duplicate R lines.
						entRels.get(argument).add(edgeType);
					}
				}
			}
		}
		BufferedWriter relWriter;
		// Write failures are only printed, so a broken file leaves the rest of processDocument
		// running.
		try {
			relWriter = FileAccessor.newWriter(relfile);
			int relIdx = 1;
			for (Entry<Node, String> nodeId: nodeIds.entrySet()) {
				relWriter.append(nodeId.getValue());
				relWriter.append('\t');
				relWriter.append(nodeId.getKey().getTypeName());
				relWriter.append(' ');
				relWriter.append(String.valueOf(nodeId.getKey().getStartOffset()));
				relWriter.append(' ');
				relWriter.append(String.valueOf(nodeId.getKey().getEndOffset()));
				relWriter.append('\t');
				relWriter.append(nodeId.getKey().getString());
				relWriter.append('\n');
			}
			for (Node trigger: relations.keySet()) {
				String triggerId = nodeIds.get(trigger);
				if (triggerId == null)
					triggerId = trigger.getId();
				for (Node argument: relations.get(trigger).keySet()) {
					String argumentId = nodeIds.get(argument);
					if (argumentId == null)
						argumentId = argument.getId();
					for (String edgeType: relations.get(trigger).get(argument)) {
						relWriter.append("R" + relIdx);
						relWriter.append('\t');
						relWriter.append(edgeType);
						relWriter.append(" Arg1:");
						relWriter.append(argumentId);
						relWriter.append(" Arg2:");
						relWriter.append(triggerId);
						relWriter.append('\n');
						relIdx++;
					}
				}
			}
			relWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the predicted events in a2 format. First every trigger, and with NER enabled every
	 * configured predicted named entity, gets a T line with an id not used by any gold protein
	 * entity. Then every candidate gets an E id. Last, one event line per candidate refers to
	 * trigger and argument ids.
	 */
	private void writeA2File(Document doc, List<Event> goldEvents, Map<Node, List<EventCandidate>> eventMaps, String a2file) {
		BufferedWriter a2writer = FileAccessor.newWriter(a2file);
		try {
			Map<Node, String> triggerIds = new TreeMap<Node, String>();
			Map<Node, List<String>> eventNodeIds = new TreeMap<Node, List<String>>();
			Map<EventCandidate, String> eventIds = new LinkedHashMap<EventCandidate, String>();
			List<Node> triggers = new Vector<Node>(eventMaps.keySet()); 
			Set<String> nodeIds = new TreeSet<String>();
			// Gold protein ids are collected so that newly assigned T ids can skip them.
			for (SentenceNamedEntity protein: doc.getAllProteins()) {
				for (Node entity: protein.getGoldEntities().values())
					nodeIds.add(entity.getId());
			}
			if (config.doNER()) {
				Set<Node> predNamedEntities = new TreeSet<Node>();
				for (Sentence sentence: doc.getSentences()) {
					List<SentenceNamedEntity> namedEntities = sentence.getNamedEntities(); 
					for (SentenceNamedEntity nodeCollection: namedEntities) {
						if (nodeCollection.getEntities().size() > 0) {
							Collection<Node> nodes = nodeCollection.getEntities().values();
							for (Node node: nodes) {
								if (config.getPredNamedEntities().contains(node.getName())) {
									predNamedEntities.add(node);
								}
							}
						}
					}
				}
				// Triggers are merged into the same ordered set, so named entities and triggers
				// share one T numbering.
				predNamedEntities.addAll(triggers);
				for (Node predEntity: predNamedEntities) {
					String triggerId = "T" + triggerIndex;
					triggerIndex++;
					// Skips ids that are already taken. With triggerIndex at 1001 and a gold
					// entity named T1001, the first try yields T1001 and moves to 1002; the loop
					// then takes T1002 and leaves triggerIndex at 1003 for the next node.
					while (nodeIds.contains(triggerId)) {
						triggerId = "T" + triggerIndex;
						triggerIndex++;
					}
					triggerIds.put(predEntity, triggerId);
					nodeIds.add(triggerId);
				}
				for (Node predNamedEntity: predNamedEntities) {
					a2writer.append(triggerIds.get(predNamedEntity));
					// With detail output, trigger lines (not configured named-entity types) carry
					// a confidence attribute taken from the node collection, placed right before
					// the tab.
					if (config.outputDetail() && !config.getPredNamedEntities().contains(predNamedEntity.getName())) {
						a2writer.append("confidence=\"" +
								predNamedEntity.getNodeCollection().getChildConfiences().get(predNamedEntity.getName()) + "\"");
					}
					a2writer.append('\t');
					a2writer.append(predNamedEntity.getName());
					a2writer.append(' ');
					a2writer.append(String.valueOf(predNamedEntity.getStartOffset()));
					a2writer.append(' ');
					a2writer.append(String.valueOf(predNamedEntity.getEndOffset()));
					a2writer.append('\t');
					a2writer.newLine();
				}
			} else {
				// Sorting gives the same node order as the TreeSet in the NER branch, so T ids
				// follow node order.
				Collections.sort(triggers);
				for (Node trigger: triggers) {
					String triggerId = "T" + triggerIndex;
					triggerIndex++;
					while (nodeIds.contains(triggerId)) {
						triggerId = "T" + triggerIndex;
						triggerIndex++;
					}
					triggerIds.put(trigger, triggerId);
					nodeIds.add(triggerId);
				}
				for (Node trigger: triggers) {
					a2writer.append(triggerIds.get(trigger));
					if (config.outputDetail()) {
						a2writer.append("confidence=\"" +
								trigger.getNodeCollection().getChildConfiences().get(trigger.getName()) + "\"");
					}
					a2writer.append('\t');
					a2writer.append(trigger.getName());
					a2writer.append(' ');
					a2writer.append(String.valueOf(trigger.getStartOffset()));
					a2writer.append(' ');
					a2writer.append(String.valueOf(trigger.getEndOffset()));
					a2writer.append('\t');
					a2writer.newLine();
				}
			}
			// All E ids are assigned before any event line is written, so an argument that is
			// itself an event can be resolved whatever its trigger's position. Such an argument is
			// written with the first E id of its trigger.
			for (Node trigger: triggers) {
				eventNodeIds.put(trigger, new Vector<String>());
				for (EventCandidate event: eventMaps.get(trigger)) {
					String eventId = "E" + eventIndex;
					eventIndex++;
					eventNodeIds.get(trigger).add(eventId);
					eventIds.put(event, eventId);
				}
			}
			// Keeps any E id from being written twice if a candidate is listed again.
			Set<String> outputEvents = new TreeSet<String>();
			for (Node trigger: triggers) {
				String triggerId = triggerIds.get(trigger);
				for (EventCandidate event: eventMaps.get(trigger)) {
					String eventId = eventIds.get(event);
					if (outputEvents.contains(eventId)) // skip events that were already written
						continue;
					outputEvents.add(eventId);
					a2writer.append(eventId);
					// Classifies the prediction against every gold event. For each gold event, the
					// first category that applies is recorded and the loop moves on. Earlier flags
					// block some later checks: an exact match stops type checks, and a type
					// mismatch stops region checks. The written label takes the first set flag in
					// the order exact, type, trigger_region, site, contextgene, sidechain,
					// partial, extra, otherwise false.
					if (config.outputDetail()) {
						boolean isTP = false;
						boolean isType = false;
						boolean isTriggerRegion = false;
						boolean isSite = false;
						boolean isContextgene = false;
						boolean isSidechain = false;
						boolean isPartial = false;
						boolean isExtra = false;
						Set<String> tpIds = new TreeSet<String>();
						Set<String> typeIds = new TreeSet<String>();
						Set<String> triggerRegionIds = new TreeSet<String>();
						Set<String> siteIds = new TreeSet<String>();
						Set<String> contextGeneIds = new TreeSet<String>();
						Set<String> sideChainIds = new TreeSet<String>();
						Set<String> partialIds = new TreeSet<String>();
						Set<String> extraIds = new TreeSet<String>();  
						for (Event goldEvent: goldEvents) {
							if (event.matches(goldEvent)) {
								isTP = true;
								tpIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isTP && event.hasDifferntTriggerType(goldEvent)) {
								isType = true;
								typeIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isType && event.hasDifferntTriggerRegion(goldEvent)) {
								isTriggerRegion = true;
								triggerRegionIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isTriggerRegion && event.matchExceptEdgeType(goldEvent, "Site")) {
								isSite = true;
								siteIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isTriggerRegion && event.matchExceptEdgeType(goldEvent, "Contextgene")) {
								isContextgene = true;
								contextGeneIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isTriggerRegion && event.matchExceptEdgeType(goldEvent, "Sidechain")) {
								isSidechain = true;
								sideChainIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isSite && event.isInsideOf(goldEvent)) {
								isPartial = true;
								partialIds.add(goldEvent.getEventId());
								continue;
							}
							if (!isPartial && event.includes(goldEvent)) {
								isExtra = true;
								extraIds.add(goldEvent.getEventId());
								continue;
							}
						}
						a2writer.append("confidence=\"" + event.getConfidence() + "\"");

						if (isTP) {
							a2writer.append("match=\"exact\"" + 
									"goldId=\"" + toList(tpIds) + "\"");
						} else if (isType) {
							a2writer.append("match=\"type\"" +
									"goldId=\"" + toList(typeIds) + "\"");
						} else if (isTriggerRegion) {
							a2writer.append("match=\"trigger_region\"" +
									"goldId=\"" + toList(triggerRegionIds) + "\"");
						} else if (isSite) {
							a2writer.append("match=\"site\"" +
									"goldId=\"" + toList(siteIds) + "\"");
						} else if (isContextgene) {
							a2writer.append("match=\"contextgene\"" +
									"goldId=\"" + toList(contextGeneIds) + "\"");
						} else if (isSidechain) {
							a2writer.append("match=\"sidechain\"" + 
									"goldId=\"" + toList(sideChainIds) + "\"");
						} else if (isPartial) {
							a2writer.append("match=\"partial\"" +
									"goldId=\"" + toList(partialIds) + "\"");
						} else if (isExtra) {
							a2writer.append("match=\"extra\"" +
									"goldId=\"" + toList(extraIds) + "\"");
						} else {
							a2writer.append("match=\"false\"");
						}
					}
					a2writer.append('\t');
					a2writer.append(trigger.getName());
					a2writer.append(':');
					a2writer.append(triggerId);
					for (Entry<String, List<CNode>> arguments: event.getArguments().entrySet()) {
						for (CNode node: arguments.getValue()) {
							a2writer.append(' ');
							a2writer.append(arguments.getKey());
							a2writer.append(':');
							// Gold or predicted named entities are written with their own "id"
							// value when they have one, else with the T id assigned above. Event
							// arguments use their trigger's first E id, and any other node uses
							// its T id.
							if (config.isGoldEntity(node.getNode().getName()) || config.isPredictNamedEntity(node.getNode().getName())) {
								Node entity = node.getNode();
								if (entity != null) {
									if (entity.getValue("id") != null)
										a2writer.append((CharSequence) entity.getValue("id").get(0));
									else 
										a2writer.append(triggerIds.get(node.getNode()));
								} else {
									a2writer.append((CharSequence) node.getNode().getValue("id").get(0));
								}
							} else if (config.isEvent(node.getNode().getName())) {
								// With assertions on, these stop the run when an event argument's
								// trigger has no E ids.
								assert(eventNodeIds.containsKey(node.getNode())) : trigger.getName() + "-" + node.getNode().getName();
								assert(eventNodeIds.get(node.getNode()).size() > 0) : trigger.getName() + "-" + node.getNode().getName();
								a2writer.append(eventNodeIds.get(node.getNode()).get(0));
							} else {
								a2writer.append(triggerIds.get(node.getNode()));
							}
						}
					}
					a2writer.newLine();
				}
			}
			// An IOException ends the whole program with status -1.
			a2writer.flush();
			a2writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Cannot write to " + a2file);
			System.exit(-1);
		}		
	}
	
	
	/**
	 * Chooses which candidates become events, in four stages. First, complex triggers are scored
	 * by their models and non-complex triggers keep every candidate. Next, regulatory candidates
	 * are held in a pending map and moved to a fixed map once the events they point to are
	 * settled. Then fixed candidates with unmet event arguments are pruned. Last, every plain
	 * argument node gets an empty list so writeA2File gives it a T id.
	 */
	private Map<Node, List<EventCandidate>> findComplexEvents(Map<Node, List<EventCandidate>> eventMaps, ComplexEventFeatureGenerator complexFg, LabelManager complexLabelManager, LabelManager complexTrainFileLabelManager) {
		Map<Node, List<EventCandidate>> complexEvents = new TreeMap<Node, List<EventCandidate>>();
		Map<Node, List<EventCandidate>> complexEventCandidates = new TreeMap<Node, List<EventCandidate>>();
		Threshold threshold = config.getComplexThreshold();
		for (Node trigger: eventMaps.keySet()) {
			if (config.isComplexEvent(trigger.getName())) {
				List<EventCandidate> eventCandidates = eventMaps.get(trigger);
				for (EventCandidate eventCandidate: eventCandidates) {
					if (config.expandByCoref()) {
						if (eventCandidate.containsCorefEntity())
							continue;
					}
					// Candidates whose file label has no loaded model are dropped without a
					// prediction.
					Model complexModel = models.get(complexTrainFileLabelManager.get(eventCandidate.getFileLabel()));
					if (complexModel == null) 
						continue;
					int[] modelLabels = complexModel.getLabels();
					String instanceLabel;
					// With minimum labels, every candidate is judged by the single label "EVENT"
					// instead of its own label.
					if (config.useMinumumLabel()) {
						instanceLabel = "EVENT";
					} else {
						instanceLabel = eventCandidate.getLabel();
					}
					double dec_values[] = new double[complexModel.getNrClass()];
					double thresh = threshold.getThreshold(); 
					// A non-positive threshold skips the model entirely and falls to the branch
					// that gives every class 0.5, which always passes such a threshold.
					if (thresh > 0) {
						int label = 0;
						Map<Integer, Float> fv = complexFg.getFeatureVector(eventCandidate);
						// Without a feature vector, all probability goes to the class whose model
						// label is 0, and the predicted label stays 0.
						if (fv == null)
						{
							for (int i = 0; i < complexModel.getNrClass(); i++) {
								if (modelLabels[i] == 0) {
									dec_values[i] = 1.0;
								} else {
									dec_values[i] = 0.0;
								}
							}
						} else {
							FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, complexModel);
							label = Linear.predictEachProbability(complexModel, x, dec_values);
						}
						// Finds the position of the predicted label among the model's labels. With
						// modelLabels {0,2,1} and label 1, bestIndex is 2.
						int bestIndex = 0;
						for (int i = 0; i < complexModel.getNrClass(); i++) {
							if (modelLabels[i] == label) {
								bestIndex = i;
							}
						}
						double bestConfidence = dec_values[bestIndex];
						// The final threshold may depend on the best class probability and on the
						// trigger type.
						thresh = threshold.getThreshold(bestConfidence, trigger.getName());
						for (int i = 0; i < complexModel.getNrClass(); i++) {
							String predLabel = complexLabelManager.getIndexLabel(modelLabels[i]);
							eventCandidate.addPrediction(predLabel, dec_values[i]);
						}
						if (config.outputTestVector()) {
							BufferedWriter testVectorWriter = testVectorWriters.get(complexTrainFileLabelManager.get(eventCandidate.getFileLabel()));
							// For self-training, the probabilities are normalised to sum to 1 and
							// every label whose share falls in the configured region is written.
							// For example, {0.2,0.6} sums to 0.8 and becomes {0.25,0.75}. A zero
							// sum leaves every share at 0.
							if (config.getSelfTrainThreshold() != null) {
								double[] norm_dec_values = new double[complexModel.getNrClass()];
								double dec_value_sum = 0.0;
								for (double dec_value: dec_values) 
									dec_value_sum += dec_value;
								if (dec_value_sum != 0.0) {
									for (int i=0; i < complexModel.getNrClass(); i++) {
										norm_dec_values[i] = dec_values[i] / dec_value_sum;
									}
								}
								List<Integer> predLabels = new Vector<Integer>();
								for (int i = 0; i < complexModel.getNrClass(); i++) {
									if (config.getSelfTrainThreshold().isInRegion(norm_dec_values[i])) {
										predLabels.add(modelLabels[i]);
									}
								}
								if (fv != null && predLabels.size() > 0)
									FeatureGenerator.write(testVectorWriter, predLabels, fv, eventCandidate.getTrigger().getNodeCollection().getDocument().getCorpus());
							} else {
								// Otherwise the candidate's own label index is written as the
								// target for its feature vector.
								FeatureGenerator.write(testVectorWriter, complexLabelManager.get(instanceLabel), fv, eventCandidate.getTrigger().getNodeCollection().getDocument().getCorpus());
							}
						}
					} else {
						for (int i = 0; i < complexModel.getNrClass(); i++) {
							dec_values[i] = 0.5;
							String predLabel = complexLabelManager.getIndexLabel(modelLabels[i]);
							eventCandidate.addPrediction(predLabel, dec_values[i]);
						}
					}
					// Looks only at non-zero model labels for the candidate's own label. Its
					// probability raises the candidate's confidence to the highest seen, and the
					// candidate is kept only if that probability reaches thresh. The first label
					// that matches ends the search.
					for (int i = 0; i < complexModel.getNrClass(); i++) {
						if (modelLabels[i] == 0)
							continue;
						String predLabel = complexLabelManager.getIndexLabel(modelLabels[i]);
						if (instanceLabel.equals(predLabel)) {
							double confidence = dec_values[i];
							if (eventCandidate.getConfidence() < confidence)
								eventCandidate.setConfidence(confidence);
							if (confidence < thresh) 
								continue;
							// Regulatory candidates wait in the pending map because their event
							// arguments must be settled first; others are final at once.
							if (config.isRegulatoryEvent(trigger.getName())) {
								if (!complexEventCandidates.containsKey(trigger))
									complexEventCandidates.put(trigger, new Vector<EventCandidate>());
								complexEventCandidates.get(trigger).add(eventCandidate);
							} else {
								if (!complexEvents.containsKey(trigger))
									complexEvents.put(trigger, new Vector<EventCandidate>());
								complexEvents.get(trigger).add(eventCandidate);
							}							
							break;
						}
					}
				}					
			} else {
				assert(eventMaps.containsKey(trigger));
				assert(eventMaps.get(trigger).size() > 0) : trigger.getTypeName();				
				List<EventCandidate> eventCandidates = eventMaps.get(trigger);
				List<EventCandidate> acceptableCandidates = new Vector<EventCandidate>();
				for (EventCandidate eventCandidate: eventCandidates) {
					if (config.expandByCoref()) {
						if (eventCandidate.containsCorefEntity())
							continue;
					}
					// Non-complex triggers need no model; every candidate gets probability 1.0 for
					// its label.
					if (config.useMinumumLabel()) {
						eventCandidate.addPrediction("EVENT", 1.0);
					} else {
						eventCandidate.addPrediction(eventCandidate.getLabel(), 1.0);
					}
					acceptableCandidates.add(eventCandidate);
				}
				// Non-complex regulatory triggers still go through dependency resolution with
				// their whole candidate list.
				if (config.isRegulatoryEvent(trigger.getName())) {
					complexEventCandidates.put(trigger, acceptableCandidates);
				} else {
					complexEvents.put(trigger, acceptableCandidates);
				}
			}
		}
		Map<Node, List<EventCandidate>> fixedEventCandidates = new TreeMap<Node, List<EventCandidate>>();
		int nloops = 0;
		// Each round moves a pending candidate to the fixed map once every regulatory argument's
		// trigger is already fixed and every other event argument's trigger is in complexEvents. A
		// regulatory argument that is neither fixed nor pending drops the candidate. Because
		// triggers are visited in order, regulation A pointing to regulation B is fixed in the
		// same round as B if B came first, otherwise in the next round.
		while (complexEventCandidates.size() > 0) {
			List<Node> triggers = new Vector<Node>(complexEventCandidates.keySet());
			// After 1001 rounds (for example with cyclic references or an event argument that
			// never enters complexEvents), the loop stops. Candidates still pending are never
			// added to the output. The pruning here only decides which message is printed at high
			// verbosity.
			if (nloops > 1000) {
				Set<Node> copyTriggers = new TreeSet<Node>(triggers);
				for (Node trigger: copyTriggers) {
					List<EventCandidate> candidates = complexEventCandidates.get(trigger);
					Iterator<EventCandidate> eventCandidateIt = candidates.iterator(); 
					while (eventCandidateIt.hasNext()) {
						EventCandidate eventCandidate = eventCandidateIt.next();
						Map<String, List<CNode>> argumentNodes = eventCandidate.getArguments();
						boolean remove = true;
						for (List<CNode> cNodes: argumentNodes.values()) {							
							for (CNode cnode: cNodes) {
								if (config.isRegulatoryEvent(cnode.getNode().getName())) {
									remove &= copyTriggers.contains(cnode.getNode());
									if (!remove)
										break;
								}
							}
						}
						if (remove)
							eventCandidateIt.remove();
					}
					if (candidates.size() == 0)
						complexEventCandidates.remove(trigger);
				}
				if (config.getVerbose() > 1) {
					if (complexEventCandidates.size() > 0) {
						System.err.println("Unexpected loop!!");
					} else {
						System.err.println("Exit from infinite loop!!");
					}
				}
				break;
			}
			nloops++;
			for (Node trigger: triggers) {
				List<EventCandidate> candidates = complexEventCandidates.get(trigger);
				// Iterates over a copy because matched candidates are removed from the live list.
				List<EventCandidate> copyCandidates = new Vector<EventCandidate>(candidates);
				for (EventCandidate eventCandidate: copyCandidates) {
					Map<String, List<CNode>> argumentNodes = eventCandidate.getArguments();
					boolean fixed = true;
					boolean nochild = false;
					for (List<CNode> cNodes: argumentNodes.values()) {							
						for (CNode cnode: cNodes) {
							if (config.isRegulatoryEvent(cnode.getNode().getName())) {
								fixed &= fixedEventCandidates.keySet().contains(cnode.getNode());
								if (!fixed && !triggers.contains(cnode.getNode())) {
									nochild = true;
									break;
								}
							} else if (config.isEvent(cnode.getNode().getName())) {
								fixed &= complexEvents.keySet().contains(cnode.getNode());
							}
						}
						if (nochild) 
							break;
					}
					if (nochild) {
						candidates.remove(eventCandidate);
					} else if (fixed) {
						assert (candidates.size() > 0);
						if (!fixedEventCandidates.containsKey(trigger))
							fixedEventCandidates.put(trigger, new Vector<EventCandidate>());
						fixedEventCandidates.get(trigger).add(eventCandidate);
						candidates.remove(eventCandidate);
					}					
				}
				if (candidates.size() == 0)
					complexEventCandidates.remove(trigger);
			}
		}
		// Re-checks each fixed candidate. A regulatory argument must be a trigger with fixed
		// candidates, and another event argument must be in complexEvents, or the candidate is
		// removed.
		List<Node> triggers = new Vector<Node>(fixedEventCandidates.keySet());
		for (Node trigger: triggers) {
			List<EventCandidate> candidates = fixedEventCandidates.get(trigger);
			List<EventCandidate> copyCandidates = new Vector<EventCandidate>(candidates);
			for (EventCandidate eventCandidate: copyCandidates) {
				Map<String, List<CNode>> argumentNodes = eventCandidate.getArguments();
				for (List<CNode> cNodes: argumentNodes.values()) {
					boolean remove = false;
					for (CNode cnode: cNodes) {
						if (config.isRegulatoryEvent(cnode.getNode().getName())) {
							if (!triggers.contains(cnode.getNode())) {
								candidates.remove(eventCandidate);
								remove = true;
								break;
							}
						} else if (config.isEvent(cnode.getNode().getName())) {
							if (!complexEvents.keySet().contains(cnode.getNode())) {
								candidates.remove(eventCandidate);
								remove = true;
								break;
							}
						}
					}
					if (remove)
						break;
				}
			}
			assert (candidates.size() > 0);
			complexEvents.put(trigger, candidates);
		}
		// Nodes that are arguments but neither events nor configured entity types get empty
		// candidate lists. writeA2File then gives them T lines, which event lines refer to, while
		// no E lines are written for them.
		List<Node> argumentEntities = new Vector<Node>();
		for (Entry<Node, List<EventCandidate>> complexEvent : complexEvents.entrySet()) {
			for (EventCandidate event : complexEvent.getValue()) {
				for (Entry<String, List<CNode>> argument : event.getArguments().entrySet()) {
					for (CNode node : argument.getValue()) {
						if (!config.isEvent(node.getNode().getName()) &&
								!config.isPredictNamedEntity(node.getNode().getName()) &&
								!config.isGoldEntity(node.getNode().getName())) {
							argumentEntities.add(node.getNode());
						}
					}
				}
			}
		}
		for (Node argumentEntity: argumentEntities) {
			assert (!complexEvents.containsKey(argumentEntity) || complexEvents.get(argumentEntity).size() == 0);
			complexEvents.put(argumentEntity, new Vector<EventCandidate>());
		}
		return complexEvents;
	}

	
	/**
	 * Writes an XML view in which every prediction is flagged correct if it matches any gold
	 * event. Gold events that no prediction matched are listed as well. Entries are sorted by
	 * trigger node, and inter-sentential gold events are skipped.
	 */
	private void printAllEvents(List<Event> goldEvents, Map<Node, List<EventCandidate>> predEventMaps, String predFile) {
		Map<EventCandidate, List<Event>> predGoldMap = new LinkedHashMap<EventCandidate, List<Event>>();
		Set<Event> predictedGolds = new LinkedHashSet<Event>();
		for (List<EventCandidate> predEvents : predEventMaps.values()) {
			for (EventCandidate predEvent : predEvents) {
				for (Event goldEvent : goldEvents) {
					assert(predEvent != null && goldEvent != null);
					if (predEvent.matches(goldEvent)) {
						if (!predGoldMap.containsKey(predEvent)) {
							predGoldMap.put(predEvent, new Vector<Event>());
						}
						predGoldMap.get(predEvent).add(goldEvent);
						predictedGolds.add(goldEvent);
					}
				}
			}
		}
		BufferedWriter predWriter = FileAccessor.newWriter(predFile);
		try {
			predWriter.write("<?xml version=\"1.0\"?>");
			predWriter.newLine();
			predWriter.write("<?xml-stylesheet href=\"sharedtask.css\" type=\"text/css\"?>");
			predWriter.newLine();
			predWriter.write("<!DOCTYPE Annotation PUBLIC \"-//GENIA//DTD SHARED TASK 1.0//EN\" \"sharedtask.dtd\">");
			predWriter.newLine();
			predWriter.write("<article>");
			predWriter.newLine();
			List<Object> sortedEvents = new Vector<Object>();
			for (List<EventCandidate> predEvents : predEventMaps.values()) {
				sortedEvents.addAll(predEvents);				
			}
			for (Event goldEvent: goldEvents) {
				if (!predictedGolds.contains(goldEvent))
					sortedEvents.add(goldEvent);
			}
			// Collections.sort is stable, so for equal trigger nodes the predictions, added first,
			// stay ahead of unmatched gold events.
			Collections.sort(sortedEvents, new Comparator<Object>() {

				@Override
				public int compare(Object e1, Object e2) {
					assert (e1 instanceof EventCandidate || e1 instanceof Event);
					assert (e2 instanceof EventCandidate || e2 instanceof Event);
					Node n1 = null, n2 = null;
					if (e1 instanceof Event) {
						n1 = ((Event)e1).getTriggerNode();
					} else if (e1 instanceof EventCandidate) {
						n1 = ((EventCandidate)e1).getTrigger();
					}
					if (e2 instanceof Event) {
						n2 = ((Event)e2).getTriggerNode();
					} else if (e2 instanceof EventCandidate) {
						n2 = ((EventCandidate)e2).getTrigger();
					}
					return n1.compareTo(n2);
				}
				
			});
			for (Object event: sortedEvents) {
				assert (event instanceof EventCandidate || event instanceof Event);
				if (event instanceof EventCandidate) {
					EventCandidate predEvent = (EventCandidate)event;
					boolean isCorrect = predGoldMap.containsKey(predEvent);
					predWriter.write(predEvent.toXMLString(isCorrect));
				} else if (event instanceof Event) {
					Event goldEvent = (Event)event;
					if (goldEvent.isInterSentential()) {
						continue;
					}
					predWriter.write(goldEvent.toXMLString());
				}
				predWriter.newLine();
			}
			predWriter.write("</article>");
			predWriter.newLine();
			predWriter.flush();
			predWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassCastException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds one result per prediction–gold match, so a prediction that matches two gold events
	 * counts twice. A prediction with no match is added against the empty gold label. Each
	 * unmatched gold event is added against a prediction distribution with 1.0 on the empty label
	 * and 0.0 on every known label.
	 */
	private void collectResults(List<Event> goldEvents, Map<Node, List<EventCandidate>> predEventMaps, Results results, LabelManager complexLabelManager) {
		Set<Event> predictedGolds = new LinkedHashSet<Event>();
		for (List<EventCandidate> predEvents : predEventMaps.values()) {
			for (EventCandidate predEvent : predEvents) {
				boolean match = false;
				for (Event goldEvent: goldEvents) {
					assert(predEvent != null && goldEvent != null);
					if (predEvent.matches(goldEvent)) {
						predictedGolds.add(goldEvent);
						results.add(predEvent.getLabel(), goldEvent.getLabel(), predEvent.getPredValues());
						match = true;
					}
				}
				if (!match) {
					results.add(predEvent.getLabel(), "", predEvent.getPredValues());
				}
			}
		}
		Map<String, Double> nullPreds = new TreeMap<String, Double>();
		Map<String, Integer> labels = complexLabelManager.getLabelIndexMap();
		for (String label: labels.keySet()) {
			nullPreds.put(label, 0.0);
		}
		nullPreds.put("", 1.0);
		for (Event goldEvent: goldEvents) {
			if (predictedGolds.contains(goldEvent))
				continue;
			results.add("", goldEvent.getLabel(), nullPreds);
		}
	}
	
	
	/**
	 * Loads the feature table, label tables and one model per training-file label index. The
	 * constructor calls it, so processDocument can rely on models and managers being ready. Any
	 * read failure ends the program with status -1.
	 */
	protected void init() {
		
		if (testBase != null)
			fileBaseList = config.getFileBaseList(testBase);

		complexFg = new ComplexEventFeatureGenerator(config, TRAINBASE + "features.txt.gz", true);
		complexLabelManager = new LabelManager(config, TRAINBASE + "labels.txt.gz");
		
		complexResults = new Results(config.getComplexThreshold());
		complexEventResults = new EventResults(config, config.getComplexThreshold());
		
		complexTrainFileLabelManager = new LabelManager(config, TRAINBASE + "trainlabels.txt.gz");
		try {
			for (Integer index: complexTrainFileLabelManager.getLabelIndexMap().values()) {
				BufferedReader modelBr = FileAccessor.newReader(TRAINBASE + index + "model.gz");
				Model model = Linear.loadModel(modelBr);
				modelBr.close();
				models.put(index, model);
				if (config.outputTestVector()) {
					testVectorWriters.put(index, FileAccessor.newWriter(TRAINBASE + index + "test.txt.gz"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + TRAINBASE + "model.gz");
			System.exit(-1);
		}
	}
	

	/**
	 * Turns predicted pairs into events for one document. Document pairs are built first, and an
	 * empty argument map is prepared for every trigger. Each predicted pair matching a document
	 * pair adds its argument under its edge type and is then removed, so no predicted pair is used
	 * twice. An argument seen again keeps the higher confidence: Theme at 0.4 and later 0.7 yields
	 * one CNode at 0.7.
	 */
	public  Map<Node, List<EventCandidate>> processDocument(Document doc, List<EventNodePair> predPairs, BufferedWriter eventResultWriter) {
		int nodePairs;

		/* construct EventNodePairs */
		nodePairs = doc.createEventNodePairs();
		if (config.getVerbose() > 1)
			System.out.println("Number of EventNodePairs is " + nodePairs);
		Map<Node, Map<String, List<CNode>>> predEvents= new TreeMap<Node, Map<String, List<CNode>>>();
		List<Node> triggers = doc.getTriggers();
		for (Node trigger: triggers) {
			predEvents.put(trigger, new TreeMap<String, List<CNode>>());
		}
		Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
		for (Entry<String,List<EventNodePair>> typeNodePairs: eventNodePairs.entrySet()) {
			for (EventNodePair eventNodePair: typeNodePairs.getValue()) {
				Iterator<EventNodePair> predPairIt = predPairs.iterator();
				while (predPairIt.hasNext()) {
					EventNodePair predPair = predPairIt.next();
					if (eventNodePair.matches(predPair)) {
						Node trigger = eventNodePair.getTrigger();
						String predType = predPair.getType();
						Node argument = eventNodePair.getArgument();
						// Confidence comes from the "confidence" attribute on the predicted pair's
						// argument, parsed as a double.
						double confidence = Double.parseDouble((String) ((List<?>) predPair.getArgument().getAttributes().get("confidence")).get(0));
						if (!predEvents.containsKey(trigger)) {
							predEvents.put(trigger, new TreeMap<String, List<CNode>>());
						}
						Map<String, List<CNode>> predEvent = predEvents.get(trigger);
						if (!predEvent.containsKey(predType)) {
							predEvent.put(predType, new Vector<CNode>());
						}
						List<CNode> nodes = predEvent.get(predType);
						boolean update = false;
						for (CNode node : nodes) {
							// Arguments are compared by identity, so only the same node object
							// counts as already present.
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
		// With assertions on, this checks that every predicted pair found a place in the document.
		assert(predPairs.size() == 0);			
		/* complex event regression */
		Map<Node, List<EventCandidate>> allEventMaps = EventUtils.constructEvents(config, predEvents);
		Map<Node, List<EventCandidate>> eventMaps = findComplexEvents(allEventMaps, complexFg, complexLabelManager, complexTrainFileLabelManager);
		if (config.getVerbose() > 1) {
			int eventCandidates = 0;
			for (Entry<Node, List<EventCandidate>> allEvents: allEventMaps.entrySet()) {
				assert (!config.isEvent(allEvents.getKey().getName()) || allEvents.getValue().size() > 0) : allEvents.getKey().getName();
				eventCandidates += allEvents.getValue().size();
			}
			int events = 0;
			for (Entry<Node, List<EventCandidate>> event: eventMaps.entrySet()) {
				events += event.getValue().size();
			}
			System.err.println("In total " + events + " events are selected from " + eventCandidates + " events.");
		}

		/* Evaluation */
		List<Event> goldEvents = doc.getEvents();
		// Results accumulate across documents in the shared fields until they are printed or
		// replaced.
		collectResults(goldEvents, eventMaps, 
				this.complexResults, complexLabelManager);
		complexEventResults.add(doc, eventMaps);
		
		/* Output predicted events */
		writePredEvents(eventMaps, eventResultWriter);
		return eventMaps;
	}
	
	/**
	 * Full pipeline for one file base. It builds the document and reads predicted pairs, plus
	 * those of each stacked folder when edge stacking is on; duplicates are merged by keeping the
	 * higher confidence. It then selects events and writes the event listing, a2 file, optional
	 * relation file and XML view. The event writer stays open until every output is done.
	 */
	public void processDocument(String fileBase) {
		if (config.getVerbose() > 0)
			System.out.println("processing ... " + fileBase);
		Document doc = constructDocument(fileBase);
				
		PairResultReader pairReader = new PairResultReader(config, fileBase + config.getPairFile());
		List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
		pairReader.close();
		
		if (config.stackEdge()) {
			for (Pair<String, String> stackedFolder : config.getStackedFolders()) {
				PairResultReader stackedPairReader = new PairResultReader(config, fileBase.replace(stackedFolder.getFirst(), stackedFolder.getSecond()) + config.getPairFile());
				predPairs.addAll(stackedPairReader.getPredPairs(doc));
				stackedPairReader.close();
			}
		}
		
		BufferedWriter eventResultWriter = FileAccessor.newWriter(fileBase + config.getPredEventFile());
		Map<Node, List<EventCandidate>> eventMaps = processDocument(doc, predPairs, eventResultWriter);
		List<Event> goldEvents = doc.getEvents();
		writeA2File(doc, goldEvents, eventMaps, fileBase + ".split.a2t1");
		if (config.outputRelAnnotation())
			writeRelFile(doc, eventMaps, fileBase + ".split.ann");
		printAllEvents(goldEvents, eventMaps, fileBase + ".pred.xml");
		try {
			eventResultWriter.flush();
			eventResultWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (config.getVerbose() > 0)
			System.out.println("process finished !!!");
	}


	/**
	 * Writes each event as a trigger line of start, end, type and confidence. Each argument
	 * follows as an edge-name line and an offset line, and a blank line ends the event. Entries
	 * with empty lists, such as plain argument nodes, write nothing.
	 */
	private void writePredEvents(Map<Node, List<EventCandidate>> eventMaps,
			BufferedWriter eventResultWriter) {
		try {
			for (Node trigger : eventMaps.keySet()) {
				List<EventCandidate> events = eventMaps.get(trigger);
				for (EventCandidate event: events) {
					eventResultWriter.write(trigger.getOffset().getStartOffset() + "\t"
							+ trigger.getOffset().getEndOffset() + "\t"
							+ trigger.getTypeName() + "\t"
							+ "confidence=\"" + event.getConfidence() + "\" \n");
					Map<String, List<CNode>> edges = event.getArguments();
					for (String edge: edges.keySet()) {
						for (CNode argument: edges.get(edge)) {
							eventResultWriter.write(edge + "\n");
							eventResultWriter.write(argument.getNode().getOffset().getStartOffset() + "\t"
									+ argument.getNode().getOffset().getEndOffset() + "\t"
									+ argument.getNode().getTypeName() + "\t" 
									+ "confidence=\"" + argument.getConfidence() + "\" \n");
						}
					}
					eventResultWriter.write("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot write to result file ");
			System.exit(-1);
		}

		
	}

	
	/**
	 * Batch mode: processes every file base of the test folder, prints results accumulated over
	 * all of them at high verbosity, then closes the test-vector writers.
	 */
	private void run() {
		for (String fileBase: fileBaseList) {
			processDocument(fileBase);
		}
		if (config.getVerbose() > 1) {
			complexResults.print();
			complexEventResults.print();
		}
		if (config.outputTestVector()) {
			try {
				for (BufferedWriter testVectorWriter: testVectorWriters.values()) {
					testVectorWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Server mode: reads one file base per line from standard input until end of input, skipping
	 * blank lines. A read error is treated like end of input. Results are replaced after each
	 * document, so anything printed covers that document alone.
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
			if (line == null) // end of input
				break;
			if (line != null && !line.equals("")) {
				String fileBase = line.trim();
				processDocument(fileBase);
				if (config.getVerbose() > 1) {
					complexResults.print();
					complexEventResults.print();
				}
				complexResults = new Results(config.getComplexThreshold());
				complexEventResults = new EventResults(config, config.getComplexThreshold());
			}
		}
	}
	
	/**
	 * With one argument, that argument is the training folder and the program waits for file bases
	 * on standard input without writing test vectors. With two or more, the first is the training
	 * folder and the second the test folder for a batch run. With none, the default training and
	 * test folders are used.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		ComplexEventPredictor cep;
		if (args.length == 1) {
			config.outputTestVector(false);
			config.setTrainFolder(args[0]);
			cep = new ComplexEventPredictor(config, null);
			cep.waitAndRun();
		} else {
			if (args.length > 0) {
				config.setTrainFolder(args[0]);
				cep = new ComplexEventPredictor(config, args[1]);
			} else {
				config.setTrainFolder("test/Train/train/");
				cep = new ComplexEventPredictor(config);
			}
			cep.run();
		}
	}

}
