/*
 * Runs a trained liblinear pairwise model over a folder of documents to link each anaphor
 * candidate to at most one antecedent, and writes the links to a `.split.a2co` file per document.
 * `init` loads the feature table, label table and model from files sharing the `coref.` prefix in
 * the train folder. `run` builds each document with `constructDocument` and picks antecedents by a
 * round-robin vote among candidate mentions. It then passes the winners to `writeA2File`. Gold
 * coreference read from the `.a2` file is used only to count precision, recall and coverage, which
 * are printed when verbose.
 */
package brasanix;

import config.Config;

import coref.CorefMention;
import coref.io.CorefA2FileReader;

import feature.FeatureGenerator;
import feature.BrasanixAnaphoraResolutionFeatureGenerator;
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
	private BrasanixAnaphoraResolutionFeatureGenerator featureGenerator;
	private LabelManager labelManager;
	
	public AnaphoraResolutionPredictor(Config config, String testFolder) {
		this.config = config;
		// Prefix shared by the three model files, e.g. train folder `test/Train/train/` gives
		// `test/Train/train/coref.model.gz`.
		this.trainBase = config.getTrainFolder() + "coref.";
		this.testBase = testFolder;
		init();
	}
	
	public AnaphoraResolutionPredictor(Config config) {
		this(config, "test/Train/dev/");
	}

	protected void init() {
		// With a null test folder `fileBaseList` stays null, so `run` cannot iterate any
		// documents.
		if (testBase != null) {
			fileBaseList = config.getFileBaseList(testBase);
		}
		
		// read features
		featureGenerator = new BrasanixAnaphoraResolutionFeatureGenerator(config, trainBase + "features.txt.gz", true);
		
		// read labels
		labelManager = new LabelManager(config, trainBase + "labels.txt.gz");
				
		// read model		
		try {
			BufferedReader modelBr = FileAccessor.newReader(trainBase + "model.gz");
			model = Linear.loadModel(modelBr);
			modelBr.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("cannot read model " + trainBase + "model.gz");
			// A missing or unreadable model ends the process, so `run` never starts without a
			// model.
			System.exit(-1);
		}
	}
	
	private Document constructDocument(String fileBase) {
		
		// read .txt and .gold.so
		DocumentReader docReader = new DocumentReader(
				config, 
				fileBase + config.getTxtFile(), 
				fileBase + ".split.gold.so");
		Document doc = docReader.getNextDocument();
		docReader.close();
		
		// read syntactic parse result files
		for (String parserId : config.getParserIds()) {
			// Only the `enju` parse is attached, because the mention matching in `run` compares
			// heads against `getBestNodes("enju")`.
			if (!parserId.equals("enju")) {
				if (config.getVerbose() > 0) {
					System.err.println("ignore " + parserId);
				}
				
				continue;
			}
			
			Config.ParserConfig conf = config.getParserConfig(parserId);
			ParseResultReader parseResultReader = 
					new ParseResultReader(config, fileBase + conf.getFileName(), conf.getParserName());
			parseResultReader.addResult(doc);
			parseResultReader.close();
		}
		
		// read coref .a2 file
		CorefA2FileReader a2Reader = 
				new CorefA2FileReader(config, fileBase + ".split.coref.a2");
		a2Reader.addResult(doc);
		a2Reader.close();
		
		// organize document structure
		doc.organizeChildren();
		
		return doc;
	}

	private void run() {
		int correctPred = 0;
		int numPred = 0;
		int correctGold = 0;
		int coveredGold = 0;
		int numGold = 0;

		int coveredAntecedent = 0;
		int numGoldAntecedent = 0;
		int coveredAnaphor = 0;
		int numGoldAnaphor = 0;		
		
		int[] modelLabels = model.getLabels();
		// Finds the column of the positive label in the model's own class order, since liblinear
		// may store labels in any order; if `+1` is not among them, `plusIndex` stays 0.
		int plus = labelManager.get("+1");
		int plusIndex = 0;
		for (int i = 0; i < model.getNrClass(); i++) {
			if (modelLabels[i] == plus) {
				plusIndex = i;
			}
		}
		// Reused for every pair prediction; each call overwrites all entries.
		double[] decValues = new double[model.getNrClass()];

		for (String fileBase : fileBaseList) {
			if (config.getVerbose() > 0) {
				System.out.println("processing ... " + fileBase);
			}
			
			Document doc = constructDocument(fileBase);
			Set<Node> mentions = CorefUtils.getMentions(doc);
			Set<Node> anaphorCandidates = CorefUtils.getAnaphorCandidates(doc);
			Map<Node, Node> goldCorefs = doc.getGoldCorefMap(); // anaphor -> antecedent
			Set<Node> foundGold = new TreeSet<Node>();
			Set<Node> coverGold = new TreeSet<Node>();
			
			int pred = 0;
			int correct = 0;
			
			// anaphor -> Map<antecedent, score>
			Map<Node, Map<Node, Double>> anaphorLinksMap = new TreeMap<Node, Map<Node, Double>>();
			
			// calculate coverage of anaphor (i.e. referring expression)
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
						if (found) {
							break;
						}
					}
				}
				if (found) {
					coveredAnaphor++;
				} else {
					if (config.getVerbose() > 0) {
						System.err.println("anaphor:" + node.getString() + " is not covered.");
					}
				}

			}
			
			// calculate proportion of correctly recognized antecedent (i.e. NP) among all gold antecedants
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
						if (found) {
							break;
						}
					}
				}
				if (found) {
					coveredAntecedent++;
				} else {
					if (config.getVerbose() > 0) {
						System.err.println("antecedent:" + goldAntecedent.getString() + " is not covered.");
					}
				}
			}
			
			// prediction
			for (Node anaphor : anaphorCandidates) {	
				Node goldAnaphor = null;
				for (Node node : goldCorefs.keySet()) {
					if (anaphor.isInsideOf(node) || node.isInsideOf(anaphor)) {
						for (Node bestNode : node.getNodeCollection().getBestNodes("enju")) {
							if (anaphor.getHead() == bestNode.getHead()) {
								goldAnaphor = node;
								break;
							}
						}
						if (goldAnaphor != null) {
							break;
						}
					}
				}
				
				Node antecedent = null;
				if (goldAnaphor != null) {
					Node goldAntecedent = goldCorefs.get(goldAnaphor);
					assert goldAntecedent != null : goldAnaphor;
					
					for (Node np : mentions) {
						if (goldAntecedent.isInsideOf(np) || np.isInsideOf(goldAntecedent)) {
							for (Node bestNode : goldAntecedent.getNodeCollection().getBestNodes("enju")) {
								if (np.getHead() == bestNode.getHead()) {
									antecedent = np;
									break;
								}
							}
							if (antecedent != null) {
								break;
							}
						}
					}
				}
				
				int bestCount = Integer.MIN_VALUE;
				double bestScore = -Double.MAX_VALUE;
				Node bestNode = null;
				
				Set<Node> mentionCandidates = 
						CorefUtils.getMentionCandidates(doc, mentions, anaphor);
				// `coverGold` counts gold links whose antecedent mention is reachable from this
				// candidate, giving the best link recall the candidate filter allows.
				if (antecedent != null && goldAnaphor != null && mentionCandidates.contains(antecedent)) {
					coverGold.add(goldAnaphor);
				}
				
				Map<Node, Double> candidates = new TreeMap<Node, Double>();
				// Each candidate `np1` plays every other candidate `np2`. It gains a point when
				// the model prefers it with probability above 0.5 and loses one otherwise. `score`
				// adds 2p−1 per match. For example, with probabilities 0.8 and 0.4 against two
				// rivals, count = 0 and score = 0.6 − 0.2 = 0.4.
				for (Node np1 : mentionCandidates) {
					int count = 0;
					double score = 0;
					
					for (Node np2 : mentionCandidates) {
						if (np1 == np2) {
							continue;
						}
						Map<Integer,Float> featureVector = 
								featureGenerator.getFeatureVector(np1, np2, anaphor);
						if (featureVector == null) {
							// Without a feature vector every class gets 1 and the positive class
							// 0, so the match counts as a loss with −1 score.
							for (int i = 0; i < model.getNrClass(); i++) {
								decValues[i] = 1;
							}
							decValues[plusIndex] = 0;
						} else {
							FeatureNode[] featureNodes = 
									FeatureGenerator.getFeatureNode(featureVector, model);
							Linear.predictProbability(model, featureNodes, decValues);
						}
						
						if (decValues[plusIndex] > 0.5) {
							count++;
						} else {
							count--;
						}
						
						// accumulated probability score, used to break ties in count
						score += decValues[plusIndex] * 2 - 1;
					}
					
					// Ties in count are broken by the higher accumulated score; the first
					// candidate always replaces the initial minimum values.
					if (count > bestCount || (count == bestCount && score > bestScore)) {
						bestCount = count;
						bestScore = score;
						bestNode = np1;
					}
					
					if (count > 0 && score > 0) {
						candidates.put(np1, score);
					}
				}
				
				// A winner is kept only if both its vote count and score are positive. A lone
				// candidate plays no matches (count 0, score 0), so it is always dropped, as is an
				// empty candidate set.
				if (bestCount <= 0 || bestScore <= 0) {
					bestNode = null;
				}
				
				if (antecedent != null && antecedent == bestNode) {
					foundGold.add(goldAnaphor);
					correct++;
				}
				
				if (bestNode != null) {
					pred++;
					// The per-candidate scores gathered above are discarded; only the single
					// winner is written out.
					candidates.clear();
					candidates.put(bestNode, bestScore);
					anaphorLinksMap.put(anaphor, candidates);
				}
			}
			
			correctPred += correct;
			numPred += pred;
			// `foundGold` and `coverGold` are sets, so several candidates matching the same gold
			// anaphor count it once.
			correctGold += foundGold.size();
			coveredGold += coverGold.size();
			numGold += goldCorefs.size();
			
			// write .a2co file
			writeA2File(doc, anaphorLinksMap, fileBase + ".split.a2co");
		}
		
		if (config.getVerbose() > 0) {
			double p = correctPred / (numPred + 0.0);
			double r = correctGold / (numGold + 0.0);
			double f1 = 2 * p * r / (p + r);
			
			System.out.println("P/R/F:" + p + "/" + r + "/" + f1);
			System.out.println("Max antecedent recall:" + coveredAntecedent / (numGoldAntecedent + 0.0));
			System.out.println("Max anaphor recall:" + coveredAnaphor / (numGoldAnaphor + 0.0));
			System.out.println("Max link recall:" + coveredGold / (numGold + 0.0));
		}
	}
	
	private void writeA2File(Document doc, Map<Node, Map<Node, Double>> anaphorLinksMap, String a2file) {
		BufferedWriter a2writer = FileAccessor.newWriter(a2file);
		// Mention ids start at T1000. Anaphors get ids first, then antecedents. A node appearing
		// in both roles is reassigned a later id, so numbering can skip.
		int mentionIndex = 1000; 
		int anaphorIndex = 1;
		try {
			// determine mention boundary
			Map<Node, Offset> mentionOffsets = new TreeMap<Node, Offset>();
			for (Map<Node, Double> mentions : anaphorLinksMap.values()) {
				for (Node mention : mentions.keySet()) {
					// Copies the offset so widening the start below does not alter the node's own
					// offset.
					Offset offset = new Offset(mention.getOffset());
					
					Node head = mention.getHead();
					String[] modifiers = new String[] {
							"<-noun_arg1arg1",
							"<-adj_arg1arg1",
							"<-det_arg1arg1",
						};	
					// Pulls the start left to a preceding noun, adjective or determiner modifier
					// of the head; only the first dependent stored under each key is checked.
					for (String modifier : modifiers) {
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
			
			// link mentions with entities
			Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
			for (SentenceNamedEntity namedEntity : doc.getAllProteins()) {
				Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
				for (Node goldEntity : goldEntities) {
					for (Map<Node, Double> mentions : anaphorLinksMap.values()) {
						for (Node mention : mentions.keySet()) {
							// A protein whose span lies inside the widened antecedent span
							// attaches all of its gold entities to that mention.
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
			
			// determine mention id
			Map<Node, String> mentionIds = new TreeMap<Node, String>();
			// Only antecedents have offsets in `mentionOffsets`, so anaphors keep their own span
			// when written.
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

			// write mentions
			for (Map.Entry<Node, String> mention : mentionIds.entrySet()) {
				Offset offset = mentionOffsets.get(mention.getKey());
				if (offset == null) {
					offset = mention.getKey().getOffset();
				}
				
				StringBuilder sb = new StringBuilder();
				sb.append(mention.getValue());
				// Mention line layout: `T<n>`, tab, `Exp`, tab, start and end separated by a
				// space, tab, covered text.
				sb.append("\tExp\t");
				sb.append(offset.getStartOffset());
				sb.append(" ");
				sb.append(offset.getEndOffset());
				sb.append("\t");
				sb.append(doc.getString(offset));
				sb.append("\n");

				a2writer.append(sb.toString());
			}
			
			// write coref relations
			for (Node anaphor : anaphorLinksMap.keySet()) {
				for (Node antecedant : anaphorLinksMap.get(anaphor).keySet()) {
					StringBuilder sb = new StringBuilder(); 

					String entityString = "";
					if (mentionEntityMap.containsKey(antecedant)) {
						entityString = mentionEntityMap.get(antecedant).getEntityString();
					}

					sb.append("R");
					sb.append(anaphorIndex);
					sb.append("\tCoref");
					sb.append(" Anaphora:");
					sb.append(mentionIds.get(anaphor));
					sb.append(" Antecedent:");
					sb.append(mentionIds.get(antecedant));
					// The bracketed entity list is appended only when at least one protein fell
					// inside the antecedent span.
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
