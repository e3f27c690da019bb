/*
 * Runs event hedge and metaknowledge prediction over a test set. It reads the same documents,
 * parser output, NER, NE and pairs as EventDetector, plus events from the pred-event file that
 * EventDetector writes. For each document, the inherited processDocument groups events by trigger
 * node, and outputEvent writes them as Trigger, Edge and Event lines to the event file. The
 * trigger, edge and event counters start at 1 in the constructors and outputEvent only increments
 * them, so ids continue across documents instead of restarting.
 */
package medie;

import config.Config;

import cui.EventHedgePredictor;

import io.EventResultReader;
import io.FileAccessor;
import io.PairResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import medie.io.SentenceReader;
import medie.io.StandOffReader;

import relation.CNode;
import relation.EventCandidate;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;

/**
 * Run the trained event hedge prediction and metaknowledge prediction model.
 *
 */

public class MetaKnowledgeDetector extends EventHedgePredictor {
	private SentenceReader enjuReader;
	private PairResultReader pairReader;
	private EventResultReader eventReader;
	protected int edgeIndex;
	/**
	 * Keeps its own reference to the Config given to the superclass; getId and outputEvent read
	 * entity and edge settings from it.
	 */
	private Config config = null;
	private Map<String, StandOffReader> readers;

	public MetaKnowledgeDetector(Config config) {
		super(config, null);
		this.config = config;
		triggerIndex = 1;
		edgeIndex = 1;
		eventIndex = 1;
	}

	public MetaKnowledgeDetector(Config config, String testFolder) {
		super(config, testFolder);
		this.config = config;
		Config.ParserConfig enjuConfig = config.getParserConfig("enju");
		enjuReader = new SentenceReader(config,
				this.testBase + config.getTxtFile(),
				this.testBase + enjuConfig.getFileName(),
				enjuConfig.getParserName());
		readers = new TreeMap<String, StandOffReader>();
		
		for (String parserId:config.getParserIds()) {
			if (parserId.equals("enju")) continue;
			Config.ParserConfig conf = config.getParserConfig(parserId);
			readers.put(conf.getParserName(), new StandOffReader(config, this.testBase + conf.getFileName(), conf.getParserName()));
		}
		readers.put("NER",new StandOffReader(config, this.testBase + config.getNerFile(), "NER"));
		readers.put("NE",new StandOffReader(config, this.testBase + config.getEntityFile(), "NE"));
		pairReader = new PairResultReader(config, this.testBase + config.getPairFile());
		eventReader = new EventResultReader(config, this.testBase + config.getPredEventFile());
		this.triggerIndex = 1;
		this.edgeIndex = 1;
		this.eventIndex = 1;
	}

	/**
	 * Read the next document
	 * @return next document
	 */
	private Document getNextDocument() {
		if (enjuReader.hasNextDocument()) {
			Document doc = enjuReader.getNextDocument();
			if (doc == null)
				return null;
			for (StandOffReader reader : readers.values()) {
				reader.addElement(doc);
			}
			doc.organizeChildren();
			return doc;
		} else {
			return null;
		}
	}

	/**
	 * Get the output id of the given node: the entity id, the first event id of an edge node, or the trigger id
	 * @param node node to look up
	 * @param triggerIds ids of the triggers
	 * @param eventNodeIds event ids of each trigger
	 * @return id of the node
	 */
	private String getId(Node node, Map<Node, String> triggerIds,
			Map<Node, List<String>> eventNodeIds) {
		// Gold or predicted named entities keep their own id attribute, and edge-typed nodes
		// resolve to the first event id of that node. Anything else is looked up as a trigger.
		if (config.isGoldEntity(node.getName()) || config.isPredictNamedEntity(node.getName()))
			return node.getValue("id").get(0);
		else if (config.isEdge(node.getName())) {
			assert eventNodeIds.containsKey(node);
			assert eventNodeIds.get(node).size()>0;
			return eventNodeIds.get(node).get(0);
		} else {
			return triggerIds.get(node);
		}
	}

	/**
	 * Get the general role type, e.g., Theme2 -> Theme
	 * @param type role type
	 * @return general role type
	 */
	private String getGeneralEdgeType(String type) {
		// matches needs the whole string, so Theme2 and Theme10 become Theme, while Theme, Cause
		// or ThemeX come back unchanged.
		if (type.matches("Theme[0-9]+"))
			return "Theme";
		else
			return type;
	}

