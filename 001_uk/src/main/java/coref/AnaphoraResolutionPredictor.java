/*
 * Predicts an antecedent for each anaphor candidate in a folder of documents, using a trained
 * liblinear model and the feature and label dictionaries stored next to it. The constructor calls
 * init, which loads these files, so run can use them at once. For each file base, run builds the
 * document, scores candidate antecedents by pairwise votes and keeps at most one link per anaphor.
 * It then passes the links to writeA2File, which writes a ".split.a2co" file. Along the way run
 * counts matches against the gold coreference links and prints precision, recall and coverage
 * figures when verbosity exceeds 1.
 */
package coref;

import config.Config;

import coref.io.CorefA2FileReader;

import feature.AnaphoraResolutionFeatureGenerator;
import feature.FeatureGenerator;
import feature.LabelManager;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.nodecollection.SentenceNamedEntity;

public class AnaphoraResolutionPredictor {

  private String trainBase;

  private String testBase;

  private Model model;

  private Config config = null;

  private List<String> fileBaseList;

  private AnaphoraResolutionFeatureGenerator featureGenerator;

  private LabelManager labelManager;

  public AnaphoraResolutionPredictor(Config config, String testFolder) {
    // trainBase is a file-name prefix, not a folder: init appends "features.txt.gz",
    // "labels.txt.gz" and "model.gz" to it, giving for example "test/Train/train/coref.model.gz".
    trainBase = config.getTrainFolder() + "coref.";
    testBase = testFolder;
    this.config = config;

    init();
  }

  public AnaphoraResolutionPredictor(Config config) {
    this(config, "test/Train/dev/");
  }

  /**
   * File bases are only listed when a test folder is set.
   */
  protected void init() {
    if (testBase != null) {
      fileBaseList = config.getFileBaseList(testBase);
    }

    {
      featureGenerator = new AnaphoraResolutionFeatureGenerator(config, trainBase + "features.txt.gz", true);
      labelManager = new LabelManager(config, trainBase + "labels.txt.gz");
    }
    {
      try {
        // A model that cannot be read ends the whole process with status -1 rather than leaving
        // model null.
        BufferedReader modelBr = FileAccessor.newReader(trainBase + "model.gz");
        model = Linear.loadModel(modelBr);
        modelBr.close();
      } catch (IOException e) {
        e.printStackTrace();
        System.err.println("cannot read model " + trainBase + "model.gz");
        System.exit(-1);
      }
    }
  }

  /**
   * Builds the document from its text and the ".split.gold.so" sentence split, adds the enju parse
   * and the ".split.coref.a2" annotations, then calls organizeChildren once all layers are
   * attached.
   */
  private Document constructDocument(String fileBase) {
    DocumentReader docReader = new DocumentReader(config, fileBase + config.getTxtFile(),
        fileBase + ".split.gold.so");
    Document doc = docReader.getNextDocument();
    docReader.close();
    // Only the parser id "enju" is read, because the matching in run looks up best nodes by that
    // name; other ids are skipped.
    for (String parserId : config.getParserIds()) {
      if (parserId.equals("enju")) {
        Config.ParserConfig conf = config.getParserConfig(parserId);
        ParseResultReader parseResultReader = new ParseResultReader(config, fileBase + conf.getFileName(),
            conf.getParserName());
        parseResultReader.addResult(doc);
        parseResultReader.close();
      } else {
        if (config.getVerbose() > 1)
          System.err.println("ignore " + parserId);
      }
    }

    CorefA2FileReader a2Reader = new CorefA2FileReader(config, fileBase + ".split.coref.a2");
    a2Reader.addResult(doc);
    a2Reader.close();
    doc.organizeChildren();
    return doc;
  }

