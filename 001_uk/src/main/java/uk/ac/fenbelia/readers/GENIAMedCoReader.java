package uk.ac.fenbelia.readers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.xml.MedCoCorefReader;
import uk.ac.fenbelia.Mention;

/**
     * This UIMA collection reader is intended to read in GENIA MedCo coreference documents
     * in XML format in a given input directory (all .xml files).<br>
     * The source view created by this collection reader is the default (first/only) view returned by the
     * getCAS() method.
     * 
     */

public class GENIAMedCoReader extends CollectionReader_ImplBase {

    /**
     * input directory parameter
     */
	public static final String PARAM_INPUTDIR = "baseDirectory";
	
	/**
	 * The elements retrieved from the GENIA MedCo
	 */
	public static final String PARAM_COREF_ELEMENTS = "coreferenceElements";
	
	
    /**
     * encoding parameter
     */
	public static final String PARAM_ENCODING = "Encoding";
	
	
    /**
     * language parameter
     */
	public static final String PARAM_LANGUAGE = "Language";
	
	
    /**
     * subdir parameter
     */
	public static final String PARAM_SUBDIR = "BrowseSubdirectories";
	
	
    /**
     * ArrayList of Files containing the documents
     */
	private ArrayList<File> mFiles;
	
	
    /**
     * Encoding of the loaded documents
     */
	private String mEncoding;
	
	
    /**
     * Language of the documents
     */
	private String mLanguage;

	
    /**
     * boolean if browse subdirectories
     */
	private Boolean mRecursive;

	
    /**
     * the current index
     */
	private int mCurrentIndex;

	
    /**
     * configuration file
     */
	private String configFile;

	
    /**
     * coref relation name
     */
	private String corefRelationName;

	
    /**
     * the input directory
     */
	private File directory;

	
    /**
     * An instance of linked annotation set
     */
	private LinkedAnnotationSet linkedAnnotationSet1;

	
    /**
     * An instance of linked annotation set
     */
	private LinkedAnnotationSet linkedAnnotationSet2;

	
    /**
     * An instance of FS array
     */
	private FSArray array;

	
    /**
     * An instance of FS array
     */
	private FSArray fsArray1;

	
    /**
     * An instance of FS array
     */
	private FSArray fsArray2;

	/**
	 * The GENIA MedCo coreference elements as given in the configuration parameter.
	 */
	private String[] coreferenceElements;
	/**
	 * The GENIA MedCo coreference elements as a list.
	 */
	private ArrayList<String> listOfCoreferenceElements;
	
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
     */
    public void initialize() throws ResourceInitializationException {
    	/* input directory */
    	directory = new File(((String)getConfigParameterValue(PARAM_INPUTDIR)).trim());

    	/* encoding */
    	mEncoding = (String)getConfigParameterValue(PARAM_ENCODING);

    	/* language */
    	mLanguage = (String)getConfigParameterValue(PARAM_LANGUAGE);

    	/* browse subdirectories */
    	mRecursive = ((Boolean)getConfigParameterValue(PARAM_SUBDIR));

    	/* coreference elements */
    	coreferenceElements = (String[]) getConfigParameterValue(PARAM_COREF_ELEMENTS);
    	// The coreference elements parameter must be set; a null array fails in the loop below.
    	listOfCoreferenceElements = new ArrayList<String>();
    	for(int i=0; i<coreferenceElements.length; i++){
    		listOfCoreferenceElements.add(coreferenceElements[i]);
    	}
    	

    	// The subdirectory flag is optional; null means false, so the unboxing in addFilesFromDir
    	// never sees null.
    	if(mRecursive == null) {
    		mRecursive = Boolean.FALSE;
    	}

    	mCurrentIndex = 0;

    	/* check if input directory is valid */
    	if ((directory == null) || (!directory.exists()) || (!directory.isDirectory())) {
    		throw new ResourceInitializationException(ResourceConfigurationException.DIRECTORY_NOT_FOUND,
    		new Object[] {PARAM_INPUTDIR, this.getMetaData().getName(),directory.getPath()});
    	}

    	mFiles = new ArrayList<File>();

    	/* load files from directory into a list */
    	addFilesFromDir(directory);

    }

