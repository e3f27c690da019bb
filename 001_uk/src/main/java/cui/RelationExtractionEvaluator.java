/*
 * Runs a ten-fold cross-validation of a binary relation classifier and prints per-fold and
 * averaged F-score and AUC. `run` first maps document ids to folds. It then reads each document
 * with its parse results and, when events are enabled, attaches predicted event structures to
 * every sentence. Each sentence relation becomes an Instance with hashed, summed feature values,
 * grouped by fold. For every fold the other nine folds train a liblinear SVM and the held-out fold
 * is scored. Before training, word-representation values can be appended to each vector, and all
 * vectors are L2-normalized.
 */
package cui;

import config.Config;

import feature.SentenceRelationFeatureGenerator;

import io.DocumentReader;
import io.EventResultReader;
import io.FileAccessor;
import io.NamedEntityResultReader;
import io.PairResultReader;
import io.ParseResultReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;
import liblinear.Parameter;
import liblinear.Problem;
import liblinear.SolverType;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventCandidate;
import relation.EventNodePair;
import relation.SentenceRelation;

import standoff.node.Document;
import standoff.node.Node;
import standoff.nodecollection.Sentence;

import utils.MurmurHash2;

public class RelationExtractionEvaluator {
	/**
	 * Path prefix for every corpus file; `run` appends suffixes such as "/test-i",
	 * ".split.gold.so" and ".features.txt" to it, and the constructor stores its corpusName
	 * argument here.
	 */
	private String CORPUS_BASE = null;
	/** Folder of the word-representation files, WR_FOLDER + corpus name + "/ppi" + fold + ".txt". */
	private String WR_FOLDER = "C:/eclipse/eventmine/EventMine/test/ppi/WR/";
	private static final String CORPUS_NAME = "LLL";
	/**
	 * Because this is true, `run` opens a word-representation file for every fold, and any failure
	 * to open or read one ends the process.
	 */
	private static final boolean USE_WR = true;
	private static final int DIM = 50;
	private Config config = null;
	/**
	 * Dimension given to liblinear; index N itself carries the bias feature and the
	 * word-representation values are placed below it, while `mapToIndex` yields indices 1 to
	 * 1048577.
	 */
	private static final int N = 1048627;
	
	public RelationExtractionEvaluator(Config config, String corpusName) {
		this.config = config;
		this.CORPUS_BASE = corpusName;
	}
	
	public RelationExtractionEvaluator(Config config) {
		this(config, "C:/eclipse/eventmine/EventMine/test/ppi/" + CORPUS_NAME);
	}
	
	/**
	 * One labelled example: the interaction flag becomes label +1 or -1, and the id is the key
	 * into the word-representation file.
	 */
	public class Instance {
		private boolean interaction;
		private Map<Integer, Float> featureVector;
		private String id;
		
		public Instance(boolean interaction, Map<Integer, Float> featureVector, String id) {
			this.interaction = interaction;
			this.featureVector = featureVector;
			this.id = id;
		}

		public boolean isInteraction() {
			return interaction;
		}

		public Map<Integer, Float> getFeatureVector() {
			return featureVector;
		}
		
		public String getId() {
			return this.id;
		}
	}
	
	
	/**
	 * Hashes each feature name's bytes with seed 0, shifts right by 11 bits and takes the absolute
	 * value plus one, so every index lies in 1..1048577 and is never zero; names that collide have
	 * their values summed, e.g. two names on one index with 1.0 and 0.5 give 1.5, and the TreeMap
	 * keeps indices ascending for `constructProblem`.
	 */
	public static Map<Integer, Float> mapToIndex(Map<String, Float> fv) {
		Map<Integer, Float> intFv = new TreeMap<Integer, Float>();
		
		for (String key : fv.keySet()) {
			int hash = Math.abs(MurmurHash2.hash(key.getBytes(Config.getFileCharset()), 0) >> 11) + 1;
			assert hash > 0;
			if (intFv.containsKey(hash)) {
				intFv.put(hash, intFv.get(hash) + fv.get(key));
			}
			else {
				intFv.put(hash, fv.get(key));
			}
		}
		
		return intFv;
	}
	
