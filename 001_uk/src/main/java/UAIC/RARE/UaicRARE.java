/*
 * UIMA annotator that copies the CAS's Sentence, RichToken and NpChunkWithHead annotations into
 * USentence, UWord and UNp objects, writes them as nested DOCUMENT, P, S, NP and W XML, and passes
 * that XML with a resource directory URL to Infoiasi.parse. Each DE returned becomes a
 * CoreferenceChain. The chain's array holds the NpChunkWithHead annotations matched to the DE's
 * REs by NP ID and then by span. The NP IDs in the XML are the sequential UNp IDs, which is what
 * lets getNPfromList map results back to CAS annotations. The three annotation types must already
 * be in the CAS, as the POS tagger and NP chunker annotators add them.
 */
package uaic.RARE;

import infoiasi.Infoiasi;

import java.io.IOException;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rare.DE;
import rare.RE;

import uaic.uimatypes.CoreferenceChain;
import uaic.uimatypes.NpChunkWithHead;

public class UaicRARE extends JCasAnnotator_ImplBase {
	/**
	 * Directory URL of the language's stopwords file, set by initialize. For example, a resource
	 * at .../ro/stopwords.txt gives .../ro.
	 */
	String url;
	
	/**
	 * Resource folder name, read in initialize, so it must be set before that runs.
	 */
	public String language = "ro";
	
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
        // The language's stopwords.txt must be on the classpath; only its parent directory is
        // kept.
        url = getClass().getClassLoader().getResource(language + "/stopwords.txt").toString();
		url = url.substring(0, url.lastIndexOf("/"));
    }

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.JCasAnnotator_ImplBase#process(org.apache.uima.jcas.JCas)
	 */
  	@Override
	public void process(JCas jCas) throws AnalysisEngineProcessException {
  		
  		System.out.println("language: " + language);
		// Sentences, words and NPs get separate sequential string IDs starting at "0", in
		// annotation index order. The NP IDs are later matched against those returned in the REs.
		long uSentenceID = 0;
		long uWordID = 0;
		long uNpID = 0;
		
		Iterator<Sentence> sentenceIteratorU = (Iterator<Sentence>) (Iterator) jCas.getAnnotationIndex(Sentence.type).iterator();
		List<USentence> sentenceList = new ArrayList<>();
		while(sentenceIteratorU.hasNext()) {
			Sentence s = sentenceIteratorU.next();
			USentence uSentence = new USentence();
			uSentence.setId(Long.toString(uSentenceID++));
			uSentence.setStart(s.getBegin());
			uSentence.setEnd(s.getEnd());
			sentenceList.add(uSentence);
		}

		// Words are not assigned to sentences here; createXMLFile does that by span.
		Iterator<RichToken> wordIteratorU = (Iterator<RichToken>) (Iterator) jCas.getAnnotationIndex(RichToken.type).iterator();
		List<UWord> wordList = new ArrayList<>();
		while(wordIteratorU.hasNext()) {
			RichToken w = wordIteratorU.next();
			UWord uWord = new UWord();
			uWord.setId(Long.toString(uWordID++));
			uWord.setStart(w.getBegin());
			uWord.setEnd(w.getEnd());
			uWord.setPos(w.getPosString());
			uWord.setLemma(w.getBase());
			uWord.setText(w.getCoveredText());
			wordList.add(uWord);
		}
		
		List<UNp> npList = new ArrayList<>();
		Iterator<NpChunkWithHead> npIteratorU = (Iterator<NpChunkWithHead>) (Iterator) jCas.getAnnotationIndex(NpChunkWithHead.type).iterator();
			
		int i=0;
		while(npIteratorU.hasNext()) {
			NpChunkWithHead np = npIteratorU.next();
			UNp uNp = new UNp();
			uNp.setId(Long.toString(uNpID++));
			uNp.setStart(np.getBegin());
			uNp.setEnd(np.getEnd());
			uNp.setrToken((RichToken)np.getHeadToken());
			npList.add(uNp);
		}
		
		// Sets NP fields as a side effect: the UNp objects in npList get their word lists, levels
		// and head IDs.
		String taggedXml = createXMLFile(sentenceList, wordList, npList);
		System.out.println(taggedXml);
		//Parsing taggedXml with RARE 
		Document doc_output = null;
		
		ArrayList<DE> des = new ArrayList<>();
		
		// If parsing fails, the trace is printed and des stays empty, so no chain is added.
		try {
			des = Infoiasi.parse(url, taggedXml, doc_output);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Take CoreferenceChains out of rare
		for(DE de : des) {
			ArrayList<RE> res = de.getREs();
			CoreferenceChain chain = new CoreferenceChain(jCas);
			// One slot per RE, in RE order; a slot holds null when no NP annotation matches.
			FSArray nps = new FSArray(jCas, res.size());
			int count = 0;
			for(RE re2 : res) {
				NpChunkWithHead np = new NpChunkWithHead(jCas);
				// A new iterator for each RE, so its NP is found whatever the order of the REs.
				npIteratorU = (Iterator<NpChunkWithHead>) (Iterator) jCas.getAnnotationIndex(NpChunkWithHead.type).iterator();
				np  = getNPfromList(re2.np.ID, npList, npIteratorU);
			    nps.set(count++, np);
			}
			chain.setDe(nps);
			chain.addToIndexes();
		}	
	}
	
	/**
	 * Finds the UNp whose ID equals the given one (case-sensitive here) and returns the first
	 * annotation left in the iterator with exactly its begin and end. Returns null when no ID or
	 * span matches. The search consumes the iterator.
	 */
	private NpChunkWithHead getNPfromList(String iD, List<UNp> npList, Iterator<NpChunkWithHead> npIteratorU) {
		NpChunkWithHead npp = null;
		UNp n = null;
			for(UNp current : npList) {
				if(current.getId().equals(iD)) {
					
					n = current;
					boolean set = false;		
					NpChunkWithHead np = null;
	            	while (npIteratorU.hasNext() && set == false) {
	            		
	            		np = npIteratorU.next();
	            		
	            		if(np.getBegin() == n.getStart() && np.getEnd() == n.getEnd()) {
	            			npp = np;
	            			set = true;
	            			return npp;
	            		}
	            	
	            	}
			}
			}
		return npp;
	}
	
	/**
	 * Returns the indented XML text, or an empty string when building or serialising throws.
	 */
	public String createXMLFile(List<USentence> sList, List<UWord> wList, List<UNp> npList) {
		String taggedXml = "";
		
		List<USentence> sentences = new ArrayList<>();
		
		// The UWord objects are shared, not copied, so the NP fields set below land on the
		// caller's words.
		for(USentence sent : sList) {
			USentence s = new USentence();
			s.setId(sent.getId());
			s.setStart(sent.getStart());
			s.setEnd(sent.getEnd());
			for(UWord word : wList) {
				if(word.getStart() >= sent.getStart() && word.getEnd() <= sent.getEnd()) {
					s.addWord(word);
				}
			}
			sentences.add(s);
		}
		
		for(USentence sent : sentences) {
			
			// An NP goes to each sentence whose span covers it, and its word list is replaced by
			// that sentence's words inside its span.
			for(UNp np : npList) {
				if(np.getStart() >= sent.getStart() && np.getEnd() <= sent.getEnd()) {
					np.setWords(setWords(np, sent.getWords()));
					sent.addNp(np);
				}
			}
			// Levels and head IDs need the NP lists and NP word lists filled first; the word
			// fields below need the NP word lists too.
			sent.setNpLevels();
			sent.setNpHeadid();
			for(UWord w : sent.getWords()) {
				w.setInNP(getWordInNP(w, sent.getNp()));
				w.setLevel(getWordLevel(w, sent.getNp()));
				w.setIdNP(getWordidNP(w, sent.getNp()));
				w.setIdBigestNP(getWordidBigestNP(w, sent.getNp()));
			}
		}
	
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();	 
			
			// root elements
			Document doc = docBuilder.newDocument();
			Element documentElement = doc.createElement("DOCUMENT");
			doc.appendChild(documentElement);
			Element p = doc.createElement("P");
				Attr attrParagraph = doc.createAttribute("ID");
				attrParagraph.setValue("0");
				p.setAttributeNode(attrParagraph);
			
			for(USentence sent : sentences) {
				// sentence elements
				Element sElem = doc.createElement("S"); 

				// set attribute to sentence element
				Attr attrSentence = doc.createAttribute("ID");
				attrSentence.setValue(sent.getId());
				sElem.setAttributeNode(attrSentence);
				
				Element wElem = doc.createElement("W");
				String lastNp = "";
				
				// Words outside any NP become W elements directly. A run of words sharing one
				// outermost NP yields one NP element, built by getNPS at the run's first word.
				// lastNp holds the previous word's outermost NP ID, which is empty for a word
				// outside all NPs.
				for(UWord word : sent.getWords()) {
					if(!word.isInNP()) {
						lastNp = "";
						wElem = doc.createElement("W");
						Attr attrWord = doc.createAttribute("ID");
						attrWord.setValue(word.getId());
						wElem.setAttributeNode(attrWord);
						attrWord = doc.createAttribute("LEMMA");
						attrWord.setValue(word.getLemma());
						wElem.setAttributeNode(attrWord);
						attrWord = doc.createAttribute("POS");
						attrWord.setValue(word.getPos());
						wElem.setAttributeNode(attrWord);
						attrWord = doc.createAttribute("end");
						attrWord.setValue(Integer.toString(word.getEnd()));
						wElem.setAttributeNode(attrWord);
						attrWord = doc.createAttribute("start");
						attrWord.setValue(Integer.toString(word.getStart()));
						wElem.setAttributeNode(attrWord);
						// Each entry in the word's rez map becomes an extra attribute, with its
						// key as the name.
						Set set = word.rez.keySet();
						Iterator ii = set.iterator();
						String key;
						while(ii.hasNext()) {
							key = (String) ii.next(); 
							attrWord = doc.createAttribute(key.toString());
							attrWord.setValue(word.rez.get(key));
							wElem.setAttributeNode(attrWord);
						}
						wElem.appendChild(doc.createTextNode(word.getText()));
						
						sElem.appendChild(wElem);
					}
					else {
						if(!word.getIdBigestNP().equalsIgnoreCase(lastNp)) {
							sElem.appendChild(sent.getNPS(doc, word));
						}
					}
					lastNp = word.getIdBigestNP();
				}
				p.appendChild(sElem);
			}
			documentElement.appendChild(p);
	 
			StringWriter sw = new StringWriter();
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer serializer;
		
			serializer = tfactory.newTransformer();
		
			//Setup indenting to "pretty print"
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			serializer.transform(new DOMSource(doc), new StreamResult(sw));
			sw.close();
			taggedXml = sw.toString();
			return taggedXml;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception, so the result is empty.
		return taggedXml;
	}
	
	/**
	 * Keeps the sentence's words lying inside the NP span, in sentence order.
	 */
	private List<UWord> setWords(UNp np, List<UWord> words) {
		List<UWord> npWords = new ArrayList<>();
		
		for(UWord w : words) {
			if(w.getStart() >= np.getStart() && w.getEnd() <= np.getEnd()) {
				npWords.add(w);
			}
		}
		return npWords;
	}
	
	/**
	 * True when the word's ID appears in any NP's word list.
	 */
	private boolean getWordInNP(UWord word, List<UNp> npList) {
		boolean ret = false;
		for(UNp np : npList){
			for(UWord w : np.getWords()) {	
				if(word.getId().equalsIgnoreCase(w.getId())) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Counts the NPs holding the word, each NP at most once. For example, a word inside NPs A and
	 * B gets 2, and a word outside all NPs gets 0.
	 */
	private int getWordLevel(UWord word, List<UNp> npList) {
		int level = 0;
		for(UNp np : npList){
			for(UWord w : np.getWords()) {	
				if(word.getId().equalsIgnoreCase(w.getId())) {
					level++;
					break;
				}
			}
		}
		return level;
	}
	
	/**
	 * Picks the innermost NP holding the word: the latest start wins, and among equal starts the
	 * earliest end wins. For example, with A 0-20, B 5-15 and C 5-10 all holding the word, B
	 * replaces A (5 > 0) and then C replaces B (same start, 10 < 15). Empty when no NP holds the
	 * word.
	 */
	private String getWordidNP(UWord word, List<UNp> npList) {
		int start = Integer.MIN_VALUE;
		int end = Integer.MAX_VALUE;
		String npID = "";
		for(UNp np : npList){
			for(UWord w : np.getWords()) {	
				if(word.getId().equalsIgnoreCase(w.getId())){
					if(np.getStart() > start) {
						start = np.getStart();
						end = np.getEnd();
						npID = np.getId();
					} else {
						if(np.getStart() == start && np.getEnd() < end) {
							start = np.getStart();
							end = np.getEnd();
							npID = np.getId();
						}
					}
				}
			}
		}
		return npID;
	}
	
	/**
	 * Mirror of getWordidNP: the earliest start wins, and among equal starts the latest end wins,
	 * giving the outermost NP (A in the example above). Empty when no NP holds the word.
	 */
	private String getWordidBigestNP(UWord word, List<UNp> npList) {
		int start = Integer.MAX_VALUE;
		int end = Integer.MIN_VALUE;
		String npID = "";
		for(UNp np : npList){
			for(UWord w : np.getWords()) {	
				if(word.getId().equalsIgnoreCase(w.getId())){
					if(np.getStart() < start) {
						start = np.getStart();
						end = np.getEnd();
						npID = np.getId();
					} else {
						if(np.getStart() == start && np.getEnd() > end) {
							start = np.getStart();
							end = np.getEnd();
							npID = np.getId();
						}
					}
				}
			}
		}
		return npID;
	}

}
