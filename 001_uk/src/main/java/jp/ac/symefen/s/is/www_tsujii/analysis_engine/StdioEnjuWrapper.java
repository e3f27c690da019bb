package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.label.penn.pos.UnknownPOS;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;

/**
 * Wraps the Enju parser as a UIMA analysis engine. Communication with Enju
 * goes through the stdin and stdout of the Enju process: each sentence is
 * written as one line of word/POS pairs taken from the UIMA POS tokens, and
 * the output lines are parsed into sentence, constituent and token annotations.
 */
public class StdioEnjuWrapper  extends AbstractStdioWrapper {

  ///////////////////////////////////////
  // Member fields
  ///////////////////////////////////////


  private final static int MAX_SENTENCE_LEN = 1000;
  private final static int MAX_DOC_LEN = 10000;



  ///////////////////////////////////////
  //  feature names in the Enju output
  ///////////////////////////////////////
  private static final String SENTENCE_PARSE_STATUS = "parse_status";
  private static final String SENTENCE_ID = "id";

  private static final String CONS_ID = "id";
  private static final String CONS_CAT = "cat";
  private static final String CONS_XCAT = "xcat";
  private static final String CONS_HEAD = "head";
  private static final String CONS_SEM_HEAD = "sem_head";
  private static final String CONS_SCHEMA = "schema";

  private static final String TOK_ID = "id";
  private static final String TOK_CAT = "cat";
  private static final String TOK_POS = "pos";
  private static final String TOK_BASE = "base";
  private static final String TOK_LEXENTRY = "lexentry";
  private static final String TOK_PRED = "pred";
  private static final String TOK_ARG1 = "arg1";
  private static final String TOK_ARG2 = "arg2";
  private static final String TOK_ARG3 = "arg3";
  private static final String TOK_ARG4 = "arg4";
  private static final String TOK_MOD = "mod";
  private static final String TOK_ASPECT = "aspect";
  private static final String TOK_AUX = "aux";
  private static final String TOK_TENSE = "tense";
  private static final String TOK_VOICE = "voice";

  ////////////////////////
  // Remembers variables
  ////////////////////////

  private int sentences = 0; // how many sentences are processes at once
  /**
   * Output lines of the sentence being read, emptied once its closing blank line is handled.
   */
  private ArrayList<EnjuLine> outputLines = new ArrayList<EnjuLine>();
  /**
   * Token lists per sentence, in the order the lines were sent. Lists are only cleared during a
   * document, so numberSentenceInDoc - sentences stays aligned with the output.
   */
  private ArrayList<ArrayList<POSToken>> sentenceArray = null;

  private long docOffset = 0; // begin offset of the first sentence in the Enju output

  private int numberSentenceInDoc = 0; // how many sentences in document

  // maps positions in the Enju input line to offsets in the sentence
  private int[] indexMapping = new int[20000];
  /**
   * Ids of the current sentence's sentence, constituent and token annotations share one key space,
   * so a repeated id replaces the earlier entry.
   */
  private Hashtable consMap = new Hashtable();


  /**
   * A line of Enju output.
   */
  private static class EnjuLine {
    public long begin;
    public long end;
    public String type;
    public HashMap<String,String> featureMap = new HashMap<String,String>(); /* e.g. arg1="33" cat="PRED"*/

    /**
     * Constructor
     * @param outputLine
     */
    public EnjuLine(String outputLine) {
      // Each line holds begin, end, type, then key="value" features. A value may contain spaces,
      // so fields are joined back with a space until one ends with a quote. For example, the
      // fields pred="verb and arg12" rejoin to pred="verb arg12", stored as pred -> verb arg12. If
      // begin or end is not a number, parseLong throws NumberFormatException, which
      // readLineAndUpdateCas treats as broken output.
      String[] fields = outputLine.split("\\s");
      begin = Long.parseLong(fields[0]);
      end = Long.parseLong(fields[1]);
      type = fields[2];

      StringBuilder pair = new StringBuilder();
      for(int i = 3; i < fields.length;i++) {
        String field = fields[i];
        pair.append(field);
        if (field.endsWith("\"") == false) {
          pair.append(" ");
        } else {
          // A rejoined group without '=' is dropped.
          int equalIndex = pair.indexOf("=");
          if (equalIndex >= 0) {
            String key = pair.substring(0, equalIndex);
            // Skips the '=' and the opening quote and drops the closing one, so cat="NP" gives NP.
            String value = pair.substring(equalIndex + 2, pair.length() - 1);
            featureMap.put(key, value);
          }
          pair.delete(0,pair.length());
        }
      }
    }

