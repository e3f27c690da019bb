/*
 * Converts each XML document in a folder into three files with the same base name: .a1 for terms
 * with character offsets, .a2 for events, and .txt with one sentence per line. For each document,
 * convert resets the static Term and Event registries and parses the XML. addSentence groups event
 * elements under the sentence before them, and processSentence then runs per sentence with a
 * running offset. processSentence collects terms through extractTerms, builds events, prunes those
 * failing checkArgument and writes the rest. The offsets count characters of the .txt text.
 */
package utils.metaknowledge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConvertA12 {
    private static final XPath XPATH = XPathFactory.newInstance()
			.newXPath();
    
    /**
     * Above 0, reports files that cannot be opened; above 1, also reports terms without a semantic
     * type and each file being converted.
     */
    public static int		VERBOSE = 3;
    private final Charset 	FILE_CHARSET = Charset.forName("ISO-8859-1");

    private BufferedWriter newWriter(String fileName){
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), FILE_CHARSET) );
		} catch (IOException e) {
			if(VERBOSE> 0) {
				e.printStackTrace();
				System.err.println("Cannot open " + fileName);
			}
			System.exit(-1);
		}
		return writer;
    }
    
	/**
	 * Scans the direct children of parent in order. Each sentence element is appended with an
	 * empty event list, and each event element joins the list of the latest sentence. The asserts
	 * run only with assertions enabled; they require an event to follow a sentence and to contain
	 * its text.
	 */
	private void addSentence(Node parent, List<Node> sentences, Map<Node, List<Node>> sentenceMap) {
    	NodeList sentenceEventNodes = parent.getChildNodes();
    	Node sentence = null;
		for(int i = 0 ; i< sentenceEventNodes.getLength(); ++i){
			Node node = sentenceEventNodes.item(i);
    		if(node.getNodeName().equals("sentence")){
    			sentence = node;
    			sentences.add(sentence);
    			assert(!sentenceMap.containsKey(sentence));
    			sentenceMap.put(sentence, new Vector<Node>());
    		}
    		else if(node.getNodeName().equals("event")){
    			assert(sentence != null);
    			assert(node.getTextContent().contains(sentence.getTextContent()));
    			sentenceMap.get(sentence).add(node);
    		} 
    	}	
	}

	private void convert(String head) throws XPathExpressionException {
		try{
			// Clearing these static registries makes term and event ids start afresh for every
			// document.
			Term.termIds.clear();
			Term.terms.clear();
			Event.annotIds.clear();
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			// Every external entity is resolved to the local GENIA event DTD
			docBuilder.setEntityResolver(new EntityResolver()
		    {
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
			    	try {
		                if (systemId == null) 
		                    return null;
		                else {    
		                    InputSource source = new InputSource(new FileInputStream("test/ModifiedGENIAtypes/Modified_GENIA_event_20.dtd"));
		                    source.setPublicId(publicId);
		                    source.setSystemId(systemId);
		                    return source;
		                }
	            	} catch (IOException e) {      }
					return null;
				}
		    });
			Document doc = docBuilder.parse(new InputSource(new FileInputStream(head + ".xml")));		
			
			Map<Node, List<Node>> sentenceMap = new LinkedHashMap<Node, List<Node>>(); 
		    List<Node> sentences = new Vector<Node>();
		    
		    Node articleTitle = (Node)XPATH.evaluate(".//ArticleTitle", doc, XPathConstants.NODE);
		    addSentence(articleTitle, sentences, sentenceMap);
		    
		    Node articleText = (Node)XPATH.evaluate(".//AbstractText", doc, XPathConstants.NODE);
		    addSentence(articleText, sentences, sentenceMap);
		    
		    int index = 0;
		    BufferedWriter a1Writer = newWriter(head + ".a1");
		    BufferedWriter a2Writer = newWriter(head + ".a2");
		    BufferedWriter txtWriter = newWriter(head + ".txt");
		    
		    try {
		    // Lives for one whole document, so entries present after earlier sentences also affect
		    // the frag filtering of later ones.
		    Map<String, String> fragConsMap = new TreeMap<String, String>();
		    for(Node sentence : sentences){ 
		    	processSentence(sentence, sentenceMap.get(sentence), index, a1Writer, a2Writer, txtWriter, fragConsMap);
		    	// The + 1 matches the newline written after each sentence in .txt; a 40-character
		    	// title makes the first abstract sentence start at 41.
		    	index += sentence.getTextContent().length() + 1;
		    }
		    
		    } finally {
		    // Closing in finally flushes what was already written even when a sentence throws.
		    a1Writer.close();
		    a2Writer.close();
		    txtWriter.close();
		    }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every element below parent as a Term, depth first, each before its descendants.
	 * index is the start offset of the current child. It grows by the text length of every child,
	 * text nodes included, and an element's children start at that element's offset. For
	 * <s><a>IL-2</a> gene <b>x</b></s> at 10, a starts at 10 and b at 20.
	 */
	private List<Term> extractTerms(Term parent, int index) {
		List<Term> terms = new Vector<Term>();
		
		NodeList nodes = parent.getNode().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if(!node.getNodeName().equals("#text")){
				
				Term term = new Term(index, node, parent);
				Term.terms.put(term.getId(), term);
				
				terms.add(term);
				terms.addAll(extractTerms(term,index));
			}
			index += node.getTextContent().length();
		}
		return terms;
	}

	/**
	 * Formats one .a1 line as id, tab, semantic type or Other, space, start, space, exclusive end,
	 * tab, text. For example, IL-2 at 10 ends at 14. Returns null when Term.getTermId yields no
	 * id, and such terms are not written.
	 */
	public String termToString(Term term){
		final Node node = term.getNode();
		String id = term.getId();
		id = Term.getTermId(id);
		final String sem = term.getSem();
	    
	    if(id == null)
	    	return null;
	    
	    StringBuilder sb = new StringBuilder();
	    sb.append(id);
	    sb.append("\t");
	    if(sem != null){
	    	sb.append(sem);
	    }
	    else{
	    	if(VERBOSE > 1){
		    	System.err.println("No sem type for " + node.getNodeName() + ":" + id);
	    	}
	    	sb.append("Other");
	    }
	    sb.append(" ");
	    sb.append(term.getIndex());
	    sb.append(" ");
	    sb.append(term.getIndex() + node.getTextContent().length());
	    sb.append("\t");
	    sb.append(node.getTextContent());
	    sb.append("\n");

	    return sb.toString();
	}

	private void processSentence(Node sentence, List<Node> events, int index, Writer a1Writer, Writer a2Writer, Writer txtWriter, Map<String, String> fragConsMap) throws TransformerException, IOException {
		Term sentenceTerm = new Term(index, sentence, null);
		List<Term> terms = extractTerms(sentenceTerm, index);
		
		for(Iterator<Term> termIt = terms.iterator();termIt.hasNext();){
			Term term = termIt.next();
		    // Removal goes through the iterator, as removing from the list during the loop would
		    // throw ConcurrentModificationException.
		    if(term.getNode().getNodeName().equals("frag") && fragConsMap.containsKey(term.getId())){
		    	termIt.remove();
		    }
		}
		
		List<Event> eventList = new Vector<Event>();
	    Set<String> eventIds = new TreeSet<String>();
	    for(Node eventNode : events){
			Event event = new Event(sentence, eventNode, index, fragConsMap);
		    // Events without a clue are neither written nor counted as valid ids for other events'
		    // arguments.
		    if(!event.hasClue())
		    	continue;
		    eventIds.add(event.getId());
		    eventList.add(event);
	    }
	    
	    // Drop events with invalid arguments until the set of valid ids no longer changes
	    int eventSize = eventIds.size();
	    // One pass may not suffice. Take list order E2, E1, where E2's check depends on E1's id.
	    // If E1 fails in pass one, E2 was already checked and fails only in pass two, and a third
	    // unchanged pass ends the loop. Removed events stay in eventList and are filtered when
	    // writing.
	    while(true){
		    for(Event event : eventList){
			    if(event.checkArgument(eventIds) == false){
			    	eventIds.remove(event.getId());
			    }
		    }
		    if(eventSize == eventIds.size())
		    	break;
		    eventSize = eventIds.size();
	    }
	    
	    for(Term term : terms){
	    	String repr = termToString(term);
	    	if(repr != null)
	    		a1Writer.write(repr);
	    }
	    
	    for(Event event : eventList){
	    	if(!eventIds.contains(event.getId()))
	    		continue;
	    	a2Writer.write(event.toString());
	    }
	    
	    txtWriter.write(sentence.getTextContent()+"\n");
	}
	
	public static void main(String[] args) throws XPathExpressionException {
        if (args.length < 1) {
        	System.err.println("Usage:" + ConvertA12.class.getName() + " folder");
            System.exit(0);
        }
        
        final String folder = args[0];
        final File dir = new File(folder);
        if(!dir.exists()){
        	System.err.println(folder + " not found!!");
        	System.exit(-1);
        }

        File[] files= dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".xml");
			}
		});
        
        List<String> fileBaseList = new Vector<String>();
        for(File file : files){
        	// Keeps the absolute path up to the last .xml, so convert can append .xml, .a1, .a2
        	// and .txt.
        	int index = file.getAbsolutePath().lastIndexOf(".xml");
        	fileBaseList.add(file.getAbsolutePath().substring(0, index));
        }
        
		ConvertA12 ca12 = new ConvertA12();
        
        for(String fileBase : fileBaseList){
	        if(VERBOSE > 1) System.err.println(fileBase);
	        ca12.convert(fileBase);
        }
	}
}
