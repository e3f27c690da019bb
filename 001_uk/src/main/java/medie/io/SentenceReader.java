/*
 * Builds one Document per "sentence" element of a stand-off file, filling it with the matching
 * bytes of the text file and with nodes from the elements that follow. Both streams only move
 * forward: currentOffset records how far the text stream has been read, and nextElement holds an
 * element already read but not yet used. Calls must therefore come in file order, with sentence
 * offsets increasing.
 */
package medie.io;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

public class SentenceReader {
	private InputStream txtReader;
	private BufferedReader soReader;
	private StandOffElement nextElement;
	private String standOffId;
	/**
	 * Byte position reached in the text stream; element offsets are used directly as byte counts
	 * into it.
	 */
	private int currentOffset;
	private boolean hasNextDoc;
	private Config config;
	
	public SentenceReader(Config config, String txtFile, String soFile, String standOffId) {
		this.config = config;
		this.nextElement = null;
		this.txtReader = 
				FileAccessor.newInputStream(txtFile);
		this.soReader = FileAccessor.newReader(soFile);
		
		this.standOffId = standOffId;
		this.currentOffset = 0;
		
		this.hasNextDoc = true;
	}
	
	public void close() {
		try {
			txtReader.close();
			soReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasNextDocument() {
		return hasNextDoc;
	}
	
	public Document getNextDocument() {
		String line;
		// A sentence left pending by the previous call is reused. Otherwise the reader scans
		// forward, skipping blank lines and non-sentence elements.
		if(nextElement == null ||
				!nextElement.getName().equals("sentence")) {
			try {
				line = soReader.readLine();
				while(line != null) {
					if(line.equals("")) {
						line = soReader.readLine();
						continue;
					}
					
					nextElement = new StandOffElement(config, line, standOffId);
					if(!nextElement.getName().equals("sentence")) {
						line = soReader.readLine();
						continue;
					}
	
					break;
				}
				
				// No sentence is left, so hasNextDocument turns false from here on.
				if(nextElement == null || 
						!nextElement.getName().equals("sentence")) {
					hasNextDoc = false;
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		StandOffElement docElement =
				new StandOffElement(config, nextElement.getOffset(), "doc", null);
		Document doc = new Document(config, docElement);
		
		try {
			// Example: with currentOffset 0 and a sentence spanning 120 to 185, the reader skips
			// 120 bytes, reads 65 and leaves currentOffset at 185. skip may move less than asked,
			// hence the loop; a result of 0 or less ends it.
			long toSkip = doc.getStartOffset() - currentOffset;
			while(toSkip > 0) {
				long skipped = txtReader.skip(toSkip);
				if(skipped <= 0) break;
				toSkip -= skipped;
			}
			int docSize = doc.getEndOffset() - doc.getStartOffset();
			byte[] buffer = new byte[docSize];
			txtReader.readNBytes(buffer, 0, docSize);
			doc.setContent(buffer);
			currentOffset = doc.getEndOffset();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
			System.err.println("Cannot read txt");
			System.exit(-1);
		}
		
		List<Node> nextNodes =
				Node.createNode(config, doc, nextElement, standOffId);
		for(Node nextNode : nextNodes) {
			if(nextNode.isInsideOf(doc)) {
				doc.addNode(nextNode);
			}
		}
		nextElement = null;
		
		try {
			line = soReader.readLine();
			while(line != null) {
				if(line.equals("")) {
					line = soReader.readLine();
					continue;
				}

				// Later lines use the two-argument constructor, without the stand-off id, and a
				// line that parses to no name ends the scan.
				nextElement = new StandOffElement(config, line);
				if(nextElement.getName() == null) {
					line = null;
					break;
				}

				nextNodes = Node.createNode(config, doc, nextElement, standOffId);
				for(Node nextNode : nextNodes) {
					if(nextNode.isInsideOf(doc)) {
						doc.addNode(nextNode);
					}
				}
				
				// Nodes are created before this check, so an element reaching past the sentence
				// end still adds any nodes lying inside it. That element stays in nextElement and,
				// if it is a sentence, starts the next document.
				if(nextElement.getOffset().getStartOffset() >= doc.getEndOffset()) break;
				line = soReader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Reads the bundled sample files with enju, gdep and ne readers, and prints each document's
	 * clue-word candidate count.
	 */
	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		
		SentenceReader reader =
				new SentenceReader(
						config,
						"test/medie/1313226.txt.gz",
						"test/medie/1313226.enju.so.dat",
						"enju");
		StandOffReader soReader =
				new StandOffReader(
						config,
						"test/medie/1313226.ksdep.so.dat",
						"gdep");
		StandOffReader neReader =
				new StandOffReader(
						config,
						"test/medie/1313226.gene-ne.so.gz",
						"ne");
		
		Document doc = null;
		while((doc = reader.getNextDocument()) != null) {
			soReader.addElement(doc);
			neReader.addElement(doc);
			doc.organizeChildren();
			
			System.err.println(doc.getClueWordCandidates().size());
		}
	}
}
