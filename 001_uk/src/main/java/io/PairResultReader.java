/*
 * Reads predicted trigger-argument pairs from a result file laid out as repeating groups of three
 * lines: a trigger element, a relation type and an argument element. getPredPairs is called once
 * per document, in offset order, and returns the pairs whose trigger lies inside that document. A
 * pair read past the document's end is held in nextPair and handed to the next call, so the file
 * is read only once from top to bottom.
 */
package io;

import config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import relation.EventNodePair;

import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

/**
 * Reads from the result file groups of three lines: TRIGGER, relation type
 * and ARGUMENT.
 * 
 */
public class PairResultReader {
    private BufferedReader reader;
    private boolean hasNextPair;
    /**
     * Look-ahead pair whose trigger started at or after the end of the previous document.
     */
    private EventNodePair nextPair;

    private Config config = null;

    public PairResultReader(Config config, String resultFile) {
        this.config = config;
        reader = FileAccessor.newReader(resultFile);
        hasNextPair = true;
    }

    public PairResultReader(Config config, InputStream resultStream) {
        this.config = config;
        // InputStreamReader without a charset decodes with the platform default charset.
        reader = new BufferedReader(new InputStreamReader(resultStream));
        hasNextPair = true;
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

    /**
     * Checks is there a follow up relation between predicted nodes.
     * 
     * @return true if there is a result for a node relation
     */
    public boolean hasNextPair() {
        return hasNextPair;
    }

    public List<EventNodePair> getPredPairs(Document doc) {
        List<EventNodePair> predPairs = new Vector<EventNodePair>();
        if (!hasNextPair) {
            return predPairs;
        }
        if (reader == null) {
            hasNextPair = false;
            return predPairs;
        }
        if (nextPair != null) {
            // The held pair still belongs to a later document, so nothing is read for this one.
            if (nextPair.getTrigger()
                    .getStartOffset() >= doc.getEndOffset()) {
                return predPairs;
            }

            if (nextPair.getTrigger().isInsideOf(doc)) {
                // The held pair's nodes were created for the previous document and are moved to
                // this one.
                nextPair.getTrigger().resetDocument(doc);
                nextPair.getArgument().resetDocument(doc);
                predPairs.add(nextPair);
                nextPair = null;
            }
        }

        try {
            String line = reader.readLine();
            while (line != null) {

                Node trigger = new Node(config, doc,
                        new StandOffElement(config, line), "PRED");

                String edge = reader.readLine();
                // A group missing its relation line is discarded and ends the reading.
                if (edge == null) {
                    line = null;
                    break;
                }
                edge = edge.trim();

                line = reader.readLine();

                Node argument = new Node(config, doc,
                        new StandOffElement(config, line), "PRED");

                EventNodePair pair =
                        new EventNodePair(config, trigger, argument, edge);

                // Pairs whose trigger starts before the document are dropped; for a document
                // ending at 100, a trigger starting at 120 is held and reading stops until the
                // next call.
                if (pair.getTrigger().isInsideOf(doc)) {
                    predPairs.add(pair);
                    nextPair = null;
                } else if (pair.getTrigger()
                        .getStartOffset() >= doc.getEndOffset()) {
                    nextPair = pair;
                    break;
                }

                line = reader.readLine();
            }

            // The reader stays active while a pair is held, even if the file has no lines left.
            if (line == null && nextPair == null) {
                hasNextPair = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return predPairs;
    }
}
