/*
 * Loads annotations for the current document into the CAS from a matching file in a configured
 * directory. initialize fixes the directory. process builds the file name from the URI of the
 * document's SourceDocumentInformation. It then makes a position-indexed list of the structures
 * held in the CAS's IDArray and passes it, together with empty lists and a stream over the file,
 * to Bionlp09SharedTaskReader.readAnnotations. If neither candidate file exists, or the CAS has no
 * IDArray, the document is left unchanged.
 */
package org.ixnomex.analysis_engine;

import d.D;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.collection_reader.Bionlp09SharedTaskReader;
import org.ixnomex.shared.comparable.IDArray;

public class BioNLP09UserDataReader extends JCasAnnotator_ImplBase {

    public static final String PARAM_DIRECTORY = "inputDirectory";

    private File dir;

    @Override
    public void initialize(UimaContext context) throws ResourceInitializationException {
        super.initialize(context);
        String directory = (String)context.getConfigParameterValue(PARAM_DIRECTORY);
        // The configured inputDirectory is the parent that file names derived in process are
        // resolved against.
        dir = new File(directory);
    }

    @Override
    public void process(JCas cas) throws AnalysisEngineProcessException {
        TypeSystem typeSystem = cas.getTypeSystem();
        Type sourceDocumentInformationType = typeSystem.getType(SourceDocumentInformation.class
                .getName());
        if (D.d) {
            System.out.println("sourceDocumentInformationType = " + sourceDocumentInformationType
                    + " " + Thread.currentThread().getStackTrace()[1]);
        }
        FSIterator allIndexedFS = cas.getFSIndexRepository().getAllIndexedFS(
                sourceDocumentInformationType);
        // Only the first SourceDocumentInformation is used.
        SourceDocumentInformation sourceDocumentInformation = (SourceDocumentInformation) allIndexedFS
                .next();
        String uri = sourceDocumentInformation.getUri();

        // The URI minus its last three characters plus "a2" gives the name, e.g. "doc.txt" becomes
        // "doc.a2".
        String baseName = uri.substring(0, uri.length() - 3);
        String filename = baseName + "a2";

        File file = new File(dir, filename);
        if (!file.exists()) {
            // The fallback name appends ".t1", e.g. "doc.a2.t1".
            file = new File(dir, filename + ".t1");
            if (!file.exists()) {
                System.out.println("file = " + file + " " + Thread.currentThread().getStackTrace()[1]);
                // With no matching file, only the tried path is printed and the CAS stays as it
                // was.
                return;
            }
        }
        // Only tIds is filled here; aIds, eIds, mIds and annotationsToBeResolved start empty when
        // handed to the reader.
        Vector<TOP> tIds = new Vector<TOP>();
        Vector<TOP> aIds = new Vector<TOP>();
        Vector<TOP> eIds = new Vector<TOP>();
        Vector<TOP> mIds = new Vector<TOP>();
        ArrayList<String> annotationsToBeResolved = new ArrayList<String>();

        Type idIndexType = typeSystem.getType(IDArray.class.getName());
        FSIterator idArrayIterator = cas.getFSIndexRepository().getAllIndexedFS(idIndexType);
        if (!idArrayIterator.hasNext()) {
            if (D.d) {
                System.err.println("instance of IDArray not found, skipping " + file + "... "
                        + Thread.currentThread().getStackTrace()[1]);
            }
            return;
        }
        IDArray idArray = (IDArray) idArrayIterator.next();
        FSArray array = idArray.getArray();
        // The structure at position i of the IDArray goes into slot i of tIds, so the order of the
        // IDArray is kept.
        for (int i = 0; i < array.size(); i++) {
            FeatureStructure featureStructure = array.get(i);
            int idNumber = i;
            // The vector grows with null slots so that set(i) is in range. Because i rises by one
            // each step, an IDArray of 3 entries leaves tIds at size 3.
            if (tIds.size() - 1 < idNumber) {
                tIds.setSize(idNumber + 1);
            }
            tIds.set(idNumber, (TOP) featureStructure);
            if (D.d) {
                System.out.println("tids[" + i + "] = " + featureStructure + " "
                        + Thread.currentThread().getStackTrace()[1]);
            }
        }
        if (D.d) {
            System.out.println("tIds.size() = " + tIds.size() + " "
                    + Thread.currentThread().getStackTrace()[1]);
        }

        // Read failures are only printed, not rethrown, so the pipeline goes on with whatever was
        // added before the failure.
        try {
            Bionlp09SharedTaskReader.readAnnotations(cas, tIds, aIds, eIds, mIds,
                    annotationsToBeResolved, new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The lists filled for this document are emptied once reading is done.
        tIds.clear();
        aIds.clear();
        eIds.clear();
        mIds.clear();

    }

}
