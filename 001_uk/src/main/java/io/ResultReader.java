/*
 * Adds result elements from a standoff result file to documents passed in offset order, reading
 * the file only once. Each non-blank line becomes an element tagged with resultId and expanded
 * with Node.createNode, and nodes lying inside the document are added to it. An element running
 * past the current document stays in nextElement for the next call.
 */
package io;

import config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

/**
 * Generic class for reading from the result file.
 * 
 */
public class ResultReader {
	BufferedReader reader;
	/**
	 * Look-ahead element carried between calls.
	 */
	private StandOffElement nextElement = null;
	private String resultId;

	private Config config = null;

	public ResultReader(Config config, String resultFile, String resultId) {
		this.config = config;
		reader = FileAccessor.newReader(resultFile);
		this.resultId = resultId;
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
		// Set to null so later addResult calls return false at once.
		reader = null;
	}

	public boolean addResult(Document doc) {
		return addResult(doc, "");
	}

	/**
	 * Returns true once an element inside doc has been added, false when none lay inside it or the
	 * file is used up.
	 */
	protected boolean addResult(Document doc, String header) {
		if (reader == null) {
			return false;
		}
		// Skips blank lines and elements before the document's offset. An element carried over
		// from the previous call is tried first; one that lies after the document is kept for the
		// next document.
		while (nextElement == null
				|| !nextElement.getOffset().isInsideOf(doc.getOffset())) {
			// An element starting at or after the document's end, such as start 150 for a document
			// ending at 100, is kept and false is returned.
			if (nextElement != null
					&& nextElement.getOffset().getStartOffset() >= doc.getOffset().getEndOffset()) {
				return false;
			}
			String line;
			try {
				line = reader.readLine();
				while (line != null && line.equals("")) {
					line = reader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
				close();
				return false;
			}

			if (line == null) {
				close();
				return false;
			}

			nextElement = new StandOffElement(config, line, resultId);
		}

		if (nextElement == null) {
			return false;
		}

		nextElement.setName(header + nextElement.getName());

		List<Node> nodes = Node.createNode(config, doc, nextElement, resultId);
		for (Node node : nodes) {
			if (node.isInsideOf(doc)) {
				doc.addNode(node);
			}
		}

		for (;;) {
			if (nextElement != null) {
				try {
					String line = reader.readLine();

					if (line == null) {
						break;
					}

					if (line.equals("")) {
						continue;
					}

					nextElement = new StandOffElement(config, line, resultId);
					nextElement.setName(header + nextElement.getName());

					List<Node> nodes1 = Node.createNode(config, doc,
							nextElement, resultId);
					boolean doBreak = false;
					for (Node node : nodes1) {
						if (node.isInsideOf(doc)) {
							doc.addNode(node);
						} else {
							doBreak = true;
						}
					}
					// An element with any node outside the document ends this call; its nodes
					// inside doc are already added, and it stays in nextElement for the next
					// document.
					if (doBreak) {
						return true;
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					return false;
				}
			} else {
				break;
			}
		}
		return true;
	}
}
