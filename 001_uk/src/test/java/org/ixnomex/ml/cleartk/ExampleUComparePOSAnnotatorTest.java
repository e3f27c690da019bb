/*
 * Trains the part-of-speech tagger once per test class on three tagged sentences, then checks what
 * training writes and what tagging produces. The shared static model folder ties the two sides
 * together: the class-level train step fills it, and tag() loads model.jar from it, so tag() only
 * works after that setup has run. Training builds each sentence's text, Sentence and RichToken
 * annotations by hand from "word/TAG" pairs. Tagging gives the engine only plain Tokens, and the
 * tests read back the tags and, when tracing is on, one FeatureTrace per token.
 */
package org.ixnomex.ml.cleartk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.ixnomex.shared.FeatureTrace;
import org.ixnomex.shared.FeatureWeights;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.cleartk.util.AnnotationRetrieval;

public class ExampleUComparePOSAnnotatorTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  static String model;

  @BeforeClass
  public static void train() throws Exception {
    model = folder.getRoot().getPath();
    // Model and output are the same folder, so model.jar ends up at the model directory, where
    // tag() looks for it.
    train(model, model);
  }

  /** Trains on tagged sentences ("word/TAG ..."). */
  static void train(String modelDirectory, String outputDirectory) throws Exception {
    AnalysisEngine trainer = Descriptors.engine("ExampleUComparePOSAnnotator.xml",
        "ModelDirectory", modelDirectory, "OutputDirectory", outputDirectory);
    String[] corpus = { "The/DT cell/NN binds/VBZ the/DT gene/NN ./.", "A/DT gene/NN activates/VBZ a/DT protein/NN ./.",
        "The/DT protein/NN binds/VBZ a/DT cell/NN ./." };
    for (String sentence : corpus) {
      JCas jcas = trainer.newJCas();
      StringBuilder text = new StringBuilder();
      List<int[]> spans = new ArrayList<int[]>();
      for (String tagged : sentence.split(" ")) {
        // The last '/' splits word from tag, so "./." gives the word "." and the tag ".".
        String word = tagged.substring(0, tagged.lastIndexOf('/'));
        // The span is taken before appending the word and its trailing space: "The cell" gives
        // [0,3] and [4,8].
        spans.add(new int[] { text.length(), text.length() + word.length() });
        text.append(word).append(' ');
      }
      jcas.setDocumentText(text.toString());
      // The text ends in a space, so the sentence stops one short of the text length.
      new Sentence(jcas, 0, text.length() - 1).addToIndexes();
      // Splitting the same string again keeps index i aligned with spans.get(i).
      String[] tagged = sentence.split(" ");
      for (int i = 0; i < tagged.length; i++) {
        RichToken token = new RichToken(jcas, spans.get(i)[0], spans.get(i)[1]);
        token.setPos(AnnotatorUtil.getPosInstance(jcas, tagged[i].substring(tagged[i].lastIndexOf('/') + 1)));
        token.setBase(token.getCoveredText().toLowerCase());
        token.addToIndexes();
      }
      trainer.process(jcas);
    }
    // The test below expects model.jar in the output folder once this returns, so this call comes
    // after every sentence has been processed.
    trainer.collectionProcessComplete();
  }

  @Test
  public void trainingBuildsTheModelInTheFolderOfTheTrainingData() throws Exception {
    File output = folder.newFolder();
    // Separate fresh folders show that the jar goes to the output directory and not the model
    // directory.
    train(folder.newFolder().getPath(), output.getPath());
    assertTrue(new File(output, "model.jar").isFile());
  }

  /**
   * Here the text has no trailing space, so the sentence covers its full length. Each word's begin
   * advances by its length plus one: "The gene" gives [0,3] and [4,8].
   */
  static JCas tag(boolean traceFeatures, String text) throws Exception {
    AnalysisEngine tagger = Descriptors.engine("ExampleUComparePOSAnnotator.xml", "ModelDirectory", model,
        "ClassifierJarPath", new File(model, "model.jar").getPath(), "TraceFeatures", traceFeatures);
    JCas jcas = tagger.newJCas();
    jcas.setDocumentText(text);
    new Sentence(jcas, 0, text.length()).addToIndexes();
    int begin = 0;
    for (String word : text.split(" ")) {
      new Token(jcas, begin, begin + word.length()).addToIndexes();
      begin += word.length() + 1;
    }
    tagger.process(jcas);
    return jcas;
  }

  @Test
  public void tagsTheTokensOfANewSentenceWithTheTrainedModel() throws Exception {
    JCas jcas = tag(false, "The gene binds a protein .");
    List<String> tags = new ArrayList<String>();
    for (RichToken token : AnnotationRetrieval.getAnnotations(jcas, RichToken.class)) {
      tags.add(AnnotatorUtil.getPosString(token.getPos()));
    }
    assertEquals(List.of("DT", "NN", "VBZ", "DT", "NN", "."), tags);
    // Without the TraceFeatures flag the engine adds no FeatureTrace.
    assertTrue(Descriptors.all(jcas, FeatureTrace.class).isEmpty());
  }

  @Test
  public void aTraceRunWeighsTheFeaturesOfEveryOutcomeOfEachToken() throws Exception {
    JCas jcas = tag(true, "The cell activates the gene .");
    List<FeatureTrace> traces = Descriptors.all(jcas, FeatureTrace.class);
    // Six words, one trace each.
    assertEquals(6, traces.size());
    FeatureWeights nn = null;
    for (FeatureTrace trace : traces) {
      if (!((RichToken) trace.getOutcome()).getCoveredText().equals("gene")) continue;
      // Each element of the first n-best array holds the weights for one candidate outcome; the NN
      // one is kept.
      FSArray nbest = (FSArray) trace.getNbests().get(0);
      for (int i = 0; i < nbest.size(); i++) {
        FeatureWeights weights = (FeatureWeights) nbest.get(i);
        if (weights.getOutcomeString().equals("NN")) nn = weights;
      }
    }
    List<String> labels = List.of(nn.getLabels().toArray());
    assertTrue(labels.toString(), labels.contains("SpannedText") && labels.contains("LowerCase_SpannedText"));
    // Labels and weights are parallel, so the SpannedText weight is found at that label's index.
    assertTrue(nn.getWeights().get(labels.indexOf("SpannedText")) > 0);
  }
}
