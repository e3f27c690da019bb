package uk.ac.fenbelia.readers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.xml.sax.SAXException;

import uk.ac.fenbelia.CoreferenceChain;
import uk.ac.fenbelia.Mention;
import uk.ac.fenbelia.uima.acecorpus.core.RelationGroup;
import uk.ac.fenbelia.uima.acecorpus.core.RelationMention;
import uk.ac.fenbelia.uima.acecorpus.core.parser.AceDocument;
import uk.ac.fenbelia.uima.acecorpus.core.parser.AceDocumentParser;

/**
 * Collection reader that turns each ACE SGML file found in the configured folders into one CAS,
 * adding relation mentions and one coreference chain per relation group.
 */
public class ACERelationCoreferenceReader extends CollectionReader_ImplBase {
  
	private static final String PARAM_NAME_DIRECTORY = "directory";
	private static final String FILENAME_EXTENSION_ANNOTATION = "apf.xml";
	private static final String FILENAME_EXTENSION_SGML = "sgm";

	private List<File> sgmlFiles = new ArrayList<File>();
	private int currentIndex = 0;
	
	private AceDocumentParser parser;
	
	private LinkedAnnotationSet linkedAnnotationSet1;
	private LinkedAnnotationSet linkedAnnotationSet2;
	private FSArray array;
	private FSArray fsArray1;
	private FSArray fsArray2;
	
	/**
	 * Initializes and validates the parameters used by this collection reader.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		// Parser is stored so that we do not have to initialize it again for each document.
		// Not sure if that really has a positive effect.
		try {
			this.parser = new AceDocumentParser();
		} catch (SAXException e) {
			throw new ResourceInitializationException(new Exception("Couldn't initilize ACE corpus parser.", e));
		}
		// Get parameter
		String[] folderPaths = (String[]) getUimaContext().getConfigParameterValue(PARAM_NAME_DIRECTORY);
		// Look for files in the list of folders
		for(String folderPath : folderPaths) {
			File folder = new File(folderPath);
			// Every configured path must be a directory. One bad entry fails initialisation rather
			// than being skipped, and folders are not searched recursively.
			if(!folder.isDirectory()) {
				throw new ResourceInitializationException(new Exception("'" + folderPath + "' is not a directory"));
			} else {
				for(File sgmlFile : folder.listFiles(new FileFilter() {
					// Use a Filefilter to select all the SGML files quickly
					public boolean accept(File file) {
						// Only the name suffix is checked, so any regular file whose name ends in
						// "sgm" is queued, with or without a dot. Files within a folder follow the
						// order listFiles returns, which Java does not guarantee.
						if(file.isFile() && file.getName().endsWith(FILENAME_EXTENSION_SGML)) {
							return true;
						} else {
							return false;
						}
					}
				})) {
					// Valid SGML file found, add it to the list
					sgmlFiles.add(sgmlFile);
				}
			}
		}
	}

	/* 
	 * @see org.apache.uima.collection.CollectionReader#hasNext()
	 */
	@Override
	public boolean hasNext() throws IOException, CollectionException {
		// currentIndex advances only at the very end of getNext, so if processing a file throws,
		// that file is still the current one.
		return currentIndex < sgmlFiles.size();
	}

