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
import uk.ac.fenbelia.uima.acecorpus.core.EntityGroup;
import uk.ac.fenbelia.uima.acecorpus.core.EntityMention;
import uk.ac.fenbelia.uima.acecorpus.core.parser.AceDocument;
import uk.ac.fenbelia.uima.acecorpus.core.parser.AceDocumentParser;

/**
 * A UIMA CollectionReader to read the entity level (including coreference)
 * information from the ACE corpus. The entity level ACE corpus
 * consists of text files (SGML format) and offset stand-off annotations
 * (XML format). A list of directories is specified which will be searched
 * for sgm files to parse.
 * 
 * The CollectionReader produces a CAS for each sgml file and
 * a SourceDocumentInformation for each file (with the location of sgm file in URI).
 * This implementation doesn't pass file data as a byte array in the CAS.
 *
 */
public class ACEEntityCoreferenceReader extends CollectionReader_ImplBase {

    /**
     * Configuration parameter indicating the directory to search for
     * the SGM files.
     */
    private static final String PARAM_NAME_DIRECTORY = "directory";
    
    private static final String FILENAME_EXTENSION_ANNOTATION = "apf.xml";
    
    /**
     * Identifies the extension of each SGML file
     */
    private static final String FILENAME_EXTENSION_SGML = "sgm";

    /**
     * Filled once in initialize, directory by directory in listing order; currentIndex points at
     * the next file to read.
     */
    private List<File> sgmlFiles = new ArrayList<File>();
    
    private int currentIndex = 0;
    
    private AceDocumentParser parser;
    private LinkedAnnotationSet linkedAnnotationSet;
    private LinkedAnnotationSet secondLinkedAnnotationSet;
    private FSArray linkedAnnotationSetArray;
    private FSArray linkedAnnotationArray;
    private FSArray secondLinkedAnnotationArray;
	
