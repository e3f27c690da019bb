/*
 * Predicts hedges and meta-knowledge for the events of each test document and writes them, with
 * their triggers and events, to an a2-style file. For each file base, processDocument(String)
 * builds the document through EventHedgeLearner, reads the predicted pairs and events, and has the
 * learner rebuild the events. Two liblinear models then score each event: one for hedges and one
 * for meta-knowledge. writeA2File gives out T and E ids from counters that are kept across
 * documents. The optional test-vector writers are opened in the constructor and closed only in
 * run, so run must be the last call.
 */
package cui;

import config.Config;

import feature.FeatureGenerator;
import feature.LabelManager;
import feature.MetaKnowledgeFeatureGenerator;

import io.EventResultReader;
import io.FileAccessor;
import io.PairResultReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.Linear;
import liblinear.Model;

import relation.CNode;
import relation.Event;
import relation.EventCandidate;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;
import standoff.nodecollection.SentenceNamedEntity;

import utils.Pair;

/**
 * Predicts the hedges (negation, speculation) and the meta-knowledge of the predicted events,
 * with the hedge.* and meta.* models trained from EventHedgeLearner's vectors. The events are
 * built as EventHedgeLearner builds them; a hedge is kept when its probability reaches the
 * threshold, and per meta-knowledge category the best value is kept.
 */
public class EventHedgePredictor {
	protected String testBase;
	protected Config config = null;
	/**
	 * These counters are never reset, so T and E ids keep rising across all documents of one
	 * instance.
	 */
	protected int triggerIndex, eventIndex;
	protected BufferedWriter hedgeTestVectorWriter, metaTestVectorWriter;

	/**
	 * This stays null when no test folder is given, but run iterates over it.
	 */
	private List<String> fileBaseList;
	private EventHedgeLearner learner;
	private MetaKnowledgeFeatureGenerator hedgeFg, metaFg;
	private LabelManager hedgeLabelManager, metaLabelManager;
	private Model hedgeModel, metaModel;

	public EventHedgePredictor(Config config, String testFolder) {
		this.config = config;
		this.testBase = testFolder;
		// Starting values for the T and E ids written to a2 files, as in ComplexEventPredictor.
		triggerIndex = 1001;
		eventIndex = 1;
		if (testFolder != null)
			fileBaseList = config.getFileBaseList(testFolder);
		learner = new EventHedgeLearner(config);
		String hedgeBase = config.getTrainFolder() + "hedge.";
		String metaBase = config.getTrainFolder() + "meta.";
		hedgeFg = new MetaKnowledgeFeatureGenerator(config, hedgeBase + "features.txt.gz", true);
		hedgeLabelManager = new LabelManager(config, hedgeBase + "labels.txt.gz");
		metaFg = new MetaKnowledgeFeatureGenerator(config, metaBase + "features.txt.gz", true);
		metaLabelManager = new LabelManager(config, metaBase + "labels.txt.gz");
		// loadModel ends the process on a read failure, so the constructor keeps only models that
		// loaded.
		hedgeModel = loadModel(hedgeBase + "model.gz");
		metaModel = loadModel(metaBase + "model.gz");
		if (config.outputTestVector()) {
			hedgeTestVectorWriter = FileAccessor.newWriter(hedgeBase + "test.txt.gz");
			metaTestVectorWriter = FileAccessor.newWriter(metaBase + "test.txt.gz");
		}
	}

