/*
 * Converts the CAS sentence, clause, token, NP-chunk and coreference-chain annotations into
 * lightweight D* objects with sequential IDs, and nests them into an XML document. It passes that
 * XML and a resource directory to Start, which builds a discourse tree that is read back through
 * the static Start.root and InitClausesOffset. The tree's coverages are walked twice: the first
 * pass matches leaf coverages to CAS Clause annotations by offsets, and the second creates
 * DiscourseNode annotations with vein, head and mark clause arrays and child links, then indexes
 * them. initialize must run before process because it sets url, and the static language must be
 * set before initialize reads it.
 */
package uaic.discourse.parser;

import java.io.IOException;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uaic.discourse.parser.start.Coverage;
import uaic.discourse.parser.start.InitClausesOffset;
import uaic.discourse.parser.start.Start;
import uaic.uimatypes.Clause;
import uaic.extract.summary.DClause;
import uaic.extract.summary.DCoreference;
import uaic.extract.summary.DNp;
import uaic.extract.summary.DSentence;
import uaic.extract.summary.DWord;
import uaic.uimatypes.CoreferenceChain;
import uaic.uimatypes.DiscourseNode;
import uaic.uimatypes.NpChunkWithHead;

/**
 * UIMA annotator that builds a discourse tree over the clauses of a document
 *
 */
public class UaicDiscourseParser extends JCasAnnotator_ImplBase {
    /**
     * Directory URL holding the parser's preference file; set in initialize and handed to
     * Start.start for each document.
     */
    String url;
    /**
     * Static, so it is shared by every instance; it picks the resource folder and is read only in
     * initialize.
     */
    public static String language = "ro";

    /**
     * This method overrides initialize
     *
     * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
     */
    @Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException {
        super.initialize(aContext);

        // The preference file must be on the classpath: getResource returns null when it is
        // missing, and toString then throws.
        url = this.getClass().getClassLoader().getResource(language + "/preferencesDiscourseParser.pref").toString();
        // Drops the file name and keeps its folder, e.g. ".../ro/preferencesDiscourseParser.pref"
        // becomes ".../ro".
        url = url.substring(0, url.lastIndexOf("/"));
    }

