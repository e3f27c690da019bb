/*
 * Sends a CAS's sentences to the tagger process, one line of space-separated token texts per
 * sentence. Each tab-separated answer line is paired, in order, with the next sent token and
 * becomes a SteppToken over that token's span, carrying its POS. convertCasToTextLines fills the
 * shared token list and the sentence counter and resets tokenIdx. readLineAndUpdateCas then
 * consumes output lines, creating the annotations of a sentence at each empty line and counting
 * the sentence down. When the count reaches zero the shared state is cleared, and recoverProcess
 * resets all of it.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.ac.symefen.s.is.www_tsujii.tools.stepptagger.SteppToken;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;

/**
 * A wrapper for the Stepp Tagger, communicating with the tagger process
 * through its stdin and stdout.
 */
public class StdioSteppTaggerWrapper extends AbstractStdioWrapper {

  ///////////////////////////////////////
  // Member fields
  ///////////////////////////////////////

  private final static int MAX_SENTENCE_LEN = 500;


  // annotation count variables
  private int sentences = 0; // how many sentences are processes at once
  /**
   * Answer lines of the sentence being read; they wait here until the empty line that ends the
   * sentence.
   */
  private ArrayList<SteppLine> outputLines = new ArrayList<SteppLine>();

  // state variables
  private ArrayList<Token> tokens = new ArrayList<Token>();
  /**
   * Index of the token in the token list that the next answer line is paired with; the list holds
   * the tokens of every sent sentence in sending order.
   */
  private int tokenIdx = 0;

  public int begin;
  public int end;
  public String base;
  public String pos;
  public String chunkInfo;
  public String entityInfo;


  /**
   * One answer line paired with a token: the span is taken from the token and the POS from the
   * third tab-separated field, so a line with fewer than three fields fails in the constructor.
   * For example, "dogs\tdog\tNNS" gives the POS "NNS".
   */
  private static class SteppLine {
    public int begin;
    public int end;
    public String pos;
    public SteppLine(int begin, int end, String outputLine)
    {
      this.begin = begin;
      this.end = end;
      String fields[] = outputLine.split("\\t");
      this.pos = fields[2];
    }

    /**
     * Returns a string representation of the object
     *
     * @return String
     */
    @Override
    public String toString()
    {
      StringBuilder result = new StringBuilder();
      result.append(pos);
      result.append(" ");
      result.append(begin);
      result.append(" ");
      result.append(end);
      return result.toString();
    }
  }

  @Override
  public String convertCasToTextLines(JCas jcas) {
    StringBuffer sentenceString = new StringBuffer();
    // get the sentence annotations
    AnnotationIndex sentenceIndex = jcas.getJFSIndexRepository().getAnnotationIndex(Sentence.type);
    AnnotationIndex tokenIndex = jcas.getJFSIndexRepository().getAnnotationIndex(Token.type);
    ArrayList<Token> allTokens = new ArrayList<Token>();
    for (FSIterator tokenIterator = tokenIndex.iterator(); tokenIterator.hasNext(); ) {
      Token token = (Token)tokenIterator.next();
      allTokens.add(token);
    }
    // Sorting puts the tokens in text order, so each sentence's tokens are written, and later
    // paired, in the order the tagger returns them.
    Collections.sort(allTokens, annotationComparator);

    FSIterator sentenceIterator = sentenceIndex.iterator();
    sentences = 0; // reset the sentence counter
    ArrayList<Sentence> sentenceArray = new ArrayList<Sentence>();
    while (sentenceIterator.hasNext()) {
      Sentence sentence = (Sentence) sentenceIterator.next();
      if (D.d)System.out.println("sentence:"+sentence);
      sentenceArray.add(sentence);
    }
    // Sentences are sorted as well, so the order of the answers matches the order in which tokens
    // are added to the token list.
    Collections.sort(sentenceArray,annotationComparator);

    for (int j = 0; j < sentenceArray.size(); j++) {
      Sentence sentence = sentenceArray.get(j);
      StringBuffer ptInput = new StringBuffer();
      ArrayList<Token> sentenceTokens = new ArrayList<Token>();
      for (int i = 0; i < allTokens.size(); i++) {
        Token token = allTokens.get(i);
        if (contains(sentence, token)) {
          ptInput.append(token.getCoveredText());
          ptInput.append(' ');
          sentenceTokens.add(token);
        }
      }
      // A sentence whose written line, trailing space included, is longer than MAX_SENTENCE_LEN
      // characters is not sent and not counted, and its tokens are not paired with the answers.
      if (ptInput.length() > MAX_SENTENCE_LEN) {
        continue;
      }
      tokens.addAll(sentenceTokens);
      sentenceString.append(ptInput);
      sentenceString.append("\n");
      sentences++; // increase sentence counter
    }
    if (D.d)System.out.println("input sentences: "+sentenceString.toString());
    // Pairing starts again from the first token of this batch.
    tokenIdx = 0;
    // return null if no sentences are found
    if (emptyStringPattern.matcher(sentenceString).matches()) {
      if (tokens != null) {
        tokens.clear();
      }
      if (outputLines != null) {
        outputLines.clear(); // optimization
      }
      return null; // do not return "\n"
    }
    return sentenceString.toString();
  }

