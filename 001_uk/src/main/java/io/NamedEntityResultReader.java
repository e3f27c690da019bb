package io;

import config.Config;

/**
 * Reads the nodes in the result file.
 * 
 */
public class NamedEntityResultReader extends ResultReader {

    /**
     * Adds no behaviour. Reading is done entirely by ResultReader.
     */
    public NamedEntityResultReader(Config config, String parsedFile,
            String parserId) {
        super(config, parsedFile, parserId);
    }
}