    /**
     * Called when the CollectionReader is instantiated. Collect all SGML files in the input directory.
     * 
     * @throws ResourceInitializationException Thrown if parser configuration fails or input directory not readable
     */
    public void initialize() throws ResourceInitializationException {
    	
    	super.initialize();
    	
    	try {
			parser = new AceDocumentParser();
		} catch (SAXException e) {
			throw new ResourceInitializationException(new Exception("Couldn't initilize ACE corpus parser.", e));
		}
    	
		// Configuration parameter names individual directories so
		// read all directories and process each one individually.
    	// This gives a list of input directories to process.
    	String[] folderPaths = (String[])getUimaContext().getConfigParameterValue(PARAM_NAME_DIRECTORY);
    	
    	// Iterate through all input directories and identify
    	// all SGML files that they contain.
    	for (String folderPath : folderPaths) {
    		
    		File folder = new File(folderPath);
    		
    		// Make sure the input is a directory otherwise
    		// we can't pick out all the files
    		if (!folder.isDirectory()) {
    			throw new ResourceInitializationException(new Exception("'" + folderPath + "' is not a directory"));
    		}
    		
    		// Pick out only files with the appropriate SGML
    		// filename extension. Each entry in the returned
    		// array identifies an SGML file to parse later.
    		File[] sgmFiles = folder.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File file) {
					
					// Only select files with the appropriate SGML filename extension
					if (file.isFile() && file.getName().endsWith(FILENAME_EXTENSION_SGML)) {
						return true;
					} else {
						return false;
					}
				}
			});
    		
    		// Add the selected files to the list
    		// of files that will be processed later.
    		for (File sgmFile : sgmFiles) {
    			sgmlFiles.add(sgmFile);
    		}
    	}
    }
    
    /**
     * This method indicates whether or not the reader has another SGML file to parse and store in the CAS. This implementation indicates
     * false when there are no more files to process.
     * 
     * @return <code>true</code> if there is another file to process, <code>false</code> otherwise.
     */
    public boolean hasNext() throws IOException, CollectionException {
        // currentIndex advances only at the end of getNext, so a getNext that throws leaves it on
        // the same file.
        if (currentIndex < sgmlFiles.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method populates a CAS with the contents of the next file in the list. It also populates a SourceDocumentInformation record
     * with the appropriate location of the file (URI) etc.
     */
    public void getNext(CAS cas) throws IOException, CollectionException {
        JCas jCas = null;

        try {
            jCas = cas.getJCas();
        } catch (CASException e) {
            throw new CollectionException(e); 
        }

        // Read the element from the declared file.
        File sgmlFile = sgmlFiles.get(currentIndex);
        
        // Make sure the file can be read
		if (!sgmlFile.canRead()) {
			throw new CollectionException(new Exception("File '" + sgmlFile.getAbsolutePath() + "' is not readable"));
		}
		
		// Get the annotations file
		File annotationsFile = new File(sgmlFile.getAbsolutePath().replaceAll("sgm$", FILENAME_EXTENSION_ANNOTATION));
		
		// Make sure it exists
		if (annotationsFile.exists()) {
			
			// And check it is readable
			if (!annotationsFile.canRead()) {
				throw new CollectionException(new Exception("File '" + annotationsFile.getAbsolutePath() + "' is not readable"));
			}
			
		} else {
			// A missing annotations file is passed to the parser as null, and the text is still
			// read.
			annotationsFile = null;
		}
		
		// Parse the contents 
		AceDocument aceDocument;
		try {
			aceDocument = parser.parse(sgmlFile, annotationsFile);
		} catch (Exception e) {
			throw new CollectionException(new Exception("Couldn't parse the input files '" + sgmlFile.getAbsolutePath() + "', " +
					"'" + (annotationsFile != null ? annotationsFile.getAbsolutePath() : "") + "'", e));
		} 
		
		jCas.setDocumentText(aceDocument.getText());
		
		// Create Mentions for each EntityMention 
		// Create coreference chains

				
		System.out.println("ENTITY LEVEL:");
		// Ids map to the indexed mentions so the second pass can resolve group members. A repeated
		// id keeps only the last mention.
		HashMap <String, Mention> mapOfMentionsWithIDs= new HashMap <String, Mention>();

		for (EntityGroup entityGroup : aceDocument.getEntityGroups()) {
			new CoreferenceChain(jCas);
		  
		 for (EntityMention mention : entityGroup){
			// Create a UIMA Mention for each ACE mention
			Mention uimaMention = new Mention(jCas);
			// Extent offsets are copied as they stand against the text returned by the parser.
			uimaMention.setBegin(mention.getExtent().getStart());
			uimaMention.setEnd(mention.getExtent().getEnd());
			uimaMention.setId(mention.getId());
			uimaMention.addToIndexes();
			mapOfMentionsWithIDs.put(mention.getId(), uimaMention);
			
			System.out.println("mention id: "+mention.getId());
			}	
			
		}
		for (EntityGroup entityGroup : aceDocument.getEntityGroups()) {
			// Create a coreferenceChain for each entityGroup
			CoreferenceChain coreferenceChain = new CoreferenceChain(jCas);
			//each coreference chain contains a FSArray of Mentions that participate to that chain
			FSArray listOfUIMAMentions = new FSArray(jCas, entityGroup.size());
			 // Links consecutive mentions pairwise. For mentions m0, m1, m2, i=1 links m0 to m1
			 // and i=2 links m1 to m2. A group with one mention gets no links.
			 for (int i = 1; i < entityGroup.size(); i++){
					//get the source and the target for each linkedAnnotation
				Mention sourceUIMAMention = mapOfMentionsWithIDs.get(entityGroup.get(i-1).getId());
				Mention targetUIMAMention = mapOfMentionsWithIDs.get(entityGroup.get(i).getId());
				
				System.out.println("source uima: "+sourceUIMAMention.getId());
				System.out.println("target uima: "+targetUIMAMention.getId());
				
					// A new two-slot array is made per pair, and only slot 0 is filled below.
					linkedAnnotationSetArray = new FSArray(jCas, 2);
					
				
					// Create a new LinkedAnnotationSet
					linkedAnnotationSet = new LinkedAnnotationSet(jCas);
					linkedAnnotationSet.addToIndexes();
					// create a new array to add the mentions to the LinkedAnnotationSet:
					linkedAnnotationArray = new FSArray(jCas, 2);
					linkedAnnotationArray.addToIndexes();
					linkedAnnotationSet.setLinkedAnnotations(linkedAnnotationArray);
					// Create an ExternalReference with the appropriate namespace,ID and
					// set it in the LinkedAnnotationSet,
					ExternalReference externalReference = new ExternalReference(jCas);
					externalReference.addToIndexes();
					externalReference.setNamespace("Coreference");
					externalReference.setID("Coref");
					linkedAnnotationSet.setLinkingRelation(externalReference);
					// Set two Mentions as the LinkedAnnotations for the LinkedAnnotationSet
					
					linkedAnnotationArray.set(0,sourceUIMAMention);
					linkedAnnotationArray.set(1,targetUIMAMention);
					// Add the set to a FSArray linkedAnnotationSetArray
									
					linkedAnnotationSet.addToIndexes();				
					linkedAnnotationSetArray.set(0,linkedAnnotationSet);
					// Each call replaces the mention's whole array, so a mention keeps only the
					// link to its successor. The last mention in a group gets none here.
					sourceUIMAMention.setLinkedAnnotationSets(linkedAnnotationSetArray);
					
								// The chain holds the indexed mentions that carry the links;
								// slot i is written again on the next pass with the same mention.
								listOfUIMAMentions.set(i-1,sourceUIMAMention);
								listOfUIMAMentions.set(i,targetUIMAMention);
	
			} //eof for mention list
			// A group with a single mention has no pairs, so its one mention is stored directly.
			if (entityGroup.size() == 1) {
				listOfUIMAMentions.set(0, mapOfMentionsWithIDs.get(entityGroup.get(0).getId()));
			}
			
			coreferenceChain.setGroupType(entityGroup.getType());
			coreferenceChain.setId(entityGroup.getId());
			coreferenceChain.setSubType(entityGroup.getSubtype());
			coreferenceChain.setListOfMentions(listOfUIMAMentions);
			coreferenceChain.addToIndexes();
			
		}

        // Create a SourceDocumentInformation record with location info.
        SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jCas);
        srcDocInfo.setOffsetInSource(0);
        srcDocInfo.setUri(sgmlFile.getAbsoluteFile().toURL().toString());
        srcDocInfo.setDocumentSize((int)sgmlFile.length());
        // True only for the final file in the list.
        srcDocInfo.setLastSegment(currentIndex == sgmlFiles.size() - 1);
        srcDocInfo.addToIndexes();
 
        // Advance the reader to the next input file
        currentIndex++;
    }

    public Progress[] getProgress() {
    	// Reports completed files out of the total, in the unit "entities".
    	return new Progress[] {new ProgressImpl(currentIndex, sgmlFiles.size(), "entities")};
    }

    public void close() throws IOException {
    }
}