  private void createAnnotations(JCas jCas, ArrayList<SteppLine> outputLines) throws AnnotatorProcessException {
    HashMap<Class,POS> posClassToInstanceMap = new HashMap<Class,POS>();


    try {
      for (SteppLine line : outputLines) {
        // Any failure, such as in the POS lookup, stops the remaining lines of this sentence,
        // while the tokens already indexed stay in the CAS.
        SteppToken tok = new SteppToken(jCas, line.begin, line.end);
        tok.addToIndexes();

        POS posInstance = AnnotatorUtil.getPosInstance(jCas, line.pos);

        tok.setPos(posInstance);
        tok.setPosString(line.pos);
      }
    }
    catch (Exception e) {
      throw new AnnotatorProcessException(e);
    }

    posClassToInstanceMap.clear();
  }

  @Override
  public boolean readLineAndUpdateCas(String line, JCas jcas) {
    // An empty line ends one sentence; the finally block clears its lines even when creation
    // fails, so they never mix into the next sentence.
    if (line.equals("")) {
      try {
        createAnnotations(jcas, outputLines);
      } catch (AnnotatorProcessException e) {
        e.printStackTrace();
      } finally {
        outputLines.clear(); // reset outputLines
      }
      sentences--;
    } else if (line.contains("\t") == false || tokenIdx >= tokens.size()) {
      // lines without a tab or beyond the last token are skipped
    } else {
      Token token = tokens.get(tokenIdx);
      tokenIdx++;
      SteppLine sline = new SteppLine(token.getBegin(), token.getEnd(), line);
      outputLines.add(sline);
      if(D.d)System.out.println(sline);
    }

    // All sent sentences have been answered once the counter reaches zero. For example, with 3
    // sentences sent, true is returned after the third empty line.
    if (sentences == 0) {
      if (tokens != null) {
        tokens.clear();
      }
      if (outputLines != null) {
        outputLines.clear(); // optimization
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
    // Initialization is complete only when this exact line appears.
    String endInitLine = "loading the models from the directory \"models_wsj02-21c/\" ...done";
    if(D.d)System.out.println("END INIT LINE :"+endInitLine);
    return line.equals(endInitLine);
  }

  @Override
  public boolean redirectErrorStream(){
    return true;
  }

  @Override
  public void recoverProcess() {
    // Drops every partly read batch so the next document starts from an empty state.
    sentences = 0;
    if (outputLines != null) {
      outputLines.clear(); // optimization
    }
    if (tokens != null) {
      tokens.clear();
    }
    tokenIdx = 0;
  }
}
