/*
 * Turns a directory of corpus XML files into UIMA CASes, one file per getNext call. The document
 * text comes from the raw file: its lines are joined, tags are stripped, entities are decoded and
 * ASCII spaces are removed. Annotations are built from a separate DOM parse whose character
 * offsets come from the start and end attributes of SUW elements, not from searching the text.
 * parseXML and parseQuote walk the tree recursively and pass a running position between them. Two
 * per-document maps are filled during the walk: one holds where open tags sit, by tagID, and one
 * holds morphemes by morphID, for later modality elements to use.
 */
package org.ixnomex.collection_reader.japanese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.japanese.document.Article;
import org.ixnomex.shared.japanese.document.Caption;
import org.ixnomex.shared.japanese.document.Cluster;
import org.ixnomex.shared.japanese.document.Figure;
import org.ixnomex.shared.japanese.document.FigureBlock;
import org.ixnomex.shared.japanese.document.ListItem;
import org.ixnomex.shared.japanese.document.NoteBody;
import org.ixnomex.shared.japanese.document.Paragraph;
import org.ixnomex.shared.japanese.document.Quote;
import org.ixnomex.shared.japanese.document.Sample;
import org.ixnomex.shared.japanese.document.Title;
import org.ixnomex.shared.japanese.semantic.modality.Modality;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.japanese.syntactic.morpheme.Numeral;
import org.ixnomex.shared.japanese.syntactic.morpheme.NumeralComplex;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * UIMA collection reader that moves through the files of the configured directory by a static
 * index and fills each CAS with text plus morpheme, numeral, sentence, layout-tag, quote and
 * modality annotations.
 */
public class BCCWJReader extends CollectionReader_ImplBase {
	
	
	/**
	 * Index of the next file to read. It is static, so every instance of the reader shares it.
	 * getNihongoString reads it, so it must not be advanced until the text has been read.
	 */
	private static int currentFileIndex = 0;
	/**
	 * Every entry listed in the configured directory, in the order File.listFiles returns them.
	 */
	private static File[] inputFileList;
	/**
	 * Text stored in the most recent CAS, kept after getNext returns.
	 */
	private static String documentText = "";
	/**
	 * CAS view for the current document. getNumeralComplexArray reads this field rather than
	 * taking a parameter, so getNext must set it before parsing starts.
	 */
	private static JCas jCas;
	/**
	 * Name of the configuration parameter that gives the charset used to read the raw file text.
	 */
	public static final String PARAM_INPUTENCODE = "InputEncoding";
/**
 * Name of the configuration parameter that gives the input directory path.
 */
public static final String PARAM_INPUTDIRECTORY = "Directory";
/**
 * Charset name handed to InputStreamReader for every file.
 */
private static String inputEncode;
	
	
	/**
	 * Reads both configuration parameters and lists the directory once, so files added later are
	 * not seen.
	 */
	@Override
    public void initialize() throws ResourceInitializationException {
	super.initialize();
	//get directory
    UimaContext aContext = super.getUimaContext();
	String inputDirectory = (String) aContext.getConfigParameterValue(PARAM_INPUTDIRECTORY);
	inputEncode = (String) aContext.getConfigParameterValue(PARAM_INPUTENCODE);
	//init
    File file = new File(inputDirectory);
	inputFileList = file.listFiles();
	// The static index is reset only when the directory has at least one entry.
	if(inputFileList.length>0){
	    currentFileIndex = 0;
	}
	
    }
    