	private Model loadModel(String modelFile) {
		try {
			BufferedReader modelBr = FileAccessor.newReader(modelFile);
			Model model = Linear.loadModel(modelBr);
			modelBr.close();
			return model;
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + modelFile);
			System.exit(-1);
		}
		return null;
	}

	/** Probabilities of the model's labels, keyed by label name; without features, all goes to "". */
	private Map<String, Double> predict(Model model, LabelManager labelManager, Map<Integer, Float> fv) {
		// predictEachProbability fills slot i with the probability of model.getLabels()[i], which
		// labelManager turns back into a label name.
		double[] decValues = new double[model.getNrClass()];
		// A null vector yields the single "" label with probability 1.0. Both callers skip "", so
		// such an event gets no hedge and no meta-knowledge.
		if (fv == null)
			return Collections.singletonMap("", 1.0);
		Linear.predictEachProbability(model, FeatureGenerator.getFeatureNode(fv, model), decValues);
		// The TreeMap iterates in label-name order. Because the meta selection replaces only on a
		// strictly higher value, a tie keeps the alphabetically first label.
		Map<String, Double> predValues = new TreeMap<String, Double>();
		for (int i = 0; i < model.getNrClass(); i++)
			predValues.put(labelManager.getIndexLabel(model.getLabels()[i]), decValues[i]);
		return predValues;
	}

	/**
	 * Builds the events of the document from the predicted pairs and events, and sets the
	 * predicted hedges and best meta-knowledge values on each.
	 */
	public Map<Node, List<EventCandidate>> processDocument(Document doc, List<EventNodePair> predPairs,
			List<EventCandidate> predEvents) {
		Map<Node, List<EventCandidate>> eventMaps = learner.constructEventMaps(doc, predPairs, predEvents);
		List<Event> goldEvents = doc.getEvents();
		for (List<EventCandidate> events : eventMaps.values()) {
			for (EventCandidate event : events) {
				String corpus = event.getTrigger().getNodeCollection().getDocument().getCorpus();
				Map<Integer, Float> hedgeFv = hedgeFg.getFeatureVector(event, true);
				for (Entry<String, Double> hedge : predict(hedgeModel, hedgeLabelManager, hedgeFv).entrySet()) {
					// More than one hedge can be kept per event. For example, with a threshold of
					// 0.5, hedges scored 0.62 and 0.55 are both kept, and one scored 0.31 is
					// dropped.
					if (!hedge.getKey().equals("") && hedge.getValue() >= config.getThreshold().getThreshold())
						event.getPredHedges().put(hedge.getKey(), hedge.getValue());
				}
				Map<Integer, Float> metaFv = metaFg.getFeatureVector(event);
				Map<String, String> bestTypes = new TreeMap<String, String>();
				Map<String, Double> metaValues = predict(metaModel, metaLabelManager, metaFv);
				for (Entry<String, Double> meta : metaValues.entrySet()) {
					if (meta.getKey().equals(""))
						continue;
					// Only one label wins per category. If two labels map to one category with 0.2
					// and 0.7, the 0.7 label stays, even when it is below the hedge threshold.
					String category = config.getMetaCategory(meta.getKey());
					if (!bestTypes.containsKey(category) || metaValues.get(bestTypes.get(category)) < meta.getValue())
						bestTypes.put(category, meta.getKey());
				}
				for (String meta : bestTypes.values())
					event.getBestMetaTypes().put(meta, metaValues.get(meta));
				// Vectors are written only when both feature vectors exist, so the hedge and meta
				// test files cover the same events.
				if (config.outputTestVector() && hedgeFv != null && metaFv != null) {
					// The gold labels of the matching gold events, as EventHedgeLearner writes them.
					List<Integer> hedges = new Vector<Integer>();
					List<Integer> metas = new Vector<Integer>();
					// Every matching gold event adds its labels, so duplicates can occur when
					// several gold events match.
					for (Event goldEvent : goldEvents) {
						if (!event.matches(goldEvent))
							continue;
						for (String hedge : goldEvent.getHedges())
							hedges.add(hedgeLabelManager.get(hedge));
						for (Entry<String, Pair<String, Node>> meta : goldEvent.getMetaKnowledges().entrySet())
							metas.add(metaLabelManager.get(meta.getValue().getFirst() + "@" + meta.getKey()));
					}
					// A hedge line always gets a label, 0 when no gold hedge exists. A meta line
					// is skipped entirely when no gold meta-knowledge exists.
					if (hedges.size() == 0)
						hedges.add(0);
					FeatureGenerator.write(hedgeTestVectorWriter, hedges, hedgeFv, corpus);
					if (metas.size() > 0)
						FeatureGenerator.write(metaTestVectorWriter, metas, metaFv, corpus);
				}
			}
		}
		return eventMaps;
	}

	/**
	 * Predicts for one file base and writes base.split.a2t1: T lines for the triggers, E lines for
	 * the events, M lines for the hedges and A lines ("A1\tCategory E1 Value") for the
	 * meta-knowledge.
	 */
	public void processDocument(String fileBase) {
		if (config.getVerbose() > 0)
			System.out.println("processing ... " + fileBase);
		// The document must exist first because both readers resolve their predictions against it.
		Document doc = learner.constructDocument(fileBase);
		PairResultReader pairReader = new PairResultReader(config, fileBase + config.getPairFile());
		List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
		pairReader.close();
		EventResultReader eventReader = new EventResultReader(config, fileBase + config.getPredEventFile());
		List<EventCandidate> predEvents = eventReader.getPredEvents(doc);
		eventReader.close();
		writeA2File(doc, processDocument(doc, predPairs, predEvents), fileBase + ".split.a2t1");
	}

	/**
	 * Ids are looked up in order: first a gold or predicted named entity's own id, then the first
	 * E id of an event node, then the trigger's T id. The result is null if the node has none of
	 * these.
	 */
	private String getId(Node node, Map<Node, String> triggerIds, Map<Node, List<String>> eventNodeIds) {
		if ((config.isGoldEntity(node.getName()) || config.isPredictNamedEntity(node.getName()))
				&& node.getValue("id") != null)
			return node.getValue("id").get(0);
		if (config.isEvent(node.getName()) && eventNodeIds.containsKey(node) && eventNodeIds.get(node).size() > 0)
			return eventNodeIds.get(node).get(0);
		return triggerIds.get(node);
	}

	private void writeA2File(Document doc, Map<Node, List<EventCandidate>> eventMaps, String a2file) {
		BufferedWriter a2writer = FileAccessor.newWriter(a2file);
		// The ids of gold protein entities are collected so that new T ids skip them. For example,
		// if T1001 is taken, the trigger gets T1002.
		Set<String> nodeIds = new TreeSet<String>();
		for (SentenceNamedEntity protein : doc.getAllProteins()) {
			for (Node entity : protein.getGoldEntities().values())
				nodeIds.add(entity.getId());
		}
		List<Node> triggers = new Vector<Node>(eventMaps.keySet());
		// Sorting the triggers makes the T ids follow the node order within the document.
		Collections.sort(triggers);
		Map<Node, String> triggerIds = new TreeMap<Node, String>();
		Map<Node, List<String>> eventNodeIds = new TreeMap<Node, List<String>>();
		// Insertion order is kept so that the E, M and A lines come out in the order the ids were
		// assigned.
		Map<EventCandidate, String> eventIds = new LinkedHashMap<EventCandidate, String>();
		// All ids are assigned before any line is written, because an event argument may refer to
		// another trigger's event id through getId.
		for (Node trigger : triggers) {
			String triggerId = "T" + triggerIndex++;
			while (nodeIds.contains(triggerId))
				triggerId = "T" + triggerIndex++;
			triggerIds.put(trigger, triggerId);
			eventNodeIds.put(trigger, new Vector<String>());
			for (EventCandidate event : eventMaps.get(trigger)) {
				String eventId = "E" + eventIndex++;
				eventNodeIds.get(trigger).add(eventId);
				eventIds.put(event, eventId);
			}
		}
		try {
			for (Node trigger : triggers)
				a2writer.append(triggerIds.get(trigger) + "\t" + trigger.getName() + " " + trigger.getStartOffset()
						+ " " + trigger.getEndOffset() + "\t" + trigger.getString() + "\n");
			for (Entry<EventCandidate, String> event : eventIds.entrySet()) {
				Node trigger = event.getKey().getTrigger();
				a2writer.append(event.getValue() + "\t" + trigger.getName() + ":" + triggerIds.get(trigger));
				for (Entry<String, List<CNode>> arguments : event.getKey().getArguments().entrySet()) {
					for (CNode node : arguments.getValue())
						a2writer.append(" " + arguments.getKey() + ":" + getId(node.getNode(), triggerIds, eventNodeIds));
				}
				a2writer.append("\n");
			}
			// Unlike the T and E counters, the M and A numbering restarts at 1 in every file.
			int hedgeIndex = 1, metaIndex = 1;
			for (Entry<EventCandidate, String> event : eventIds.entrySet()) {
				for (String hedge : event.getKey().getPredHedges().keySet())
					a2writer.append("M" + hedgeIndex++ + "\t" + hedge + " " + event.getValue() + "\n");
				for (String meta : event.getKey().getBestMetaTypes().keySet())
					a2writer.append("A" + metaIndex++ + "\t" + config.getMetaCategory(meta) + " " + event.getValue()
							+ " " + config.getHedgeType(meta) + "\n");
			}
			// The writer is closed only when every write succeeds; on an IOException the process
			// ends instead.
			a2writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Cannot write to " + a2file);
			System.exit(-1);
		}
	}

	protected void run() {
		for (String fileBase : fileBaseList)
			processDocument(fileBase);
		// The test-vector writers are shared by all documents, so they are closed only after the
		// last one.
		if (config.outputTestVector()) {
			try {
				hedgeTestVectorWriter.close();
				metaTestVectorWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Arguments: [model folder [test folder]]; the defaults are test/Train/train/ and test/Train/dev/. */
	public static void main(String[] args) {
		// The configuration is always read from config/Config.txt. Only the model and test folders
		// come from the arguments.
		Config config = new Config("config/Config.txt");
		config.setTrainFolder(args.length > 0 ? args[0] : "test/Train/train/");
		new EventHedgePredictor(config, args.length > 1 ? args[1] : "test/Train/dev/").run();
	}
}