	/**
	 * All trigger, event and edge ids are assigned before anything is written, because an argument
	 * may be another trigger or event whose id must already exist when its line is written.
	 */
	public void outputEvent(Map<Node, List<EventCandidate>> eventMaps, BufferedWriter eventResultWriter) {
		Map<Node, String> triggerIds = new TreeMap<Node, String>();
		Map<Node, List<String>> eventNodeIds = new TreeMap<Node, List<String>>();
		Map<EventCandidate, String> eventIds = new LinkedHashMap<EventCandidate, String>();
		Map<EventNodePair, String> eventEdgeIds = new TreeMap<EventNodePair, String>();

		// Sorting by Node's natural order fixes both the id numbering and the output order,
		// whatever order the map iterates in.
		List<Node> triggers = new Vector<Node>(eventMaps.keySet());
		Collections.sort(triggers);
		
		for (Node trigger:triggers) {
			String triggerId = "trigger-" + triggerIndex;
			triggerIndex++;
			triggerIds.put(trigger, triggerId);
		}
		// Event ids follow trigger order, then candidate order. Edges are shared: two events of
		// one trigger with the same argument node under the same general role get one edge id
		// through the EventNodePair key.
		for (Node trigger:triggers) {
			eventNodeIds.put(trigger, new Vector<String>());
			for (EventCandidate event:eventMaps.get(trigger)) {
				String eventId = "event-" + eventIndex;
				eventIndex++;
				eventNodeIds.get(trigger).add(eventId);
				eventIds.put(event, eventId);
				for (Map.Entry<String, List<CNode>> eventEdges:event.getArguments().entrySet()) {
					for (CNode cnode:eventEdges.getValue()) {		
						String edgeType = this.getGeneralEdgeType(eventEdges.getKey());
						EventNodePair pair = new EventNodePair(config, trigger, cnode.getNode(), edgeType, false);
						if (eventEdgeIds.containsKey(pair))
							continue;
						String edgeId = "edge-" + edgeIndex;
						edgeIndex++;
						eventEdgeIds.put(pair, edgeId);
					}
				}
			}
		}
		try {
			// Each trigger gets a fixed group of lines: its Trigger line, then its distinct Edge
			// lines, then one Event line per candidate. Every line starts with the trigger's start
			// and end offsets, separated by tabs.
			for (Node trigger:triggers) {
				String triggerId = triggerIds.get(trigger);
				eventResultWriter.append(String.valueOf(trigger.getStartOffset()));
				eventResultWriter.append("\t");
				eventResultWriter.append(String.valueOf(trigger.getEndOffset()));
				eventResultWriter.append("\t");
				eventResultWriter.append("Trigger");
				eventResultWriter.append("\t");
				eventResultWriter.append("id=\"" + triggerId + "\"");
				eventResultWriter.append(" type=\"" + trigger.getName() + "\"");
				eventResultWriter.append(" confidence=\"" + trigger.getNodeCollection().getPredConfidence(trigger.getName()) + "\"");
				eventResultWriter.append("\n");

				// This set is reset for each trigger and skips edge ids already written, since
				// several events of one trigger reuse the same edge id.
				Set<String> processedPairs = new TreeSet<String>();
				for (EventCandidate event:eventMaps.get(trigger)) {
					for (Map.Entry<String, List<CNode>> eventEdges:event.getArguments().entrySet()) {
						for (CNode cnode:eventEdges.getValue()) {
							String edgeType = this.getGeneralEdgeType(eventEdges.getKey());
							EventNodePair pair = new EventNodePair(config, trigger, cnode.getNode(), edgeType, false);
							String edgeId = eventEdgeIds.get(pair);
							if (processedPairs.contains(edgeId)) {
								continue;
							}
							processedPairs.add(edgeId);
							eventResultWriter.append(String.valueOf(trigger.getStartOffset()));
							eventResultWriter.append("\t");
							eventResultWriter.append(String.valueOf(trigger.getEndOffset()));
							eventResultWriter.append("\t");
							eventResultWriter.append("Edge");
							eventResultWriter.append("\t");
							eventResultWriter.append("id=\"" + edgeId + "\"");
							eventResultWriter.append(" trigger=\"" + triggerId + "\"");
							eventResultWriter.append(" type=\"" + edgeType + "\"");
							eventResultWriter.append(" argument=\"" + getId(cnode.getNode(), triggerIds, eventNodeIds) + "\"");
							// The confidence written comes from the first event that uses this
							// edge; later repeats are skipped even if their confidence differs.
							eventResultWriter.append(" confidence=\"" + cnode.getConfidence() + "\"");
							eventResultWriter.append("\n");
						}
					}
				}

				for (EventCandidate event:eventMaps.get(trigger)) {
					String eventId = eventIds.get(event);
					eventResultWriter.append(String.valueOf(trigger.getStartOffset()));
					eventResultWriter.append("\t");
					eventResultWriter.append(String.valueOf(trigger.getEndOffset()));
					eventResultWriter.append("\t");
					eventResultWriter.append("Event");
					eventResultWriter.append("\t");
					eventResultWriter.append("id=\"" + eventId + "\"");
					eventResultWriter.append(" trigger=\"" + triggerId + "\"");
					for (Map.Entry<String, List<CNode>> arguments:event.getArguments().entrySet()) {
						for (CNode node:arguments.getValue()) {
							// Event lines keep the specific role key, such as Theme2, whereas Edge
							// lines use the general type.
							eventResultWriter.append(" " + arguments.getKey() + "=\"" + getId(node.getNode(), triggerIds, eventNodeIds) + "\"");
						}
					}
					eventResultWriter.append(" confidence=\"" + event.getConfidence() + "\"");
					for (String hedge:event.getPredHedges().keySet()) {
						eventResultWriter.append(" " + hedge + "=\"true\"");
					}
					for (String meta:event.getBestMetaTypes().keySet()) {
						// Each key is split at "@": the part after it becomes the attribute name
						// and the part before it the value, so "A@B" becomes B="A". A key without
						// "@" throws ArrayIndexOutOfBoundsException.
						String[] metaParts = meta.split("@");
						eventResultWriter.append(" " + metaParts[1] + "=\"" + metaParts[0] + "\"");
					}
					eventResultWriter.append("\n");

				}
			}
		} catch (IOException e) {
			// Any write failure prints the stack trace and ends the JVM with status -1.
			e.printStackTrace();
			System.err.println("Cannot write to ");
			System.exit(-1);
		}
		
	}
	
