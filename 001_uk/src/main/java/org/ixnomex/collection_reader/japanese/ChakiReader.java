package org.ixnomex.collection_reader.japanese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.analysis_engine.japanese.JapanesePOSandConjugateMapper;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.japanese.syntactic.CabochaGroup;
import org.ixnomex.shared.japanese.syntactic.CabochaLink;
import org.ixnomex.shared.japanese.syntactic.CabochaSegment;
import org.ixnomex.shared.japanese.syntactic.ExtraSegment;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.Person;
import org.ixnomex.shared.semantic.Place;
import org.ixnomex.shared.semantic.Title;
import org.ixnomex.shared.syntactic.Dependency;

/**
 * This is a uima CollectionReader which reads input files of the CHAKI trained tagger format
 * and creates a JCAS for each document. An exception is printed when the JCas could not be obtained.
 */
public class ChakiReader extends CollectionReader_ImplBase{
	
	// the current file index
	private int currentFileIndex = 0;
	// the input file list
	private File[] inputFileList;
	// the current document index
	private int currentDocIndex = 0;
	// the number of documents in the current file
	private int currentFileMaxDocNum = Integer.MAX_VALUE;
	// the array list which stores input line as string
	private ArrayList<String> inputLines = new ArrayList<String>();
	// the 2-dimension which stores linse 
	private ArrayList<ArrayList<String>> docLines = new ArrayList<ArrayList<String>>();
	
	// the array list which has headers of documents
	private ArrayList<String> docInfos = new ArrayList<String>();
	// an array of the japanese sentences in a string format.
	private ArrayList<String> japaneseSentences = new ArrayList<String>();
	// the hashmap stores morpheme objects
	// the key is the numbered segment line followed by the morpheme line
	private HashMap<String,Morpheme> morphemeHm = new HashMap<String,Morpheme>();
	/**
	 * The encoding of the corpus inputs, e.g. "UTF-8"
	 */
	public final static String PARAM_INPUTENCODE = "input_encode";
	private String inputEncode;
	
	public final static String PARAM_INPUTDIRECTORY = "input_directory";
	private String inputDirectory;
	
	// the delimiter containing one tab is used for enteny separation
	private final static String ENTRY_SEPARATOR = "\t";
	// the delimiter containing multiple tabs
	private final static String MORPHEME_SEPARATOR = "\t\t\t\t\t\t\t";
	
	
	
	private int beginOfCurrentSentence;
	private int currentPosition;
	
