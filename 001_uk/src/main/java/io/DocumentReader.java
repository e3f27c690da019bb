/*
 * Pairs a raw text stream with a GoldStandOffReader to build Documents one at a time. Each
 * Document gets its bytes, plus zone, abstract and corpus settings that Config derives from the
 * upper-cased file name. Without document names in Config, the whole text becomes one document.
 * Otherwise the stream moves forward from currentOffset to each document's start, and that
 * document's byte span is read. When Config asks for clue expansion, each gold clue is widened to
 * nearby whole words, provided the result lies inside a sentence, and the node map is rewritten.
 * Calls must follow document order because the stream only moves forward.
 */
package io;

import config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;

public class DocumentReader {
	GoldStandOffReader soReader;
	InputStream txtReader;
	String fileName;
	/**
	 * Stream position reached so far. It is set to the end offset of the last returned document
	 * and used to work out how far to skip to the next one.
	 */
	int currentOffset;
	private Config config = null;
	
	public DocumentReader(Config config, String txtFile, String soFile) {
		this.config = config;
		txtReader = FileAccessor.newInputStream(txtFile);
		// Upper-cased before the zone substring tests and the abstract and corpus lookups below.
		fileName = new File(txtFile).getName().toUpperCase();
		soReader = new GoldStandOffReader(config, soFile);
		currentOffset = 0;
	}
	