    /**
     * Fills one CAS from the file at currentFileIndex, then advances the index so that hasNext and
     * getProgress move on.
     */
    @Override
	public void getNext(CAS aCas) throws IOException, CollectionException {
		
		try {
		    // Stored in the static field before parsing, because helper methods use it.
		    jCas = aCas.getJCas();
		    
		    try {
			    //get DOM
			    File file = inputFileList[currentFileIndex];
			    // Each call builds a new parser factory, so these feature settings apply only to
			    // this parse.
			    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			    // Together with the next line, this turns off the SAX features for external
			    // general and parameter entities, so the parser does not fetch outside entity
			    // content.
			    dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    DocumentBuilder docbuilder = dbfactory.newDocumentBuilder();
			    // The DOM is used only for annotations; the CAS text comes from a second, plain
			    // read of the same file.
			    Document document = docbuilder.parse(file);
			    
			    //get DocumentText
			    documentText = getCasDocumentText();
			    // Only ASCII spaces are removed; tabs and other whitespace stay. For example, "ab
			    // c" becomes "abc".
			    documentText = documentText.replaceAll(" ","");//replace Space
			    
			    //Set DocumentText to JCAS
			    
			    jCas.setDocumentText(documentText);
			    
			    // Both maps are new for each document, so IDs from one file never resolve in
			    // another.
			    HashMap<String,Morpheme> morphemeMap = new HashMap<String,Morpheme>();
			    HashMap<String,Integer> idMap = new HashMap<String,Integer>();
			    
			  //parse xml
			    startParseXML(document,jCas, idMap, morphemeMap);
			    
			    
			} catch (SAXException e) {
			    // A parse or read failure is printed, and the index still advances below, so the
			    // failing file is passed over and its CAS may hold text without annotations.
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} catch (ParserConfigurationException e) {
			    e.printStackTrace();
			}
		    // This sits after the inner catches but inside the CASException try, so it runs only
		    // if getJCas succeeded.
		    currentFileIndex++;
            
        } catch (CASException e) {
        }
	}
    
    
    /**
     * Returns the whole current file decoded with inputEncode. readLine drops line terminators, so
     * lines are joined with nothing between them.
     */
    private static String getNihongoString() {
		String rtStr = "";
			
  		try {
			FileInputStream fileStream = new FileInputStream(inputFileList[currentFileIndex].toString());
  			InputStreamReader inFile = new InputStreamReader(fileStream,inputEncode);
  			BufferedReader inBuffer = new BufferedReader(inFile);
  			String inputCurrentLine = "";
  			
  			while((inputCurrentLine = inBuffer.readLine())!=null){

  				// Repeated string concatenation builds a new string each pass, so large files cost
  				// time that grows with the square of their length.
  				rtStr += inputCurrentLine;

  			}
  			// Reached only when the read loop ends normally.
  			inBuffer.close();
			
			
		} catch (Exception e) {
			// On any failure, the text gathered so far is returned, or "" if nothing was read.
			e.printStackTrace();
		}
		
  		return rtStr;
	}
    
    
/**
 * Starts the walk at the document's top-level children. parseXML looks at their children, so the
 * root element is never matched by name itself.
 */
private void startParseXML(Document document, JCas jCas, HashMap<String,Integer> idMap, HashMap<String,Morpheme> morphemeMap){
	
	// The position is threaded through every sibling call, so each call starts where the previous
	// one ended.
	int currentPos = 0;
	
	NodeList nodeList =  document.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      
    	Node currentNode = nodeList.item(i);
		currentPos = parseXML(currentNode,jCas,currentPos, idMap, morphemeMap);
		
    }
	
}
/**
 * Walks the children of rootNode, creates annotations for recognised element names, and returns
 * the position after the last SUW seen. The position only moves when an SUW or numeral sets it to
 * its end offset; every other element reads it to place its annotation.
 */
