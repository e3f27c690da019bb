/*
 * Converts a document's sentence, clause, token, noun-phrase and coreference annotations into
 * plain lists with sequential ids, and records a Summary annotation holding the vein clauses of
 * the first discourse node. createXMLFile nests such lists by span containment: words and NPs go
 * into clauses, and clauses go into sentences. It then serializes them, together with the
 * coreference chains, into an indented XML string. The helper lookups match items either by exact
 * bounds or by id compared ignoring case. url is set in initialize and is only printed by process.
 */
package uaic.extract.summary;

import java.io.IOException;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

import uaic.uimatypes.Clause;
import uaic.uimatypes.CoreferenceChain;
import uaic.uimatypes.DiscourseNode;
import uaic.uimatypes.NpChunkWithHead;
import uaic.uimatypes.Summary;

public class UaicExtractSummary extends JCasAnnotator_ImplBase {

	/**
	 * Directory part of the URL of the language's preferences file, set by initialize.
	 */
	String url;

	/**
	 * Folder prefix used for the classpath lookup in initialize.
	 */
	String language = "ro";

	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {
		super.initialize(aContext);
		// getResource returns null when the file is absent from the classpath, so the chained
		// toString needs the file to be present.
		url = this.getClass()
				.getClassLoader()
				.getResource(language + "/preferencesSummaryExtractor.pref")
				.toString();
		// Drops the file name and the final slash, e.g. ".../ro/preferencesSummaryExtractor.pref"
		// becomes ".../ro".
		url = url.substring(0, url.lastIndexOf("/"));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void process(JCas jCas) throws AnalysisEngineProcessException {
		System.out.println("UaicExtractSummary url: " + url);
		System.out.println("UaicExtractSummary language: " + language);
		
		Iterator<CoreferenceChain> deIteratorU;
		Iterator<DiscourseNode> discourseNodeIteratorU;
		Iterator<Sentence> sentenceIteratorU;
		Iterator<Clause> clauseIteratorU;
		Iterator<RichToken> wordIteratorU;
		Iterator<NpChunkWithHead> npIteratorU;
		

		// Counters restart at zero on every call, so ids such as S0, C0, W0, NP0 and DE0 are
		// unique only within one document.
		long uSentenceID = 0, uClauseID = 0, uWordID = 0, uNpID = 0, uDeID = 0;

		// The double cast through a raw Iterator lets the index iterator be typed with the
		// concrete annotation class; index order decides the order of the ids.
		sentenceIteratorU = (Iterator<Sentence>) (Iterator) jCas.getAnnotationIndex(Sentence.type).iterator();
		List<DSentence> sentenceList = new ArrayList<DSentence>();
		while (sentenceIteratorU.hasNext()) {
			Sentence s = sentenceIteratorU.next();
			DSentence dSentence = new DSentence();
			dSentence.setId("S" + Long.toString(uSentenceID++));
			dSentence.setStart(s.getBegin());
			dSentence.setEnd(s.getEnd());
			sentenceList.add(dSentence);
		}

		clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
		List<DClause> clauseList = new ArrayList<DClause>();
		while (clauseIteratorU.hasNext()) {
			Clause c = clauseIteratorU.next();
			DClause dClause = new DClause();
			dClause.setId("C" + Long.toString(uClauseID++));
			dClause.setStart(c.getBegin());
			dClause.setEnd(c.getEnd());
			clauseList.add(dClause);
		}

		wordIteratorU = (Iterator<RichToken>) (Iterator) jCas.getAnnotationIndex(RichToken.type).iterator();
		List<DWord> wordList = new ArrayList<DWord>();
		while (wordIteratorU.hasNext()) {
			RichToken w = wordIteratorU.next();
			DWord dWord = new DWord();
			dWord.setId("W" + Long.toString(uWordID++));
			dWord.setStart(w.getBegin());
			dWord.setEnd(w.getEnd());
			dWord.setPos(w.getPosString());
			dWord.setLemma(w.getBase());
			dWord.setText(w.getCoveredText());
			wordList.add(dWord);
		}

		List<DNp> npList = new ArrayList<DNp>();
		npIteratorU = (Iterator<NpChunkWithHead>) (Iterator) jCas.getAnnotationIndex(NpChunkWithHead.type).iterator();
		while (npIteratorU.hasNext()) {
			NpChunkWithHead np = npIteratorU.next();
			DNp dNp = new DNp();
			dNp.setId("NP" + Long.toString(uNpID++));
			dNp.setStart(np.getBegin());
			dNp.setEnd(np.getEnd());
			// The cast requires the head token to be a RichToken.
			dNp.setrToken((RichToken) np.getHeadToken());
			npList.add(dNp);
		}

		List<DCoreference> deList = new ArrayList<DCoreference>();
		deIteratorU = (Iterator<CoreferenceChain>) (Iterator) jCas.getAnnotationIndex(CoreferenceChain.type).iterator();
		while (deIteratorU.hasNext()) {
			CoreferenceChain de = deIteratorU.next();
			DCoreference dDe = new DCoreference();
			dDe.setId("DE" + Long.toString(uDeID++));
			dDe.setStart(de.getBegin());
			dDe.setEnd(de.getEnd());

			// add the noun phrases of the chain, matched to the NP ids by their bounds
			for (int i = 0; i < de.getDe().size(); i++) {
				// Each chain member becomes a new DNp whose id comes from getNPID. A member with
				// no NP of exactly the same bounds gets an empty id.
				DNp dNp = new DNp();
				dNp.setId(getNPID(npList, de.getDe(i).getBegin(), de.getDe(i)
						.getEnd()));
				dNp.setStart(de.getDe(i).getBegin());
				dNp.setEnd(de.getDe(i).getEnd());
				dDe.addNP(dNp);
			}
			deList.add(dDe);
		}

		// the summary is made of the vein clauses of the first discourse node
		discourseNodeIteratorU = (Iterator<DiscourseNode>) (Iterator) jCas.getAnnotationIndex(DiscourseNode.type).iterator();
		// With no discourse node, no Summary is added; only the first node in index order is used.
		if (discourseNodeIteratorU.hasNext()) {
			DiscourseNode s = discourseNodeIteratorU.next();
			
			ArrayList<Clause> sumClauses = new ArrayList<Clause>();

			for (int i = 0; i < s.getVeinClauses().size(); i++) {
				sumClauses.add(s.getVeinClauses(i));
			}
			
			// The vein clauses are copied into a new FSArray sized to their count, which the
			// Summary stores before it is added to the indexes.
			FSArray sClauses = new FSArray(jCas, sumClauses.size());
			for (int i = 0; i < sumClauses.size(); i++)
				sClauses.set(i, sumClauses.get(i));

			Summary sum = new Summary(jCas);
			sum.setClausesSummary(sClauses);
			sum.addToIndexes();
		}
	}

	/**
	 * Selects the clauses in clauseList whose id matches an entry of list ignoring case. It then
	 * walks clauseIteratorD and returns each annotation whose begin and end equal a selected
	 * clause's bounds. The iterator is consumed. An id repeated in list, or two selected clauses
	 * with the same bounds, make an annotation appear more than once.
	 */
	public ArrayList<Clause>  getClauses(ArrayList<String> list, Iterator<Clause> clauseIteratorD, List<DClause> clauseList)
	{
		ArrayList<Clause> ret = new ArrayList<Clause>();
		ArrayList<DClause> listedClauses = new ArrayList<DClause>();
		
		for(DClause clause : clauseList)
		{
			for(String cl : list)
			{
				if(clause.getId().equalsIgnoreCase(cl))
					listedClauses.add(clause);
			}
		}

		while (clauseIteratorD.hasNext()) {
			Clause cl = clauseIteratorD.next();
			for(DClause clause : listedClauses)
			{
				if(cl.getBegin() == clause.getStart() && cl.getEnd() == clause.getEnd())
					ret.add(cl);
			}
		}
		return ret;
	}
	
	/**
	 * Linear search for the first NP with exactly these bounds; returns "" when none matches.
	 */
	public String getNPID(List<DNp> npList, int begin, int end)
	{
		String id = "";
		for(DNp np : npList)
		{
			if(np.getStart() == begin && np.getEnd() == end)
			{
				id = np.getId();
				break;
			}
		}
		
		return id;
	}
	
	
	/**
	 * Builds the XML in three passes: attach words and NPs to copies of the clauses, attach
	 * clauses to copies of the sentences, then emit DOCUMENT with a single paragraph P0 followed
	 * by one DE element per coreference chain.
	 */
	public String createXMLFile(List<DSentence> sList, List<DClause> cList, List<DWord> wList, List<DNp> npList, List<DCoreference> deList)
	{
		String taggedXml = "";
		
		List<DClause> clauses = new ArrayList<DClause>();
		List<DSentence> sentences = new ArrayList<DSentence>();
		
		// A word counts for a clause only when it lies fully inside the clause span, so a word
		// straddling a clause boundary belongs to no clause.
		for(DClause clause : cList) // proces all clauses
		{
			DClause dCl = new DClause(clause);
			
			for(DWord word : wList) // assign word id to the clause id(full coverage)
			{
				if(word.getStart() >= dCl.getStart() && word.getEnd() <= dCl.getEnd() ) 
					dCl.addWord(word);
			}
			clauses.add(dCl);
		}
		
		// assign the NPs to the clauses that fully cover them
		for(DClause clause : clauses)
		{
			
			for(DNp np : npList)
			{
				if(np.getStart() >= clause.getStart() && np.getEnd() <= clause.getEnd())
				{
					// Words and chain reference are set on the npList objects themselves, so an NP
					// inside two overlapping clauses ends up with the words of the later clause.
					np.setWords(setWords(np, clause.getWords()));
					np.setRef(getNpRef(np.getId(), deList));
					clause.addNp(np);
				}
			}
			
			// Per-word values are computed only after all of the clause's NPs are attached, since
			// each helper scans the clause's full NP list.
			clause.setNpLevels();
			clause.setNpHeadid();
			for(DWord w : clause.getWords())
			{
				w.setInNP(getWordInNP(w, clause.getNp()));
				w.setLevel(getWordLevel(w, clause.getNp()));
				w.setIdNP(getWordidNP(w, clause.getNp()));
				w.setIdBigestNP(getWordidBigestNP(w, clause.getNp()));
			}
		}
		
		for(DSentence sent : sList)
		{
			DSentence s = new DSentence(sent);
			for(DClause cl : clauses)
			{
				if(cl.getStart() >= s.getStart() && cl.getEnd() <= s.getEnd())
					s.addClause(cl);
			}
			sentences.add(s);
		}
		
		DocumentBuilderFactory docFactory;
		try {
			docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	 
			// root elements
			Document doc = docBuilder.newDocument();
			Element documentElement = doc.createElement("DOCUMENT");
			doc.appendChild(documentElement);
			
			// add paragraph (only one paragraph)
			Element p = doc.createElement("P");
			Attr attrParagraph = doc.createAttribute("ID");
			attrParagraph.setValue("P0");
			p.setAttributeNode(attrParagraph);
			
			//body element
			for(DSentence sent : sentences)
			{
				Element sElem = doc.createElement("S");
				
				Attr attrSentence = doc.createAttribute("ID");
				attrSentence.setValue(sent.getId());
				sElem.setAttributeNode(attrSentence);
				
				for(DClause cl : sent.getClauses())
				{
					Element cElem = doc.createElement("CLAUSE");
					
					Attr attrClause = doc.createAttribute("ID");
					attrClause.setValue(cl.getId());
					cElem.setAttributeNode(attrClause);
					
					Element wElem = doc.createElement("W");
					// lastNp holds the outermost NP id of the previous word, so an NP element is
					// emitted once per run of words sharing that NP. E.g. W1 and W2 in NP0, W3
					// outside any NP, and W4 in NP1 give NP0, W3, NP1. For a word outside NPs the
					// outermost id is also "".
					String lastNp = "";
					for(DWord word : cl.getWords())
					{
						if(!word.isInNP())
						{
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
							
							wElem.appendChild(doc.createTextNode(word.getText()));
							cElem.appendChild(wElem);
						}	
						else if(!word.getIdBigestNP().equalsIgnoreCase(lastNp))
						{
							cElem.appendChild(cl.getNPS(doc, word));
						}
						lastNp = word.getIdBigestNP();
					}
					sElem.appendChild(cElem);
				}
				p.appendChild(sElem);
			}
			documentElement.appendChild(p);
			
			// One DE element per chain follows the paragraph. reList joins the member NP ids with
			// commas, e.g. "NP0,NP3", and is empty for a chain with no members.
			for(DCoreference coref : deList)
			{
				String id = "";
				for(int i =0; i < coref.getNp().size(); i++)
				{
					if(i == coref.getNp().size() - 1)
						id += coref.getNp().get(i).getId();
					else
						id += coref.getNp().get(i).getId() + ",";	
				}
				Element deElem = doc.createElement("DE");
				
				Attr attrWord = doc.createAttribute("ID");
				attrWord.setValue(coref.getId());
				deElem.setAttributeNode(attrWord);
				
				attrWord = doc.createAttribute("reList");
				attrWord.setValue(id);
				deElem.setAttributeNode(attrWord);
				documentElement.appendChild(deElem);
			}
			
			
			// write the content into xml string
			StringWriter sw = new StringWriter();
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer serializer;
			serializer = tfactory.newTransformer();
			//Setup indenting to "pretty print"
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two-space indentation for serializers that recognise this property.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			serializer.transform(new DOMSource(doc), new StreamResult(sw));
			sw.close();
			taggedXml = sw.toString();
	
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
		
		// On any caught failure the stack trace is printed and the empty string is returned.
		return taggedXml;
	}
	
	/**
	 * Returns the id of the first chain having a member NP whose id equals toSearch ignoring case,
	 * or "" when none does. The flag stops the outer loop after that chain.
	 */
	public String getNpRef(String toSearch, List<DCoreference> deList)
	{
		String id = "";
		boolean find = false;
		for(DCoreference coref : deList)
		{
			for(DNp npCoref : coref.getNp())
			{
				if(toSearch.equalsIgnoreCase(npCoref.getId()))
				{
					id = coref.getId();
					find = true;
				}
			}
			
			if(find)
				break;
		}
		return id;
	}
	
	/**
	 * Picks the clause words lying wholly within the NP span, keeping clause word order.
	 */
	private List<DWord> setWords(DNp np, List<DWord> words)
	{
		List<DWord> npWords = new ArrayList<DWord>();
		for(DWord w : words)
		{
			if(w.getStart() >= np.getStart() && w.getEnd() <= np.getEnd())
				npWords.add(w);
		}
		
		return npWords;
		
	}
	
	/**
	 * True when any NP in the list has a word with the same id, compared ignoring case.
	 */
	private boolean getWordInNP(DWord word, List<DNp> npList)
	{
		boolean ret = false;
		
		for(DNp np: npList)
		{
			for(DWord w : np.getWords())
			{
				if(word.getId().equalsIgnoreCase(w.getId()))
					ret = true;
			}
		}
		
		return ret;
	}
	
	// number of NPs that contain the word
	private int getWordLevel(DWord word, List<DNp> npList)
	{
		int level = 0;
		for(DNp np: npList)
		{
			for(DWord w : np.getWords())
			{
				if(word.getId().equalsIgnoreCase(w.getId()))
				{
					level++;
					// The break counts each NP at most once; e.g. a word inside NP0 [0,20] and NP1
					// [5,10] gets level 2.
					break;
				}
			}
		}
		return level;
	}
	
	/**
	 * Finds the innermost NP containing the word: the latest start wins, and on equal start the
	 * smaller end wins. E.g. for a word at [6,8] with NP0 [0,20] then NP1 [5,10], NP0 is taken
	 * first (0 > MIN_VALUE), then NP1 replaces it (5 > 0). Returns "" when the word is in no NP;
	 * on ties in both bounds the first NP is kept.
	 */
	private String getWordidNP(DWord word, List<DNp> npList)
	{
		int start,end;
		start= Integer.MIN_VALUE; // begin
		end =  Integer.MAX_VALUE; // end
		String npID = "";
		
		for(DNp np : npList)
		{
			for(DWord w : np.getWords())
			{
				if(word.getId().equalsIgnoreCase(w.getId()))
				{
					if(np.getStart() > start)
					{
						start = np.getStart();
						end   = np.getEnd();
						npID = np.getId();
					}
					else if(np.getStart() == start && np.getEnd() < end)
					{
						start = np.getStart();
						end   = np.getEnd();
						npID = np.getId();
					}
				}
			}
		}
		return npID;
	}
	
	/**
	 * Finds the outermost NP: the earliest start wins, and on equal start the larger end wins, so
	 * the same example gives NP0. Returns "" when the word is in no NP, which the run grouping in
	 * createXMLFile depends on.
	 */
	private String getWordidBigestNP(DWord word, List<DNp> npList)
	{
		int start,end;
		start= Integer.MAX_VALUE; // begin
		end =  Integer.MIN_VALUE; // end
		String npID = "";
		
		for(DNp np : npList)
		{
			for(DWord w : np.getWords())
			{
				if(word.getId().equalsIgnoreCase(w.getId()))
				{
					if(np.getStart() < start)
					{
						start = np.getStart();
						end   = np.getEnd();
						npID = np.getId();
					}
					else if(np.getStart() == start && np.getEnd() > end)
					{
						start = np.getStart();
						end   = np.getEnd();
						npID = np.getId();
					}
				}
			}
		}
		return npID;
	}
}
