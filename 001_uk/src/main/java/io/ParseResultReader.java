package io;

import config.Config;

/**
 * Reads the nodes in the result file.
 * 
 */
public class ParseResultReader extends ResultReader {
		/**
		 * Adds no behaviour. Reading is done entirely by ResultReader.
		 */
		public ParseResultReader(Config config, String parsedFile, String parserId) {
			super(config, parsedFile, parserId);
		}
}
