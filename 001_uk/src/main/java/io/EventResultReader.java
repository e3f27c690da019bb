/*
 * Streams predicted events from a result file one Document at a time. Each EventCandidate is built
 * from a trigger line, then pairs of edge-name and argument lines, with a blank line ending each
 * event. Documents must be passed in increasing offset order. An event starting at or after the
 * current document's end is held in nextEvent for the next call, and hasNextEvent becomes false
 * once the file is used up with nothing held.
 */
package io;

import config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import relation.CNode;
import relation.EventCandidate;

import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

public class EventResultReader {
	BufferedReader reader;
	private boolean hasNextEvent;
	private EventCandidate nextEvent;
	private Config config = null;
	
	public EventResultReader(Config config, String resultFile) {
		this.config = config;
		reader = FileAccessor.newReader(resultFile);
		hasNextEvent = true;
	}
	
	public EventResultReader(Config config, InputStream resultStream) {
		this.config = config;
		reader = new BufferedReader(new InputStreamReader(resultStream));
		hasNextEvent = true;
	}
	
	public void close() {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasNextEvent() {
		return hasNextEvent;
	}
	
	/**
	 * Returns the events whose trigger lies inside doc; events that are neither inside nor after
	 * doc are read and dropped.
	 */
	public List<EventCandidate> getPredEvents(Document doc) {
		List<EventCandidate> predEvents = new Vector<EventCandidate>();
		if (!hasNextEvent) {
			return predEvents;
		}
		if (reader == null) {
			hasNextEvent = false;
			return predEvents;
		}

		// A held event that still lies past doc stays held and nothing is read. One inside doc is
		// rebound to doc, along with its arguments, because its nodes were built against the
		// earlier document.
		if (nextEvent != null) {
			if (nextEvent.getTrigger().getStartOffset() >= doc.getEndOffset()) {
				return predEvents;
			}
			else if (nextEvent.getTrigger().isInsideOf(doc)){
				nextEvent.getTrigger().resetDocument(doc);
				for (List<CNode> nodes: nextEvent.getArguments().values()) {
					for (CNode node: nodes) {
						node.getNode().resetDocument(doc);
					}
				}
				predEvents.add(nextEvent);
				nextEvent = null;
			}
		}
		
		try {
			String line = reader.readLine();
			while (line != null) {
				Node trigger = new Node(config, doc, new StandOffElement(config, line), "PRED");
				line = reader.readLine();
				Map<String, List<CNode>> arguments = new TreeMap<String, List<CNode>>();
				// Each argument takes two lines, the edge name and then the argument element,
				// until a blank line or end of file closes the event.
				while (line != null && !line.trim().equals("")) {
					String edge = line.trim();
					line = reader.readLine();
					Node argument = new Node(config, doc, new StandOffElement(config, line), "PRED");
					if (!arguments.containsKey(edge)) {
						arguments.put(edge, new Vector<CNode>());
					}
					// Every trigger and argument element must carry a numeric confidence
					// attribute; its first value is parsed.
					double confidence = Double.parseDouble(argument.getAttributes().get("confidence").get(0));
					arguments.get(edge).add(new CNode(argument, confidence));
					line = reader.readLine();
				}			
				EventCandidate candidate = new EventCandidate(config, trigger, arguments);
				candidate.setConfidence(Double.parseDouble(trigger.getAttributes().get("confidence").get(0)));
				
				if (candidate.getTrigger().isInsideOf(doc)) {
					predEvents.add(candidate);
					nextEvent = null;
				}
				else if (candidate.getTrigger().getStartOffset() >= doc.getEndOffset()) {				
					nextEvent = candidate;
					break;
				}
				
				// Reads past the blank line that ends this event.
				line = reader.readLine();
			}
			// End of file with nothing held ends the stream; a held event keeps it open for the
			// next document.
			if (line == null && nextEvent == null) {
				hasNextEvent = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		return predEvents;
	}
}
