/*
 * UIMA collection reader that turns folders of ACE `.sgm` files into CASes. `initialize` builds
 * the parser and collects every matching file from the configured folders. `hasNext` and `getNext`
 * then walk that list through `currentIndex`. Each `getNext` call parses one SGML file together
 * with its `.apf.xml` annotations, when that file exists. It sets the document text and adds a
 * NamedEntity annotation for each ACE entity. `getProgress` reports the index against the list
 * size.
 */
package uk.ac.fenbelia.uima.acecorpus;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.xml.sax.SAXException;

import uk.ac.fenbelia.uima.EventArgument;
import uk.ac.fenbelia.uima.acecorpus.core.AceDocument;
import uk.ac.fenbelia.uima.acecorpus.core.AceDocumentParser;
import uk.ac.fenbelia.uima.acecorpus.core.Event;
import uk.ac.fenbelia.uima.acecorpus.core.NamedEntity;
import uk.ac.fenbelia.uima.acecorpus.core.Role;

public class AceCorpusReader extends CollectionReader_ImplBase {

	/**
	 * Configuration parameter read as a String array of folder paths.
	 */
	private static final String PARAM_NAME_FOLDERS = "folders";
	private static final String FILENAME_EXTENSION_ANNOTATION = "apf.xml";
	private static final String FILENAME_EXTENSION_SGML = "sgm";

	private List<File> sgmlFiles = new ArrayList<File>();
	/**
	 * Cursor into sgmlFiles, and the count of documents already delivered.
	 */
	private int currentIndex = 0;
	private AceDocumentParser parser;

	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		try {
			parser = new AceDocumentParser();
		} catch (SAXException e) {
			throw new ResourceInitializationException(new Exception("Couldn't initilize ACE corpus parser.", e));
		}
		
		String[] folderPaths = (String[]) getUimaContext().getConfigParameterValue(PARAM_NAME_FOLDERS);
		// Any path that is not a directory aborts initialization, even if earlier folders were
		// fine.
		for (String folderPath : folderPaths) {
			File folder = new File(folderPath);
			if (!folder.isDirectory()) {
				throw new ResourceInitializationException(new Exception("'" + folderPath + "' is not a directory"));
			}
			File[] sgmFiles = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// The suffix test has no leading dot, so any regular file whose name ends in
					// "sgm" is accepted.
					if (file.isFile() && file.getName().endsWith(FILENAME_EXTENSION_SGML)) {
						return true;
					}
					return false;
				}
			});
			for (File sgmFile : sgmFiles) {
				sgmlFiles.add(sgmFile);
			}
		}
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		if (currentIndex < sgmlFiles.size()) {
			return true;
		}
		return false;
	}

	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		JCas jCas = null;
		try {
			jCas = cas.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}
		
		// Relies on hasNext having been checked, since get throws when currentIndex has passed the
		// end of the list.
		File sgmlFile = sgmlFiles.get(currentIndex);
		if (!sgmlFile.canRead()) {
			throw new CollectionException(new Exception("File '" + sgmlFile.getAbsolutePath() + "' is not readable"));
		}
		
		// The `$` anchors the replacement to the end of the path, so "/data/x.sgm" becomes
		// "/data/x.apf.xml".
		File annotationsFile = new File(sgmlFile.getAbsolutePath().replaceAll(FILENAME_EXTENSION_SGML + "$", FILENAME_EXTENSION_ANNOTATION));
		if (annotationsFile.exists()) {
			if (!annotationsFile.canRead()) {
				throw new CollectionException(new Exception("File '" + annotationsFile.getAbsolutePath() + "' is not readable"));
			}
		} else {
			// A missing annotations file is not an error: the parser is given null, and the
			// document is read as text only.
			annotationsFile = null;
		}
		
		AceDocument aceDocument;
		try {
			aceDocument = parser.parse(sgmlFile, annotationsFile);
		} catch (Exception e) {
			// An empty string stands in for the path in the message when there was no annotations
			// file.
			String annotationsPath = annotationsFile != null ? annotationsFile.getAbsolutePath() : "";
			throw new CollectionException(new Exception("Couldn't parse the input files '" + sgmlFile.getAbsolutePath() + "', " + "'" + annotationsPath + "'", e));
		}

		jCas.setDocumentText(aceDocument.getText());
		
		for (NamedEntity aceEntity: aceDocument.getNamedEntities()) {
			uk.ac.fenbelia.uima.NamedEntity entity = new uk.ac.fenbelia.uima.NamedEntity(jCas);
			entity.setBegin(aceEntity.getStart());
			// ACE END is inclusive
			entity.setEnd(aceEntity.getEnd() + 1);
			entity.setEntityType(aceEntity.getType());
			entity.addToIndexes();
		}
		
		for (Event aceEvent: aceDocument.getEvents()) {
			uk.ac.fenbelia.uima.Event event = new uk.ac.fenbelia.uima.Event(jCas);
			List<Role<?>> roles = aceEvent.getRoles();
			FSArray argumentsArray = new FSArray(jCas, roles.size());
			for (int i=0; i<roles.size(); i++) {
				EventArgument argument = new EventArgument(jCas);

			}

		}
		
		// Advanced only after a successful read, so a thrown exception leaves the same file
		// current.
		currentIndex++;
			
	}

	@Override
	public Progress[] getProgress() {
		// For example, after three of ten files the progress is 3 of 10.
		return new Progress[] { new ProgressImpl(currentIndex, sgmlFiles.size(), Progress.ENTITIES) };
	}

	@Override
	public void close() throws IOException {
	}

}
