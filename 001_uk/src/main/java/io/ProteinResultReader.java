/*
 * Reads protein results with the inherited ResultReader logic; addResult passes an empty header,
 * adding no prefix to element names.
 */
package io;

import config.Config;

import standoff.node.Document;

/**
 * Reads the proteins from the result file.
 * 
 */
public class ProteinResultReader extends ResultReader {
	public ProteinResultReader(Config config, String resultFile, String resultId) {
		super(config, resultFile, resultId);
	}

	@Override
	public boolean addResult(Document doc) {
		return addResult(doc, "");
	}
}