private int parseXML(Node rootNode, JCas jCas, int currentPos, HashMap<String,Integer> idMap, HashMap<String,Morpheme> morphemeMap){
	
	NodeList nodeList =  rootNode.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      
    	Node currentNode = nodeList.item(i);
    	
    	
    	// Name matching is exact and case-sensitive; any name not listed, text nodes included,
    	// falls to the recursive else branch.
    	if(currentNode.getNodeName().compareTo("SUW")==0){
        	
        	// A plain SUW has no originalText attribute; one that has it is treated as the start
        	// of a numeral.
        	if(currentNode.getAttributes().getNamedItem("originalText")==null){
        		
				String surfaceForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("orthToken"));
            	String[] allReadings = new String[1];
            	allReadings[0] = getNodeValueSafely(currentNode.getAttributes().getNamedItem("lForm"));
            	String[] pronunciations = new String[1];
            	pronunciations[0] = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pronToken"));
            	String baseForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("lemma"));
            	String detailedPos = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pos"));
            	// Keeps the text before the first hyphen; "A-B-C" gives "A", and a value without a
            	// hyphen is kept whole.
            	String pos = detailedPos.replaceAll("-.*", "");
            	
            	
        		// getNodeValueSafely gives null for a missing cType or cForm, so those fields stay
        		// null.
        		String conjugateType = getNodeValueSafely(currentNode.getAttributes().getNamedItem("cType"));
        		String conjugateForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("cForm"));
        		
            	
        		Morpheme newMorpheme = new Morpheme(jCas);
            	
            	// the start/end attributes are scaled by 10 and shifted by one against the document text
            	newMorpheme.setBegin(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1);
            	// With start 30 and end 50 the morpheme spans 2 to 4; integer division drops the
            	// last digit, so a start of 35 also gives 2.
            	newMorpheme.setEnd(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1);
            	// The running position becomes this morpheme's end, which sentences, tags and
            	// figures then use as their boundary.
            	currentPos = Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1;
            	newMorpheme.setConjugateType(conjugateType);
            	newMorpheme.setSurfaceForm(surfaceForm);
            	// Readings and pronunciations are stored as one-element CAS string arrays.
            	newMorpheme.setReadings(createStringArray(jCas,allReadings));
            	newMorpheme.setBaseForm(baseForm);
            	newMorpheme.setConjugateForm(conjugateForm);
            	newMorpheme.setPronunciations(createStringArray(jCas,pronunciations));
            	newMorpheme.setPos(pos);
            	newMorpheme.setDetailedPos(detailedPos);
            	newMorpheme.addToIndexes();
            	
            	// Registered by morphID so that a later eme:event can refer to it. A repeated ID
            	// replaces the earlier entry.
            	morphemeMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("morphID")),newMorpheme);
            	
        	}else if(currentPos<=Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1){//in case of Numeral
        		
        		// Reached only when the SUW starts at or after the running position. Once a
        		// numeral moves the position to its end, later originalText SUWs starting before
        		// that end create nothing.
        		String surfaceForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("originalText"));
        		String baseForm = surfaceForm;
        		String pos = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pos"));
        		
        		Numeral newNumeral  = new Numeral(jCas);
        		
            	// Same start and end scaling as for plain morphemes.
            	newNumeral.setBegin(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1);
            	newNumeral.setEnd(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1);
        		
        		
        		// Passes the position from before the numeral, so only siblings starting exactly
        		// there are collected.
        		List<NumeralComplex> numeralComplexList = extractNumeralComplex(i,nodeList,currentPos);
            	FSArray fsarray = getNumeralComplexArray(numeralComplexList);//add to CAS array internal
            	newNumeral.setElements(fsarray);
            	String[] allReadings = new String[1];
            	// Reading and pronunciation are the component values joined in order; an empty
            	// component list gives "".
            	allReadings[0] = extractNumeralReading(numeralComplexList);
            	newNumeral.setReadings(createStringArray(jCas,allReadings));
            	String[] pronunciations = new String[1];
            	pronunciations[0] = extractNumeralPronunciation(numeralComplexList);
            	newNumeral.setPronunciations(createStringArray(jCas,pronunciations));
            	
            	
            	
            	// The position moves to the numeral's end only after the components have been
            	// collected.
            	currentPos = Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1;

            	newNumeral.setSurfaceForm(surfaceForm);
            	newNumeral.setBaseForm(baseForm);
            	newNumeral.setPos(pos);
            	newNumeral.addToIndexes();
            	
        		// The numeral goes into the same morphID map, so modalities can refer to it like
        		// any morpheme.
        		morphemeMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("morphID")),newNumeral);
            	
        	}
            
            
        }else if(currentNode.getNodeName().compareTo("sentence")==0){
        	
        	// A sentence spans from the position on entry to the position after its children are
        	// walked; with no SUW inside, it is zero-length.
        	JapaneseSentence js = new JapaneseSentence(jCas);
    		
    		js.setBegin(currentPos);
    		
			// The children are parsed recursively, so nested tags and quotes inside the sentence
			// are handled before the end is set.
			currentPos = parseXML(currentNode, jCas, currentPos, idMap, morphemeMap);
			
			js.setEnd(currentPos);
			js.addToIndexes();
    		
    		
        	
        }else if(currentNode.getNodeName().compareTo("article")==0){
        	
        	// Layout tags come as separate open and close elements paired by tagID. Open stores
        	// the current position; any other tagType with a known ID makes the annotation. idMap
        	// is shared across the whole document, so a pair may sit at different depths of the
        	// tree.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		// Entries are never removed, so a later open with the same tagID overwrites the
        		// stored position.
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Article article = new Article(jCas);
        		
        		// For example, an open at position 5 and a close at 12 give an Article from 5 to
        		// 12.
        		article.setBegin(openPos);
        		article.setEnd(currentPos);
        		
        		article.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		// A close whose tagID was never opened only prints a message and creates nothing.
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        
        	
        }else if(currentNode.getNodeName().compareTo("caption")==0){
        	
        	// Same open and close pairing as article. This branch and the other tag branches do
        	// not descend into children.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Caption caption = new Caption(jCas);
        		caption.setBegin(openPos);
        		caption.setEnd(currentPos);
        		
        		caption.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("cluster")==0){
        	
        	// Same open and close pairing, producing a Cluster.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Cluster cluster = new Cluster(jCas);
        		cluster.setBegin(openPos);
        		cluster.setEnd(currentPos);
        		
        		cluster.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("figure")==0){
        	
        	
        		// A figure is a point marker: begin and end are both the current position.
        		Figure figure = new Figure(jCas);
        		figure.setBegin(currentPos);
        		figure.setEnd(currentPos);
        		
        		figure.addToIndexes();
        		
        	
        	
        }else if(currentNode.getNodeName().compareTo("figureBlock")==0){
        	
        	// Same open and close pairing, producing a FigureBlock.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		FigureBlock figureBlock = new FigureBlock(jCas);
        		figureBlock.setBegin(openPos);
        		figureBlock.setEnd(currentPos);
        		
        		figureBlock.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("list")==0){
        	
        	// Same open and close pairing, producing a List.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		// Fully qualified name, because java.util.List is already imported.
        		org.ixnomex.shared.japanese.document.List list = new org.ixnomex.shared.japanese.document.List(jCas);
        		list.setBegin(openPos);
        		list.setEnd(currentPos);
        		
        		list.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("listItem")==0){
        	
        	// Same open and close pairing, producing a ListItem.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		ListItem listItem = new ListItem(jCas);
        		listItem.setBegin(openPos);
        		listItem.setEnd(currentPos);
        		
        		listItem.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("noteBody")==0){
        	
        	// Same open and close pairing, producing a NoteBody.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		NoteBody noteBody = new NoteBody(jCas);
        		noteBody.setBegin(openPos);
        		noteBody.setEnd(currentPos);
        		
        		noteBody.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("paragraph")==0){
        	
        	// Same open and close pairing, producing a Paragraph.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Paragraph paragraph = new Paragraph(jCas);
        		paragraph.setBegin(openPos);
        		paragraph.setEnd(currentPos);
        		
        		paragraph.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("sample")==0){
        	
        	// Same open and close pairing, producing a Sample.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Sample sample = new Sample(jCas);
        		sample.setBegin(openPos);
        		sample.setEnd(currentPos);
        		
        		sample.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("title")==0){
        	
        	
        	// Same open and close pairing, producing a Title.
        	if(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagType")).compareTo("open")==0){
        		
        		idMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")),currentPos);
        		
        	}else if(idMap.containsKey(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")))){
        		
        		int openPos = idMap.get(getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        		
        		Title title = new Title(jCas);
        		title.setBegin(openPos);
        		title.setEnd(currentPos);
        		
        		title.addToIndexes();
        		
        		
        		
        	}else{//no tag ID problem
        		System.err.println("No TagID"+getNodeValueSafely(currentNode.getAttributes().getNamedItem("tagID")));
        	}
        	
        }else if(currentNode.getNodeName().compareTo("eme:event")==0){
        	
        		// A modality has no begin or end set here. It keeps the event attributes as
        		// strings, and any attribute that is missing is stored as null.
        		Modality newModality = new Modality(jCas);
        		newModality.setOrthTokens(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:orthTokens")));
        		newModality.setMorphIDs(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:morphIDs")));
        		newModality.setPseudo(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:pseudo")));
        		newModality.setSource(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:source")));
        		newModality.setTime(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:time")));
        		newModality.setConditiional(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:conditional")));
        		newModality.setPmtipe(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:pmtype")));
        		newModality.setActuality(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:actuality")));
        		newModality.setEvaluation(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:evaluation")));
        		newModality.setFocus(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:focus")));
        		newModality.setDegree(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:degree")));
        		newModality.setNote(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:note")));
        		newModality.setLastupdate(getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:lastupdate")));
        		
        		
        		// IDs are looked up in the map as it stands now, so only morphemes parsed earlier
        		// in document order are found.
        		setMorphemesToModality(newModality,morphemeMap,currentNode,jCas);
        		
        		newModality.addToIndexes();
        	
        }else if(currentNode.getNodeName().compareTo("quote")==0){
        	
        	// A quote is parsed by its own routine so that it can collect its direct morphemes.
        	currentPos = parseQuote(currentNode, jCas, currentPos, idMap, morphemeMap);

        }else{
        	
        	// Any other element is walked for its children, and the returned position carries on
        	// to the next sibling.
        	currentPos = parseXML(currentNode,jCas,currentPos,idMap,morphemeMap);
        	
        }
    	
    }
	
	return currentPos;
	
}

/**
 * Returns the decoded value of an attribute node, or null when getNamedItem found no such
 * attribute.
 */
private String getNodeValueSafely(Node node){
    //if not null, return the node value, otherwise return null
    if(node != null){
    	
    	return replaceEscapeLetter(node.getNodeValue());
    }
    return null;

}
/**
 * &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and not "<".
 */
private static String replaceEscapeLetter(String tempString) {
	// replaceAll takes regular expressions, but these patterns hold no special characters, so each
	// one matches literally.
	tempString = tempString.replaceAll("&lt;", "<");
	tempString = tempString.replaceAll("&gt;", ">");
	tempString = tempString.replaceAll("&amp;", "&");
	// The quote and apostrophe entities are decoded after the ampersand, so their order among
	// themselves does not change the result.
	tempString = tempString.replaceAll("&quot;", "\"");
	tempString = tempString.replaceAll("&apos;", "'");
	return tempString;
}
/**
 * Works like parseXML for SUW and nested quote children, and also gathers this quote's own
 * morphemes and numerals into its elements. It returns the position after the quote, which the
 * caller continues from.
 */
private int parseQuote(Node rootNode, JCas jCas, int currentPos, HashMap<String,Integer> idMap, HashMap<String,Morpheme> morphemeMap){
	
	// The begin is fixed at the position on entry, before any child moves it.
	Quote quote = new Quote(jCas);
	
	quote.setBegin(currentPos);
	
	// Only SUWs that are direct children go into this list; morphemes made by nested calls belong
	// to their own quote, or to none.
	List<Morpheme> addMorphemes = new ArrayList<Morpheme>();
    
    NodeList nodeList =  rootNode.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      
    	Node currentNode = nodeList.item(i);
    	
    	
    	// Only SUW and quote are matched by name; sentence, tag and eme:event children go to
    	// parseXML, which walks only their children, so those nodes make no annotation of their
    	// own.
    	if(currentNode.getNodeName().compareTo("SUW")==0){
        	
        	if(currentNode.getAttributes().getNamedItem("originalText")==null){
        		
            	String surfaceForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("orthToken"));
            	String[] allReadings = new String[1];
            	allReadings[0] = getNodeValueSafely(currentNode.getAttributes().getNamedItem("lForm"));
            	String[] pronunciations = new String[1];
            	pronunciations[0] = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pronToken"));
            	String baseForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("lemma"));
            	String detailedPos = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pos"));
            	String pos = detailedPos.replaceAll("-.*", "");
            	
            	String conjugateType = null;
            	// getNodeValueSafely already returns null for a missing attribute, so this check
            	// gives the same result as reading it directly.
            	if(currentNode.getAttributes().getNamedItem("cType")!=null){
	        		conjugateType = getNodeValueSafely(currentNode.getAttributes().getNamedItem("cType"));
	            }
	            String conjugateForm = null;
	            if(currentNode.getAttributes().getNamedItem("cForm")!=null){
	        		conjugateForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("cForm"));
	            } 
            	
            	
        		Morpheme newMorpheme = new Morpheme(jCas);
            	
            	// Same start and end scaling as in parseXML.
            	newMorpheme.setBegin(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1);
            	newMorpheme.setEnd(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1);
            	currentPos = Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1;
            	newMorpheme.setConjugateType(conjugateType);
            	newMorpheme.setSurfaceForm(surfaceForm);
            	newMorpheme.setReadings(createStringArray(jCas,allReadings));
            	newMorpheme.setBaseForm(baseForm);
            	newMorpheme.setConjugateForm(conjugateForm);
            	newMorpheme.setPronunciations(createStringArray(jCas,pronunciations));
            	newMorpheme.setPos(pos);
            	newMorpheme.setDetailedPos(detailedPos);
            	newMorpheme.addToIndexes();
            	
            	morphemeMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("morphID")),newMorpheme);
            	// Added in document order, which is the order of the quote's element array.
            	addMorphemes.add(newMorpheme);
            	
        	}else if(currentPos<=Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1){//in case of Numeral
        		
        		// Same numeral handling as in parseXML, except that the numeral is also collected
        		// for this quote.
        		String surfaceForm = getNodeValueSafely(currentNode.getAttributes().getNamedItem("originalText"));
        		String baseForm = surfaceForm;
        		String pos = getNodeValueSafely(currentNode.getAttributes().getNamedItem("pos"));
        		
        		Numeral newNumeral  = new Numeral(jCas);
        		
            	newNumeral.setBegin(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("start")))/10-1);
            	newNumeral.setEnd(Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1);
        		
        		
        		// Component SUWs become NumeralComplex entries only; they are not added to the
        		// quote's list.
        		List<NumeralComplex> numeralComplexList = extractNumeralComplex(i,nodeList,currentPos);
            	FSArray fsarray = getNumeralComplexArray(numeralComplexList);//add to CAS array internal
            	newNumeral.setElements(fsarray);
            	String[] allReadings = new String[1];
            	allReadings[0] = extractNumeralReading(numeralComplexList);
            	newNumeral.setReadings(createStringArray(jCas,allReadings));
            	String[] pronunciations = new String[1];
            	pronunciations[0] = extractNumeralPronunciation(numeralComplexList);
            	newNumeral.setPronunciations(createStringArray(jCas,pronunciations));
            	
            	
            	
            	currentPos = Integer.valueOf(getNodeValueSafely(currentNode.getAttributes().getNamedItem("end")))/10-1;

            	newNumeral.setSurfaceForm(surfaceForm);
            	newNumeral.setBaseForm(baseForm);
            	newNumeral.setPos(pos);
            	newNumeral.addToIndexes();
            	
        		morphemeMap.put(getNodeValueSafely(currentNode.getAttributes().getNamedItem("morphID")),newNumeral);
            	addMorphemes.add(newNumeral);
        	}
            
            
        }else if(currentNode.getNodeName().compareTo("quote")==0){
        	
        	// A nested quote gets its own annotation and array; its morphemes do not appear in
        	// this quote's array.
        	currentPos = parseQuote(currentNode, jCas, currentPos, idMap, morphemeMap);

        }else{
        	
        	// Children of other elements are walked without collecting them for this quote.
        	currentPos = parseXML(currentNode,jCas,currentPos,idMap,morphemeMap);
        	
        }
    	
    }
	
    
	// Sized to what was collected; a quote with no direct SUW gets an empty array.
	FSArray fsarray = new FSArray(jCas,addMorphemes.size());
	for (int i = 0; i < addMorphemes.size(); i++) {
		
		
		fsarray.set(i,addMorphemes.get(i));
	}
	// The array is also added to the CAS indexes.
	fsarray.addToIndexes();//add to CAS array
	
	quote.setElements(fsarray);
	// The end is the position after the last SUW anywhere below the quote, nested calls included.
	quote.setEnd(currentPos);
	
	quote.addToIndexes();
	
	return currentPos;
	
}

/**
 * Makes the CAS text from the raw file: tags are removed first, then entities are decoded.
 */
private static String getCasDocumentText(){
	String nihongoString = getNihongoString();
	
	// Removes everything from each "<" to the next ">", declarations included; for example
	// "<s>a&amp;b</s>" becomes "a&amp;b".
	String rtStr = nihongoString.replaceAll("<[^>]*>", "");
	
	// Continuing the example, "a&amp;b" becomes "a&b".
	rtStr =  replaceEscapeLetter(rtStr);
	
	return rtStr;
}

/**
 * Copies a Java string array into a new CAS StringArray of the same length and indexes it; a
 * zero-length input gives an empty array.
 */
private StringArray createStringArray(JCas jCas,String[] strArray){
	
	StringArray strArrayUCompare = new StringArray(jCas,strArray.length);
	
	strArrayUCompare.copyFromArray(strArray,0,0,strArray.length);
	strArrayUCompare.addToIndexes();
	
	return strArrayUCompare;
}



/**
 * Builds the component list for a numeral from sibling SUWs, starting at index i, which is the
 * numeral's own SUW.
 */
private List<NumeralComplex> extractNumeralComplex(int i, NodeList nodeList, int currentPos){
	
	List<NumeralComplex> list = new ArrayList<NumeralComplex>();
	
	// collect the consecutive SUW nodes starting at the numeral's position
	for(;i<nodeList.getLength();i++){
		
	
            Node tempNode = nodeList.item(i);
            
            // currentPos does not change inside this loop, so each collected SUW must begin at
            // that same offset. The first sibling that is not an SUW, or that begins elsewhere,
            // ends the list. If the numeral's own start is past currentPos, the list is empty.
            if(tempNode.getNodeName().compareTo("SUW")==0&&currentPos==Integer.valueOf(getNodeValueSafely(tempNode.getAttributes().getNamedItem("start")))/10-1){
            	
            	String surfaceForm = getNodeValueSafely(tempNode.getAttributes().getNamedItem("orthToken"));
        		String[] allReadings = new String[1];
        		allReadings[0] = getNodeValueSafely(tempNode.getAttributes().getNamedItem("lForm"));
        		String[] pronunciations = new String[1];
            	pronunciations[0] = getNodeValueSafely(tempNode.getAttributes().getNamedItem("pronToken"));
        		String baseForm = getNodeValueSafely(tempNode.getAttributes().getNamedItem("lemma"));
        		
        		
        		
        		NumeralComplex newNumeralComplex = new NumeralComplex(jCas);
        		// The component is added to the indexes before its begin and end are set.
        		newNumeralComplex.addToIndexes();
        		
        		
        		// Same scaling as for morphemes: attribute divided by 10, minus 1.
        		newNumeralComplex.setBegin(Integer.valueOf(getNodeValueSafely(tempNode.getAttributes().getNamedItem("start")))/10-1);
        		newNumeralComplex.setEnd(Integer.valueOf(getNodeValueSafely(tempNode.getAttributes().getNamedItem("end")))/10-1);
        		
            	newNumeralComplex.setSurfaceForm(surfaceForm);
            	newNumeralComplex.setReadings(createStringArray(jCas,allReadings));
            	newNumeralComplex.setBaseForm(baseForm);
            	newNumeralComplex.setPronunciations(createStringArray(jCas,pronunciations));
            	
            	list.add(newNumeralComplex);
            	
            	
            
            }else{
                
            	// Stops at the first sibling that does not match, so components must be
            	// contiguous.
            	break;
                
            }
            
            
	
	}
	
	return list;
	
	
}



/**
 * Wraps the component list in an indexed FSArray. It uses the static jCas field, so it depends on
 * getNext having set it for the current CAS.
 */
private FSArray getNumeralComplexArray(List<NumeralComplex> list){
	
	FSArray fsarray = new FSArray(jCas,list.size());
	for (int number = 0; number < list.size(); number++) {
		
		NumeralComplex tempNumeralComplex = list.get(number);
		
		fsarray.set(number,tempNumeralComplex);
	}
	fsarray.addToIndexes();//add to CAS array
	
	return fsarray;
	
}


/**
 * Joins the first reading of each component in list order; for example, readings "X" and "Y" give
 * "XY".
 */
private String extractNumeralReading(List<NumeralComplex> list){
	
	String Reading = "";
	
	for (int i = 0; i < list.size(); i++) {
		Reading += list.get(i).getReadings(0);
	}
	
	
	return Reading;
	
}
/**
 * Joins the first pronunciation of each component in the same way as extractNumeralReading.
 */
private String extractNumeralPronunciation(List<NumeralComplex> list){
	
	String Pronunciation = "";
	
	for (int i = 0; i < list.size(); i++) {
		Pronunciation += list.get(i).getPronunciations(0);
	}
	
	return Pronunciation;
	
}

/**
 * Splits the event's morphID list and gathers the matching morphemes, in the listed order, into an
 * FSArray on the modality.
 */
private void setMorphemesToModality(Modality modality, HashMap<String,Morpheme> morphemeMap, Node currentNode, JCas jCas){
	
	String morphIDs = getNodeValueSafely(currentNode.getAttributes().getNamedItem("eme:morphIDs"));
	
	List<Morpheme> addMorphemeList = new ArrayList<Morpheme>();
	String morphID = null;
	// Removes all whitespace first; for example, " a1, a2 ,a3" becomes "a1,a2,a3".
	morphIDs = morphIDs.replaceAll("\\s", "");
	
	// take the comma separated IDs off the front one at a time
	while(!morphIDs.isEmpty()){
		
		// Everything from the first comma onward is dropped, which leaves the leading ID; in
		// "a1,a2,a3" that is "a1".
		morphID = morphIDs.replaceAll(",.*", "");
		
		if(morphemeMap.containsKey(morphID)){
			addMorphemeList.add(morphemeMap.get(morphID));
		}else{//no morpheme with this ID
			// An unknown ID is left out, so the array can be shorter than the ID list. The message
			// prints the IDs still remaining, not just the one that was missing.
			System.err.println("no morpheme with this ID"+morphIDs);
		}
		// This line and the next strip the leading ID and then one comma, so "a1,a2,a3" becomes
		// "a2,a3" and the loop goes on until the string is empty.
		morphIDs = morphIDs.replaceFirst(morphID,"");
		morphIDs = morphIDs.replaceFirst(",","");
	}

	
	// Built after the loop, so its size equals the number of IDs that were found.
	FSArray fsarray = new FSArray(jCas,addMorphemeList.size());
	for (int i = 0; i < addMorphemeList.size(); i++) {
		
		fsarray.set(i,addMorphemeList.get(i));
	}
	
	fsarray.addToIndexes();//add to CAS array
	
	modality.setMorpheme(fsarray);
	
}



/**
 * There is nothing to release: each file is opened and closed inside getNihongoString.
 */
@Override
public void close() throws IOException {
	
}



/**
 * Reports currentFileIndex as the files completed out of all entries listed in the directory.
 */
@Override
public Progress[] getProgress() {
	
	
    return new Progress[] { new ProgressImpl(currentFileIndex, inputFileList.length, Progress.ENTITIES) };
}



/**
 * Returns true while the shared index is still inside the listed entries.
 */
@Override
public boolean hasNext() throws IOException, CollectionException {
	
	if(currentFileIndex<inputFileList.length){
	    return true;
	}else{
	    return false;
	}
	
}



}