    /**
     * get the corresponding feature value.
     * @param featureName
     *  cat, id, xcat, head etc. will be provided
     * @return the value corresponding to the feature name.
     */
    public String getFeatureValue(String featureName) {
      return featureMap.get(featureName);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      result.append(begin);
      result.append(" ");
      result.append(end);
      result.append(" ");
      result.append(type);
      return result.toString();
    }
  }

  @Override
  public String convertCasToTextLines(JCas jcas) {
    StringBuffer sentenceString = new StringBuffer();
    // get the sentence annotations
    AnnotationIndex sentenceIndex = jcas.getJFSIndexRepository().getAnnotationIndex(Sentence.type);
    AnnotationIndex tokenIndex = jcas.getJFSIndexRepository().getAnnotationIndex(POSToken.type);
    ArrayList<POSToken> allTokens = new ArrayList<POSToken>();
    for (FSIterator tokenIterator = tokenIndex.iterator(); tokenIterator.hasNext(); ) {
      POSToken token = (POSToken)tokenIterator.next();
      allTokens.add(token);
    }
    // Sorting puts tokens in text order, the order calculateIndexMapping assumes.
    Collections.sort(allTokens, annotationComparator);

    FSIterator sentenceIterator = sentenceIndex.iterator();
    sentences = 0; // reset the sentence counter
    outputLines.clear(); // reset outputLines
    sentenceArray = new ArrayList<ArrayList<POSToken>>();
    sentenceIterator.moveToFirst();
    numberSentenceInDoc = 0;

    while (sentenceIterator.hasNext()) {// Add the tokens that are contained by the sentence annotation
      Sentence sentence = (Sentence) sentenceIterator.next();
      ArrayList<POSToken> tokens = new ArrayList<POSToken>();
      sentenceArray.add(tokens);
      for( int i =0; i < allTokens.size(); i++ ){
        POSToken token = allTokens.get(i);
        if (contains(sentence, token)) {
          tokens.add(token);
        }
      }
      StringBuffer ptInput = new StringBuffer();
      for (int i = 0; i < tokens.size(); i++) {
        POSToken token = tokens.get(i);
        ptInput.append(token.getCoveredText());
        ptInput.append('/');
        String posTag;
        // This tag choice must stay identical to the one in calculateIndexMapping, because the tag
        // lengths written here are the lengths that method steps over.
        if (!token.getPos().getClass().equals(UnknownPOS.class)) {
          posTag = AnnotatorUtil.posClassToNameMap.get(token
              .getPos().getClass());
          if (posTag == null) {
            posTag = token.getPos().getClass()
                .getSimpleName();
          }
        } else {
          posTag = ((UnknownPOS) token.getPos())
              .getPosType();
        }
        ptInput.append(posTag);
        ptInput.append(' ');
      }
      if(D.d)System.out.println("ENJU PARSES THIS: "+ptInput);
      sentenceString.append(ptInput.toString().trim());
      sentenceString.append("\n");
      sentences++; // increase sentence counter
    }
    // numberSentenceInDoc keeps the total while sentences counts down as output comes back.
    numberSentenceInDoc = sentences;
    if (emptyStringPattern.matcher(sentenceString).matches()) {
      return null; // do not return "\n"
    }
    return sentenceString.toString();
  }
  /**
   * calculates index mapping for the current sentence.
   *
   */
  private void calculateIndexMapping(ArrayList<POSToken> tokens) {
    int curPos = 0;
    int beginIndex = 0;
    int endIndex = 0;
    int beginSentenceOffset = 0;
    if (!tokens.isEmpty()) {
      // With no tokens the base is 0 and only the 10 trailing slots are filled, all with 0.
      beginSentenceOffset = tokens.get(0).getBegin();
    }
    for (POSToken token : tokens) {
      beginIndex = token.getBegin() - beginSentenceOffset;
      endIndex = token.getEnd() - beginSentenceOffset;
      // begin..end inclusive covers the text and the slash. For "He" at 10-12 and "ran" at 13-16,
      // written "He/PRP ran/VBD", slots 0-2 hold 0,1,2, slots 3-6 hold 2, slots 7-10 hold 3..6 and
      // slots 11-14 hold 6.
      for (int i = beginIndex; i <= endIndex; i++) {
        indexMapping[curPos] = i;
        curPos++;
      }
      String posTag = null;
      if (!token.getPos().getClass().equals(UnknownPOS.class)) {
        posTag = AnnotatorUtil.posClassToNameMap.get(token.getPos().getClass());
        if (posTag == null) {
          posTag = token.getPos().getClass()
              .getSimpleName();
        }
      } else {
        posTag = ((UnknownPOS) token.getPos()).getPosType();
      }
      // curPos extension due to slash and POS
      // extend AFTER including "/"
      int slashAndPOSLen = posTag.length() + 1;
      for (int i = 0; i < slashAndPOSLen; i++) {
        indexMapping[curPos] = endIndex; // extended index equals to EOW (end of word)
        curPos++;
      }
    }
    // extra positions after the last token map to its end
    final int SPACES_AT_THE_END = 10;
    for(int i = 0; i < SPACES_AT_THE_END; i++){
      indexMapping[curPos] = endIndex;
      curPos++;
    }
  }