	/* 
	 * @see org.apache.uima.collection.CollectionReader#getNext(org.apache.uima.cas.CAS)
	 */
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {// Parser get JCas
		
		JCas jCas = null;
		try {
			jCas = cas.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}
		// Get file (create a file for the SGML)
		File sgmlFile = sgmlFiles.get(currentIndex);
		if(!sgmlFile.canRead()){
			throw new CollectionException(new Exception("File '" + sgmlFile.getAbsolutePath() + "' is not readable"));
		}
		// Get the .apf.xml file (replace sgm with apf.xml in the filepath of the SGML file) is used to get the annotations. 
		File annotationsFile = new File(sgmlFile.getAbsolutePath().replaceAll("sgm$", FILENAME_EXTENSION_ANNOTATION));
		// Only a trailing "sgm" is swapped: "/corpus/a.sgm" becomes "/corpus/a.apf.xml". A missing
		// annotation file means the text is loaded without annotations; one that exists but cannot
		// be read is an error.
		if(annotationsFile.exists()){
			if(!annotationsFile.canRead()){
				throw new CollectionException(new Exception("File '" + annotationsFile.getAbsolutePath() + "' is not readable"));
			} 
		}  else {	
			// Annotations file is not required
			annotationsFile = null;
		}
		// Actually parse the document
		AceDocument aceDocument;
		try {
			aceDocument = this.parser.parse(sgmlFile, annotationsFile);
		} catch (Exception e) {
			throw new CollectionException(new Exception("Couldn't parse the input files '" + sgmlFile.getAbsolutePath() + "', " +
					"'" + (annotationsFile != null ? annotationsFile.getAbsolutePath() : "") + "'", e));
		}
	 
		// Mention offsets below are taken straight from the parsed extents, so they index into
		// this text.
		jCas.setDocumentText(aceDocument.getText()); // This is really a Document Text? Whole content of the document?
		// Add each mention to the JCas

		System.out.println("ENTITY LEVEL:");
		//  HashMap for mapping mentions with IDs.
		HashMap<String, Mention> mapOfMentionsWithIDs = new HashMap<String, Mention>();
		// Every mention of every relation group is created and indexed before any link is built,
		// so the second pass can find them by id. If an id repeats, the map keeps the mention put
		// last.
		for (RelationGroup relationGroup : aceDocument.getRelationGroups()) {
			CoreferenceChain coreferenceChain = new CoreferenceChain(jCas);
			for(RelationMention relationMention : relationGroup) {
				Mention uimaMention = new Mention(jCas);
				uimaMention.setBegin(relationMention.getExtent().getStart());
				uimaMention.setEnd(relationMention.getExtent().getEnd());
				uimaMention.setId(relationMention.getId());
				uimaMention.addToIndexes();	
				mapOfMentionsWithIDs.put(relationMention.getId(),uimaMention);				
				System.out.println("mention id: "+relationMention.getId());
			}
						
		}
		
		//Second loop to handle linked annotationSets
		int numberOfEntities = 0;
		for (RelationGroup relationGroup : aceDocument.getRelationGroups()) {
			CoreferenceChain coreferenceChain = new CoreferenceChain(jCas);
			numberOfEntities = relationGroup.size();
			FSArray listOfUIMAMentions = new FSArray(jCas, numberOfEntities);
			if (numberOfEntities > 0) {
				listOfUIMAMentions.set(0, mapOfMentionsWithIDs.get(relationGroup.get(0).getId()));
			}
			// Links consecutive mentions: a group [r1, r2, r3] yields r1→r2 and r2→r3. A group of
			// one mention yields no link.
			for(int i=1; i < numberOfEntities; i++ ){  			 		
				Mention sourceUIMAMention = mapOfMentionsWithIDs.get(relationGroup.get(i-1).getId());
				Mention targetUIMAMention = mapOfMentionsWithIDs.get(relationGroup.get(i).getId());				
				
				System.out.println("source uima: "+sourceUIMAMention.getId());
				System.out.println("target uima: "+targetUIMAMention.getId());				
				// create 1st FSarrayMention and set 1st position as a reference of sourceMention and 2nd position as a reference of targetMention				
				array = new FSArray(jCas,2);
			
				linkedAnnotationSet1 = new LinkedAnnotationSet(jCas);
				linkedAnnotationSet1.addToIndexes();
				
				fsArray1 = new FSArray(jCas,2);
				fsArray1.addToIndexes();
				linkedAnnotationSet1.setLinkedAnnotations(fsArray1);
				
				ExternalReference linkingRelation = new ExternalReference(jCas);
				linkingRelation.addToIndexes();
				linkingRelation.setNamespace("Coreference");
				linkingRelation.setID("Coref");
				linkedAnnotationSet1.setLinkingRelation(linkingRelation);
				
				fsArray1.set(0, sourceUIMAMention);
								
				fsArray1.set(1, targetUIMAMention);
				
				linkedAnnotationSet1.addToIndexes();			
				
				array.set(0,linkedAnnotationSet1);
								
				// This replaces any earlier value, so each mention carries only its link to the
				// mention after it. The last mention of a group gets none.
				sourceUIMAMention.setLinkedAnnotationSets(array);
								
				// The chain holds the indexed mentions that carry the links. Slot i is written here
				// as target and again as source on the next pass; slot 0 is also set before this loop.
				listOfUIMAMentions.set(i-1, sourceUIMAMention);
				listOfUIMAMentions.set(i, targetUIMAMention);				
			}			
			coreferenceChain.setGroupType(relationGroup.getType());
			coreferenceChain.setId(relationGroup.getId());
			coreferenceChain.setSubType(relationGroup.getSubtype());
			coreferenceChain.setListOfMentions(listOfUIMAMentions);	
			coreferenceChain.addToIndexes();
		}	
		// Add Document Annotation (original sgml file for the each document)
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jCas);
		srcDocInfo.setOffsetInSource(0);
		srcDocInfo.setUri(sgmlFile.getAbsoluteFile().toURL().toString());
		// The byte length is cast to int, so it is exact only for files below 2^31 bytes.
		srcDocInfo.setDocumentSize((int) sgmlFile.length());
		// True only for the last queued file.
		srcDocInfo.setLastSegment(currentIndex==sgmlFiles.size() - 1);
		srcDocInfo.addToIndexes();
		currentIndex++;		
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.collection.CollectionReader#getProgress()
	 */
	@Override
	public Progress[] getProgress() {
		// Counts files, not entities: files handled so far against the total queued.
		return new Progress[] {
			new ProgressImpl(this.currentIndex, this.sgmlFiles.size(), "entities") };
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.collection.CollectionReader#close()
	 */
	@Override
	public void close() throws IOException {
		// No close operation required
	}

}