    /**
     * This method converts the annotations of the CAS into the parser's XML input, runs the
     * discourse parser and puts the resulting discourse nodes into the CAS
     *
     * @param jCas
     *            CAS containing the document data
     */
    @Override
    public void process(JCas jCas) {
        System.out.println("UaicDiscourseParser url: " + url);
        System.out.println("UaicDiscourseParser language: " + language);

        // Counters restart for each process call, so IDs such as S0, C0, W0, NP0 and DE0 are
        // unique only within one document.
        long uSentenceID = 0L;
        long uClauseID = 0L;
        long uWordID = 0L;
        long uNpID = 0L;
        long uDeID = 0L;

        /** Build uSentences */
        FSIterator<Annotation> sentenceIteratorU = jCas.getAnnotationIndex(Sentence.type).iterator();
        List<DSentence> sentenceList = new ArrayList<DSentence>();
        while (sentenceIteratorU.hasNext()) {
            Sentence s = (Sentence) sentenceIteratorU.next();
            DSentence dSentence = new DSentence();
            // IDs follow the annotation index order, which UIMA sorts by begin offset, so S0 is
            // the earliest sentence.
            dSentence.setId("S" + Long.toString(uSentenceID++));
            dSentence.setStart(s.getBegin());
            dSentence.setEnd(s.getEnd());
            sentenceList.add(dSentence);
        }

        /** Build uClauses */
        Iterator<Clause> clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
        List<DClause> clauseList = new ArrayList<DClause>();
        while (clauseIteratorU.hasNext()) {
            Clause c = clauseIteratorU.next();
            DClause dClause = new DClause();
            // These clause IDs are what the parser later returns in vein, head and mark lists, and
            // what getClauses maps back to CAS clauses.
            dClause.setId("C" + Long.toString(uClauseID++));
            dClause.setStart(c.getBegin());
            dClause.setEnd(c.getEnd());
            clauseList.add(dClause);
        }

        /** Build uWords */
        FSIterator<Annotation> wordIteratorU = jCas.getAnnotationIndex(RichToken.type).iterator();
        List<DWord> wordList = new ArrayList<DWord>();
        while (wordIteratorU.hasNext()) {
            RichToken w = (RichToken) wordIteratorU.next();
            DWord dWord = new DWord();
            dWord.setId("W" + Long.toString(uWordID++));
            dWord.setStart(w.getBegin());
            dWord.setEnd(w.getEnd());
            dWord.setPos(w.getPosString());
            dWord.setLemma(w.getBase());
            dWord.setText(w.getCoveredText());
            wordList.add(dWord);
        }

        /** Build uNPs */
        List<DNp> npList = new ArrayList<DNp>();
        FSIterator<Annotation> npIteratorU = jCas.getAnnotationIndex(NpChunkWithHead.type).iterator();
        while (npIteratorU.hasNext()) {
            NpChunkWithHead np = (NpChunkWithHead) npIteratorU.next();
            DNp dNp = new DNp();
            dNp.setId("NP" + Long.toString(uNpID++));
            dNp.setStart(np.getBegin());
            dNp.setEnd(np.getEnd());
            dNp.setrToken((RichToken) np.getHeadToken());
            npList.add(dNp);
        }

        /** Build uDEs */
        List<DCoreference> deList = new ArrayList<DCoreference>();
        FSIterator<Annotation> deIteratorU = jCas.getAnnotationIndex(CoreferenceChain.type).iterator();
        while (deIteratorU.hasNext()) {
            CoreferenceChain de = (CoreferenceChain) deIteratorU.next();
            DCoreference dDe = new DCoreference();
            dDe.setId("DE" + Long.toString(uDeID++));
            dDe.setStart(de.getBegin());
            dDe.setEnd(de.getEnd());
            // Each chain member becomes a fresh DNp whose ID is borrowed from the NP chunk with
            // exactly the same offsets; a member with no such chunk gets an empty ID.
            for (int i = 0; i < de.getDe().size(); i++) {
                DNp dNp = new DNp();
                dNp.setId(getNPID(npList, de.getDe(i).getBegin(), de.getDe(i).getEnd()));
                dNp.setStart(de.getDe(i).getBegin());
                dNp.setEnd(de.getDe(i).getEnd());
                dDe.addNP(dNp);
            }
            deList.add(dDe);
        }

        // An empty string comes back here if XML building failed, and it is still passed to the
        // parser.
        String taggedXml = createXMLFile(sentenceList, clauseList, wordList, npList, deList);
        System.out.println("UaicDiscourseParser XML input: ");
        System.out.println(taggedXml);
        Start s = new Start();
        // Parsing fills the static Start.root tree and the clause offset table in
        // InitClausesOffset that the loops below depend on.
        s.start(taggedXml, url);

        Map<String, DiscourseNode> nodeMap = new HashMap<String, DiscourseNode>();
        Map<String, Clause> clauseMap = new HashMap<String, Clause>();
        // IDs must be assigned before computeOffsets, because both passes key their maps by
        // coverage ID.
        Start.root.computeID(Start.root, 0);

        for (Coverage c : Start.root.computeOffsets(Start.root)) {
            // Kind 1 coverages are internal nodes spanning from their left clause to their right
            // clause; every other kind is handled as a leaf.
            if (c.getKind() == 1) {
                DiscourseNode node = new DiscourseNode(jCas);
                node.setBegin(InitClausesOffset.getStart(c.getLeftClauseID()));
                node.setEnd(InitClausesOffset.getEnd(c.getRightClauseID()));
                node.setNuc(c.getType());
                // Nodes built in this pass are never indexed; the map is cleared below, so only
                // clauseMap carries over.
                nodeMap.put(c.getId(), node);
            } else {
                // A fresh iterator is needed for each coverage because the previous scan consumed
                // it; if several clauses share the span, the last one wins.
                clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
                while (clauseIteratorU.hasNext()) {
                    Clause clause = clauseIteratorU.next();
                    if (clause.getBegin() == InitClausesOffset.getStart(c.getLeftClauseID()) && clause.getEnd() == InitClausesOffset.getEnd(c.getRightClauseID())) {
                        clauseMap.put(c.getId(), clause);
                    }
                }
            }
        }

        // Starts the second pass with an empty map so child lookups find only nodes built and
        // indexed in that pass.
        nodeMap.clear();
        // computeOffsets is called again and must yield the same coverage IDs as in the first pass
        // for clauseMap lookups to hit.
        for (Coverage c : Start.root.computeOffsets(Start.root)) {
            DiscourseNode node = new DiscourseNode(jCas);
            node.setBegin(InitClausesOffset.getStart(c.getLeftClauseID()));
            node.setEnd(InitClausesOffset.getEnd(c.getRightClauseID()));
            node.setNuc(c.getType());

            // getClauses exhausts the iterator it receives, so each of the three lookups gets its
            // own.
            clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
            ArrayList<Clause> veinClauses = getClauses(c.getVein(), clauseIteratorU, clauseList);
            FSArray vClauses = new FSArray(jCas, veinClauses.size());
            for (int i = 0; i < veinClauses.size(); i++) {
                vClauses.set(i, veinClauses.get(i));
            }
            node.setVeinClauses(vClauses);

            clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
            ArrayList<Clause> headClauses = getClauses(c.getHead(), clauseIteratorU, clauseList);
            FSArray hClauses = new FSArray(jCas, headClauses.size());
            for (int i = 0; i < headClauses.size(); i++) {
                hClauses.set(i, headClauses.get(i));
            }
            node.setHeadClauses(hClauses);

            clauseIteratorU = (Iterator<Clause>) (Iterator) jCas.getAnnotationIndex(Clause.type).iterator();
            ArrayList<Clause> markClauses = getClauses(c.getMark(), clauseIteratorU, clauseList);
            FSArray mClauses = new FSArray(jCas, markClauses.size());
            for (int i = 0; i < markClauses.size(); i++) {
                mClauses.set(i, markClauses.get(i));
            }
            node.setMarkClauses(mClauses);

            if (c.getKind() == 1) {
                // A child is linked only if its coverage came earlier in the list; otherwise the
                // map lookup returns null.
                node.setLeftChild(nodeMap.get(c.getLeftChild()));
                node.setRightChild(nodeMap.get(c.getRightChild()));
            } else {
                node.setClause(clauseMap.get(c.getId()));
                // Leaves keep no nuclearity from the parser; their nuc is overwritten with LEAF.
                node.setNuc("LEAF");
                clauseMap.get(c.getId());
            }
            // Stored after linking so that parents appearing later in the list can find this node
            // as a child.
            nodeMap.put(c.getId(), node);
            node.addToIndexes();
        }
    }