	/**
	 * initialize the CollectionReader and list the files of the input directory.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		// Always do super.initialize
		super.initialize();

		// Get config. parameter values
		UimaContext aContext = super.getUimaContext();

		inputEncode = (String) aContext.getConfigParameterValue(
				PARAM_INPUTENCODE);
		
		inputDirectory = (String) aContext.getConfigParameterValue(
				PARAM_INPUTDIRECTORY);

		// read whole files
		// Get all the data input files.
		File file = new File(inputDirectory);
		// Files are read in whatever order listFiles returns, which is not fixed, and every entry
		// is opened as an input file.
		inputFileList = file.listFiles();
		
		if(inputFileList.length > 0){
			// set the current file index
			currentFileIndex = 0;			
		}
	}
	

	/**
	 * Fill the given CAS with the next document and its annotations
	 */
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		try {
			JCas jCas = cas.getJCas();
			
			japaneseSentences = new ArrayList<String>();
			// is the document that the current process read started?
			boolean  isDocStartedBoolean = false;
			// if the current docoument is the head of the input file
			// read the whole document into the docLines variable
			if(currentDocIndex == 0){
				// init
				inputLines = new ArrayList<String>();
				// The per-file buffers are rebuilt only when the first document of a file is
				// requested; later documents of the same file reuse them.
				docLines = new ArrayList<ArrayList<String>>();
				docInfos = new ArrayList<String>();
				
				// init done
				// read the current file
				FileInputStream fileInputStream = new FileInputStream(inputFileList[currentFileIndex].toString());          
				try {
				// An encoding name that Java does not support makes this constructor throw
				// UnsupportedEncodingException.
				InputStreamReader inFile = new InputStreamReader(fileInputStream, inputEncode);             
			    BufferedReader inBuffer = new BufferedReader(inFile);               
			
			    String inputCurrentLine = null;
			    // current document starts here
			    ArrayList<String> curDocLines = new ArrayList<String>();
			    while((inputCurrentLine = inBuffer.readLine()) != null){
			    	inputLines.add(inputCurrentLine);
			    	// judge if the current line is head of a document
			    	// if so, 
			    	// store the last document, then create a new document
			    	if(isDocStarted(inputCurrentLine)){
			    		// the current line is the beginning of a doc,
			    		// so before creating a new doc, first store the last doc
			    		if(isDocStartedBoolean){
			    			// store
			    			docLines.add(curDocLines);
			    			// update the doccument
			    			curDocLines = new ArrayList<String>();
			    		}else{
			    			// the first doc starts
			    			isDocStartedBoolean = true;
			    			
			    		}
			    		 
			    	}
			    	// the doc info is saved
			    	if(isLineADocInfo(inputCurrentLine)){
			    		// DOCID lines are kept apart here and never reach the document text.
			    		docInfos.add(inputCurrentLine);
			    		
			    	}else{
			    		// the current line is not a header of a doc
			    		// add the lint to the current doc
			    		curDocLines.add(inputCurrentLine);
			    	}
			    }
			    // current file ends
			    
			    // store the last document
		    	docLines.add(curDocLines);
		    	
			    // close and clear
			    inBuffer.close();
				} finally {
					fileInputStream.close();
				}
			    // current file has how many docs
			    currentFileMaxDocNum = docLines.size();
			    
			    
			}
			
			
			
		    // set up the source document
		    SourceDocumentInformation sourceDocInfo = new SourceDocumentInformation(jCas);
	    	// docInfos and docLines share one index, which requires exactly one DOCID line per
	    	// document.
	    	sourceDocInfo.setUri(getDocumentInfo(docInfos.get(currentDocIndex)));
			sourceDocInfo.addToIndexes();
	    	
	    	ArrayList<String> curWorkingDocLines = docLines.get(currentDocIndex);
	    	String jcasText = "";
	    	// documentText
		    for(int i=0;i<curWorkingDocLines.size();i++){
		    	// Only morpheme lines contribute, and their first columns are joined with no
		    	// separator, so every offset below is a plain character count into this string.
		    	if(curWorkingDocLines.get(i).indexOf("#!") != 0 && 
		    			curWorkingDocLines.get(i).indexOf("*") != 0 && 
		    			!curWorkingDocLines.get(i).equals("EOS")){
		    		for (String morphemeDescription : curWorkingDocLines.get(i).split(MORPHEME_SEPARATOR)) {
		    			jcasText += morphemeDescription.split(ENTRY_SEPARATOR)[0];
		    		}
		    	}
		    	
		    }
		    // The text has to be set before any morpheme is created, because sentence annotations
		    // read their covered text from it when they are made.
		    jCas.setDocumentText(jcasText);
		    
		    
		    // Sentence and morpheme positions restart at 0 for each document.
		    beginOfCurrentSentence = 0;
		    currentPosition = 0;
		    
		    
		    
		    // create morpheme from line
	    	int endOfLastMorpheme=0;
	    	// Reset together with endOfLastMorpheme so that the scaled offsets start from 0 for
	    	// each document.
	    	curMorphemeStart = 0;
	    	// the variable curSegmentLine has segment line
	    	String curSegmentLine = "";
		    for(int i=0;i<curWorkingDocLines.size();i++){
		    	// if the current line is a segmentLine
		    	if(curWorkingDocLines.get(i).indexOf("*") == 0){
		    		curSegmentLine = i + curWorkingDocLines.get(i);
		    		
		    	}
		    	
		    	// if the current line is not a segment,
		    	// which means the line contains morphemes
		    	if(curWorkingDocLines.get(i).indexOf("*") != 0 && 
		    			curWorkingDocLines.get(i).indexOf("EOS") != 0 && 
		    			curWorkingDocLines.get(i).indexOf("#!") != 0){
		    		

		    		
		    		// モルのスライス
		    		// split one morpheme from one line and then save it in the array
		    		// various morphemes might be saved
		    		String[] morphemes = curWorkingDocLines.get(i).split(MORPHEME_SEPARATOR);
		    		// for each morpheme related to this line,
		    		// set any attributes to the current morpheme object
		    		for (String morphemeDescription : morphemes) {
		    			// A piece equal to EOS is skipped, so sentence ends never become
		    			// morphemes.
		    			if (!morphemeDescription.equals("EOS")) {
			    			endOfLastMorpheme = createMorphemeFromDescription(morphemeDescription, jCas, endOfLastMorpheme, curSegmentLine);
		    			}
		    		}
		    	}
		        
		    }
		    
		    if(isBIOStarted){
		    	addBIOAnnotation(jCas);
		    	isBIOStarted = false;
		    }
		    // create segments from each lines
		    this.surface ="";
		    cSegment = null;
		    map.clear();
		    map2.clear();
		    // Segment offsets restart at 0 for each document.
		    index = 0;
		    
		    // for the index of the current Cabocha
		    int cabochaSegmentHeadIndex = 0;
		    int cabochaSegmentFunctionIndex = 0;
		    int cntInSegment = 0;
		    
		    String curSegmentLine2 = "";
		    
		    for(int i = 0; i < curWorkingDocLines.size();i++)    {
		    	String line = curWorkingDocLines.get(i);
		    	String[] lineData = line.split(MORPHEME_SEPARATOR);
		    	// if the current line is EOS, reset things
    			if (line.equals("EOS")) {
    				// This closes the sentence's last segment first. Dependencies copy their span
    				// from the source segment, so it has to run before the loop.
    				setIndex(jCas);
    				

    				int cnt = 0;
                    for (CabochaSegment i2: cMap.keySet()) {
                    	cnt++;
                    	int dependTo = cMap.get(i2);
                		if (dependTo == -1) {
                			continue;
                		}
                		
                		CabochaSegment tosegment = cMap2.get(dependTo);
                		Dependency dependency = new Dependency(jCas);
                		dependency.setBegin(i2.getBegin());
                		dependency.setEnd(i2.getEnd());
                		dependency.setSource(i2);
                		dependency.setTarget(tosegment);
                		dependency.addToIndexes();
                    }
                    
                    this.surface ="";
            	    cSegment = null;
            	    cMap.clear();
            	    cMap2.clear();

                    continue;
    			
    			// if the current line is not the line indicates the beginning of the sentence
    			} else if (line.indexOf("#") == 0) {
    			} else {
                    // Create CaboChaSegment
    				String[] split = line.split("\\s+");
    				// Segment lines look like "* 0 1D 2/3 0.5": the id, the parent id with a
    				// one-character suffix, the head/function morpheme positions, and a confidence
    				// read from the fifth token.
    				if (split.length > 3 && split[0].equals("*") && Pattern.matches("\\d+", split[1]) && Pattern.matches("[-]?\\d+.", split[2])) {
    					// set the index to the previous segment
    					if(cSegment != null){
    						// set the current index indicating the end of the last Morpheme geneerated
        					setIndex(jCas);
    					}
        				// CabochaSegment is a span
        				cSegment = new CabochaSegment(jCas);
        				
        				AnnotationMetadata annotationMetadata = new AnnotationMetadata(jCas);
        				annotationMetadata.setConfidence(Float.valueOf(split[4]));
        				cSegment.setMetadata(annotationMetadata);
        				
        				// set head index of this segment
        				cabochaSegmentHeadIndex = getCabochaSegmentHeadIndex(split[3]);
        				
        				// set function index of this segment
        				cabochaSegmentFunctionIndex = getCabochaSegmentFunctionIndex(split[3]);
        				
        				
        				cntInSegment = 0;
        				
                        cSegment.addToIndexes();
                        // The suffix is cut off before parsing. "-1D" gives -1, which marks a
                        // segment with no parent; such segments are skipped when dependencies are
                        // built.
                        cMap.put(cSegment, Integer.parseInt(split[2].substring(0, split[2].length()-1)));
                        // Ids are unique only within a sentence, which is why both maps are
                        // cleared at each EOS.
                        cMap2.put(Integer.parseInt(split[1]), cSegment);

                        curSegmentLine2 = i + line;
    				} else {
    					// get the segment by the segment line
    					if(cntInSegment == cabochaSegmentHeadIndex){
        					// head
    						Morpheme headMorpheme = morphemeHm.get(curSegmentLine2+line);
        					// Head and function are 0-based positions among the segment's morpheme
        					// lines, so "2/3" picks the third and fourth lines. The key is the
        					// segment line (prefixed by its line number, so that equal lines of
        					// other sentences do not clash) plus the whole line; it matches a
        					// stored key only when the line was not split by MORPHEME_SEPARATOR.
        					cSegment.setHead(headMorpheme);
        				}
    					if(cntInSegment == cabochaSegmentFunctionIndex){
        					// function
    						Morpheme functionMorpheme = morphemeHm.get(curSegmentLine2+line);
        					cSegment.setFunction(functionMorpheme);
        				}
    					
    					
    					cntInSegment++;
    					
    					// append the surface of this morpheme to the segment surface
    					String[] split2 = line.split("\\t");
    					// Segment offsets are sums of these surfaces, so they line up with
    					// morpheme offsets as long as morphemes are contiguous.
    					this.surface += split2[0];
    				}
    			
    			}
		    }
		    
		    
		    
		    
		    
		    // create extended cabocha annotations 
		    // the variable "japaneseIndex" indicates index of japanese sentences
		    int japaneseIndex = 0;
		    // a container of cabocha segment objects
		    ArrayList<ExtraSegment> extraSegmentContainer = new ArrayList<ExtraSegment>();
		    for(int i = 0; i < curWorkingDocLines.size();i++)    {
		    	// current line
		    	String line = curWorkingDocLines.get(i);
		    	String extendedCabochaTypeAndTag = getExtendedCabochaTagType(line);
		    	String extendedCabochaType = getExtendedCabochaType(line);
		    	
		    	// when a sentence ends
		    	if(line.equals("EOS")){
		    		// japaneseIndex counts EOS lines. It matches japaneseSentences only when each
		    		// EOS-terminated block produced exactly one sentence delimiter.
		    		japaneseIndex++;
		    		extraSegmentContainer.clear();
		    	}
		    	
		    	// the line is an extended cabocha line
		    	if(extendedCabochaType != null){
		    		
		    		// beginIndex and endIndex depends on the type
		    		int beginIndex = getExtendedCabochaIndex(line, "begin");
		    		int endIndex = getExtendedCabochaIndex(line, "end");
		    		// is line a segment?
		    		if(extendedCabochaType.equals("SEGMENT_S")){
		    			// SEGMENT_S numbers are character offsets within the current sentence's
		    			// text, so "#! SEGMENT_S TAG 0 5" covers its first five characters.
		    			String extrSegmentText = japaneseSentences.get(japaneseIndex).substring(beginIndex, endIndex);
		    			
		    			// create extra segments
		    			ExtraSegment extraSegment = new ExtraSegment(jCas);
		    			// The label is the tag part: "SEGMENT_S TAG" gives "TAG".
		    			String segmentLabel = getExtraSegmentLabel(extendedCabochaTypeAndTag);
		    			
		    			extraSegment.setLabel(segmentLabel);
		    			
		    			// set begin and end indexes
		    			extraSegment.setBegin(getExtendedCabochaDocOffsed(japaneseIndex) + beginIndex);
		    			// The document offset is the summed length of the earlier sentences. With
		    			// sentences of 10 and 8 characters, "0 5" in the third sentence maps to
		    			// 18..23.
		    			extraSegment.setEnd(getExtendedCabochaDocOffsed(japaneseIndex) + endIndex);
		    			
		    			extraSegment.addToIndexes();
		    			
		    			// add the segment to the container
		    			extraSegmentContainer.add(extraSegment);
		    			
		    			
		    		}else if(extendedCabochaType.equals("GROUP_S")){
		    			// group found, so need to set the elements
		    			
		    			CabochaGroup group = new CabochaGroup(jCas);
		    			
		    			String groupLabel = getCabochaGroupLabel(extendedCabochaTypeAndTag);
		    			group.setLabel(groupLabel);
		    			
		    			// For GROUP_S and LINK_S, the two numbers index extraSegmentContainer,
		    			// that is the SEGMENT_S lines seen earlier in the same sentence, counted
		    			// from 0. The container is emptied at each EOS.
		    			FSArray elements = new FSArray(jCas, 2);
		    			// this is okay for this case, bacause only two patterns should be used for group
		    			// so could be considered as fixed
		    			
		    			elements.set(0, extraSegmentContainer.get(beginIndex));
		    			elements.set(1, extraSegmentContainer.get(endIndex));
		    			group.setElements(elements);
		    			
		    			// set begin and end index
		    			group.setBegin(extraSegmentContainer.get(beginIndex).getBegin());
		    			group.setEnd(extraSegmentContainer.get(endIndex).getEnd());
		    			
		    			group.addToIndexes();
		    			
		    		}else if(extendedCabochaType.equals("LINK_S")){
		    			// link found
		    			CabochaLink link = new CabochaLink(jCas);
		    			
		    			link.setSource(extraSegmentContainer.get(beginIndex)); // the target begin same with the begin of the link
		    			
		    			link.setTarget(extraSegmentContainer.get(endIndex));
		    			
		    			UnknownDependencyLabel dependencyLabel = new UnknownDependencyLabel(jCas);
		    			dependencyLabel.setLabel(getExtraSegmentLabel(extendedCabochaTypeAndTag));
		    			link.setLabel(dependencyLabel);
		    			
		    			// set begin and end index
		    			// like the other dependencies, a link covers its source segment
		    			link.setBegin(extraSegmentContainer.get(beginIndex).getBegin());
		    			link.setEnd(extraSegmentContainer.get(beginIndex).getEnd());
		    			
		    			link.addToIndexes();
		    			
		    		}
		    		
		    		
		    	}
		    	
		    	
		    	
		    }
			
		    // check the condition and determine the current sentence index file
		    if(currentDocIndex < currentFileMaxDocNum -1){
		    	currentDocIndex++;
		    }else if(currentFileIndex < inputFileList.length -1){
		    	
		    	// re-init document index
		    	currentFileIndex++;
		    	currentDocIndex = 0;
		    	// Reset so that hasNext stays true until the next file has been read and counted.
		    	currentFileMaxDocNum = Integer.MAX_VALUE;
		    	
		    	// Clear
		    	inputLines = new ArrayList<String>();
				docLines = new ArrayList<ArrayList<String>>();
				
		    }
		    // if the last document of the last file was read, set currentDocIndex to (max+1)
		    // this is used to notify the completion of the current file
		    else if(currentFileIndex == inputFileList.length-1 && currentDocIndex == currentFileMaxDocNum -1){
		    	// currentDocIndex == currentFileMaxDocNum
		    	currentDocIndex++;
		    }
		    
		} catch (CASException e) {
			e.printStackTrace();
		}	
	}
	

	@Override
	public void close() throws IOException {
		
	}

	@Override
	public Progress[] getProgress() {
		return new Progress[] {new ProgressImpl(2, 5, Progress.ENTITIES)};
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		// currentFileMaxDocNum stays Integer.MAX_VALUE until a file has been read, so this is true
		// before the first document of each file is fetched.
		if(inputFileList.length > 0 && currentDocIndex < currentFileMaxDocNum -1){
			return true;
		}else if(currentFileIndex < inputFileList.length -1){
			// judge if this file has a next document
			return true;
	    }else if(currentFileIndex == inputFileList.length-1 && currentDocIndex == currentFileMaxDocNum -1){
	    	return true;
	    }
		return false;
	}
	
	// parse an array in formatted string to an array of strings
	private static String[] parseArray(String array) {
		String[] entries = array.split("/");
		// Brackets are stripped only when there are two or more entries: "[a/b]" gives "a" and
		// "b", while "[a]" stays "[a]".
		if (entries.length > 1) {
			entries[0] = entries[0].substring(1);
			String withClosingBracket = entries[entries.length - 1];
			entries[entries.length - 1] = withClosingBracket.substring(
					0, withClosingBracket.length() - 1);
		}
		for (int i = 0; i < entries.length; i++) {
			entries[i] = entries[i].trim();
		}
		return entries;
	}
	
	// Create an uima StringArray from a Java string array
	private StringArray createStringArray(JCas jCas, String[] strArray) {
		// Create an empty StringArray uima object
		StringArray strArrayUCompare = new StringArray(jCas, strArray.length);

		// Copy the strings
		strArrayUCompare.copyFromArray(strArray, 0, 0, strArray.length);
		return strArrayUCompare;
	}
	
	private int curMorphemeStart = 0;
	
	
	private int currentBIOIndex = 0;
	private String currentBIOSurface ="";
	// has current surface
	private String currentBIOType="";
	private Segment segment;
	
	private int createMorphemeFromDescription(String morphemeDescription, JCas jCas, int endOfLastMorpheme, String segmentLine){
		// the columns of a morpheme line are separated by tabs
		String[] morphemeSpec = morphemeDescription.split(ENTRY_SEPARATOR);
		
		// A piece with no tab produces no morpheme and leaves the running offsets untouched.
		if(morphemeSpec.length <= 1){
			return endOfLastMorpheme;
		}
		
		// columns
		String surfaceForm = morphemeSpec[0].trim();
		// A morpheme needs seven tab-separated columns: surface, readings, base form, POS,
		// conjugation type, conjugation form and BIO label.
		String[] allReadings = parseArray(morphemeSpec[1].trim());
		String baseForm = morphemeSpec[2].trim();
		// 品詞 名詞-1と分けたい★
		String posType = getPosType(morphemeSpec[3].trim());
		String posDetails = morphemeSpec[3].trim();
		// 活用タイプ
		String conjugateType = morphemeSpec[4].trim();
		// 活用形
		String conjugateForm = morphemeSpec[5].trim();
		
		// BIO label of named entities
		String BIOString = morphemeSpec[6].trim();

		// create new morpheme object
		int morphemeStart = curMorphemeStart;
		// Offsets here run at twice the surface length. For example, a 3-character surface
		// starting at 6 gives morphemeEnd 12. Only differences of these values are used below, so
		// the factor cancels out.
		int morphemeEnd = curMorphemeStart + surfaceForm.length() * 2;
		curMorphemeStart += surfaceForm.length() * 2;

		// Create new uima Morpheme object
		Morpheme newMorpheme = null;

		try {
			newMorpheme = JapanesePOSandConjugateMapper.getJapaneseMorpheme(jCas, posType, posDetails);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		
		
		
		
		newMorpheme.setConjugateType(conjugateType);
		
		// Set position
		int whitespacesCount = morphemeStart - endOfLastMorpheme;
		currentPosition += whitespacesCount;
		newMorpheme.setBegin(currentPosition);
		currentPosition += surfaceForm.length();
		newMorpheme.setEnd(currentPosition);


		// Set the strings
		newMorpheme.setSurfaceForm(surfaceForm);

		newMorpheme.setReadings(createStringArray(jCas, allReadings));

		newMorpheme.setBaseForm(baseForm);

		newMorpheme.setConjugateForm(conjugateForm);
		
		

		if (JapanesePOSandConjugateMapper.isSentenceDelimiterChaki(newMorpheme)) {
			
			
			JapaneseSentence sentence = new JapaneseSentence(jCas,
					beginOfCurrentSentence, currentPosition);
			
			sentence.addToIndexes();

			// add to the instance
			String coveredText = sentence.getCoveredText();
			this.japaneseSentences.add(coveredText);
			
			// The next sentence starts right after the delimiter; text after the last delimiter
			// forms no sentence.
			beginOfCurrentSentence = currentPosition;
		}
		
		// create morphemes with BIO
		BIOSolver(BIOString, surfaceForm, newMorpheme.getBegin(), jCas);
		
		// save the object to the hashmap
		// the key is the segment line followed by the morpheme line
		morphemeHm.put(segmentLine+morphemeDescription, newMorpheme);
		
		return morphemeEnd;
	}
	
	private void setIndex(JCas jCas){
		String docStr = jCas.getDocumentText();
		
		
		// set index to the current Segment object
		// Set the begin and end of the span annotation
		if(cSegment != null){
			cSegment.setBegin(index);
			// index runs over the whole document and is reset only in getNext, so each segment
			// begins where the previous one ended.
			cSegment.setEnd(index+surface.length());
			
		}
	
		// index     ... segment begin,end
        index += surface.length();
        surface = "";
		
	}
	
	private HashMap<Segment, Integer> map = new HashMap<Segment, Integer>();
    private HashMap<Integer, Segment> map2 = new HashMap<Integer, Segment>();
    
    private String surface = "";
    private int index = 0;
    

    private CabochaSegment cSegment;
    private HashMap<CabochaSegment, Integer> cMap = new HashMap<CabochaSegment, Integer>();
    private HashMap<Integer, CabochaSegment> cMap2 = new HashMap<Integer, CabochaSegment>();
	
	private String getPosType(String input){
		String rtString = "";

		// Keeps the text before the first hyphen: "A-B-C" gives "A", and a value without a hyphen
		// gives an empty string.
		int posOfBar = input.indexOf("-");
		if(posOfBar != -1){
			rtString = input.substring(0, posOfBar);
		}
		 
		return rtString;
	}
	
	
	
	
	
	private boolean isDocStarted(String line){
		// DOCID lines do not match, because the pattern needs a space right after DOC.
		Pattern pattern = Pattern.compile("#! DOC [0-9]+");
		Matcher matcher = pattern.matcher(line);
		if(matcher.find()){
			return true;
		}else{
			return false;
		}
	}
	
	// if the line is a document information line
	// #! DOCID	1	<Bib_ID>
	private boolean isLineADocInfo(String line){
		Pattern pattern = Pattern.compile("#! DOCID\t[0-9]+\t<Bib_ID>");
		Matcher matcher = pattern.matcher(line);
		if(matcher.find()){
			return true;
		}else{
			return false;
		}
	}
	
	// return the information of the current line
	// the information means:
	// "#! " will be removed
	// this line will be separated into several parts
	// e.g. #! SEGMENT_S TAG 0 5 => SEGMENT_S TAG
	private String getExtendedCabochaTagType(String line){
		// if  #! is not the head(0), then the line is not beginning of the sentence
		if(line.indexOf("#!") == 0){
			
			// The trailing space in the pattern means a line with nothing after the tag yields
			// null.
			Pattern pattern = Pattern.compile("#! (.+?) (.+?) ");
			Matcher matcher = pattern.matcher(line);
			if(matcher.find()){
				String type = matcher.group(1);
				String tag = matcher.group(2);
				
				if(type.equals("DOC")){
					return "DOC";
				}else{
					return type+" "+tag;
				}
				
			}else{
				return null;
			}
			
		
			
		}else{
			return null;
		}
	}
	// return the information of the extended cabocha tag
	// the returned value is the second term of the pattern
	// in the pattern: should bet one of #! DOC NUMBER, #! SEGMENT_S NUMBER NUMBER, #! GROUP_S NUMBER NUMBER, #! LINK_S NUMBER NUMBER
	// therefore, the returned value shoule be DOC, SEGMENT_S, GROUP_S, or LINK_S.
	// if the line is not the extended cabocah tag starter line, then null should be returned 
	private String getExtendedCabochaType(String line){
		// if  #! is not the head(0), then the line is not beginning of the sentence
		if(line.indexOf("#!") == 0){
			// #! DOC 1	<Bib_ID>
			Pattern pattern = Pattern.compile("#! (.+?) (.+?) ");
			Matcher matcher = pattern.matcher(line);
			if(matcher.find()){
				String type = matcher.group(1);
				String tag = matcher.group(2);
				
				if(type.equals("DOC")){
					return "DOC";
				}else{
					return type;
				}
				
			}else{
				return null;
			}
			
		
			
		}else{
			return null;
		}
	}
	
	// #! SEGMENT_S TAG 0 5 => begin 0, end 5
	private int getExtendedCabochaIndex(String line, String type){
		// Returns -1 when the line lacks two trailing numbers or when type is neither "begin" nor
		// "end".
		Pattern pattern = Pattern.compile("#! .+? .+? ([0-9]+) ([0-9]+)");
		Matcher matcher = pattern.matcher(line);
		if(matcher.find()){
			if(type.equals("begin")){
				return Integer.parseInt(matcher.group(1));
			}else if(type.equals("end")){
				return Integer.parseInt(matcher.group(2));
			}
		}else{
			// current line is not valid for this method,
			return -1;
		}
		return -1;
	}
	
	
	private boolean isBIOStarted = false;
	// check the BIO label with the surface
	// if the whole term is fixed, output the annotation
	private void BIOSolver(String BIOString, String surface, int beginIndex, JCas jCas){
		// O starts when the name or so not found
		// if found, then the curBIO is turned on
		// the type is found from B
		// next, the surface is added to the current surface
		// then, when O appears, which means the EOF of this entity, create an annotation.
		
		Pattern pattern = Pattern.compile("B-(.+)");
		// Any label containing "B-" opens an entity whose type is the rest of the label, and "I"
		// must be bare. An open entity is emitted when the next B or O arrives, or when the
		// document ends.
		Matcher matcher = pattern.matcher(BIOString);
		// if begin is found
		if(matcher.find()){
			// before creating a new annotation, if a previous BIO annotation is remaining 
			// (which means the previous I-... annotation hasn't been created)
			// create the annotation in advance.
			if(isBIOStarted){
				// A B right after another entity closes the earlier one first, so adjacent
				// entities stay separate.
				addBIOAnnotation(jCas);
				isBIOStarted = false;
			}
			// type is found
			currentBIOType = matcher.group(1);
			
			this.currentBIOSurface = surface;
			currentBIOIndex = beginIndex;
			
			isBIOStarted = true;
			return;
		}
		
		// if surface is inside an entity
		if(BIOString.equals("I")){
			// continue
			this.currentBIOSurface += surface;
			return;
		}
		
		if(BIOString.equals("O") && isBIOStarted){
			// finish and creat the annotation
			addBIOAnnotation(jCas);
			isBIOStarted = false;
			return;// finish just after if statement
		}
	
	
	
	}
	
	// use the current field value to create an annotation
	private void addBIOAnnotation(JCas jCas){
		// Types other than LOCATION, PERSON and TITLE produce no annotation. The end is the begin
		// plus the joined surface length, which matches the contiguous morpheme offsets.
		if(currentBIOType.equals("LOCATION")){
			// create place object
			Place place = new Place(jCas);
			// set
			place.setBegin(currentBIOIndex);
			place.setEnd(currentBIOIndex+currentBIOSurface.length());
			
			place.addToIndexes();
			
		}else if(currentBIOType.equals("PERSON")){
			// create person object
			Person person = new Person(jCas);
			// set
			person.setBegin(currentBIOIndex);
			person.setEnd(currentBIOIndex+currentBIOSurface.length());
			
			person.addToIndexes();
			
		}else if(currentBIOType.equals("TITLE")){
			Title title = new Title(jCas);
			// set
			title.setBegin(currentBIOIndex);
			title.setEnd(currentBIOIndex+currentBIOSurface.length());
			
			title.addToIndexes();
		}
	}
	
	// head index is the part before "/" in "head/function"
	private int getCabochaSegmentHeadIndex(String segmentTag){
		int seperatorIndex = segmentTag.indexOf("/");
		
		// "2/3" gives 2. A tag without "/" makes substring throw.
		String headIndex = segmentTag.substring(0, seperatorIndex);
		
		return Integer.parseInt(headIndex);
		
						
	}
	
	
	// function index is the part after "/" in "head/function"
	private int getCabochaSegmentFunctionIndex(String segmentTag){
		int seperatorIndex = segmentTag.indexOf("/");
		
		// With no "/", the index is -1, so the whole tag is parsed.
		String functionIndex = segmentTag.substring(seperatorIndex+1,segmentTag.length());
		return Integer.parseInt(functionIndex);
		
						
	}
	
	private String getAllUnTaggedStr(String info){
		
		Pattern pattern = Pattern.compile("<Bib_ID>(.+)</Bib_ID>");
		Matcher matcher = pattern.matcher(info);
		if(matcher.find()){
			return matcher.group(1);
		}else{
			return "";
		}
	}
	
	/**
	 * This relies on sentences covering the text without gaps, which holds because each sentence
	 * starts where the previous one ended.
	 */
	private int getExtendedCabochaDocOffsed(int japaneseIndex){
		int rtVal = 0;
		// sum the length
		for(int i=0;i<japaneseIndex;i++){
			rtVal += japaneseSentences.get(i).length();
		}
		
		return rtVal;
	}
	
	
	private String getDocumentInfo(String line){
		// The match is non-greedy, so the first closing tag ends the URI. The result is "" when
		// there is no tag.
		Pattern pattern = Pattern.compile("<Bib_ID>(.*?)</Bib_ID>");
		Matcher matcher = pattern.matcher(line);
		if(matcher.find()){
			return matcher.group(1);
		}else{
			return "";
		}
	}
	
	
	private String getCabochaGroupLabel(String s){
		Pattern pattern = Pattern.compile(".+?"+" (.+)");
		Matcher matcher = pattern.matcher(s);
		if(matcher.find()){
			return matcher.group(1);
		}else{
			return "";
			
		}
	}
	
	private String getExtraSegmentLabel(String s){
		Pattern pattern = Pattern.compile(".+?"+" (.+)");
		Matcher matcher = pattern.matcher(s);
		if(matcher.find()){
			return matcher.group(1);
		}else{
			return "";
			
		}
	}
}
