package uk.ac.fenbelia.readers;

import Causality.readers.ReaderFromCausalityAnnotations;
import Causality.types.CausalityElement;
import Causality.types.CausalityEvent;
import Causality.types.CausalityTerm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.document.Fragment;
import org.ixnomex.shared.semantic.DiscourseElement;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import uk.ac.fenbelia.CausalConnective;
import uk.ac.fenbelia.DiscourseArgument;
import uk.ac.fenbelia.DiscourseRelation;

/**
 * Collection Reader reads BioCause Discourse Relations from text files and their .ann annotation files.
 */
public class BioCauseReader extends CollectionReader_ImplBase {

	public static final String PARAM_INPUTDIR = "BaseDirectory";

	public static final String PARAM_ENCODING = "Encoding";

	public static final String PARAM_LANGUAGE = "Language";

	public static final String PARAM_SUBDIR = "BrowseSubdirectories";

	private ArrayList<File> mFiles;

	private String mEncoding;

	private String mLanguage;

	private Boolean mRecursive;

	private int mCurrentIndex;



	/**
	 * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
	 */
	public void initialize() throws ResourceInitializationException {
		// BaseDirectory must be set. Surrounding whitespace is trimmed before the path is checked.
		File directory = new File(((String) getConfigParameterValue(PARAM_INPUTDIR)).trim());
		mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
		mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);
		mRecursive = (Boolean) getConfigParameterValue(PARAM_SUBDIR);
		// An absent BrowseSubdirectories parameter means no recursion. Without this default, the
		// unboxing in addFilesFromDir would fail.
		if (mRecursive == null) {
			mRecursive = false;
		}