	Map<String, Integer> featureIdMap;
	
	
	public void run() {
		// Document id to fold number 1..10; in each fold file only the first space-separated token
		// of a line is used, reading stops at end of file or the first empty line, and an id
		// listed in two files keeps the later fold.
		Map<String, Integer> folds = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		for (int i = 1; i <= 10; i++) {
			try {
				BufferedReader br = FileAccessor.newReader(CORPUS_BASE + "/test" + "-" + i);
				
				String line = br.readLine();
				while (line != null && !line.equals("")) {
					String foldId = line.split(" ")[0].trim();
					folds.put(foldId, i);
					
					line = br.readLine();
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
		
		
		// Gold text and annotations plus Enju and GDep parses are always read; trigger, pair and
		// event predictions are read only when events are enabled.
		DocumentReader docReader = new DocumentReader(config,
				CORPUS_BASE + config.getTxtFile(), CORPUS_BASE + ".split.gold.so");
		ParseResultReader enjuReader =
				new ParseResultReader(config, CORPUS_BASE + ".split.enju.so", "enju");
		ParseResultReader gdepReader =
				new ParseResultReader(config, CORPUS_BASE + ".split.gdep.so", "gdep");
		NamedEntityResultReader triggerReader = null;
		PairResultReader pairReader = null;
		EventResultReader eventReader = null;
		boolean useEvent = config.useEvent();
		if (useEvent) {
			triggerReader = new NamedEntityResultReader(config,
					CORPUS_BASE + config.getEntityFile(), "NE");
			pairReader = new PairResultReader(config, CORPUS_BASE + config.getPairFile());
			eventReader = new EventResultReader(config, CORPUS_BASE + config.getPredEventFile());
		}
		Document doc = null;
		featureIdMap = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		SentenceRelationFeatureGenerator fg =
				new SentenceRelationFeatureGenerator(config, CORPUS_BASE + ".features.txt", false);
		
		Map<Integer, List<Instance>> instances = new TreeMap<Integer, List<Instance>>();
		
		
		
		int sp_positive = 0;
		int sp_negative = 0;
		int pair_positive = 0;
		int pair_negative = 0;
		
		// Parse and trigger results must be attached before `organizeChildren` and
		// `createRelations`, which work on the combined annotations.
		while ((doc = docReader.getNextDocument()) != null) {
			enjuReader.addResult(doc);
			gdepReader.addResult(doc);
			if (useEvent) {
				triggerReader.addResult(doc);
			}
			doc.organizeChildren();
			doc.createRelations();
			if (useEvent) {
				doc.createEventNodePairs();

				List<EventNodePair> predPairs = pairReader.getPredPairs(doc);
				List<EventCandidate> predictedEvents = eventReader.getPredEvents(doc);
				Map<Node, Map<String, List<CNode>>> predEvents = new TreeMap<Node, Map<String, List<CNode>>>();
				Map<Node, List<EventCandidate>> eventMaps = new TreeMap<Node, List<EventCandidate>>();
				List<Node> triggers = doc.getTriggers();
				// Every trigger gets an empty type map up front, so `constructEvents` also
				// receives triggers that match no predicted pair.
				for (Node trigger : triggers) {
					predEvents.put(trigger, new TreeMap<String, List<CNode>>());
				}
				
				Map<String, List<EventNodePair>> eventNodePairs = doc.getEventNodePairs();
				
				// Each candidate pair is compared with the remaining predicted pairs; a matched
				// prediction is removed so it cannot match another candidate, and a repeated
				// argument under the same trigger and type keeps the highest confidence.
				for (Map.Entry<String, List<EventNodePair>> typeNodePairs : eventNodePairs.entrySet()) {
					for (EventNodePair eventNodePair : typeNodePairs.getValue()) {
						Iterator<EventNodePair> predPairIt = predPairs.iterator();
						while (predPairIt.hasNext()) {
							EventNodePair predPair = predPairIt.next();
							
							if (eventNodePair.matches(predPair)) {
								Node trigger = eventNodePair.getTrigger();
								String predType = predPair.getType();
								Node argument = eventNodePair.getArgument();
								double confidence = Double.parseDouble(predPair.getArgument().getAttributes().get("confidence").get(0));
								
								if (!predEvents.containsKey(trigger)) {
									predEvents.put(trigger, new TreeMap<String, List<CNode>>());
								}
								Map<String, List<CNode>> predEvent = predEvents.get(trigger);
								if (!predEvent.containsKey(predType)) {
									predEvent.put(predType, new Vector<CNode>());
								}
								List<CNode> nodes = predEvent.get(predType);
								
								boolean update = false;
								for (CNode node : nodes) {
									if (node.getNode() == argument) {
										if (node.getConfidence() < confidence) {
											node.setConfidence(confidence);
										}
										update = true;
									}
								}
								if (!update) {
									nodes.add(new CNode(argument, confidence));
								}
								
								
								predPairIt.remove();
							}
						}

					}
				}
				
				// Only constructed events that match a predicted event are kept; the matched
				// prediction is removed, and the event's confidence is raised to the prediction's
				// if that is higher.
				Map<Node, List<EventCandidate>> allEventMaps = EventUtils.constructEvents(config, predEvents);
				for (Node trigger : allEventMaps.keySet()) {
					for (EventCandidate event : allEventMaps.get(trigger)) {
						
						Iterator<EventCandidate> predEventIt = predictedEvents.iterator();
						
						while (predEventIt.hasNext()) {
							EventCandidate predEvent = predEventIt.next();
							if (event.matches(predEvent)) {
								if (!eventMaps.containsKey(trigger)) {
									eventMaps.put(trigger, new Vector<EventCandidate>());
								}
								eventMaps.get(trigger).add(event);
								
								if (event.getConfidence() < predEvent.getConfidence()) {
									event.setConfidence(predEvent.getConfidence());
								}
								predEventIt.remove();
							}
						}
					}
				}
				
				// Arguments that are neither events, predicted entities nor gold entities are
				// collected first and inserted afterwards, because putting into eventMaps while
				// iterating its entry set would fail.
				List<Node> argumentEntities = new Vector<Node>();
				for (Map.Entry<Node, List<EventCandidate>> complexEvent : eventMaps.entrySet()) {
					for (EventCandidate event : complexEvent.getValue()) {
						for (Map.Entry<String, List<CNode>> argument : event.getArguments().entrySet()) {
							for (CNode node : argument.getValue()) {
								if (!config.isEvent(node.getNode().getName())) {
									if (!config.isPredictNamedEntity(node.getNode().getName()) && !config.isGoldEntity(node.getNode().getName())) {
										argumentEntities.add(node.getNode());
									}
								}
							}

						}
					}
				}
				for (Node argumentEntity : argumentEntities) {
					eventMaps.put(argumentEntity, new Vector<EventCandidate>());
				}
				
				// Set eventDependencyMaps
				for (Sentence sentence : doc.getSentences()) {
				
					// The map is reset per sentence, and a trigger-argument edge, labelled with
					// the argument role, is added only when both nodes lie inside this sentence's
					// offsets.
					sentence.initEventDependencyMap();
					
					for (List<EventCandidate> eventCandidates : eventMaps.values()) {
						for (EventCandidate eventCandidate : eventCandidates) {
							Node trigger = eventCandidate.getTrigger();
							if (!trigger.getOffset().isInsideOf(sentence.getOffset())) {
								continue;
							}
							
							for (Map.Entry<String, List<CNode>> argument : eventCandidate.getArguments().entrySet()) {
								for (CNode cnode : argument.getValue()) {
									if (!cnode.getNode().getOffset().isInsideOf(sentence.getOffset())) {
										continue;
									}
									
									sentence.addEventDependencyMap(trigger, cnode.getNode(), argument.getKey());
								}
							}
						}
					}
					
				}
				
			}
			// Asserts run only with -ea; without them a document absent from every fold file makes
			// `folds.get` return null, and unboxing it throws NullPointerException.
			assert folds.containsKey(doc.getId()) : doc.getId();
			
			int fold = folds.get(doc.getId());
			
			List<SentenceRelation> relations = doc.getRelations();
			if (!instances.containsKey(fold)) {
				instances.put(fold, new Vector<Instance>());
			}
			
			// The sp_ counters count relations for which `hasEventRelation` holds, and the pair_
			// counters count all relations, separately for positives and negatives.
			for (SentenceRelation relation : relations) {
				if (useEvent) {
					if (relation.isInteraction()) {
						if (fg.hasEventRelation(relation)) {
							sp_positive++;
						}
						pair_positive++;
					}
					else {
						if (fg.hasEventRelation(relation)) {
							sp_negative++;
						}
						pair_negative++;
					}
				}
				Map<String, Float> fv = fg.getFeatureVector(relation, useEvent);
				
				Map<Integer, Float> linearFV = mapToIndex(fv);
				
				Instance instance = new Instance(relation.isInteraction(), linearFV, relation.getId());
				
				instances.get(fold).add(instance);
			}
		}
		
		if (useEvent) {
			System.out.println(sp_positive + "/" + pair_positive + "," + sp_negative + "/" + pair_negative);
		}
		
		
		// These totals accumulate over all ten folds; each instance is tested exactly once, so
		// they equal the corpus counts.
		int npos = 0;
		int nneg = 0;
		double f_sum = 0;
		double auc_sum = 0;
		for (int i = 1; i <= 10; i++) {
			Map<String, float[]> WR = null;
			if (USE_WR) {
				try {
					// Each line holds an instance id followed by space-separated float values.
					BufferedReader reader = FileAccessor.newReader(WR_FOLDER + CORPUS_NAME + "/ppi" + i + ".txt");
					WR = new TreeMap<String, float[]>();
					String line = reader.readLine();
					while (line != null) {
						String[] wrs = line.split(" ");
						float[] wr = new float[wrs.length - 1];
						for (int j = 1; j < wrs.length; j++) {
							wr[j-1] = Float.parseFloat(wrs[j]);
						}
						WR.put(wrs[0], wr);
						line = reader.readLine();
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
			
			List<Instance> trainInstances = new Vector<Instance>();
			List<Instance> testInstances = new Vector<Instance>();
			
			for (int fold : instances.keySet()) {
				if (WR != null) {
					for (Instance instance : instances.get(fold)) {
						// A copy is taken because `normalize` rescales in place and
						// word-representation values are added, while the stored fold vectors are
						// reused in all ten iterations.
						Map<Integer, Float> linearFV = new TreeMap<Integer, Float>(instance.getFeatureVector());
						
						
						if (WR.containsKey(instance.getId())) {
							assert WR.containsKey(instance.getId()) : instance.getId() + " for fold " + i;
							float[] wr = WR.get(instance.getId());
							// word representation values occupy the indices just below the bias index
							int idx = N - wr.length - 1;
							for (float val : wr) {
								linearFV.put(idx++, val);
							}
						}
						else {
							// An instance without a representation is still used, with only its
							// hashed features.
							System.err.println("WR for " + instance.getId() + " not found!!");
						}
						
						
						// The fold whose number equals the iteration is held out for testing; all
						// others train.
						if (fold == i) {
							testInstances.add(new Instance(instance.isInteraction(), normalize(linearFV), instance.getId()));
						}
						else {
							trainInstances.add(new Instance(instance.isInteraction(), normalize(linearFV), instance.getId()));
						}
					}
				}
				else {
					for (Instance instance : instances.get(fold)) {
						
						Map<Integer, Float> linearFV = new TreeMap<Integer, Float>(instance.getFeatureVector());
						
						
						if (fold == i) {
							testInstances.add(new Instance(instance.isInteraction(), normalize(linearFV), instance.getId()));
						}
						else {
							trainInstances.add(new Instance(instance.isInteraction(), normalize(linearFV), instance.getId()));
						}
					}
				}
			}
			
			Problem trainProb = constructProblem(trainInstances);
			// L2-regularized L2-loss SVM solved in the dual, with cost 1.0 and stopping tolerance
			// 0.1.
			Parameter param = new Parameter(SolverType.L2R_L2LOSS_SVC_DUAL, 1.0, 0.1, false);
			Model model = Linear.train(config, trainProb, param);
			
			Problem testProb = constructProblem(testInstances);
			double tp = 0, fp = 0, fn = 0;
			
			
			List<Double> positives = new Vector<Double>();
			List<Double> negatives = new Vector<Double>();
			
			for (int j = 0; j < testProb.getL(); j++) {
				double[] dec_values = new double[2];
				// The score averages the positive-class value with one minus the other value, with
				// the order taken from the model's label order; e.g. labels [1,-1] and values
				// [0.7,0.2] give (0.7+0.8)/2 = 0.75, label 1, and a score of exactly 0.5 counts as
				// negative.
				Linear.predictEachProbability(model, testProb.getX()[j], dec_values);
				double pred;
				if (model.getLabels()[0] > 0) {
					pred = (dec_values[0] + (1.0 - dec_values[1])) / 2.0;
				}
				else {
					pred = (dec_values[1] + (1.0 - dec_values[0])) / 2.0;
				}
				int label = (pred > 0.5 ? 1 : -1);
				
				if (testProb.getY()[j] > 0) {
					positives.add(pred);
					npos++;
				}
				else {
					negatives.add(pred);
					nneg++;
				}
				// Only true positives, false positives and false negatives are counted; true
				// negatives do not enter precision or recall.
				if (label == testProb.getY()[j]) {
					if (label == 1) {
						tp++;
					}
				}
				else {
					if (label == 1) {
						fp++;
					}
					else {
						fn++;
					}
				}
			}
			// AUC is the share of positive-negative pairs in which the positive scores higher,
			// with ties counting half; e.g. positives {0.8} and negatives {0.3, 0.8} give (1 +
			// 0.5) / 2 = 0.75.
			double sum = 0;
			double aucSum = 0;
			for (Double positive : positives) {
				for (Double negative : negatives) {
					if (positive > negative) {
						aucSum += 1;
					}
					else if (positive.doubleValue() == negative.doubleValue()) {
						aucSum += 0.5;
					}
					sum++;
				}
			}
			
			// Double division by zero yields NaN rather than an exception, so the overrides below
			// set F to 0 when no true positive exists and AUC to 0.5 when a class is missing; the
			// printed precision or recall can still be NaN.
			double precision = tp / (tp + fp);
			double recall = tp / (tp + fn);
			double f = 2 * precision * recall / (precision + recall);
			double auc = aucSum / sum;
			
			if (tp == 0) {
				f = 0;
			}
			if (sum == 0) {
				auc = 0.5;
			}
			
			f_sum += f;
			auc_sum += auc;
			
			System.out.println("TP:" + tp + ", FP:" + fp + ", FN:" + fn);
			System.out.println("P:" +precision + ", R:" + recall);
			System.out.println("F:" + f + ", AUC:" + auc);
		}
		System.out.println("POS:" + npos + ", NEG:" + nneg);
		// Averages divide by the fixed ten folds.
		System.out.println("F:" + (f_sum/10) + ", AUC:" + (auc_sum/10));
	}
	
	/**
	 * Scales the map in place to unit L2 length and returns the same map; zero or already-unit
	 * vectors are left unchanged, e.g. values {3, 4} have squared sum 25, root 5, and become {0.6,
	 * 0.8}.
	 */
	protected static <K> Map<K, Float> normalize(Map<K, Float> fv) {
		double sum = 0.0;
		for (float value : fv.values()) {
			assert !Float.isInfinite(value) && !Float.isNaN(value);
			sum += value * value;
		}
		if (sum == 0 || sum == 1) {
			return fv;
		}
		assert !Double.isInfinite(sum) && !Double.isNaN(sum);
		sum = Math.sqrt(sum);
		assert !Double.isInfinite(sum) && !Double.isNaN(sum);
		for (Map.Entry<K, Float> entry : fv.entrySet()) {
			entry.setValue((float)(entry.getValue() / sum));
		}
		return fv;
	}
	

	/**
	 * Builds one row per instance: label +1 or -1, weight 1.0, features in the map's key order,
	 * then the bias node; liblinear expects ascending indices, which the TreeMaps built in this
	 * class give.
	 */
	public Problem constructProblem(List<Instance> instances) {
		Problem prob = new Problem(config);
		
		prob.setBias(1.0);
		prob.setL(instances.size());
		prob.setN(N);
		
		
		prob.setW(new double[prob.getL()]);
		prob.setX(new FeatureNode[prob.getL()][]);
		prob.setY(new int[prob.getL()]);
		prob.setComments(new String[prob.getL()]);
		prob.setTarget(new boolean[prob.getL()]);
		prob.setCorpus(new int[prob.getL()]);
		
		int i = 0;
		for (Instance instance : instances) {
			prob.getY()[i] = (instance.isInteraction() ? 1 : -1);
			
			Map<Integer, Float> fv = instance.getFeatureVector();
			
			// One extra slot for the bias node at index N with value 1.0.
			prob.getX()[i] = new FeatureNode[fv.size() + 1];
			prob.getW()[i] = 1.0;
			
			int j = 0;
			for (int idx : fv.keySet()) {
				prob.getX()[i][j] = new FeatureNode(idx, fv.get(idx));
				j++;
			}
			prob.getX()[i][j] = new FeatureNode(N, prob.getBias());
			
			i++;
		}
		List<Integer> sample = new Vector<Integer>();
		// Java cannot create an array of a generic List type directly, so it is made by reflection
		// and cast; each entry then holds only the single label.
		prob.setYlist((List<Integer>[])Array.newInstance(sample.getClass(), prob.getL()));
		for (i = 0; i < prob.getL(); i++) {
			prob.getYlist()[i] = new Vector<Integer>();
			prob.getYlist()[i].add(prob.getY()[i]);
			prob.getComments()[i] = "";
			prob.getTarget()[i] = true;
			prob.getCorpus()[i] = -1;
		}
		
		return prob;
	}

	public static void main(String[] args) {
		Config config = new Config("config/Config.txt");
		
		// Document names are turned on in the config before any reader is created from it.
		config.setHasDocumentName(true);
		
		RelationExtractionEvaluator ree;
		// When arguments are given, two or three are expected: the train folder, the corpus base path,
		// and the folder of the word-representation files.
		if (args.length > 0) {
			config.setTrainFolder(args[0], false);
			ree = new RelationExtractionEvaluator(config, args[1]);
			if (args.length > 2) {
				// Overrides the folder after construction; `run` reads it at every fold.
				ree.WR_FOLDER = args[2];
			}
		}
		else {
			config.setTrainFolder("C:/eclipse/eventmine/EventMine/test/ppi/", false);
			ree = new RelationExtractionEvaluator(config);
		}
		ree.run();
	}
}
