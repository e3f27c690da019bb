/*
 * Sets the confidence of a Document's sentences from a result file that holds one stand-off
 * sentence element per line, read in offset order across successive documents. Like a merge of two
 * ordered streams, a sentence found past the current document is held in nextSentence for the next
 * call.
 */
package io;

import config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.node.Document;
import standoff.nodecollection.Sentence;

import utils.Pair;

public class EventSentenceResultReader {
	private BufferedReader reader;
	private boolean hasNextSentence;
	private Pair<Offset, Double> nextSentence;
	private Config config;
	
	public EventSentenceResultReader(Config config, String resultFile) {
		this.config = config;
		reader = FileAccessor.newReader(resultFile);
		hasNextSentence = true;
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
	
	public boolean hasNextPair() {
		return hasNextSentence;
	}
	
	/**
	 * Each sentence of doc whose offset exactly matches a predicted one gets that confidence, and
	 * the rest get 0.0. The early returns, taken when the stream is over or the held sentence lies
	 * past doc, leave confidences untouched.
	 */
	public void setEventSentence(Document doc) {
		if (!hasNextSentence) {
			return;
		}
		
		if (reader == null) {
			hasNextSentence = false;
			return;
		}
		
		// Keyed by Offset, so a repeated offset keeps the last confidence read.
		Map<Offset, Double> predSentences = new TreeMap<Offset, Double>();
		if (nextSentence != null) {
			if (nextSentence.getFirst().getStartOffset() >= doc.getEndOffset()) {
				return;
			}
			else if (nextSentence.getFirst().isInsideOf(doc.getOffset())){
				predSentences.put(nextSentence.getFirst(), nextSentence.getSecond());
				nextSentence = null;
			}
		}
		try {
			String line = reader.readLine();
			while (line != null) {
				StandOffElement sentence = new StandOffElement(config, line);
				Offset offset = sentence.getOffset();
				Double confidence = Double.parseDouble(sentence.getAttributes().get("confidence").get(0));
				
				if (offset.isInsideOf(doc.getOffset())) {
					predSentences.put(offset, confidence);
					nextSentence = null;
				}
				else if (offset.getStartOffset() >= doc.getEndOffset()) {				
					nextSentence = new Pair<Offset, Double>(offset, confidence);
					break;
				}
				line = reader.readLine();
			}
			// End of file with nothing held ends the stream; a held sentence keeps it open.
			if (line == null && nextSentence == null) {
				hasNextSentence = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		for (Sentence sentence: doc.getSentences()) {
			if (predSentences.containsKey(sentence.getOffset())) {
				sentence.setConfidence(predSentences.get(sentence.getOffset()));
			}
			else {
				sentence.setConfidence(0.0);
			}
		}
	}
}