  private void run() {
    int correctPred = 0, numPred = 0, correctGold = 0, coveredGold = 0, numGold = 0;
    int coveredAntecedent = 0, numGoldAntecedent = 0;
    int coveredAnaphor = 0, numGoldAnaphor = 0;

    // predictProbability fills dec_values in the model's own label order, so this loop finds the
    // column holding the "+1" label. If no label matches, plusIndex stays 0.
    int[] modelLabels = model.getLabels();
    int plus = labelManager.get("+1");
    int plusIndex = 0;
    for (int i = 0; i < model.getNrClass(); i++) {
      if (modelLabels[i] == plus)
        plusIndex = i;
    }
    double dec_values[] = new double[model.getNrClass()];

    for (String fileBase : fileBaseList) {
      if (config.getVerbose() > 0)
        System.out.println("processing ... " + fileBase);

      Document doc = constructDocument(fileBase);
      Set<Node> mentions = doc.getMentions();
      Set<Node> anaphorCandidates = CorefUtils.getAnaphorCandidates(doc);

      // Sets to record which NPs have been correctly linked
      Map<Node, Node> goldCorefs = doc.getGoldCorefMap();
      Set<Node> foundGold = new TreeSet<Node>();
      Set<Node> coverGold = new TreeSet<Node>();

      int pred = 0, correct = 0;
      Map<Node, Map<Node, Double>> anaphorLinksMap = new TreeMap<Node, Map<Node, Double>>();
      // A gold anaphor counts as covered when some candidate nests with it, in either direction,
      // and has the same head object as one of its best enju nodes. The total feeds "Max anaphor
      // recall".
      for (Node node : goldCorefs.keySet()) {
        numGoldAnaphor++;
        boolean found = false;
        for (Node anaphor : anaphorCandidates) {
          if (anaphor.isInsideOf(node) || node.isInsideOf(anaphor)) {
            for (Node bestNode : node.getNodeCollection().getBestNodes("enju")) {
              if (anaphor.getHead() == bestNode.getHead()) {
                found = true;
                break;
              }
            }
          }
          if (found) {
            break;
          }
        }
        if (found) {
          coveredAnaphor++;
        } else if (config.getVerbose() > 1) {
          System.err.println("anaphor:" + node.getString() + " is not covered.");
        }
      }

      // The same nesting-and-head test, applied to gold antecedents against all mentions, gives
      // "Max antecedent recall".
      for (Node goldAntecedent : goldCorefs.values()) {
        numGoldAntecedent++;
        boolean found = false;
        for (Node np : mentions) {
          if (goldAntecedent.isInsideOf(np) || np.isInsideOf(goldAntecedent)) {
            for (Node bestNode : goldAntecedent.getNodeCollection().getBestNodes("enju")) {
              if (np.getHead() == bestNode.getHead()) {
                found = true;
                break;
              }
            }
          }
          if (found) {
            break;
          }
        }
        if (found) {
          coveredAntecedent++;
        } else if (config.getVerbose() > 1) {
          System.err.println("antecedent:" + goldAntecedent.getString() + " is not covered.");
        }
      }

      for (Node anaphor : anaphorCandidates) {
        // Gold link
        Node goldAnaphor = null;
        // Maps the candidate to the first gold anaphor that passes the nesting-and-head test; its
        // gold antecedent is then mapped to the first matching mention.
        for (Node node : goldCorefs.keySet()) {
          boolean found = false;
          if (anaphor.isInsideOf(node) || node.isInsideOf(anaphor)) {
            for (Node bestNode : node.getNodeCollection().getBestNodes("enju")) {
              if (anaphor.getHead() == bestNode.getHead()) {
                found = true;
                break;
              }
            }
          }
          if (found) {
            goldAnaphor = node;
            break;
          }
        }
        Node antecedent = null;
        if (goldAnaphor != null) {
          Node goldAntecedent = goldCorefs.get(goldAnaphor);
          assert goldAntecedent != null : goldAnaphor;
          for (Node np : mentions) {
            boolean found = false;
            if (goldAntecedent.isInsideOf(np) || np.isInsideOf(goldAntecedent)) {
              for (Node bestNode : goldAntecedent.getNodeCollection().getBestNodes("enju")) {
                if (np.getHead() == bestNode.getHead()) {
                  found = true;
                  break;
                }
              }
            }
            if (found) {
              antecedent = np;
              break;
            }
          }
        }

        // Predicted link
        int bestCount = Integer.MIN_VALUE;
        double bestScore = -Double.MAX_VALUE;
        Node bestNode = null;
        Set<Node> mentionCandidates = CorefUtils.getMentionCandidates(doc, mentions, anaphor);
        // Records gold links whose matched antecedent is among this anaphor's candidates; these
        // set the ceiling reported as "Max link recall".
        if (antecedent != null && goldAnaphor != null && mentionCandidates.contains(antecedent)) {
          coverGold.add(goldAnaphor);
        }

        Map<Node, Double> candidates = new TreeMap<Node, Double>();
        // Each candidate np1 plays against every other candidate np2. A "+1" probability above 0.5
        // adds a vote and any other value removes one, while score sums 2p-1. Example: against two
        // rivals with p=0.8 and p=0.4, count is 0 and score is 0.6-0.2=0.4.
        for (Node np1 : mentionCandidates) {
          int count = 0;
          double score = 0.0;
          for (Node np2 : mentionCandidates) {
            if (np1 == np2)
              continue;

            Map<Integer, Float> fv = featureGenerator.getFeatureVector(np1, np2, anaphor);
            // A null feature vector is treated as probability 0 for "+1" and 1 for every other
            // class, so it costs a vote and adds -1 to the score.
            if (fv == null) {
              for (int i = 0; i < model.getNrClass(); i++) {
                dec_values[i] = 1.0;
              }
              dec_values[plusIndex] = 0.0;
            } else {
              FeatureNode[] x = FeatureGenerator.getFeatureNode(fv, model);
              Linear.predictProbability(model, x, dec_values);
            }
            if (dec_values[plusIndex] > 0.5) {
              count += 1;
            } else {
              count -= 1;
            }
            score += dec_values[plusIndex] * 2.0 - 1.0;
          }
          // The winner is chosen by vote count, with ties broken by score. On an exact tie the
          // candidate seen first keeps the place because the comparison is strict.
          if ((count > bestCount) || (count == bestCount && score > bestScore)) {
            bestCount = count;
            bestScore = score;
            bestNode = np1;
          }
          if (count > 0 && score > 0.0) {
            candidates.put(np1, score);
          }
        }

        // A link is kept only if the winner has a positive net vote and a positive score. In the
        // example above, count 0 means no link is made.
        if (bestCount <= 0 || bestScore <= 0.0) {
          bestNode = null;
        }

        // Correctness is object identity between the winner and the mention matched to the gold
        // antecedent.
        if (antecedent != null && antecedent == bestNode) {
          foundGold.add(goldAnaphor);
          correct++;
        }
        if (bestNode != null) {
          pred += 1;
          // Only the winning antecedent and its score are stored for output.
          candidates.clear();
          candidates.put(bestNode, bestScore);
          anaphorLinksMap.put(anaphor, candidates);
        }

      }
      correctPred += correct;
      numPred += pred;
      // foundGold and coverGold are sets, so a gold anaphor matched by several candidates counts
      // once.
      correctGold += foundGold.size();
      coveredGold += coverGold.size();
      numGold += goldCorefs.size();

      writeA2File(doc, anaphorLinksMap, fileBase + ".split.a2co");
    }

    if (config.getVerbose() > 1) {
      // Adding 0.0 forces floating-point division of the integer counters.
      double p = correctPred / (numPred + 0.0);
      double r = correctGold / (numGold + 0.0);
      double f1 = 2.0 * p * r / (p + r);
      System.out.println("P/R/F:" + p + "/" + r + "/" + f1);
      System.out.println("Max antecedent recall:" + coveredAntecedent / (numGoldAntecedent + 0.0));
      System.out.println("Max anaphor recall:" + coveredAnaphor / (numGoldAnaphor + 0.0));
      System.out.println("Max link recall:" + coveredGold / (numGold + 0.0));
    }
  }