  /**
   * gets a parent constituent of annotation.
   * @param previousAnnotation
   * @param annotation
   * @return parent constituent
   */
  private static EnjuConstituent getDirectParent(EnjuConstituent previousAnnotation, Annotation annotation) {
    do {
      if (AnnotatorUtil.inside(previousAnnotation, annotation)) {
        return previousAnnotation;
      }
    } while ((previousAnnotation = (EnjuConstituent) previousAnnotation
        .getParent()) != null);
    if (D.d) {
      System.out.println("Could not find parent constituent. "+Thread.currentThread().getStackTrace()[1]);
    }
    return null;
  }

  /**
   * sets the parent for the enju annotation.
   * @param enjuAnnotation
   * @param parent
   */
  private static void setParent(Annotation enjuAnnotation, EnjuConstituent parent) {
    if (enjuAnnotation instanceof EnjuConstituent) { // constituent has its parent
      EnjuConstituent enjuConstituent = (EnjuConstituent)enjuAnnotation;
      enjuConstituent.setParent(parent);
    } else if (enjuAnnotation instanceof EnjuToken) { // token has its parent
      EnjuToken enjuToken = (EnjuToken)enjuAnnotation;
      enjuToken.setParent(parent);
    }
  }

  /**
   * Handles the lines of one sentence in two passes. The first creates and indexes the annotations
   * and links parents. The second turns the stored id strings into references, since a head or
   * argument may name an id that appears later.
   */
  private void createAnnotations(JCas jCas, ArrayList<EnjuLine> outputLines) {

    HashMap<Class, POS> posClassToInstanceMap = new HashMap<Class, POS>();
    consMap.clear();

    EnjuConstituent previousEnjuAnnotation = null;
    int uimaSentBegin = 0;
    long enjuSentBegin = 0;

    for (EnjuLine line : outputLines) {
      Annotation enjuAnnot = null;
      if (line.type.equals("sentence")) {
        String parseStatus = line.getFeatureValue(SENTENCE_PARSE_STATUS);
        if(D.d)System.out.println("parseStatus = "+parseStatus+" "+Thread.currentThread().getStackTrace()[1]);
        // Only the sentence line is skipped here; the lines after it are still handled.
        if (parseStatus.equals("empty line")||parseStatus.equals("edge limit exceeded") ) {
          continue; // empty lines should be ignored can be ignored without throwing errors
        } else {
          enjuAnnot = newEnjuSentence(jCas, line);
          // Picks the sentence being read. With 3 sentences sent, the first output uses 0; after
          // the first blank line sentences is 2, giving 1.
          ArrayList<POSToken> tokens = sentenceArray.get(numberSentenceInDoc - sentences);
          uimaSentBegin = tokens.get(0).getBegin();
          enjuSentBegin = line.begin;
          if (sentences == numberSentenceInDoc) {
            docOffset = line.begin;
          }
        }
      } else if (line.type.equals("cons")) {
        enjuAnnot = newEnjuConstituent(jCas, line);
      } else if (line.type.equals("tok")) {
        enjuAnnot =newEnjuToken(jCas, line, posClassToInstanceMap);
      }
      // where to locate this annotation

      if (enjuAnnot != null) { // if this line is annotation add it
        // The Enju offset minus the sentence line's offset gives a position in the written line.
        // The table turns it into an offset from the first token, and adding that token's CAS
        // begin gives the document offset. In the example above, begin 7 and end 10 for "ran"
        // become 3 and 6, then 13 and 16.
        int begin = indexMapping[(int)(line.begin - enjuSentBegin)] + uimaSentBegin;
        int end = indexMapping[(int)(line.end - enjuSentBegin)] + uimaSentBegin;

        if(begin == end && !(enjuAnnot instanceof EnjuSentence)){ // enju eats at least 1 character and convert into 0 length
          end = begin + 1; // 1 character inclusive
        }
        if(begin > end){ // enju converted into longer length
          end = begin; // make 0 length. FIXME: not good temporal solution
        }
        enjuAnnot.setBegin(begin);
        enjuAnnot.setEnd(end);

        enjuAnnot.addToIndexes();

        // Parents come only from the last constituent seen in this call, so tokens are never
        // parents and nothing links across sentences.
        if( previousEnjuAnnotation!= null){
          EnjuConstituent enjuConstituent = previousEnjuAnnotation;
          EnjuConstituent directParent = getDirectParent(enjuConstituent, enjuAnnot);
          setParent(enjuAnnot, directParent);
        }
        if(enjuAnnot instanceof EnjuConstituent){
          previousEnjuAnnotation = (EnjuConstituent)enjuAnnot;
        }
      }
    }

    posClassToInstanceMap.clear();

    // update head and sem_head annotations of constituent
    Collection c = consMap.values();
    for( Iterator itr = c.iterator(); itr.hasNext(); ){
      Annotation annot = (Annotation)itr.next();
      if( annot instanceof EnjuConstituent ){
        EnjuConstituent enjuCons = (EnjuConstituent)annot;
        if( enjuCons.getHeadId() != null ) {
          enjuCons.setHead( (Annotation)consMap.get(enjuCons.getHeadId()));
        }
        if( enjuCons.getSemHeadId() != null ){
          enjuCons.setSemHead( (Annotation)consMap.get(enjuCons.getSemHeadId()));
        }
      }else if (annot instanceof EnjuToken){
        EnjuToken enjuTok = (EnjuToken)annot;
        if (enjuTok.getArg1Id() != null) {
          enjuTok.setArg1( (EnjuConstituent)consMap.get(enjuTok.getArg1Id()) );
        }
        if (enjuTok.getArg2Id() != null) {
          enjuTok.setArg2( (EnjuConstituent)consMap.get(enjuTok.getArg2Id()) );
        }
        if (enjuTok.getArg3Id() != null) {
          enjuTok.setArg3( (EnjuConstituent)consMap.get(enjuTok.getArg3Id()) );
        }
        if (enjuTok.getArg4Id() != null) {
          enjuTok.setArg4( (EnjuConstituent)consMap.get(enjuTok.getArg4Id()) );
        }
        if (enjuTok.getModId() != null) {
          enjuTok.setMod( (EnjuConstituent)consMap.get(enjuTok.getModId()) );
        }
      }
    }
    // The list is cleared, not removed, so the index for the next sentence still lines up.
    sentenceArray.get(numberSentenceInDoc - sentences).clear();
    outputLines.clear();
  }