		mCurrentIndex = 0;
		// if input directory does not exist or is not a directory, throw exception
		if (!directory.exists() || !directory.isDirectory()) {
			throw new ResourceInitializationException(ResourceConfigurationException.DIRECTORY_NOT_FOUND, new Object[] { PARAM_INPUTDIR,
					this.getMetaData().getName(), directory.getPath() });
		}
		// get list of files
		mFiles = new ArrayList<File>();
		addFilesFromDir(directory);
	}

	/**
	 * Collects every non-annotation file under dir in the order listFiles returns them. That order
	 * is not specified, so document order may vary between systems.
	 */
	private void addFilesFromDir(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (mRecursive) {
					addFilesFromDir(files[i]);
				}
			} else {
				// A name is skipped only if it ends in ".ann" or ".conf", so "x.annotated.txt" is
				// kept.
				if (!files[i].getName().endsWith(".ann") && !files[i].getName().endsWith(".conf"))
					mFiles.add(files[i]);
			}
		}
	}

	/**
	 * @see org.apache.uima.collection.CollectionReader#hasNext()
	 */
	public boolean hasNext() {
		if (mCurrentIndex < mFiles.size()) {
			return true;
		}

		return false;
	}

	
	/**
	 * Keeps only terms of type "Causality". The returned connectives are not added to the indexes,
	 * and an empty input list gives an empty vector.
	 */
	public Vector<CausalConnective> getListOfDiscourseConnectives(ArrayList<CausalityTerm> listOfTerms,JCas jcas ){
		Vector<CausalConnective> listOfUIMACausalityTerms= new Vector<CausalConnective>();
		
		//Get  list of terms and convert each CausalityTerm to a CausalConnective. 
		for (int i =0;i<listOfTerms.size();i++)
		{
			//Selection Process
			if(listOfTerms.get(i).getType().equals("Causality"))
			{
				CausalityTerm causalityTerm = listOfTerms.get(i);
				CausalConnective uimaCausalityTerm = new CausalConnective(jcas);
				uimaCausalityTerm.setBegin(causalityTerm.getStart());
				uimaCausalityTerm.setEnd(causalityTerm.getFinish());
				uimaCausalityTerm.setId(causalityTerm.getId());
				uimaCausalityTerm.setCoveredText(causalityTerm.getText());
				
				listOfUIMACausalityTerms.add(uimaCausalityTerm);
				
			}
		}
		return listOfUIMACausalityTerms;
		
	}
	
	/**
	 * Keeps only terms of type "Span" or "Fact". The returned arguments are not added to the
	 * indexes.
	 */
	public Vector<DiscourseArgument> getListOfDiscourseArguments(ArrayList<CausalityTerm> listOfTerms,JCas jcas ){
		Vector<DiscourseArgument> listOfUIMACausalityTerms= new Vector<DiscourseArgument>();
		
		//Get  list of terms and convert each CausalityTerm to a DiscourseArgument. 
		for (int i =0;i<listOfTerms.size();i++)
		{
			//Selection Process
			if(listOfTerms.get(i).getType().equals("Span") || listOfTerms.get(i).getType().equals("Fact") )
			{
				CausalityTerm causalityTerm = listOfTerms.get(i);
				DiscourseArgument uimaCausalityTerm = new DiscourseArgument(jcas);
				uimaCausalityTerm.setBegin(causalityTerm.getStart());
				uimaCausalityTerm.setEnd(causalityTerm.getFinish());
				uimaCausalityTerm.setId(causalityTerm.getId());
				uimaCausalityTerm.setCoveredText(causalityTerm.getText());
				
				listOfUIMACausalityTerms.add(uimaCausalityTerm);
				
			}
		}
		return listOfUIMACausalityTerms;
		
	}


	/**
	 * The array has one new CausalConnective per trigger, in trigger order. An event with no
	 * triggers gives a zero-length array.
	 */
	public FSArray getFSArrayOfDiscourseConnectives (CausalityEvent event,JCas jcas)
	{
		//Get the list of discoure connectives.
		ArrayList<CausalityTerm> listOfDiscourseConnectives = event.getTrigger();
		
		//Convert to FSArray of discourse connectives
		FSArray fsArrayOfDiscourseConnectives= new FSArray(jcas, listOfDiscourseConnectives.size());
		for (int i=0; i<listOfDiscourseConnectives.size();i++)
		{
			//Converting discourse Connectives to UIMA CausalConnectives.
			CausalConnective discourseConnective = new CausalConnective(jcas);
			discourseConnective.setBegin(listOfDiscourseConnectives.get(i).getStart());
			discourseConnective.setEnd(listOfDiscourseConnectives.get(i).getFinish());
			discourseConnective.setId(listOfDiscourseConnectives.get(i).getId());
			discourseConnective.setCoveredText(listOfDiscourseConnectives.get(i).getText());
			
			fsArrayOfDiscourseConnectives.set(i, discourseConnective);
			
		}
		
		return fsArrayOfDiscourseConnectives;
	}
	
	
	/**
	 * The array has one new DiscourseArgument per A1 (cause) term, in list order.
	 */
	public FSArray getFSArrayOfDiscourseArguments1 (CausalityEvent event,JCas jcas)
	{
		//Get the list of discourse arguments 1
		ArrayList<CausalityTerm> listOfDiscourseArguments1 = event.getA1();
		//Convert to FSArray of Discourse arguments
		FSArray fsArrayOfDiscourseArguments1= new FSArray(jcas,listOfDiscourseArguments1.size());
		
		//Convert to UIMA DiscourseArguments
		for (int i=0; i<listOfDiscourseArguments1.size();i++)
		{
			DiscourseArgument discourseArgument1 = new DiscourseArgument(jcas);
			discourseArgument1.setBegin(listOfDiscourseArguments1.get(i).getStart());
			discourseArgument1.setEnd(listOfDiscourseArguments1.get(i).getFinish());
			discourseArgument1.setId(listOfDiscourseArguments1.get(i).getId());
			discourseArgument1.setCoveredText(listOfDiscourseArguments1.get(i).getText());
			
			fsArrayOfDiscourseArguments1.set(i, discourseArgument1);
		}
		
		return fsArrayOfDiscourseArguments1;
	}
	
	
		/**
		 * The array has one new DiscourseArgument per A2 (effect) term, in list order.
		 */
		public FSArray getFSArrayOfDiscourseArguments2 (CausalityEvent event,JCas jcas)
		{
			//Get the list of discourse arguments 2
			ArrayList<CausalityTerm> listOfDiscourseArguments2 = event.getA2();
			//Convert to FSArray of Discourse arguments
			FSArray fsArrayOfDiscourseArguments2= new FSArray(jcas,listOfDiscourseArguments2.size());
			
			//Convert to UIMA DiscourseArguments
			for (int i=0; i<listOfDiscourseArguments2.size();i++)
			{
				DiscourseArgument discourseArgument2 = new DiscourseArgument(jcas);
				discourseArgument2.setBegin(listOfDiscourseArguments2.get(i).getStart());
				discourseArgument2.setEnd(listOfDiscourseArguments2.get(i).getFinish());
				discourseArgument2.setId(listOfDiscourseArguments2.get(i).getId());
				discourseArgument2.setCoveredText(listOfDiscourseArguments2.get(i).getText());
			
				fsArrayOfDiscourseArguments2.set(i, discourseArgument2);

			}
			
			return fsArrayOfDiscourseArguments2;
		}
	
	
	/**
	 * These fields are overwritten for every event, so they only hold the last event's objects
	 * after getNext returns.
	 */
	LinkedAnnotationSet linkedAnnotationSet1;
	LinkedAnnotationSet linkedAnnotationSet2;
	FSArray array;
	FSArray fsArray1;
	FSArray fsArray2;
	
	// Reads the files from BioCause Folder and classify them into 
	//separate UIMA Components and add them to the CAS
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		// open input stream to file
		File file = mFiles.get(mCurrentIndex++);
		String text = FileUtils.file2String(file, mEncoding);

		// The Discourse Type System holds 
		//"Discourse Connectives",
		//"Discourse Arguments",
		//"Discourse Relation",
		//"LinkedAnnotationSet"
		//"Discourse Element" 
		
		
		// put document text in JCas
		jcas.setDocumentText(text);

		// set language if it was explicitly specified as a configuration parameter
		if (mLanguage != null) {
			((DocumentAnnotation) jcas.getDocumentAnnotationFs()).setLanguage(mLanguage);
		}
		
	
		
		//Reading the causality elements-Get the map	
		ReaderFromCausalityAnnotations reader = new ReaderFromCausalityAnnotations(); //creating instance of CausalityReader
		
		
		// The annotation file is found by cutting the last four characters off the text file's
		// name and adding ".ann" in the same folder, so "PMC123.txt" pairs with "PMC123.ann". This
		// assumes a three-letter extension, and a name shorter than four characters makes
		// substring throw.
		File annFile = new File(file.getParent()+"/"+ file.getName().substring(0,(
				file.getName().length() - 4)) + ".ann"); //Specify the .ann file(Filename.ann form BioCause Folder)
		

		//List of causality elements.
		TreeMap<String,CausalityElement> mapOfCausalityElements = (TreeMap) reader.readAnnotationFile(annFile); //list of elements generated by the reader, this includes triggers, arguments, causal events.
		
		// Maps each annotation id to the connective or argument built for it. The first pass must
		// finish before the second, because events look up their trigger and arguments here by id,
		// and those ids can sort after the event's own id.
		HashMap <String,DiscourseElement>  mapOfUIMADiscourseElementsWithIDS = new HashMap<String,DiscourseElement>();
		
		
		//Iterate through all the causalityElement Map and extract instances of causalityTerms.
		Iterator iterator = mapOfCausalityElements.entrySet().iterator();
        // First pass: turns every "Causality" term into an indexed CausalConnective and every
        // "Span" or "Fact" term into an indexed DiscourseArgument. Terms of other types are
        // ignored.
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator.next();
            String id = (String) pairs.getKey();
            CausalityElement causalityElement = (CausalityElement)pairs.getValue();
            
            //Check for instances of CausalityTerm : This includes discourse connectives and discourse arguments.
            if (causalityElement instanceof CausalityTerm)
            {
            	 CausalityTerm causalityTerm = (CausalityTerm) causalityElement;
            	 DiscourseElement uimaDiscourseElement = new DiscourseElement(jcas);
            	 uimaDiscourseElement.setId(causalityTerm.getId());
            	 // Getting causality Terms including DiscourseConnectives or DiscourseArguments.
            	 if(causalityTerm.getType().equals("Causality"))
            	 {
            		
            		 // Each term becomes one fragment covering start to finish, and the annotation
            		 // takes its begin and end from that fragment.
            		 FSArray listOfFragments = new FSArray(jcas,1);
            		 Fragment f = new Fragment(jcas);
            		 f.setBegin(causalityTerm.getStart());
            		 f.setEnd(causalityTerm.getFinish());
            		 listOfFragments.set(0, f);
            		 
            		 CausalConnective uimaDiscourseConnective = new CausalConnective(jcas);
            		 uimaDiscourseConnective.setListOfFragments(listOfFragments);
            		 uimaDiscourseConnective.setBegin(f.getBegin());
            		 uimaDiscourseConnective.setEnd(f.getEnd());
            		 
            		 //Set the id of the causalityTerm to the discourse Connective also!!!
            		 uimaDiscourseConnective.setId(causalityTerm.getId());
            		 uimaDiscourseConnective.setCoveredText(causalityTerm.getText());
            		 //Adds to CAS
            		 uimaDiscourseConnective.addToIndexes();
            		 //stores in HashMap with discourseElements.
            		 mapOfUIMADiscourseElementsWithIDS.put(causalityTerm.getId(), uimaDiscourseConnective);
          		 
            	 }
            	 else if(causalityTerm.getType().equals("Span") || causalityTerm.getType().equals("Fact")){
            		 
            		 FSArray listOfFragments = new FSArray(jcas,1);
            		 Fragment f = new Fragment(jcas);
            		 f.setBegin(causalityTerm.getStart());
            		 f.setEnd(causalityTerm.getFinish());
            		 listOfFragments.set(0, f);
            		 
            		 DiscourseArgument uimaDiscourseArgument = new DiscourseArgument(jcas);
            		 uimaDiscourseArgument.setListOfFragments(listOfFragments);
            		 uimaDiscourseArgument.setBegin(f.getBegin());
            		 uimaDiscourseArgument.setEnd(f.getEnd());
            		 //Set the id of the causalityTerm to the discourse Args also!!!
            		 uimaDiscourseArgument.setId(causalityTerm.getId());
            		 uimaDiscourseArgument.setCoveredText(causalityTerm.getText());
            		 //Adds to CAS
            		 uimaDiscourseArgument.addToIndexes();
            		 //stores in HashMap with discourseElement.
            		 mapOfUIMADiscourseElementsWithIDS.put(causalityTerm.getId(), uimaDiscourseArgument);
          		 
            	 }
            	 
            	 
            	 
            }
            
            
        }
      
      //********************************************CREATING DISCOURSE ELEMENTS******************************************************************// 

		//Iterate through all the Causal Elements to detect causal events.
		Iterator iterator2 = mapOfCausalityElements.entrySet().iterator();
        // Second pass: builds one DiscourseRelation per CausalityEvent from the elements made in
        // the first pass.
        while (iterator2.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator2.next();
            String id = (String) pairs.getKey();
            CausalityElement causalityElement = (CausalityElement)pairs.getValue();
            
          //Check if it is an instance  CausalityEvent.
            if (causalityElement instanceof CausalityEvent)	{
            	
            	CausalityEvent causalityEvent = (CausalityEvent) causalityElement;
            	//Get list of discourse Connectives , get a list of Discourse Arguments1 and then ,
            	//get a list of discourse Arguments2
            	FSArray fsArrayOfDiscourseConnectives = getFSArrayOfDiscourseConnectives (causalityEvent,jcas);
            	FSArray fsArrayOfDiscourseArguments1 = getFSArrayOfDiscourseArguments1 (causalityEvent,jcas);
            	FSArray fsArrayOfDiscourseArguments2 = getFSArrayOfDiscourseArguments2 (causalityEvent,jcas);
            
            
            	// Slot 0 holds the cause link set and slot 1 the effect link set. Both are
            	// attached to the event's first connective.
            	array= new FSArray(jcas ,2);
            	DiscourseRelation discourseRelation = new DiscourseRelation(jcas);
            	ArrayList<CausalityTerm> listOfTriggers = causalityEvent.getTrigger();
            	ArrayList<CausalityTerm> listOfEffects =causalityEvent.getA2();
            	ArrayList<CausalityTerm> listOfCauses  = causalityEvent.getA1();

            	//Obtain relevant discourse connective fro the HashMap ,Key:Id associated with CausalityTerm
            	//Only trigger attached to an Id is considered.
            	
            	CausalConnective uimaDiscourseConnective = (CausalConnective)mapOfUIMADiscourseElementsWithIDS.get(listOfTriggers.get(0).getId());
            	//Obtain relevant discourse Arguments1 and Arguments2 from the HashMap , Key: Id associated with CausalityTerm
            	//Only first element of cause and first element of first element of effect is considered
            	DiscourseArgument uimaDiscourseArgument1 = (DiscourseArgument)mapOfUIMADiscourseElementsWithIDS.get(listOfCauses.get(0).getId());
            	// Only the first trigger, first cause (A1) and first effect (A2) are linked here,
            	// so every event needs at least one of each or get(0) throws. The casts rely on
            	// the trigger id naming a "Causality" term and the argument ids naming "Span" or
            	// "Fact" terms.
            	DiscourseArgument uimaDiscourseArgument2 = (DiscourseArgument)mapOfUIMADiscourseElementsWithIDS.get(listOfEffects.get(0).getId());

          
            	//Create LinkedAnnotationSet 	
            	linkedAnnotationSet1 = new LinkedAnnotationSet(jcas);
            	linkedAnnotationSet1.addToIndexes();       	
            	fsArray1= new FSArray(jcas,2);
            	fsArray1.addToIndexes();
             	//add discourseConnective and discourseAergument1 to fsArray1. 
            	linkedAnnotationSet1.setLinkedAnnotations(fsArray1);
            	ExternalReference externalReference = new ExternalReference(jcas);
             	externalReference.addToIndexes();
            	externalReference.setNamespace("BioCause");
            	// The cause and effect sets differ only by this ID, "Cause" or "Effect", under the
            	// "BioCause" namespace.
            	externalReference.setID("Cause");
            	linkedAnnotationSet1.setLinkingRelation(externalReference);
            	
            	// In each link set, slot 0 is the connective and slot 1 is the argument.
            	fsArray1.set(0, uimaDiscourseConnective);
            	fsArray1.set(1, uimaDiscourseArgument1);
            	array.set(0, linkedAnnotationSet1);
            	
           		
            	linkedAnnotationSet2 = new LinkedAnnotationSet(jcas);
            	linkedAnnotationSet2.addToIndexes();         	
            	fsArray2 = new FSArray(jcas,2);
            	fsArray2.addToIndexes();
            	//add discourseData to fsArray
            	linkedAnnotationSet2.setLinkedAnnotations(fsArray2);
            	ExternalReference externalReference2 = new ExternalReference(jcas);
            	externalReference2.addToIndexes();
            	externalReference2.setNamespace("BioCause");
            	externalReference2.setID("Effect");
            	linkedAnnotationSet2.setLinkingRelation(externalReference2);
            	
            	fsArray2.set(0, uimaDiscourseConnective);
            	fsArray2.set(1, uimaDiscourseArgument2);
            	array.set(1, linkedAnnotationSet2);
            	  
            	//setting the LinkedAnnotationSetRoperty.
            	FSArray existingSets = uimaDiscourseConnective.getLinkedAnnotationSets();
            	if (existingSets != null) {
            		FSArray merged = new FSArray(jcas, existingSets.size() + 2);
            		merged.copyFromArray(existingSets.toArray(), 0, 0, existingSets.size());
            		merged.set(existingSets.size(), linkedAnnotationSet1);
            		merged.set(existingSets.size() + 1, linkedAnnotationSet2);
            		array = merged;
            	}
            	uimaDiscourseConnective.setLinkedAnnotationSets(array);
            	// These lists hold fresh copies built by the helper methods. They are separate
            	// from the indexed elements made in the first pass, have no fragment list and are
            	// not added to the indexes themselves.
            	discourseRelation.setConnectiveList(fsArrayOfDiscourseConnectives);
            	discourseRelation.setArgument1List(fsArrayOfDiscourseArguments1);
                discourseRelation.setArgument2List(fsArrayOfDiscourseArguments2);
                
                //Setting the Name of the Causality event as the ID.
                discourseRelation.setId(causalityEvent.getId());
                
                // Every relation read from these files gets the single type "Causality".
                StringArray relationTypes = new StringArray(jcas,1);
                relationTypes.set(0, "Causality");
                discourseRelation.setRelationTypes(relationTypes);
                
                discourseRelation.addToIndexes();
                
                
            }
        }
		
		
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
		srcDocInfo.setUri(file.getAbsoluteFile().toURL().toString());
		// Each file is read whole as one document, so the offset is always 0.
		srcDocInfo.setOffsetInSource(0);
		// This is the file's length in bytes. It can differ from the length of the decoded text
		// when the encoding uses more than one byte per character.
		srcDocInfo.setDocumentSize((int) file.length());
		// mCurrentIndex was already incremented, so this is true only for the final file in the
		// list.
		srcDocInfo.setLastSegment(mCurrentIndex == mFiles.size());
		srcDocInfo.addToIndexes();


	}

	public void close() throws IOException {
	}

	public Progress[] getProgress() {
		// Progress counts files handed out against the total found at initialization.
		return new Progress[] { new ProgressImpl(mCurrentIndex, mFiles.size(), Progress.ENTITIES) };
	}

	public int getNumberOfDocuments() {
		return mFiles.size();
	}



}