  private void writeA2File(Document doc, Map<Node, Map<Node, Double>> anaphorLinksMap, String a2file) {

    BufferedWriter a2writer = FileAccessor.newWriter(a2file);
    // Mention ids start at T1000 and relation ids at R1; both counters restart for every file.
    int mentionIndex = 1000, anaphorIndex = 1;
    try {
      // fix offsets
      Map<Node, Offset> mentionOffsets = new TreeMap<Node, Offset>();
      // Only antecedent spans are widened. The start moves left to a noun, adjective or determiner
      // modifier of the head when that modifier begins earlier, and only the first dependent of
      // each kind is checked.
      for (Map<Node, Double> mentions : anaphorLinksMap.values()) {
        for (Node mention : mentions.keySet()) {
          Offset offset = new Offset(mention.getOffset());
          Node head = mention.getHead();
          for (String modifier : new String[] { "<-noun_arg1arg1", "<-adj_arg1arg1", "<-det_arg1arg1" }) {
            if (head.getDependencies().containsKey(modifier)) {
              Node node = head.getDependencies().get(modifier).iterator().next();
              if (node.getOffset().getStartOffset() < offset.getStartOffset()) {
                offset.setStartOffset(node.getOffset().getStartOffset());
              }
            }
          }
          mentionOffsets.put(mention, offset);
        }
      }

      // fill gold entities to mentions
      Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
      // Every gold entity of a protein whose offset lies inside a widened antecedent span is
      // attached to that antecedent. The attached entities are printed in brackets on the relation
      // line.
      for (SentenceNamedEntity namedEntity : doc.getAllProteins()) {
        Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
        for (Node goldEntity : goldEntities) {
          for (Map<Node, Double> mentions : anaphorLinksMap.values()) {
            for (Node mention : mentions.keySet()) {
              if (namedEntity.getOffset().isInsideOf(mentionOffsets.get(mention))) {
                if (!mentionEntityMap.containsKey(mention)) {
                  mentionEntityMap.put(mention, new CorefMention(mention));
                }
                mentionEntityMap.get(mention).addGoldChildEntity(goldEntity);
              }
            }
          }
        }
      }

      // assign id to mentions
      Map<Node, String> mentionIds = new TreeMap<Node, String>();

      // Anaphors are numbered first, then antecedents. A node that is both gets its antecedent
      // number, because put replaces the earlier id.
      for (Node node : anaphorLinksMap.keySet()) {
        mentionIds.put(node, "T" + mentionIndex);
        mentionIndex++;
      }
      for (Map<Node, Double> nodes : anaphorLinksMap.values()) {
        for (Node node : nodes.keySet()) {
          mentionIds.put(node, "T" + mentionIndex);
          mentionIndex++;
        }
      }

      // display mentions
      for (Map.Entry<Node, String> mention : mentionIds.entrySet()) {
        // Anaphors have no widened offset, so their own node offset is used.
        Offset offset = mentionOffsets.get(mention.getKey());
        if (offset == null) {
          offset = mention.getKey().getOffset();
        }
        // Writes one line per mention, for example "T1000\tExp\t120 135\tthe protein", with the
        // text taken from the document at that offset.
        StringBuilder sb = new StringBuilder();
        sb.append(mention.getValue());
        sb.append("\t");
        sb.append("Exp");
        sb.append("\t");
        sb.append(offset.getStartOffset());
        sb.append(" ");
        sb.append(offset.getEndOffset());
        sb.append("\t");
        sb.append(doc.getString(offset));
        sb.append("\n");
        a2writer.append(sb.toString());
      }

      // display mention links
      for (Node anaphor : anaphorLinksMap.keySet()) {
        for (Node antecedant : anaphorLinksMap.get(anaphor).keySet()) {
          // Writes one line per link, for example "R1\tCoref Anaphora:T1000 Antecedent:T1003",
          // followed by "\t[ids]" when the antecedent has entities.
          StringBuilder sb = new StringBuilder();
          String entityString = "";
          if (mentionEntityMap.containsKey(antecedant)) {
            entityString = mentionEntityMap.get(antecedant).getEntityString();
          }
          sb.append("R");
          sb.append(anaphorIndex);
          sb.append("\t");
          sb.append("Coref");
          sb.append(" ");
          sb.append("Anaphora");
          sb.append(":");
          sb.append(mentionIds.get(anaphor));
          sb.append(" ");
          sb.append("Antecedent");
          sb.append(":");
          sb.append(mentionIds.get(antecedant));
          if (!entityString.equals("")) {
            sb.append("\t[");
            sb.append(mentionEntityMap.get(antecedant).getEntityString());
            sb.append("]");
          }
          sb.append("\n");
          anaphorIndex++;
          a2writer.append(sb.toString());
        }
      }

      a2writer.flush();
      a2writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    Config config = new Config("config/Config.txt");
    AnaphoraResolutionPredictor arp;
    // args[0] is the train folder and args[1], if given, the folder of files to predict.
    if (args.length > 0) {
      config.setTrainFolder(args[0]);
      arp = args.length > 1 ? new AnaphoraResolutionPredictor(config, args[1]) : new AnaphoraResolutionPredictor(config);
    } else {
      config.setTrainFolder("test/Train/train/");
      arp = new AnaphoraResolutionPredictor(config);
    }
    arp.run();
  }
}
