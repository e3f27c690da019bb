/*
 * Splits a standoff file, one element per line, into Document objects holding the nodes built from
 * those elements. When config.getDocumentName() is set, each document starts at an element with
 * that name and runs until the next one, which is held in nextElement for the following call. When
 * it is not set, a first pass finds the span of all elements, the file is reopened, and the whole
 * file becomes one document. Blank lines are skipped throughout, and only nodes lying inside the
 * current document are added.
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
public class StandOffReader {
    private BufferedReader reader = null;
    /**
     * Look-ahead element; between calls it is the document element that ended the previous read.
     */
    private StandOffElement nextElement = null;
    private boolean hasNextDoc;
    /**
     * Kept to reopen the file and as the id of a document when no document name is configured.
     */
    private String fileName;

    private Config config = null;

    /**
     * Constructor for gold relations standoff file with document markers.
     * 
     * @param config the config object
     * @param soFile the standoff file from which the documents are read
     */
    public StandOffReader(Config config, String soFile) {
        this.config = config;
        this.fileName = soFile;
        reader = FileAccessor.newReader(fileName);
        hasNextDoc = true;
    }

    public boolean hasNextDocument() {
        return hasNextDoc;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Document getNextDocument() {
        if (!hasNextDocument()) {
            return null;
        }

        // When no document name is given, the whole file is one
        // document.
        String DocumentName = config.getDocumentName();

        try {
            if (DocumentName != null) {
                // Unless the previous call stopped on a document element, lines are skipped until
                // one is found; reaching the end of the file first means no documents remain.
                if (nextElement == null
                        || !DocumentName.equals(nextElement.getName())) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (line.equals("")) {
                            continue;
                        }

                        nextElement = new StandOffElement(config, line);
                        if (DocumentName.equals(nextElement.getName())) {
                            break;
                        }
                    }

                    if (line == null) {
                        hasNextDoc = false;
                        return null;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // First pass: the document spans from the smallest start to the largest end of all
        // elements, so elements at 5..12 and 40..58 give 5..58; an empty file gives
        // Integer.MAX_VALUE..-1.
        if (nextElement == null) {
            int startOffset = Integer.MAX_VALUE;
            int endOffset = -1;
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.equals("")) {
                        continue;
                    }
                    StandOffElement element = new StandOffElement(config, line);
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

            // Reopened so the second pass reads from the top of the file.
            reader = FileAccessor.newReader(fileName);
        }

        Document doc = new Document(config, nextElement);
        // Without markers the file name serves as the document id.
        if (DocumentName == null) {
            doc.setId(fileName);
        }

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }

                nextElement = new StandOffElement(config, line);
                // A nameless element ends reading as if the file had ended.
                if (nextElement.getName() == null) {
                    line = null;
                    break;
                }

                List<Node> nextNodes =
                        Node.createNode(config, doc, nextElement);
                for (Node nextNode : nextNodes) {
                    if (nextNode.isInsideOf(doc)) {
                        doc.addNode(nextNode);
                    }
                }
                // The next document element has already been passed to createNode, so its nodes
                // are added here if they lie inside this document; the element is then kept for
                // the next call.
                if (DocumentName != null
                        && DocumentName.equals(nextElement.getName())) {
                    break;
                }
            }

            // Without a document name the loop only ends at the end of the file, so the file
            // yields a single document.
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
     * Demo: prints every document of a sample file, split by the configured document name.
     */
    public static void main(String[] args) {
        Config config = new Config("config/Config.txt");

        StandOffReader reader = new StandOffReader(config, "test/LLL.so");

        Document doc = null;
        while ((doc = reader.getNextDocument()) != null) {
            System.out.println(doc);
        }
    }
}