    /**
     * Works in two steps: clause IDs from the parser are matched case-insensitively to DClause
     * objects, then CAS clauses whose begin and end equal a matched DClause are kept. The result
     * follows CAS index order, not the order of the ID list; an ID listed twice yields the clause
     * twice, and an empty list yields an empty result.
     */
    public ArrayList<Clause> getClauses(ArrayList<String> list, Iterator<Clause> clauseIteratorD, List<DClause> clauseList) {
        ArrayList<Clause> ret = new ArrayList<Clause>();
        ArrayList<DClause> listedClauses = new ArrayList<DClause>();

        for (DClause clause : clauseList) {
            for (String cl : list) {
                if (clause.getId().equalsIgnoreCase(cl)) {
                    listedClauses.add(clause);
                }
            }
        }
        while (clauseIteratorD.hasNext()) {
            Clause cl = clauseIteratorD.next();
            for (DClause clause : listedClauses) {
                if (cl.getBegin() == clause.getStart() && cl.getEnd() == clause.getEnd()) {
                    ret.add(cl);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the ID of the first NP with exactly these offsets, or an empty string when none
     * matches.
     */
    public String getNPID(List<DNp> npList, int begin, int end) {
        String id = "";
        for (DNp np : npList) {
            if (np.getStart() == begin && np.getEnd() == end) {
                id = np.getId();

                break;
            }
        }
        System.out.println("getNPID: " + id);
        return id;
    }

    /**
     * Assigns words to clauses, NPs to clauses and clauses to sentences by offset containment,
     * derives each word's NP fields, then serializes DOCUMENT > P > S > CLAUSE > W/NP elements
     * followed by one DE element per coreference chain.
     */
    public String createXMLFile(List<DSentence> sList, List<DClause> cList, List<DWord> wList, List<DNp> npList, List<DCoreference> deList) {
        String taggedXml = "";

        // verify which words are in which NP
        List<DClause> clauses = new ArrayList<DClause>();
        List<DSentence> sentences = new ArrayList<DSentence>();

        // A word goes into every clause that contains it, so nested or overlapping clauses share
        // the same DWord objects.
        for (DClause clause : cList) {
            DClause dCl = new DClause(clause);
            for (DWord word : wList) {
                if ((word.getStart() >= dCl.getStart()) && (word.getEnd() <= dCl.getEnd())) {
                    dCl.addWord(word);
                }
            }
            clauses.add(dCl);
        }

        for (DClause clause : clauses) {
            for (DNp np : npList) {
                // NP objects from npList are added without copying, so when an NP lies in several
                // clauses its words and ref reflect the last such clause.
                if ((np.getStart() >= clause.getStart()) && (np.getEnd() <= clause.getEnd())) {
                    np.setWords(setWords(np, clause.getWords()));
                    np.setRef(getNpRef(np.getId(), deList));
                    clause.addNp(np);
                }
            }
            // These run only once the clause's NP list is complete, since they work over all its
            // NPs.
            clause.setNpLevels();
            clause.setNpHeadid();
            // Every word is marked from all NPs of its clause: whether it is in any NP, how many
            // NPs hold it, the innermost one and the outermost one.
            for (DWord w : clause.getWords()) {
                w.setInNP(getWordInNP(w, clause.getNp()));
                w.setLevel(getWordLevel(w, clause.getNp()));
                w.setIdNP(getWordidNP(w, clause.getNp()));
                w.setIdBigestNP(getWordidBigestNP(w, clause.getNp()));
            }
        }

        for (DSentence sent : sList) {
            DSentence s = new DSentence(sent);
            for (DClause cl : clauses) {
                if ((cl.getStart() >= s.getStart()) && (cl.getEnd() <= s.getEnd())) {
                    s.addClause(cl);
                }
            }
            sentences.add(s);
        }

        // create UAICParserXMLfile
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element documentElement = doc.createElement("DOCUMENT");
            doc.appendChild(documentElement);

            // A single paragraph, with the fixed ID P0, holds all sentences.
            Element p = doc.createElement("P");
            Attr attrParagraph = doc.createAttribute("ID");
            attrParagraph.setValue("P0");
            p.setAttributeNode(attrParagraph);

            for (DSentence sent : sentences) {
                Element sElem = doc.createElement("S");
                Attr attrSentence = doc.createAttribute("ID");
                attrSentence.setValue(sent.getId());
                sElem.setAttributeNode(attrSentence);

                for (DClause cl : sent.getClauses()) {
                    Element cElem = doc.createElement("CLAUSE");
                    Attr attrClause = doc.createAttribute("ID");
                    attrClause.setValue(cl.getId());
                    cElem.setAttributeNode(attrClause);

                    Element wElem = doc.createElement("W");
                    // Holds the outermost NP of the previous word so that each NP subtree is
                    // emitted once per run of words. For example, if W3, W4 and W5 all have NP2 as
                    // their biggest NP, only W3 triggers getNPS, and the next plain word resets
                    // the run.
                    String lastNp = "";
                    for (DWord word : cl.getWords()) {
                        if (!word.isInNP()) {
                            lastNp = "";
                            wElem = doc.createElement("W");                      // word element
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
                        } else {
                            // A word inside an NP gets no W element of its own here; it is
                            // expected to be emitted inside the NP subtree built by getNPS.
                            if (!word.getIdBigestNP().equalsIgnoreCase(lastNp)) {
                                cElem.appendChild(cl.getNPS(doc, word));
                            }
                        }
                        // For a word in no NP this is an empty string, because getWordidBigestNP
                        // finds no match.
                        lastNp = word.getIdBigestNP();
                    }
                    sElem.appendChild(cElem);
                }
                p.appendChild(sElem);
            }
            documentElement.appendChild(p);
            for (DCoreference coref : deList) {
                String id = "";
                // Joins member NP IDs with commas and no trailing comma, e.g. members NP1 and NP4
                // give "NP1,NP4"; a member with an empty ID leaves an empty segment.
                for (int i = 0; i < coref.getNp().size(); i++) {
                    if (i == (coref.getNp().size() - 1)) {
                        id += coref.getNp().get(i).getId();
                    } else {
                        id += coref.getNp().get(i).getId() + ",";
                    }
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
            StringWriter sw = new StringWriter();
            TransformerFactory tfactory = TransformerFactory.newInstance();
            Transformer serializer = tfactory.newTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets two-space indentation through the processor-specific property key in the
            // xml.apache.org namespace.
            serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            serializer.transform(new DOMSource(doc), new StreamResult(sw));
            sw.close();
            taggedXml = sw.toString();

            return taggedXml;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerConfigurationException tce) {
            tce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return taggedXml;
    }

    /**
     * Returns the ID of the first chain that has an NP with this ID, compared case-insensitively,
     * or an empty string if no chain has it.
     */
    public String getNpRef(String toSearch, List<DCoreference> deList) {
        String id = "";
        boolean find = false;
        for (DCoreference coref : deList) {
            for (DNp npCoref : coref.getNp()) {
                if (toSearch.equalsIgnoreCase(npCoref.getId())) {
                    id = coref.getId();
                    find = true;
                }
            }
            if (find) {
                return id;
            }
        }
        return id;
    }

    /**
     * Keeps the given words that lie fully within the NP's offsets, in their original order.
     */
    private List<DWord> setWords(DNp np, List<DWord> words) {
        List<DWord> npWords = new ArrayList<DWord>();
        for (DWord w : words) {
            if ((w.getStart() >= np.getStart()) && (w.getEnd() <= np.getEnd())) {
                npWords.add(w);
            }
        }
        return npWords;
    }

    /**
     * True if any NP of the clause lists a word with the same ID, compared case-insensitively.
     */
    private boolean getWordInNP(DWord word, List<DNp> npList) {
        boolean ret = false;
        for (DNp np : npList) {
            for (DWord w : np.getWords()) {
                if (word.getId().equalsIgnoreCase(w.getId())) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Counts how many NPs hold the word, which gives its nesting depth; a word in NP1 nested
     * inside NP0 has level 2. The break stops one NP from being counted twice.
     */
    private int getWordLevel(DWord word, List<DNp> npList) {
        int level = 0;
        for (DNp np : npList) {
            for (DWord w : np.getWords()) {
                if (word.getId().equalsIgnoreCase(w.getId())) {
                    level++;
                    break;
                }
            }
        }
        return level;
    }

    /**
     * Picks the innermost NP holding the word: the latest start wins, and on equal starts the
     * earliest end wins. For NP0 [10,30] and NP1 [15,25] it returns NP1. The start value begins at
     * Integer.MIN_VALUE so that any NP beats it, and the result is empty if no NP holds the word.
     */
    private String getWordidNP(DWord word, List<DNp> npList) {
        int start = 0 - Integer.MAX_VALUE - 1;
        int end = Integer.MAX_VALUE;
        String npID = "";
        for (DNp np : npList) {
            for (DWord w : np.getWords()) {
                if (word.getId().equalsIgnoreCase(w.getId())) {
                    if (np.getStart() > start) {
                        start = np.getStart();
                        end = np.getEnd();
                        npID = np.getId();
                    } else if (np.getStart() == start) {
                        if (np.getEnd() < end) {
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
     * Picks the outermost NP holding the word: the earliest start wins, and on equal starts the
     * latest end wins. For NP0 [10,30] and NP1 [10,20] it returns NP0. It returns an empty string
     * when the word is in no NP, which createXMLFile relies on to reset its run tracking.
     */
    private String getWordidBigestNP(DWord word, List<DNp> npList) {
        int start = Integer.MAX_VALUE;
        int end = 0 - Integer.MAX_VALUE - 1;
        String npID = "";
        for (DNp np : npList) {
            for (DWord w : np.getWords()) {
                if (word.getId().equalsIgnoreCase(w.getId())) {
                    if (np.getStart() < start) {
                        start = np.getStart();
                        end = np.getEnd();
                        npID = np.getId();
                    } else if (np.getStart() == start) {
                        if (np.getEnd() > end) {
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
