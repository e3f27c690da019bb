/*
 * Adds the elements of one stand-off file to a series of documents given in increasing offset
 * order. Reading runs one element ahead: the first element starting at or past the current
 * document's end is kept in nextElement, so a later document gets it.
 */
package medie.io;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

public class StandOffReader {
	private BufferedReader soReader;
	private StandOffElement nextElement;
	private boolean hasNextElement;
	private String standOffId;
	private Config config = null;
	
	public StandOffReader(Config config, InputStream soStream, String standOffId) {
		this.config = config;
		this.nextElement = null;
		this.soReader = new BufferedReader(new InputStreamReader(soStream));
		this.hasNextElement = true;
		this.standOffId = standOffId;
	}
	
	public StandOffReader(Config config, String soFile, String standOffId) {
		this.config = config;
		this.nextElement = null;
		this.soReader = FileAccessor.newReader(soFile);
		this.hasNextElement = true;
		this.standOffId = standOffId;
	}
	
	public void close() {
		if(soReader == null) return;
		try {
			soReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasNextElement() {
		return hasNextElement;
	}
	
	public void addElement(Document doc) {
		if(!hasNextElement) return;
		if(soReader == null) {
			this.hasNextElement = false;
			return;
		}
		
		if(nextElement != null) {
			// Example: a pending element at 210 and a document ending at 200 return at once,
			// keeping the element for the next document; hasNextElement stays true.
			if(nextElement.getOffset().getStartOffset() >= doc.getEndOffset()) return;
			
			List<Node> nextNodes =
					Node.createNode(config, doc, nextElement, standOffId);
			for(Node nextNode : nextNodes) {
				if(nextNode.isInsideOf(doc)) {
					doc.addNode(nextNode);
				}
			}
		}
		
		try {
			String line = soReader.readLine();
			while(line != null) {
				if(line.equals("")) {
					line = soReader.readLine();
					continue;
				}

				nextElement = new StandOffElement(config, line, standOffId);
				// A line that parses to no name is treated like the end of the file.
				if(nextElement.getName() == null) {
					line = null;
					break;
				}
				
				if(nextElement.getOffset().getStartOffset() >= doc.getEndOffset()) break;

				// Elements lying before the document are read and dropped here, since only nodes
				// inside the document are added.
				List<Node> nextNodes =
						Node.createNode(config, doc, nextElement, standOffId);
				for(Node nextNode : nextNodes) {
					if(nextNode.isInsideOf(doc)) {
						doc.addNode(nextNode);
					}
				}
				
				line = soReader.readLine();
			}
			// hasNextElement is cleared only once input runs out; after that, every call returns
			// at once.
			if(line == null) {
				hasNextElement = false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
