/*
 * Pairs one Sentence annotation with its tokens, kept in two forms with matching indices: the
 * Token annotations for offsets, and a LinkedVector of NEWords made from each token's covered text
 * for the tagger. tagData relies on index i meaning the same token in both.
 */
package org.welberen.fenbelia;

import LBJ2.parse.LinkedVector;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.jcas.tcas.Annotation;

public class LocalSentence {

  private Annotation sentenceAnnotation = null;
  private LinkedVector sentence = null;
  private List<Annotation> tokens = new ArrayList<Annotation>();

  public LocalSentence(Annotation sentenceAnnotation) {
    this.sentenceAnnotation = sentenceAnnotation;
    this.sentence = new LinkedVector();
  }

  public void addToken(Annotation token) {

    tokens.add(token);
    // Each word enters with the placeholder label "unlabeled"; the tagger's predictions are read
    // later from the NEWord fields.
    NEWord.addTokenToSentence(sentence, token.getCoveredText(), "unlabeled");
  }

  public Annotation getSentenceAnnotation() {
    return sentenceAnnotation;
  }

  public LinkedVector getSentence() {
    return sentence;
  }

  public List<Annotation> getTokens() {
    return tokens;
  }

  public int getBegin() {
    return sentenceAnnotation.getBegin();
  }

  public int getEnd() {
    return sentenceAnnotation.getEnd();
  }

  /**
   * Counts the words in the vector, which equals the number of tokens added.
   */
  public int size() {
    return sentence.size();
  }

}