  /**
   * a sentence annotation is created and registered onto a CAS file
   * @param jCas
   * @param line
   * @return sentence annotation
   */
  private EnjuSentence newEnjuSentence(JCas jCas, EnjuLine line) {
    EnjuSentence enjuSentence = new EnjuSentence(jCas);
    enjuSentence.setId(line.getFeatureValue(SENTENCE_ID));
    consMap.put(enjuSentence.getId(), enjuSentence);

    enjuSentence.setParseStatus(line.getFeatureValue(SENTENCE_PARSE_STATUS));
    return enjuSentence;
  }

  /**
   * constituent annotation is made and registered onto a CAS file.
   * @param jCas
   * @param line
   * @return constituent annotation
   */
  private EnjuConstituent newEnjuConstituent(JCas jCas, EnjuLine line) {
    EnjuConstituent enjuCons = new EnjuConstituent(jCas);
    enjuCons.setId(line.getFeatureValue(CONS_ID));
    consMap.put(enjuCons.getId(), enjuCons);

    enjuCons.setCat(line.getFeatureValue(CONS_CAT));
    enjuCons.setXcat(line.getFeatureValue(CONS_XCAT));

    enjuCons.setHeadId(line.getFeatureValue(CONS_HEAD));
    enjuCons.setSemHeadId(line.getFeatureValue(CONS_SEM_HEAD));
    enjuCons.setSchema(line.getFeatureValue(CONS_SCHEMA));
    return enjuCons;
  }
  /**
   * a token annotation is made and registered onto a CAS file.
   * @param jCas
   * @param line
   * @param posClassToInstanceMap pos table to convert string to POS instance
   * @return token annotation
   */
  private EnjuToken newEnjuToken(JCas jCas, EnjuLine line, HashMap<Class, POS> posClassToInstanceMap) {
    EnjuToken enjuToken = new EnjuToken(jCas);
    enjuToken.setId(line.getFeatureValue(TOK_ID));
    consMap.put(enjuToken.getId(), enjuToken);

    enjuToken.setCat(line.getFeatureValue(TOK_CAT));
    enjuToken.setBase(line.getFeatureValue(TOK_BASE));
    enjuToken.setLexEntry(line.getFeatureValue(TOK_LEXENTRY));
    enjuToken.setPred(line.getFeatureValue(TOK_PRED));
    enjuToken.setAspect(line.getFeatureValue(TOK_ASPECT));
    enjuToken.setAux(line.getFeatureValue(TOK_AUX));

    enjuToken.setTense(line.getFeatureValue(TOK_TENSE));
    enjuToken.setVoice(line.getFeatureValue(TOK_VOICE));

    // store temporal ID string. After all the tokens and constituents are created
    // the IDs are resolved into annotation references in createAnnotations
    enjuToken.setArg1Id( line.getFeatureValue(TOK_ARG1)); // null if absent
    enjuToken.setArg2Id( line.getFeatureValue(TOK_ARG2)); // null if absent
    enjuToken.setArg3Id( line.getFeatureValue(TOK_ARG3)); // null if absent
    enjuToken.setArg4Id( line.getFeatureValue(TOK_ARG4)); // null if absent
    enjuToken.setModId( line.getFeatureValue(TOK_MOD)); // null if absent
    // A POS that cannot be converted is printed, and the token is still returned without a POS.
    try{
      // get pos tag from the enju line
      String posString = line.getFeatureValue(TOK_POS);
      enjuToken.setPosString(posString);
      POS posInstance = AnnotatorUtil.getPosInstance(jCas, posString);
      enjuToken.setPos(posInstance);
    }catch(Exception e){
      e.printStackTrace();
    }
    return enjuToken;
  }

