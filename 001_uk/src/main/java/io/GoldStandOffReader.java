/*
 * Turns a standoff file, one element per line, into Document objects holding the nodes built from
 * those elements. Two modes share the reader, the look-ahead element and the id counter.
 * getNextDocument(start, end) wraps the whole file in one synthetic "doc" element with the given
 * offsets, while getNextDocument() splits the file at elements named by config.getDocumentName().
 * In both modes lines are read in order, blank lines are skipped, each element is expanded with
 * Node.createNode, and only nodes lying inside the document are kept. Once the end of the file is
 * reached, hasNextDocument() turns false and later calls return null.
 */
package io;

import config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.node.Document;
import standoff.node.Node;

/**
 * Standoff (so) file reader.
 * 
 */
public class GoldStandOffReader {
    /**
     * Reopened from fileName whenever a pass must start again from the top of the file.
     */
    private BufferedReader reader = null;
    /**
     * Element read ahead across calls; in the marker mode it holds the document element that ended
     * the previous read, so the next call can start from it without searching.
     */
    private StandOffElement nextElement = null;
    private boolean hasNextDoc;
    /**
     * Kept to reopen the file and to build document ids.
     */
    private String fileName;
    /**
     * Counter appended to the file name for document ids, advanced once per id given.
     */
    private int docNumber;

    private Config config = null;

    /**
     * Constructor for gold relations standoff file without document markers.
     * 
     * @param config the config object
     * @param soFile the standoff file from which the documents are read
     */
    public GoldStandOffReader(Config config, String soFile) {
        this.config = config;
        this.fileName = soFile;
        reader = FileAccessor.newReader(fileName);
        hasNextDoc = true;
        docNumber = 0;
    }

    /**
     * Checks is there a next document.
     * 
     * @return true if there is a next document
     */
    public boolean hasNextDocument() {
        return hasNextDoc;
    }

    /**
     * Closes the gold standoff reader.
     */
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a next document from gold standoff file without document markers.
     * 
     * @param start start offset of the document
     * @param end end offset of the document
     * @return a document with gold relations
     */
    public Document getNextDocument(int start, int end) {
        if (!hasNextDocument()) {
            return null;
        }

        // On a first call the document is synthetic, so the reader is closed and reopened to start
        // reading at the top of the file.
        if (nextElement == null) {
            Offset offset = new Offset(start, end);
            nextElement = new StandOffElement(config, offset, "doc", null);
            close();
            reader = FileAccessor.newReader(fileName);
        }

        Document doc = new Document(config, nextElement);
        // No separator is used here, so file "a.so" gives ids "a.so0", "a.so1".
        doc.setId(fileName + docNumber++);

        nextElement = null;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }

                nextElement = new StandOffElement(config, line);
                // An element with no name ends reading as if the file had ended, marking the
                // reader as exhausted.
                if (nextElement.getName() == null) {
                    line = null;
                    break;
                }

                List<Node> nextNodes =
                        Node.createNode(config, doc, nextElement);
                for (Node nextNode : nextNodes) {
                    // Only nodes that isInsideOf reports as lying within the document are kept.
                    if (nextNode.isInsideOf(doc)) {
                        doc.addNode(nextNode);
                    }
                }
            }

            // The loop above only stops with line null, so after one call in this mode no further
            // document is reported.
            if (line == null) {
                hasNextDoc = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
            return null;
        }

        return doc;
    }

    /**
     * Reads a next document from gold standoff file with <doc> elements, the
     * <doc> element must extends over all other elements.
     * 
     * @return a document with gold relations
     */
    public Document getNextDocument() {
        if (!hasNextDocument()) {
            return null;
        }

        String documentName = config.getDocumentName();
        // This mode needs a document name from the config, since it is compared against every
        // element name below.
        assert documentName != null;

        try {
            // Unless the previous call stopped on a document element, lines are skipped until the
            // next element named documentName; reaching the end of the file first means no
            // documents remain.
            if (nextElement == null ||
                    !documentName.equals(nextElement.getName())) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.equals("")) {
                        continue;
                    }

                    nextElement = new StandOffElement(config, line);
                    if (documentName.equals(nextElement.getName())) {
                        break;
                    }
                }

                if (line == null) {
                    hasNextDoc = false;
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        if (nextElement == null) {
            int startOffset = Integer.MAX_VALUE;
            int endOffset = -1;
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    StandOffElement element =
                            new StandOffElement(config, line);
                    if (element.getOffset()
                            .getStartOffset() < startOffset) {
                        startOffset = element.getOffset().getStartOffset();
                    }

                    if (element.getOffset().getEndOffset() > endOffset) {
                        endOffset = element.getOffset().getEndOffset();
                    }
                }
                reader.close();

                Offset offset = new Offset(startOffset, endOffset);
                nextElement = new StandOffElement(config, offset, "doc", null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = FileAccessor.newReader(fileName);
        }

        Document doc = new Document(config, nextElement);
        // An id already taken from the document element is kept; otherwise ids follow the pattern
        // fileName/0, fileName/1.
        if (doc.getId() == null) {
            doc.setId(fileName + "/" + docNumber++);
        }

        nextElement = null;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }

                nextElement = new StandOffElement(config, line);
                if (nextElement.getName() == null) {
                    line = null;
                    break;
                }

                // The next document's element is itself passed to createNode before the name
                // check, so its nodes are added here if they lie inside this document.
                List<Node> nextNodes =
                        Node.createNode(config, doc, nextElement);
                for (Node nextNode : nextNodes) {
                    if (nextNode.isInsideOf(doc)) {
                        doc.addNode(nextNode);
                    }
                }

                // Stopping here leaves the document element in nextElement, so the next call skips
                // its search.
                if (documentName.equals(nextElement.getName())) {
                    break;
                }
            }

            if (line == null) {
                hasNextDoc = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
            return null;
        }

        return doc;
    }

    /**
     * Demo: reads the sample file as one document spanning offsets 0 to 100 and prints it; the
     * second call returns null and ends the loop.
     */
    public static void main(String[] args) {
        Config config = new Config("config/Config.txt");

        GoldStandOffReader reader = new GoldStandOffReader(config,
                "test/inputFile7197030935340927214.split.gold.so");

        Document doc = null;
        while ((doc = reader.getNextDocument(0, 100)) != null) {
            System.out.println(doc);
        }
    }
}