	public void close() {
		try {
			txtReader.close();
			soReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads until read returns -1, in chunks of up to 1000 bytes, and returns every byte; a read
	 * of 0 just loops again.
	 */
	public byte[] readFromStream(InputStream entityStream) throws IOException {		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bufferSize = 1000;
		byte[] buffer = new byte[bufferSize];

	    int wasRead = 0;
	    do {
	        wasRead = entityStream.read(buffer);
	        if (wasRead > 0) {
	            baos.write(buffer, 0, wasRead);
	        }
	    } while (wasRead > -1);	    
	    return baos.toByteArray();
	}
	
	public Document getNextDocument() {
		
		Document doc = null;
		if (!config.hasDocumentName()) {
			try {
				byte[] buffer = readFromStream(txtReader);
				// The single document spans 0 to the full byte count; for example, a 5000-byte
				// file gives 0 to 5000.
				doc = soReader.getNextDocument(0, buffer.length);
				doc.setContent(buffer);
				
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("Cannot read txt");
				System.exit(-1);
			}			
		}
		else {
			doc = soReader.getNextDocument();
			if (doc != null) {
				try {
					// skip may move fewer bytes than asked, or none. When it moves none, one read
					// tells end of stream apart from a stalled skip, and a byte read counts as one
					// skipped. A document starting before currentOffset gives a count of zero or
					// less, so nothing is skipped.
					long toSkip = doc.getStartOffset() - currentOffset;
					while (toSkip > 0) {
						long skipped = txtReader.skip(toSkip);
						if (skipped > 0) {
							toSkip -= skipped;
						}
						else if (txtReader.read() == -1) {
							break;
						}
						else {
							toSkip--;
						}
					}
					int docSize = doc.getEndOffset() - doc.getStartOffset();
					byte[] buffer = new byte[docSize];
					// readNBytes stops at end of stream, and any unfilled tail of the buffer stays
					// zero.
					txtReader.readNBytes(buffer, 0, docSize);
					doc.setContent(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					System.err.println("Cannot read txt");
					System.exit(-1);
				}
			}
		}

		if (doc != null) {
			for (String zone: config.getZones()) {
				if (fileName.contains(zone)) {
					doc.addZone(zone);
				}
			}
			doc.isAbstract(config.isAbstract(fileName));
			doc.setCorpus(config.getCorpusName(fileName));
			// Recording the end here lets the next call skip only the gap between documents.
			currentOffset = doc.getEndOffset();
		}
	
		if (doc != null && config.expandClue()) {
			Map<Offset, List<Node>> nodeMap = doc.getNodeMap();
			Map<Offset, List<Node>> replaceMap = new TreeMap<Offset, List<Node>>();
			Map<Offset, List<Node>> extendMap = new TreeMap<Offset, List<Node>>();
			List<Node> sentences = new Vector<Node>();
			// Sentences are collected first because a widened clue span is kept only if it lies
			// inside one of them.
			for (List<Node> nodes: nodeMap.values()) {//store the sentence list
				for (Node node: nodes) {
					if (node.getName().equals("sentence")) {
						sentences.add(node);
					}
				}
			}
			
			for (List<Node> nodes: nodeMap.values()) {//enlarge and store clue nodes
				Offset offset = null;
				for (Node node: nodes) {
					// If a list holds several gold clue nodes, the offset of the last one is used.
					if (node.isGoldClueType()) {
						offset = node.getOffset();
					}					
				}
				if (offset != null) {
					Offset newOffset = offset;
					// Only a window of up to 50 positions on each side of the clue, clipped to the
					// document bounds, is searched. For example, a clue at 120-130 in a document
					// from 100 to 500 gives the window 100-180.
					int tempStart = offset.getStartOffset() - 50;
					if (tempStart < doc.getStartOffset()) {
						tempStart = doc.getStartOffset();
					}
					int tempEnd = offset.getEndOffset() + 50;
					if (tempEnd > doc.getEndOffset()) {
						tempEnd = doc.getEndOffset();
					}
					Offset tempOffset = new Offset(tempStart, tempEnd);
					String temp = doc.getString(tempOffset);
					
					// Positions are now relative to the window. The scan steps left over each
					// space while the text between it and the clue is only spaces or contains
					// punctuation. At the first space that leaves a plain word in between, it
					// starts just after that space. For example, in "the big clue" the start moves
					// from 8 past the space at 7 and stops at 4, so "big" is added. If no space is
					// found, the original start is kept.
					int startOffset = offset.getStartOffset() - tempStart;
					while (true) {
						startOffset = temp.lastIndexOf(' ', startOffset);
						if (startOffset == -1) {
							startOffset = offset.getStartOffset() - tempStart;
							break;
						}
						String append = temp.substring(startOffset, offset.getStartOffset() - tempStart);
						if (append.matches(" *")) {
							startOffset--;
						}
						else if (append.matches(".*[,\\\\.].*")) {// , or .
							startOffset--;
						}
						else {
							assert temp.substring(startOffset, startOffset + 1).equals(" ");
							startOffset++;
							break;
						}
					}
					
					// Mirrors the left scan, adding one word to the right but cutting a trailing
					// comma or period. For example, in "clue big, then" with the clue at 0-4, the
					// space at 4 steps to 5, and the space at 9 gives " big,", so the end becomes
					// 8.
					int endOffset = offset.getEndOffset() - tempStart;
					while (true) {
						endOffset = temp.indexOf(' ', endOffset);
						if (endOffset == -1) {
							endOffset = offset.getEndOffset() - tempStart;
							break;
						}
						String append = temp.substring(offset.getEndOffset() - tempStart, endOffset);
						if (append.matches(" *")) {
							endOffset++;
						}
						else {
							if (append.matches(".*[,.]")) {// , or .
								endOffset--;
							}
							break;
						}
					}
					startOffset = startOffset + tempStart;
					endOffset = endOffset + tempStart;
					newOffset = new Offset(startOffset, endOffset);
					if (newOffset.equals(offset)) {
						continue;
					}
					// Three spans are tried in turn: the full widened span, the left extension
					// only, then the right extension only. The first that lies inside some
					// sentence is used; if none does, the clue is left as it was.
					boolean interSent = true;
					for (Node sentence: sentences) {
						if (newOffset.isInsideOf(sentence.getOffset())) {
							interSent = false;
							break;
						}
					}
					if (interSent) {
						newOffset = new Offset(startOffset, offset.getEndOffset());
						for (Node sentence: sentences) {
							if (newOffset.isInsideOf(sentence.getOffset())) {	
								interSent = false;
								break;
							}
						}
					}
					// A left-only span equal to the clue means the left scan changed nothing, so
					// it must not count as a success, and the right-only span is tried next.
					if (newOffset.equals(offset)) {
						interSent = true;
					}
					if (interSent) {
						newOffset = new Offset(offset.getStartOffset(), endOffset);
						if (newOffset.equals(offset)) {
							continue;
						}
						for (Node sentence: sentences) {
							if (newOffset.isInsideOf(sentence.getOffset())) {	
								interSent = false;
								break;
							}
						}
					}
					if (interSent) {
						continue;
					}
					assert !offset.equals(newOffset);					
					List<Node> argumentNodes = new Vector<Node>();
					List<Node> extendedNodes = new Vector<Node>();
					// Clue nodes, and Event or edge nodes whose type Config marks as a predicate
					// entity, move to the widened offset; all other nodes stay at the old offset
					// as arguments.
					for (Node node: nodes) {// get predicate nodes
						if (node.isGoldClueType()) {
							node.setOffset(newOffset);
							extendedNodes.add(node);
						}
						else if ((node.getName().equals("Event") || config.isEdge(node.getName()))) {
							String type = node.getValue("type").get(0);
							if (config.isPredEntity(type)) {
								node.setOffset(newOffset);
								extendedNodes.add(node);
							}
							else {
								argumentNodes.add(node);
							}
						}
						else if (!node.getName().equals("Event") && !config.isEdge(node.getName())) {// if not event (and edge), then must be argument
							argumentNodes.add(node);
						}
					}
					// Changes are buffered here so nodeMap is not altered while its values are
					// being iterated.
					replaceMap.put(offset, argumentNodes);
					// Clues that widen to the same span share one list.
					if (extendMap.containsKey(newOffset)) {
						extendMap.get(newOffset).addAll(extendedNodes);
					}
					else {
						extendMap.put(newOffset, extendedNodes);
					}
				}
			}
			
			// An old offset left with no argument nodes is removed from the map.
			for (Offset offset: replaceMap.keySet()) {
				if (replaceMap.get(offset).size() == 0) {
					nodeMap.remove(offset);
				}
				else {
					nodeMap.put(offset, replaceMap.get(offset));
				}				
			}
			// Moved nodes are added to any nodes already stored at the widened offset.
			for (Offset offset: extendMap.keySet()) {
				if (nodeMap.containsKey(offset)) {
					nodeMap.get(offset).addAll(extendMap.get(offset));
				}
				else {
					nodeMap.put(offset, extendMap.get(offset));
				}
			}
			
		}
		return doc;
	}	
}