    /**
     * add all .xml files from directory and subdirs (if requested)
     *
     * dir
     *     The directory to get the files from
     */
    private void addFilesFromDir(File dir) {
    	File[] files = dir.listFiles();
    	for (int i = 0; i < files.length; i++) {
    		if (!files[i].isDirectory()) {
    			/* add file */
   				if(files[i].getName().endsWith(".xml")){
   					mFiles.add(files[i]);
   				}
    		}
    		else if (mRecursive) {
    			addFilesFromDir(files[i]);
    		}
    	}
    	// The count covers every entry in this directory, including subdirectories and non-XML
    	// files, and is printed once per directory visited.
    	System.out.println("number of documents: "+files.length);
    }

    public boolean hasNext() {
    	if(mCurrentIndex < mFiles.size()){
    		return true;
    	}
    	return false;
    }

    public void getNext(CAS aCAS) throws IOException, CollectionException {
    	JCas jcas;
    	try {
    		jcas = aCAS.getJCas();
    	}
    	catch (CASException e) {
    		throw new CollectionException(e);
    	}

    	/* read the next file */
    	File file = mFiles.get(mCurrentIndex++);
    	//loads the complete document as string
    	String text = FileUtils.file2String(file, mEncoding);

    	// A new reader is built for each document. It gets the file's own parent folder and the
    	// bare file name.
    	MedCoCorefReader reader = new MedCoCorefReader(file.getParentFile().getAbsolutePath(), listOfCoreferenceElements);
    	uk.ac.calvidor.cs.batistar.annotation.coref.Document document = new uk.ac.calvidor.cs.batistar.annotation.coref.Document();

    	try {
    		reader.parseAnnotations(file.getName(), document);
    	} catch (RuntimeException e) {
    		throw new CollectionException(e);
    	}

    	// The CAS text comes from the parsed document, not from the raw file string, so mention
    	// offsets refer to the parsed text.
    	jcas.setDocumentText(document.getText());

    	HashMap<String, Mention> mapOfUIMAAnaphorsWithIds = new HashMap<String, Mention>();
    	HashMap<String, Mention> mapOfUIMAAntecedentsWithIds = new HashMap<String, Mention>();

    	/* looping through the anaphoric pairs of the document.. we are interested in antecedents 
	 * and anaphors.. */
    	for (AnaphoricPair anaphoricPair : document.getPairs()) {
    		uk.ac.calvidor.cs.batistar.annotation.coref.Mention antecedent = anaphoricPair.getAntecedent();
    		uk.ac.calvidor.cs.batistar.annotation.coref.Mention anaphor = anaphoricPair.getAnaphor();

    	/* UIMA Source mention */
    		Mention sourceUIMAMention = new Mention(jcas); 
    		sourceUIMAMention.setBegin(anaphor.getStart());
    		sourceUIMAMention.setEnd(anaphor.getEnd());
    		sourceUIMAMention.setId(anaphor.getId());
    		sourceUIMAMention.setCoveredText(anaphor.getText());
    		sourceUIMAMention.setSemanticLabel(anaphor.getSem());
    		// Only the first anaphor with a given id is indexed. Repeats reuse that indexed Mention
    		// and link it below. Anaphor and antecedent ids are tracked separately, so an id used
    		// in both roles is indexed twice.
    		if(mapOfUIMAAnaphorsWithIds.get(anaphor.getId()) == null){
    			sourceUIMAMention.addToIndexes();
    		mapOfUIMAAnaphorsWithIds.put(anaphor.getId(), sourceUIMAMention);
    		} else {
    			sourceUIMAMention = mapOfUIMAAnaphorsWithIds.get(anaphor.getId());
    		}
    	/* Target mention */
    		Mention targetUIMAMention = new Mention(jcas);
    		targetUIMAMention.setBegin(antecedent.getStart());
    		targetUIMAMention.setEnd(antecedent.getEnd());
    		targetUIMAMention.setId(antecedent.getId());
    		targetUIMAMention.setCoveredText(antecedent.getText());
    		targetUIMAMention.setSemanticLabel(antecedent.getSem());
    		if(mapOfUIMAAntecedentsWithIds.get(antecedent.getId()) == null){
    			targetUIMAMention.addToIndexes();
    			mapOfUIMAAntecedentsWithIds.put(antecedent.getId(), targetUIMAMention);
    		}
    		
    		
    		// A new array is made for each pair; it also keeps the linked sets the source mention
    		// already refers to from earlier pairs.
    		FSArray previousSets = sourceUIMAMention.getLinkedAnnotationSets();
    		array= new FSArray(jcas, previousSets == null ? 2 : previousSets.size() + 1); 
    		linkedAnnotationSet1 = new LinkedAnnotationSet(jcas);
    		linkedAnnotationSet1.addToIndexes();
    		
    		fsArray1 = new FSArray(jcas, 2);
    		fsArray1.addToIndexes();
    		linkedAnnotationSet1.setLinkedAnnotations(fsArray1);
    		
    		
    		ExternalReference linkingRelation1 = new ExternalReference(jcas);
    		linkingRelation1.addToIndexes();
    		linkingRelation1.setNamespace("Coreference");
    		// Here the relation id is always "Coref", whatever the configuration says.
    		linkingRelation1.setID("Coref");
    		linkedAnnotationSet1.setLinkingRelation(linkingRelation1);
    		
    		// Slot 0 is the anaphor and slot 1 the antecedent; this order carries the direction of
    		// the link.
    		fsArray1.set(0, sourceUIMAMention);
    		fsArray1.set(1, targetUIMAMention);
    		
    		if (previousSets == null) {
    			array.set(0, linkedAnnotationSet1);
    		} else {
    			array.copyFromArray(previousSets.toArray(), 0, 0, previousSets.size());
    			array.set(previousSets.size(), linkedAnnotationSet1);
    		}
    		sourceUIMAMention.setLinkedAnnotationSets(array);
    		
    		

    		/* Add anaphoric pair */
    		/* create uima anaphor */
    		Mention uimaAnaphorInAnaphoricPair = new Mention(jcas); 
    		// The pair holds separate, unindexed copies of the two mentions without semantic
    		// labels.
    		uimaAnaphorInAnaphoricPair.setBegin(sourceUIMAMention.getBegin());
    		uimaAnaphorInAnaphoricPair.setEnd(sourceUIMAMention.getEnd());
    		uimaAnaphorInAnaphoricPair.setId(sourceUIMAMention.getId());
    		uimaAnaphorInAnaphoricPair.setCoveredText(sourceUIMAMention.getCoveredText());
    		/* create antecedent uima mention */
    		Mention uimaAntecedentInAnaphoricPair = new Mention(jcas);
    		uimaAntecedentInAnaphoricPair.setBegin(targetUIMAMention.getBegin());
    		uimaAntecedentInAnaphoricPair.setEnd(targetUIMAMention.getEnd());
    		uimaAntecedentInAnaphoricPair.setId(targetUIMAMention.getId());
    		uimaAntecedentInAnaphoricPair.setCoveredText(targetUIMAMention.getCoveredText());
    		/* create uima anaphoric pair */
    		uk.ac.fenbelia.AnaphoricPair uimaAnaphoricPair = new uk.ac.fenbelia.AnaphoricPair(jcas);
    		uimaAnaphoricPair.setAnaphor(uimaAnaphorInAnaphoricPair);
    		uimaAnaphoricPair.setAntecedent(uimaAntecedentInAnaphoricPair);
    		uimaAnaphoricPair.addToIndexes();
    	}
    	/* Register it with UIMA */
    	SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
    	srcDocInfo.setUri(file.getAbsoluteFile().toURL().toString());
    	srcDocInfo.setOffsetInSource(0);
    	// This is the raw file length in bytes, cast to int. It can differ from the length of the
    	// CAS text set above, and a file over Integer.MAX_VALUE bytes wraps.
    	srcDocInfo.setDocumentSize((int)file.length());
    	// The index was incremented when the file was taken, so this is true only for the final
    	// file.
    	srcDocInfo.setLastSegment(mCurrentIndex == mFiles.size());
    	srcDocInfo.addToIndexes();
    }

    /**
     * Nothing to release.
     */
    public void close() throws IOException {}

    public Progress[] getProgress() {
	// Progress is the number of files handed out so far out of the total found at initialization.
	return new Progress[]{new ProgressImpl(mCurrentIndex,mFiles.size(),Progress.ENTITIES)};
    }

    /**
     * Returns the number of documents in the collection.
     *
     * The total number of documents in the collection.
     */
    public int getNumberOfDocuments() {
    	return mFiles.size();
    }

}