	/**
	 * Main loop
	 */
	protected void run() {
		// Output goes to the event file while input events come from the pred-event file;
		// MedieUtils gives these different suffixes.
		BufferedWriter eventResultWriter = FileAccessor.newWriter(this.testBase + config.getEventFile());
	
		Document doc;
		while((doc = getNextDocument())!=null) {
			List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
			List<EventCandidate> predictedEvents = eventReader.getPredEvents(doc);

			Map<Node, List<EventCandidate>> eventMaps = processDocument(doc, predPairs, predictedEvents);
			
			outputEvent(eventMaps, eventResultWriter);

			// Unlike EventDetector, the loop ends when the event reader has no events left, even
			// if documents remain.
			if (!eventReader.hasNextEvent())
				break;
		}
		try {
			eventResultWriter.flush();
			eventResultWriter.close();
			enjuReader.close();
			pairReader.close();
			eventReader.close();
			for (StandOffReader reader:readers.values()) {
				reader.close();
			}
			// The hedge and metaknowledge vector writers, inherited from the superclass, are
			// closed only when test vectors are output.
			if (config.outputTestVector()) {
				try {
					hedgeTestVectorWriter.close();
					metaTestVectorWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Main function for Event Hedge Prediction/MetaKnowledge annotation
	 * @param args [model folder] [target base]
	 */
	public static void main(String[] args) {
		// The fixed config file is loaded and rewritten by MedieUtils before the arguments are
		// checked; args[0] then becomes the train folder holding the models.
		Config config = new Config("config/Config.txt");
		MedieUtils.setMedieConfig(config);
		if (args.length<2) {
			System.err.println("Usage: java " + MetaKnowledgeDetector.class.getCanonicalName() + " [model folder] [target base]");
			System.exit(-1);
		}
		config.setTrainFolder(args[0]);
		MetaKnowledgeDetector mkd = new MetaKnowledgeDetector(config, args[1]);
		mkd.run();
	}

}