  @Override
  public boolean readLineAndUpdateCas(String line, JCas jcas) {
    if (line.equals("")) {
      // an empty line ends the output of one sentence
      try {
        calculateIndexMapping(sentenceArray.get(numberSentenceInDoc - sentences));
        createAnnotations(jcas, outputLines); // outputLines is reset in createAnnotations
      } catch (Exception e) {
        e.printStackTrace();
        outputLines.clear();
      } 
      sentences--;
    } else
      try {
        EnjuLine sline=new EnjuLine(line);
        outputLines.add(sline);
      }catch(NumberFormatException nfe){
        // unexpected output: shut the process down and reset the state
        ProcessStreams process = getProcess(this.getClass());
        // On output whose offsets are not numbers, the process is shut down and recoverProcess
        // resets all per-document state. Returning true ends this document as if it were finished.
        try {
          process.getProcess().getInputStream().close();
          process.getProcess().getOutputStream().close();
          process.getProcess().getErrorStream().close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        process.getProcess().destroy();
        recoverProcess();
        return true;
      }
    // After the last sentence, per-document state is emptied for the next document.
    if (sentences == 0) {
      if (sentenceArray != null) {
        sentenceArray.clear();
      }
      if (outputLines != null) {
        outputLines.clear(); // optimization
      }
      if (consMap != null) {
        consMap.clear();
      }
    }
    if (sentences == 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean readLineAtInitialization(String line) {
    // Initialization ends only on a line exactly equal to "Ready".
    return line.equals("Ready");
  }


  @Override
  public boolean redirectErrorStream() {
    return true;
  }

  @Override
  public void recoverProcess() {
    sentences = 0;
    docOffset = 0;
    numberSentenceInDoc = 0;
    indexMapping = new int[20000];
    if (sentenceArray != null) {
      sentenceArray.clear();
    }
    if (outputLines != null) {
      outputLines.clear(); // optimization
    }
    if (consMap != null) {
      consMap.clear();
    }

  }

  public static void main(String[] args) {
    File file = new File("/home/users/someuser/NativeToolsForUCompare/geniatagger-3.01/geniatagger");
    if (D.d) System.out.println(Thread.currentThread().getStackTrace()[1]+" file = "+file.getAbsolutePath());
    if (D.d) System.out.println(Thread.currentThread().getStackTrace()[1]+" file.exists() = "+file.exists());
    ProcessBuilder processBuilder = new ProcessBuilder(file.getAbsolutePath());
    try {
      Process start = processBuilder.start();
      if(D.d) System.out.println(Thread.currentThread().getStackTrace()[1]+" start = "+start.exitValue());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
