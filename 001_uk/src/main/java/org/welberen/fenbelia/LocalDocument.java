/*
 * Holds a document's sentences as two parallel lists: LocalSentence objects for token offsets and
 * their LinkedVectors for the tagger. getDoc turns the vectors into an NERDocument only once.
 */
package org.welberen.fenbelia;

import LBJ2.parse.LinkedVector;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NERDocument;
import edu.illinois.cs.cogcomp.LbjNer.ParsingProcessingData.TaggedDataReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LocalDocument {

  /**
   * Kept in the same order as sentences, so index i of each list refers to the same sentence.
   */
  private Vector<LinkedVector> sentenceVectors = new Vector<LinkedVector>();
  private List<LocalSentence> sentences = new ArrayList<LocalSentence>();
  private NERDocument doc = null;

  public void addSentence(LocalSentence sentence) {

    sentenceVectors.add(sentence.getSentence());
    sentences.add(sentence);
  }

  public Vector<LinkedVector> getSentenceVectors() {
    return sentenceVectors;
  }

  public List<LocalSentence> getSentences() {
    return sentences;
  }

  public NERDocument getDoc() {

    // The NERDocument is built and the boundaries are connected only on the first call. Sentences
    // added later are not in the cached document.
    if (doc == null) {
      TaggedDataReader.connectSentenceBoundaries(sentenceVectors);
      doc = new NERDocument(sentenceVectors, "consoleInput");
    }
    return doc;
  }

}
