/*
 * Turns parsed standoff documents into sparse feature vectors for liblinear classifiers and writes
 * them in the sparse text format. Feature builders fill string-keyed maps, counting with add and
 * addAll, and L2-normalize sub-blocks before merging them so each block adds a bounded weight.
 * mapToIndex then turns keys into integer indices, either through a trie index loaded from and
 * saved to a tab-separated file, or through MurmurHash2 buckets when hashing is configured.
 * Reference evaluators sit in static arrays and maps shared by every instance and are built once,
 * by the first constructor that needs them. In test mode no new indices are created, and
 * previous-type features come from predicted scores instead of gold annotations.
 */
package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.EventNodePair;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.MurmurHash2;
import utils.Pair;

public class FeatureGenerator {
	/**
	 * Caches evaluators by reference name across all instances, so one reference string always
	 * maps to one ReferenceTriggerEvaluator however many generators are built.
	 */
	private static final Map<String, ReferenceTriggerEvaluator> triggerRefMap = new HashMap<String, ReferenceTriggerEvaluator>();
	private static final Map<String, ReferenceNodePairEvaluator> nodePairRefMap = new HashMap<String, ReferenceNodePairEvaluator>();
	/**
	 * Static arrays, set once by the first generator that builds them; later constructors return
	 * early while they are non-null, so that first generator's reference list applies to all later
	 * ones.
	 */
	private static ReferenceTriggerEvaluator triggerRefs[] = null;
	private static ReferenceNodePairEvaluator nodePairRefs[] = null;
	protected Config config = null;
	/**
	 * Maps a feature string to its index in a Patricia trie; new indices are size()+1, so a map
	 * built from scratch holds 1..n with no gaps.
	 */
	protected Map<String, Integer> featureIndexMap;
	/**
	 * Path of the index file that loadFeatureIndexMap reads and saveFeatureIndexMap overwrites.
	 */
	protected String featureIndex;
	/**
	 * When true, mapToIndex drops unknown features instead of assigning indices, and
	 * getPrevTriggerTypes reads predicted types rather than gold ones.
	 */
	protected boolean test;

	public FeatureGenerator(Config config, String featureIndex) {
		this(config, featureIndex, false);
	}

	public FeatureGenerator(Config config, String featureIndex,
			boolean test) {
		this(config, featureIndex, test, config.getReferences());
	}
	
	/**
	 * The index map is loaded before the reference evaluators are created. Node-pair evaluators
	 * are built only when both the self-reference and the reference-edge options are on, the same
	 * condition getSingleEventSPVector checks before it reads them.
	 */
	public FeatureGenerator(Config config, String featureIndex,
			boolean test, List<String> references) {
		this.config = config;
		featureIndexMap = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.featureIndex = featureIndex;
		loadFeatureIndexMap(featureIndex);
		this.test = test;
		createTriggerRefs(config, featureIndex, test, references);
		if (config.useSelfReferenceModel() && config.useReferenceEdgeModel()) {
			createNodePairRefs(config, featureIndex, test, references);
		}
	}
	
	protected void createTriggerRefs(Config config, String featureIndex,
			boolean test, List<String> references) {
		// Builds nothing when the clue model is off, when the shared array already exists or when
		// no references are given; triggerRefs then keeps its current value, which may be null.
		if (!config.useReferenceClueModel() || triggerRefs != null || references == null || references.size() == 0) {
			return;
		}
		triggerRefs = new ReferenceTriggerEvaluator[references.size()];
		int i = 0;
		for (String reference : references) {
			// A reference that any generator has already seen reuses its cached evaluator. The
			// cache entry is written at once, so a name repeated later in the same list also
			// reuses it.
			triggerRefs[i] = triggerRefMap.get(reference);
			if (triggerRefs[i] == null) {
				triggerRefs[i] = new ReferenceTriggerEvaluator(config, reference, test);
				triggerRefMap.put(reference, triggerRefs[i]);
			}
			i++;
		}
	}
	
	protected void createNodePairRefs(Config config, String featureIndex,
			boolean test, List<String> references) {
		// No config flag is checked here; the constructor applies that gate before calling.
		if (references == null || references.size() == 0 || nodePairRefs != null) {
			return;
		}
		nodePairRefs = new ReferenceNodePairEvaluator[references.size()];
		int i = 0;
		for (String reference : references) {
			nodePairRefs[i] = nodePairRefMap.get(reference);
			if (nodePairRefs[i] == null) {
				nodePairRefs[i] = new ReferenceNodePairEvaluator(config, reference, test);
				nodePairRefMap.put(reference, nodePairRefs[i]);
			}
			i++;
		}
	}
	
	/**
	 * Builds the liblinear input row: one node per map entry plus a trailing bias node at index
	 * nrFeature+1 with value 1.0, so the array is one longer than the map. An entry whose index
	 * already equals the bias index is kept, but its value is forced to 0.0. Example: a model with
	 * 100 features and fv {3:0.5, 7:1.0} gives the nodes (3,0.5), (7,1.0) and (101,1.0).
	 */
	public static FeatureNode[] getFeatureNode(Map<Integer, Float> fv, Model model) {
		FeatureNode[] x = new FeatureNode[fv.size() + 1];
		int j = 0;
		for (int idx : fv.keySet()) {
			if (idx == model.getNrFeature() + 1) {
				x[j] = new FeatureNode(idx, 0.0);
			} else {
				x[j] = new FeatureNode(idx, fv.get(idx));
			}
			j++;
		}
		x[j] = new FeatureNode(model.getNrFeature() + 1, 1.0);
		return x;
	}

	/**
	 * Writes one line of the sparse text format, "label idx:value idx:value #comment", in the
	 * map's iteration order. The comment part is left out when comment is empty, and comment must
	 * not be null. Any write error prints the stack trace and ends the process with status -1.
	 */
	public static void write(BufferedWriter featureWriter, int label, Map<Integer, Float> fv, String comment) {
		try {
			featureWriter.append(Integer.toString(label));
			for (Entry<Integer, Float> feature : fv.entrySet()) {
				featureWriter.append(" ");
				featureWriter.append(feature.getKey().toString());
				featureWriter.append(":");
				featureWriter.append(feature.getValue().toString());
			}
			if (!comment.isEmpty()) {
				featureWriter.append(" #");
				featureWriter.append(comment);
			}
			featureWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Multi-label variant: each label is written with a leading comma and the first character is
	 * then cut off, so [2, 5] becomes "2,5". An empty label list writes no label, and the line
	 * starts with the first " idx:value" pair. Here the comment marker is "#" with no space before
	 * it.
	 */
	public static void write(BufferedWriter featureWriter, List<Integer> labels, Map<Integer, Float> fv, String comment) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < labels.size(); ++i) {
				sb.append(",");
				sb.append(Integer.toString(labels.get(i)));
			}
			if (sb.length() > 0) {
				featureWriter.write(sb.toString().substring(1));
			}
			for (Entry<Integer, Float> feature : fv.entrySet()) {
				featureWriter.append(" ");
				featureWriter.append(feature.getKey().toString());
				featureWriter.append(":");
				featureWriter.append(feature.getValue().toString());
			}
			if (!comment.isEmpty()) {
				featureWriter.append("#");
				featureWriter.append(comment);
			}
			featureWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public boolean isTest() {
		return test;
	}

	/**
	 * Rebuilds the index map from the tab-separated file that saveFeatureIndexMap writes. In
	 * hashing mode the map stays empty, because indices are computed instead. Reading stops
	 * silently at the first line with fewer than two fields, and any later lines are dropped. A
	 * missing file is reported on stderr and leaves the map empty, so training numbers features
	 * from 1. Any other I/O error ends the process.
	 */
	public void loadFeatureIndexMap(String featureIndex) {
		featureIndexMap.clear();
		if (config.useHash()) {
			return;
		}
		try {
			BufferedReader br = FileAccessor.newReader2(featureIndex);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				String[] feature = line.trim().split("\t");
				if (feature.length < 2) {
					br.close();
					return;
				}
				// The line is trimmed and split on tabs, so a key cannot contain a tab, and the
				// second field must parse as an integer.
				featureIndexMap.put(feature[0], Integer.parseInt(feature[1]));
			}
			br.close();
		} catch (FileNotFoundException e) {
			System.err.println(featureIndex + " not found... create...");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Writes each key and index as a "key<TAB>index" line in trie key order, the format
	 * loadFeatureIndexMap reads back. Does nothing in hashing mode. Keys that mapToIndex adds
	 * during training exist only in memory until this runs.
	 */
	public void saveFeatureIndexMap() {
		try {
			if (config.useHash()) {
				return;
			}
			BufferedWriter bw = FileAccessor.newWriter(featureIndex);
			for (Map.Entry<String, Integer> entry : featureIndexMap.entrySet()) {
				bw.write(entry.getKey() + "\t" + entry.getValue());
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	//-------------------------------------------------------
	//--- Basic feature generator functions (protected)
	//-------------------------------------------------------

	final String BIAS_STRING = "BIAS";

	/**
	 * Uses the default shift of 11 bits for hashed indices.
	 */
	protected Map<Integer, Float> mapToIndex(Map<String, Float> fv) {
		return mapToIndex(fv, 11);
	}

	protected Map<Integer, Float> mapToIndex(Map<String, Float> fv, int count) {
		return mapToIndex(fv, count, "");
	}

	protected Map<Integer, Float> mapToIndex(Map<String, Float> fv, String corpus) {
		return mapToIndex(fv, 11, corpus);
	}

	/**
	 * Returns a TreeMap, so callers get features in ascending index order. In hashing mode the
	 * 32-bit MurmurHash2 of the key bytes is shifted right by count and made non-negative, then 1
	 * is added. With count 11 the arithmetic shift leaves values in -1048576..1048575, so buckets
	 * fall in 1..1048577. Keys that land in the same bucket have their values summed. In index
	 * mode known keys map directly; unknown keys get the next index during training and are
	 * dropped in test mode.
	 */
	protected Map<Integer, Float> mapToIndex(Map<String, Float> fv, int count, String corpus) {
		Map<Integer, Float> intFv = new TreeMap<Integer, Float>();
		if (config.useHash()) {
			for (String key : fv.keySet()) {
				int hash = Math.abs(MurmurHash2.hash(key.getBytes(Config.getFileCharset()), 0) >> count) + 1;
				assert(hash > 0);
				if (intFv.containsKey(hash)) {
					intFv.put(hash, intFv.get(hash) + fv.get(key));
				} else {
					intFv.put(hash, fv.get(key));
				}
			}
		} else {
			for (String key : fv.keySet()) {
				if (featureIndexMap.containsKey(key)) {
					intFv.put(featureIndexMap.get(key), fv.get(key));
				} else if (!isTest()) {
					// The next index is size+1, which stays unique only while the loaded indices
					// are exactly 1..n.
					int index = featureIndexMap.size() + 1;
					featureIndexMap.put(key, index);
					intFv.put(index, fv.get(key));
				}
			}
		}
		// Domain-adaptation copy: with hashing on and a corpus name given, each feature is hashed
		// a second time with the corpus name appended. This gives a corpus-specific copy beside
		// the shared one, and the combined vector is then L2-normalized. Example: two features of
		// value 1.0 with no collisions give four buckets of 0.5 each.
		if (config.useEasyDA() && config.useHash() && !corpus.isEmpty()) {
			for (String key : fv.keySet()) {
				int hash = Math.abs(MurmurHash2.hash(key.concat(corpus).getBytes(Config.getFileCharset()), 0) >> count) + 1;
				assert(hash > 0);
				if (intFv.containsKey(hash)) {
					intFv.put(hash, intFv.get(hash) + fv.get(key));
				} else {
					intFv.put(hash, fv.get(key));
				}
			}
			intFv = normalize(intFv);
			return intFv;
		}
		return intFv;
	}

	/**
	 * Describes the types of entities that come before nodeCollection: candidates in the same
	 * sentence that end before it starts, plus every entity of the previous sentence, sorted by
	 * their natural order. From that order, the last entry gives PREVTYPE-1, the one before it
	 * gives PREVTYPE-2 and all earlier ones give PREVTYPE-ALL. Each block is L2-normalized. Test
	 * mode takes types from predicted scores above the configured threshold; training takes them
	 * from gold clue nodes with weight 1.
	 */
	protected Map<String, Float> getPrevTriggerTypes(NodeCollection nodeCollection, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		if (isTest()) {
			Map<String, Float> prevFv;
			List<NodeCollection> prevEntities = new Vector<NodeCollection>();
			for (NodeCollection entity : nodeCollection.getSentence().getClueWordCandidates()) {
				// The comparison is strict, so an entity that ends exactly where this one starts
				// does not count as coming before it.
				if (entity.getOffset().getEndOffset() < nodeCollection.getOffset().getStartOffset()) {
					boolean hasTrigger = false;
					// A candidate counts only if some non-empty type name scores above the
					// threshold.
					for (Map.Entry<String, Double> entry : entity.getPredEntityTypes().entrySet()) {
						if (entry.getValue() > config.getThreshold().getThreshold() && !entry.getKey().equals("")) {
							hasTrigger = true;
							break;
						}
					}
					if (hasTrigger) {
						prevEntities.add(entity);
					}
				}
			}
			List<Sentence> sentences = nodeCollection.getDocument().getSentences();
			int sentIndex = sentences.indexOf(nodeCollection.getSentence());
			if (sentIndex > 0) {
				// Entities of the previous sentence are added with no offset test.
				for (SentenceNamedEntity entity : sentences.get(sentIndex - 1).getNamedEntities()) {
					boolean hasTrigger = false;
					for (Map.Entry<String, Double> entry : entity.getPredEntityTypes().entrySet()) {
						if (entry.getValue() > config.getThreshold().getThreshold() && !entry.getKey().equals("")) {
							hasTrigger = true;
							break;
						}
					}
					if (hasTrigger) {
						prevEntities.add(entity);
					}
				}
			}
			// The natural sort order decides which entities count as nearest, because the blocks
			// below read from the end of the list.
			Collections.sort(prevEntities);

			int size = prevEntities.size();
			// PREVTYPE-1 needs at least two entities; with zero or one, PREVTYPE-1:NULL is added
			// instead. Likewise PREVTYPE-2 needs three and PREVTYPE-ALL needs four. Example: with
			// five entities e0..e4, e4 gives PREVTYPE-1, e3 gives PREVTYPE-2, and e0, e1 and e2
			// give PREVTYPE-ALL.
			if (size > 1) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				// Each type above the threshold adds its score as the weight before the block is
				// scaled to unit length. For example, scores 0.3 and 0.4 become 0.6 and 0.8.
				for (Map.Entry<String, Double> entry : prevEntities.get(size - 1).getPredEntityTypes().entrySet()) {
					if (entry.getValue() > config.getThreshold().getThreshold()) {
						add(prefix + "PREVTYPE-1:" + entry.getKey(), prevFv, entry.getValue().floatValue());
					}
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-1:NULL", fv);
			}

			if (size > 2) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (Map.Entry<String, Double> entry : prevEntities.get(size - 2).getPredEntityTypes().entrySet()) {
					if (entry.getValue() > config.getThreshold().getThreshold()) {
						add(prefix + "PREVTYPE-2:" + entry.getKey(), prevFv, entry.getValue().floatValue());
					}
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-2:NULL", fv);
			}

			if (size > 3) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (int i = 0; i < size - 2; ++i) {
					NodeCollection prevEntity = prevEntities.get(i);
					for (Map.Entry<String, Double> entry : prevEntity.getPredEntityTypes().entrySet()) {
						if (entry.getValue() > config.getThreshold().getThreshold()) {
							add(prefix + "PREVTYPE-ALL:" + entry.getKey(), prevFv, entry.getValue().floatValue());
						}
					}
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-ALL:NULL", fv);
			}
		} else {
			// Training branch: every named entity qualifies, with no score test, and types come
			// from gold clue nodes.
			Map<String, Float> prevFv;
			List<SentenceNamedEntity> prevEntities = new Vector<SentenceNamedEntity>();
			for (SentenceNamedEntity entity : nodeCollection.getSentence().getNamedEntities()) {
				if (entity.getOffset().getEndOffset() < nodeCollection.getOffset().getStartOffset()) {
					prevEntities.add(entity);
				}
			}
			List<Sentence> sentences = nodeCollection.getDocument().getSentences();
			int sentIndex = sentences.indexOf(nodeCollection.getSentence());
			if (sentIndex > 0) {
				for (SentenceNamedEntity entity : sentences.get(sentIndex - 1).getNamedEntities()) {
					prevEntities.add(entity);
				}
			}
			Collections.sort(prevEntities);
			int size = prevEntities.size();
			if (size > 1) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				// Two gold clue nodes of the same type add 1 each, giving 2 before normalization;
				// a block with a single key always normalizes to 1.0.
				for (Node node : prevEntities.get(size - 1).getGoldClueNodes().values()) {
					add(prefix + "PREVTYPE-1:" + node.getTypeName(), prevFv);
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-1:NULL", fv);
			}
			if (size > 2) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (Node node : prevEntities.get(size - 2).getGoldClueNodes().values()) {
					add(prefix + "PREVTYPE-2:" + node.getTypeName(), prevFv);
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-2:NULL", fv);
			}

			if (size > 3) {
				prevFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (int i = 0; i < size - 2; ++i) {
					SentenceNamedEntity prevEntity = prevEntities.get(i);
					for (Node node : prevEntity.getGoldClueNodes().values()) {
						add(prefix + "PREVTYPE-ALL:" + node.getTypeName(), prevFv);
					}
				}
				addAll(normalize(prevFv), fv);
			} else {
				add(prefix + "PREVTYPE-ALL:NULL", fv);
			}
		}
		return fv;
	}

	//-------------------------------------------------------
	//--- Normalize functions
	//-------------------------------------------------------

	protected static <K> Map<K, Float> l2normalize(Map<K, Float> fv) {
		// Scales the map in place to unit Euclidean length and returns the same map. A squared sum
		// of 0 (an empty or all-zero map) or of exactly 1 leaves the map unchanged. Example: {a:3,
		// b:4} has a squared sum of 25 and a root of 5, giving {a:0.6, b:0.8}. The sum is kept in
		// double while the values stay float.
		double sum = 0.0;
		for (float value : fv.values()) {
			assert(!Float.isInfinite(value) && !Float.isNaN(value));
			sum += value * value;
		}
		if (sum != 0.0 && sum != 1.0) {
			assert(!Double.isInfinite(sum) && !Double.isNaN(sum));
			sum = Math.sqrt(sum);
			assert(!Double.isInfinite(sum) && !Double.isNaN(sum));
			for (Map.Entry<K, Float> entry : fv.entrySet()) {
				entry.setValue((float)(entry.getValue().floatValue() / sum));
			}
			return fv;
		} else {
			return fv;
		}
	}

	/**
	 * L1 variant, also in place: {a:1, b:3} has an absolute sum of 4 and becomes {a:0.25, b:0.75}.
	 * Sums of 0 or 1 leave the map unchanged, and negative values keep their sign.
	 */
	protected static <K> Map<K, Float> l1normalize(Map<K, Float> fv) {
		double sum = 0.0;
		for (float value : fv.values()) {
			assert(!Float.isInfinite(value) && !Float.isNaN(value));
			sum += Math.abs(value);
		}
		if (sum != 0.0 && sum != 1.0) {
			assert(!Double.isInfinite(sum) && !Double.isNaN(sum));
			for (Map.Entry<K, Float> entry : fv.entrySet()) {
				entry.setValue((float) (entry.getValue().floatValue() / sum));
			}
			return fv;
		} else {
			return fv;
		}
	}

	/**
	 * Every normalize call in this class goes through here, so the choice of norm changes all
	 * blocks at once.
	 */
	protected static <K> Map<K, Float> normalize(Map<K, Float> fv) {
		return l2normalize(fv);	
	}


	//-------------------------------------------------------
	//--- add/addAll functions
	//-------------------------------------------------------

	protected void add(String name, Map<String, Float> fv) {
		// Count feature: each call adds 1.0, so repeated names count how often they occur.
		add(name, fv, 1.0f);
	}

	/**
	 * Adds value to an existing entry or inserts it as new; a name added twice with 0.5 ends at
	 * 1.0.
	 */
	protected void add(String name, Map<String, Float> fv, float value) {
		if (fv.containsKey(name)) {
			fv.put(name, fv.get(name) + value);
		} else {
			fv.put(name, value);
		}
	}

	/**
	 * Adds each entry of from into to, which is changed in place; from is only read.
	 */
	protected void addAll(Map<String, Float> from, Map<String, Float> to) {
		for (String key : from.keySet()) {
			if (to.containsKey(key)) {
				to.put(key, to.get(key) + from.get(key));
			} else {
				to.put(key, from.get(key));
			}
		}
	}

	/**
	 * Same merge, with each incoming value first multiplied by confidence. Example: 0.5 merged
	 * into an entry holding 1.0 at confidence 0.4 gives 1.2.
	 */
	protected void addAll(Map<String, Float> from, Map<String, Float> to, float confidence) {
		for (String key : from.keySet()) {
			if (to.containsKey(key)) {
				to.put(key, to.get(key) + from.get(key) * confidence);
			} else {
				to.put(key, from.get(key) * confidence);
			}
		}
	}

	//-------------------------------------------------------
	//--- Get sub functions
	//-------------------------------------------------------

	protected void addEWalk(Map<String, Float> fv, String parserId, String prev, String dep, String next) {
		// Emits seven edge-walk keys for one dependency edge: the full prev:dep:next triple and
		// six variants with one or two parts blanked. For prev A, dep d, next B and parserId p the
		// keys are "SEp:A:d:B", "SEp::d:B", "SEp:A::B", "SEp:A:d:", "SEp:A::", "SEp::d:" and
		// "SEp:::B". parserId here is whatever prefix the caller passes.
		add("SE" + parserId + ":" + prev + ":" + dep + ":" + next, fv);
		add("SE" + parserId + "::" + dep + ":" + next, fv);
		add("SE" + parserId + ":" + prev + "::" + next, fv);
		add("SE" + parserId + ":" + prev + ":" + dep + ":", fv);
		add("SE" + parserId + ":" + prev + "::", fv);
		add("SE" + parserId + "::" + dep + ":", fv);
		add("SE" + parserId + ":::" + next, fv);
	}

	protected void addVWalk(Map<String, Float> fv, String parserId, String prev, String node, String next) {
		// Vertex walk: a node with the edge labels on either side, once in full and once with the
		// node blanked.
		add("SV" + parserId + ":" + prev + ":" + node + ":" + next, fv);
		add("SV" + parserId + ":" + prev + "::" + next, fv);
	}

	/**
	 * Slides a window of ngram items along the list and joins each window with a trailing colon:
	 * ["a","b","c"] with ngram 2 gives "a:b:" and "b:c:". A list shorter than ngram gives an empty
	 * result.
	 */
	protected List<String> getNGram(List<String> sequence, int ngram) {
		List<String> baseGram = new Vector<String>();
		for (int n = 0; n < sequence.size() - ngram + 1; n++) {
			StringBuilder sb = new StringBuilder();
			for (int i = n; i < n + ngram; i++) {
				sb.append(sequence.get(i));
				sb.append(":");
			}
			baseGram.add(sb.toString());
		}
		return baseGram;
	}

	/**
	 * Builds the features of one token under the key prefix "B"+prefix+standoff id. The blocks, in
	 * order: gold entity attributes, surface shape, clue and dictionary lookups, predicted trigger
	 * scores, clusters, the previous-word check, then the optional lexical, PPI and SRL blocks.
	 * The phrase-cluster, character n-gram, PPI and SRL sub-blocks are L2-normalized before
	 * merging; the others are added as raw counts or scores.
	 */
	protected Map<String, Float> getTokenVector(Word word, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		// With entity surface on, the real base form is used here and also in the dictionary and
		// lexical features below.
		final String base = (config.useEntitySurface()) ? word.getRealBase() : word.getBase();
		final String wordString = base + "/" + word.getPos();
		final String parserId = word.getStandOffId();
		final String fprefix = "B" + prefix + parserId;
		final String wordkey = word.getWordKey();
		Map<String, Float> surfaceFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		if (config.useEntityAttributes()) {
			// For each entity that covers this token under the same parser, adds the gold entity's
			// argument type and every attribute key and value except id.
			for (List<SentenceNamedEntity> entities : word.getNodeCollection().getParentEntityMap().values()) {
				for (SentenceNamedEntity entity : entities) {
					if (entity.getBestWords(parserId).contains(word)) {
						for (Node goldEntity : entity.getGoldEntities().values()) {
							add(fprefix + goldEntity.getArgumentTypeName(), fv);
							for (String key : goldEntity.getAttributes().keySet()) {
								if (key.equals("id")) {
									continue;
								}
								for (String value : goldEntity.getAttributes().get(key)) {
									add(fprefix + key + value, fv);
								}
							}
						}
					}
				}
			}
		}

		// Shape features come from the raw surface only when entity surfaces are allowed, or when
		// the token is not an entity and contains no inner entities. Otherwise the token adds only
		// its base form.
		if (config.useEntitySurface() || (!word.isEntity() && word.getNodeCollection().getInnerEntities().size() == 0)) {
			final String surface = word.getString();
			if (surface.length() > 0) {
				final String capital = surface.substring(0, 1);
				// A first character that changes under lowercasing counts as capital, which covers
				// non-ASCII letters; INITCAP below tests ASCII A-Z only.
				if (!capital.toLowerCase().equals(capital)) {
					add(fprefix + "CAPITAL", surfaceFv);
				}
			}
			if (surface.matches(".*[0-9]+.*")) {
				add(fprefix + "NUMBER", surfaceFv);
			}
			if (surface.matches(".*[\\W]+.*")) {
				add(fprefix + "PUNCT", surfaceFv);
			}
			if (word.getStartOffset() == word.getNodeCollection().getSentence().getOffset().getStartOffset()) {
				add(fprefix + "SENTENCECASE", surfaceFv);
			}
			int length = surface.length();
			if (length > 0) {
				if (surface.substring(0, 1).matches("[A-Z]")) {
					add(fprefix + "INITCAP", surfaceFv);
				}
				if (surface.substring(length - 1).matches("[A-Z]")) {
					add(fprefix + "ENDCAP", surfaceFv);
				}
			}
			// The case classes exclude each other: all upper, all lower, or mixed letters only.
			// For example, "ABC" gives ALLCAP and CAP3, and "ABCD" gives ALLCAP and MORECAP.
			if (surface.matches("[A-Z]+")) {
				add(fprefix + "ALLCAP", surfaceFv);
				if (length < 4) {
					add(fprefix + "CAP" + length, surfaceFv);
				} else {
					add(fprefix + "MORECAP", surfaceFv);
				}
			} else if (surface.matches("[a-z]+")) {
				add(fprefix + "LOWERCASE", surfaceFv);
			} else if (surface.matches("[A-Za-z]+")) {
				add(fprefix + "LOWANDCAP", surfaceFv);
			}
			// Pure digit strings: "42" gives DIGIT2, and "1234" gives MOREDIGIT.
			if (surface.matches("[0-9]+")) {
				if (length < 4) {
					add(fprefix + "DIGIT" + length, surfaceFv);
				} else {
					add(fprefix + "MOREDIGIT", surfaceFv);
				}
			}
			
			// Digit runs become "*", so numbers of any length share one key. The b form also drops
			// everything except letters, digits and stars: "IL-12" gives WS1 "IL-*", WS1a "il-*"
			// and WS1b "il*".
			add(fprefix + "WS1:" + surface.replaceAll("[0-9]+", "*"), surfaceFv);
			add(fprefix + "WS1a:" + surface.replaceAll("[0-9]+", "*").toLowerCase(), surfaceFv);
			add(fprefix + "WS1b:" + surface.replaceAll("[0-9]+", "*").replaceAll("[^0-9A-Za-z*]", "").toLowerCase(), surfaceFv);
			
			// Word shape: digits become 1, upper-case letters A, lower-case letters a, and
			// anything else *. Example: "IL-2a" becomes "AA*1a". WS2a lowercases it to "aa*1a",
			// and WS2b also drops the stars, giving "aa1a".
			final String WS2 = surface.replaceAll("[0-9]", "1").replaceAll("[A-Z]", "A").replaceAll("[a-z]", "a").replaceAll("[^Aa1]", "*");
			
			add(fprefix + "WS2:" + WS2, surfaceFv);
			add(fprefix + "WS2a:" + WS2.toLowerCase(), surfaceFv);
			add(fprefix + "WS2b:" + WS2.replaceAll("\\*", "").toLowerCase(), surfaceFv);
			
			// collapse runs of the same character class into one character
			StringBuffer sb = new StringBuffer();
			
			// The loop emits a class character whenever the next character differs, and the final
			// append emits the last run. "AA*1a" collapses to "A*1a"; WS3a turns letter runs into
			// "a" for "a*1a", and WS3b drops stars for "a1a". An empty surface leaves last at its
			// initial '-', so WS3 is "-".
			char last = '-';
			int count = 0;
			for (int i = 0; i < WS2.length(); i++) {
				char current = WS2.charAt(i);
				if (last != current && count > 0) {
					sb.append(last);
					count = 0;
				}
				last = current;
				count++;
			}
			sb.append(last);
			
			add(fprefix + "WS3:" + sb.toString(), surfaceFv);
			add(fprefix + "WS3a:" + sb.toString().replaceAll("[A-Za-z]+", "a"), surfaceFv);
			add(fprefix + "WS3b:" + sb.toString().replaceAll("[A-Za-z]+", "a").replaceAll("\\*", "").toLowerCase(), surfaceFv);
			
			for (String type : word.getNodeCollection().getCluePatternTypes()) {
				add(fprefix + "PATTERN" + type, surfaceFv);
			}
		} else {
			add(fprefix + word.getBase(), surfaceFv);
		}
		addAll(surfaceFv, fv);

		// Expansions of the word key are looked up in the clue map, and their stemmed base parts
		// in the clue stem map. Each matching expansion adds one GOLDCLUE or GOLDCLUESTEM count.
		Set<String> expands = config.expand(wordkey);
		if (config.getClueMap() != null) {
			for (String expand : expands) {
				if (config.getClueMap().containsKey(expand)) {
					add(fprefix + "GOLDCLUE", fv);
				}
			}
		}
		if (config.getClueStemMap() != null) {
			for (String expand : expands) {
				// Each expansion must contain a slash; the part before the last slash is taken as
				// the base.
				String expandbase = expand.substring(0, expand.lastIndexOf("/"));
				if (config.getClueStemMap().containsKey(config.stem(expandbase))) {
					add(fprefix + "GOLDCLUESTEM", fv);
				}
			}
		}
		if (config.getDictionaries() != null) {
			// Each dictionary is checked with both the plain base and its stem, giving GOLDCLUE
			// and GOLDCLUESTEM features named after the dictionary.
			for (Map.Entry<String, Set<String>> dict : config.getDictionaries().entrySet()) {
				if (dict.getValue().contains(base)) {
					add(fprefix + dict.getKey() + "GOLDCLUE", fv);
				}
				if (dict.getValue().contains(config.stem(base))) {
					add(fprefix + dict.getKey() + "GOLDCLUESTEM", fv);
				}
			}
		}
		if (config.getPredTriggerMap() != null) {
			// Predicted trigger scores are keyed by "base/POS", and each type's score becomes its
			// feature weight.
			if (config.getPredTriggerMap().containsKey(wordString)) {
				for (Map.Entry<String, Double> dict : config.getPredTriggerMap().get(wordString).entrySet()) {
					add(fprefix + dict.getKey() + "PRED", fv, dict.getValue().floatValue());
				}
			}
		}
		if (config.getClusterDB() != null) {
			final Map<String, Float> expandfv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			for (String expand : expands) {
				Map<Integer, Float> wordIds = config.getClusters(expand);
				if (wordIds != null) {
					// The cluster ids of each expansion are sorted by descending weight, and only
					// the first four are kept, each weighted by its value. If no expansion has
					// clusters at all, a single NOCLUSTER feature is added instead.
					Vector<Map.Entry<Integer, Float>> wordIdList = new Vector<Map.Entry<Integer, Float>>(wordIds.entrySet()); 
					Collections.sort(wordIdList, new Comparator<Map.Entry<Integer, Float>>() {
						public int compare(Map.Entry<Integer, Float> o1, Map.Entry<Integer, Float> o2) {
							return -(o1.getValue().compareTo(o2.getValue()));
						}
					});
					int i = 0;
					for (Map.Entry<Integer, Float> wordId : wordIdList) {
						if (i < 4) {
							add(fprefix + "CLUSTER" + wordId.getKey(), expandfv, wordId.getValue());
						}
						++i;
					}
				}
			}
			if (expandfv.size() == 0) {
				add(fprefix + "NOCLUSTER", fv);
			} else {
				addAll(expandfv, fv);
			}
		}
		String prev = word.getPrevBase();
		String prevString = word.getPrevString();
		// A non-empty previous base adds HYPHEN, and a previous string that lowercasing leaves
		// unchanged also adds CAPITALHYPHEN.
		if (!prev.equals("")) {
			add(fprefix + "HYPHEN", fv);
			if (prevString.toLowerCase().equals(prevString)) {
				add(fprefix + "CAPITALHYPHEN", fv);
			}
		}
		
		if (config.useLexicalFeature()) {
			add(fprefix + ":" + base, fv);
			
			// Clusters of every phrase offset listed for this word are counted, one count per
			// cluster id, and the block is normalized. If none are found, the block is a single
			// NOCLUSTER feature with weight 1.
			if (word.getPhraseClusterOffsets() != null) {
				Map<String, Float> clusterFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (Offset wordOffset : word.getPhraseClusterOffsets()) {
					Map<Integer, Float> phraseCluster = word.getNodeCollection().getSentence().getPhraseCluster(wordOffset);
					for (Map.Entry<Integer, Float> phraseClusterEntry : phraseCluster.entrySet()) {
						add(fprefix + "cluster" + phraseClusterEntry.getKey(), clusterFv);
					}
				}
				if (clusterFv.size() == 0) {
					add(fprefix + "NOCLUSTER", clusterFv);
				}
				addAll(normalize(clusterFv), fv);
			}
			
			for (String expand : expands) {
				add(fprefix + ":EXPAND:" + expand, fv);
			}
			
			// Character n-grams of lengths 2 to 4 are taken over the base: "bind" gives bi, in,
			// nd, bin, ind and bind. Entities get only the ISENTITY marker instead. A base shorter
			// than 2 gives no n-grams, so the normalized block adds nothing.
			List<String> ngrams = new Vector<String>();
			int size = base.length();
			for (int n = 2; n < 5; ++n) {
				for (int i = 0; i < size - n + 1; ++i) {
					ngrams.add(base.substring(i, i + n));
				}
			}
			if (!word.isEntity()) {
				Map<String, Float> ngramfv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (String ngram : ngrams) {
					add("CN" + fprefix + ":" + ngram, ngramfv);
				}
				addAll(normalize(ngramfv), fv);
			} else {
				add("CN" + fprefix + "ISENTITY", fv);
			}
			add(fprefix + ":" + wordString, fv);
			
			Map<String, List<String>> wordAttributes = word.getWordAttributes();
			// Each word attribute is added as a key:value feature, except the attribute that the
			// config names as this parser's base.
			String baseName = config.getBaseName(parserId);
			for (Map.Entry<String, List<String>> entry : wordAttributes.entrySet()) {
				if (entry.getKey().equals(baseName)) {
					continue;
				}
				for (String attr : entry.getValue()) {
					add(fprefix + ":" + entry.getKey() + ":" + attr, fv);
				}
			}
		}
		if (config.usePPI()) {
			Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			Sentence sentence = word.getNodeCollection().getSentence();
			String pre = fprefix + "PPI";
			add(pre + "BASE", treeFv);
			Map<String, Double> beforePred = new TreeMap<String, Double>();
			Map<String, Double> insidePred = new TreeMap<String, Double>();
			Map<String, Double> afterPred = new TreeMap<String, Double>();
			
			// Looks at each ordered pair of sentence proteins that has a predicted relation. Pairs
			// where the token lies inside the argument are skipped. When the token lies inside the
			// trigger protein, one PROT count is added and that protein is not used as a trigger.
			// The remaining pairs are placed by offset order: both before the token, trigger
			// before and argument after, or both after. Any other arrangement adds nothing.
			for (SentenceNamedEntity triggerNE : sentence.getProtList()) {
				if (word.getOffset().isInsideOf(triggerNE.getOffset())) {
					add(pre + "PROT", treeFv);
					continue;
				}
				for (SentenceNamedEntity argumentNE : sentence.getProtList()) {
					if (word.getOffset().isInsideOf(argumentNE.getOffset())) {
						continue;
					}
					Map<String, Double> pred = sentence.getPredRelation(triggerNE, argumentNE);
					assert(pred == null || pred.size() == config.getPPICorpora().size());
					if (pred == null) {
						continue;
					}
					if (triggerNE.getOffset().compareTo(word.getOffset()) < 0 && argumentNE.getOffset().compareTo(word.getOffset()) < 0) {
						for (Entry<String, Double> entry : pred.entrySet()) {
							assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
							assert(0 <= entry.getValue() && entry.getValue() <= 1);
							// A corpus that scores above 0.5 is flagged once per position, however
							// many pairs agree, because the map stores 1.0.
							if (entry.getValue() > 0.5) {
								beforePred.put(entry.getKey(), 1.0);
							}
						}
					} else if (triggerNE.getOffset().compareTo(word.getOffset()) < 0 && argumentNE.getOffset().compareTo(word.getOffset()) > 0) {
						for (Entry<String, Double> entry : pred.entrySet()) {
							assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
							assert(0 <= entry.getValue() && entry.getValue() <= 1);
							if (entry.getValue() > 0.5) {
								insidePred.put(entry.getKey(), 1.0);
							}
						}
					} else if (triggerNE.getOffset().compareTo(word.getOffset()) > 0 && argumentNE.getOffset().compareTo(word.getOffset()) > 0) {
						for (Entry<String, Double> entry : pred.entrySet()) {
							assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
							assert(0 <= entry.getValue() && entry.getValue() <= 1);
							if (entry.getValue() > 0.5) {
								afterPred.put(entry.getKey(), 1.0);
							}
						}
					}
				}
			}
			for (Entry<String, Double> entry : beforePred.entrySet()) {
				assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
				assert(0 <= entry.getValue() && entry.getValue() <= 1);
				if (entry.getValue().floatValue() > 0.5) {
					add(pre + "B:" + entry.getKey(), treeFv);
				}
			}
			for (Entry<String, Double> entry : insidePred.entrySet()) {
				assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
				assert(0 <= entry.getValue() && entry.getValue() <= 1);
				if (entry.getValue().floatValue() > 0.5) {
					add(pre + "I:" + entry.getKey(), treeFv);
				}			
			}
			for (Entry<String, Double> entry : afterPred.entrySet()) {
				assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
				assert(0 <= entry.getValue() && entry.getValue() <= 1);
				if (entry.getValue().floatValue() > 0.5) {
					add(pre + "A:" + entry.getKey(), treeFv);
				}
			}
			addAll(normalize(treeFv), fv);
		}

		if (config.useSRL()) {
			Map<String, Float> srlFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			// Each role type of each covering semantic role adds one SRL count, plus ARG if the
			// type contains a colon or ROLE if not. Example: one role with the types "x" and "y:z"
			// gives SRL 2, ROLE 1 and ARG 1 before normalization.
			Set<Node> semanticRoles = word.getNodeCollection().getIncludingSemanticRoles();
			for (Node semanticRole : semanticRoles) {
				for (String roleType : semanticRole.getRoleTypes()) {
					if (roleType.contains(":")) {
						add(fprefix + ":SRL:ARG", srlFv);
					} else {
						add(fprefix + ":SRL:ROLE", srlFv);
					}
					add(fprefix + ":SRL", srlFv);
				}
			}
			if (srlFv.size() == 0) {
				add(fprefix + ":NOSRL", srlFv);
			}
			addAll(normalize(srlFv), fv);
			return fv;
		}
		return fv;
	}

	protected Map<String, Float> getNodeLDATopic(NodeCollection node, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		// Topic features are summed over the node's "enju" words, each weighted by the word's
		// topic value. Each word without topics adds one NOTOPIC count.
		for (Word word : node.getBestWords("enju")) {
			if (word.getTopics() != null) {
				for (Entry<Integer, Double> topicEntry : word.getTopics().entrySet()) {
					add(prefix + "TOPIC" + topicEntry.getKey(), fv, topicEntry.getValue().floatValue());
				}
			} else {
				add(prefix + "NOTOPIC", fv);
			}
		}
		return fv;
	}

	protected Map<String, Float> getDocumentLDATopic(Document doc, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		// Document-level topics are weighted by their values; NODOCTOPIC marks a document with no
		// topics.
		if (doc.getTopics() != null) {
			for (Entry<Integer, Double> topicEntry : doc.getTopics().entrySet()) {
				add(prefix + "DOCTOPIC" + topicEntry.getKey(), fv, topicEntry.getValue().floatValue());
			}
		} else {
			add(prefix + "NODOCTOPIC", fv);
		}
		return fv;
	}

	protected Map<String, Float> getEventSPVector(Node trigger, Node argument, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		addAll(getSingleEventSPVector(trigger, argument, prefix, parserId), fv);
		return fv;
	}

	/**
	 * Set version: only the closest trigger and argument pairs contribute features.
	 */
	protected Map<String, Float> getEventSPVector(Set<Node> triggers, Set<Node> arguments, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		addAll(getSingleEventSPVector(triggers, arguments, prefix, parserId), fv);
		return fv;
	}

	/**
	 * For each trigger and argument pair, measures the node count of the shortest graph path
	 * between any of their best parser nodes. A shared node counts as 0, and 100 stands for no
	 * path. Pairs at the minimum length are collected, and their single-pair features are summed.
	 * Pairs where either side has no best nodes are skipped. If no pair has a path, all remaining
	 * pairs tie at 100 and all are used. Example: lengths 3, 2 and 2 keep the last two pairs.
	 */
	protected Map<String, Float> getSingleEventSPVector(Set<Node> triggers, Set<Node> arguments, String prefix,
			String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		int shortestPathSize = 100;
		List<Pair<Node, Node>> closestPairs = new Vector<Pair<Node, Node>>();
		for (Node trigger : triggers) {
			for (Node argument : arguments) {
				Set<Node> n1nodes = trigger.getNodeCollection().getBestNodes(parserId);
				Set<Node> n2nodes = argument.getNodeCollection().getBestNodes(parserId);
				if (n1nodes.size() == 0 || n2nodes.size() == 0) {
					continue;
				}
				int spSize = 100;
				for (Node n1 : n1nodes) {
					for (Node n2 : n2nodes) {
						if (n1.equals(n2)) {
							spSize = 0;
							continue;
						}
						// A new searcher is built for each node pair, and only the length of the
						// first returned path is used.
						GraphSearcher searcher = new GraphSearcher(config);
						List<List<Node>> shortestPaths = searcher.getShortestPath(n1, n2);
						if (shortestPaths.size() > 0) {
							int singlePathSize = shortestPaths.get(0).size();
							if (singlePathSize < spSize) {
								spSize = singlePathSize;
							}
						}
					}
				}
				if (spSize == shortestPathSize) {
					closestPairs.add(new Pair<Node, Node>(trigger, argument));
				} else if (spSize < shortestPathSize) {
					shortestPathSize = spSize;
					closestPairs.clear();
					closestPairs.add(new Pair<Node, Node>(trigger, argument));
				}
			}
		}
		
		for (Pair<Node, Node> pair : closestPairs) {
			Node trigger = pair.getFirst();
			Node argument = pair.getSecond();
			addAll(getSingleEventSPVector(trigger, argument, prefix, parserId), fv);
		}
		return fv;
	}

	/**
	 * Each reference evaluator runs while the document's configuration is swapped to that
	 * reference's config. The generator's own config is put back only after the loop, so each
	 * evaluate call sees its reference's settings. Results are merged under prefix plus reference
	 * id. createTriggerRefs must have built triggerRefs before this is called.
	 */
	protected Map<String, Float> getRefNETokenVector(NodeCollection nodeCollection, Map<String, Map<String, Integer>> predHistoryCounts, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		for (ReferenceTriggerEvaluator ref : triggerRefs) {
			nodeCollection.getDocument().replaceConfigAll(ref.getRefConfig());
			addAll(ref.evaluate(nodeCollection, predHistoryCounts, prefix + ref.getId()), fv);
		}
		nodeCollection.getDocument().replaceConfigAll(config);
		return fv;
	}

	/**
	 * Same swap-and-restore pattern for node pairs. Each EventNodePair is built with the reference
	 * config, so the evaluator scores the pair under that reference.
	 */
	protected Map<String, Float> getRefNodePairPredictVector(Node trigger, Node argument, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		for (ReferenceNodePairEvaluator ref : nodePairRefs) {
			trigger.getNodeCollection().getDocument().replaceConfigAll(ref.getRefConfig());
			EventNodePair pair = new EventNodePair(ref.getRefConfig(), trigger, argument);
			addAll(ref.evaluate(pair, prefix + ref.getId()), fv);
		}
		trigger.getNodeCollection().getDocument().replaceConfigAll(config);
		return fv;
	}

	/**
	 * Sums the representation vectors of the whitespace-separated words, dimension by dimension:
	 * vectors [0.1, 0.2] and [0.3, 0.4] give REP0 0.4 and REP1 0.6. Returns an empty map when no
	 * representation store is configured.
	 */
	public Map<String, Float> getWordRepFeature(String text, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		if (config.getWordRepDB() == null) {
			return fv;
		}
		for (String word : text.trim().split("\\s+")) {
			List<Float> wordRep = config.getWordRep(word);
			for (int k = 0; k < wordRep.size(); ++k) {
				add(prefix + "REP" + k, fv, wordRep.get(k));
			}
		}
		return fv;
	}

	/**
	 * Builds pair features for one trigger and one argument. The blocks are optional reference
	 * predictions, word representations, PPI relation flags and SRL path sizes, followed by
	 * dependency-path features over every pair of their best nodes. Each block is L2-normalized
	 * before merging, the whole vector is normalized once more, and the SHORTEST_PATH length key
	 * is added afterward with weight 1.
	 */
	protected Map<String, Float> getSingleEventSPVector(Node trigger, Node argument, String prefix,
			String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		if (config.useSelfReferenceModel() && config.useReferenceEdgeModel()) {
			addAll(normalize(getRefNodePairPredictVector(trigger, argument, prefix)), fv);
		}
		
		if (config.useWordRepFeature()) {
			Map<String, Float> wordRepFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			addAll(normalize(getWordRepFeature(trigger.getString(), "TRIGREP")), wordRepFv);
			addAll(normalize(getWordRepFeature(argument.getString(), "ARGREP")), wordRepFv);

			// The text between the two mentions runs from the earlier end to the later start: a
			// trigger at 0-5 and an argument at 10-15 give the span 5-10. Overlapping or touching
			// mentions give start >= end, and then no middle feature is added.
			int start = Math.min(trigger.getEndOffset(), argument.getEndOffset());
			int end = Math.max(trigger.getStartOffset(), argument.getStartOffset());
			if (start < end) {
				String middle = trigger.getNodeCollection().getDocument().getString(new Offset(start, end)).trim();
				// A gap that is empty once trimmed gives NO_MIDDLE.
				if (middle.matches(" *")) {
					add("NO_MIDDLE", wordRepFv);
				} else {
					addAll(normalize(getWordRepFeature(middle, "MIDDLEREP")), wordRepFv);
				}
			}
			addAll(normalize(wordRepFv), fv);
		}

		if (config.usePPI()) {
			Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			Sentence sentence = argument.getNodeCollection().getSentence();
			List<SentenceNamedEntity> triggerNEs = new Vector<SentenceNamedEntity>();
			List<SentenceNamedEntity> argumentNEs = new Vector<SentenceNamedEntity>();
			// Collects the parent entities of both mentions for every configured gold entity type.
			for (String entity : config.getGoldEntities()) {
				if (trigger.getNodeCollection().getParentEntityMap().containsKey(entity)) {
					triggerNEs.addAll(trigger.getNodeCollection().getParentEntityMap().get(entity));
				}
				if (argument.getNodeCollection().getParentEntityMap().containsKey(entity)) {
					argumentNEs.addAll(argument.getNodeCollection().getParentEntityMap().get(entity));
				}
			}
			String pre = prefix + "PPI";
			add(pre + "BASE", treeFv);
			Map<String, Double> allPred = new TreeMap<String, Double>();
			for (SentenceNamedEntity triggerNE : triggerNEs) {
				for (SentenceNamedEntity argumentNE : argumentNEs) {
					Map<String, Double> pred = null;
					// The entity that comes first in offset order is always passed first,
					// whichever side it came from.
					if (triggerNE.getOffset().compareTo(argumentNE.getOffset()) < 0) {
						pred = sentence.getPredRelation(triggerNE, argumentNE);
					} else {
						pred = sentence.getPredRelation(argumentNE, triggerNE);
					}
					if (pred == null) {
						continue;
					}
					// A corpus is flagged once if any entity pair scores it above 0.5.
					for (Entry<String, Double> entry : pred.entrySet()) {
						assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
						if (entry.getValue() > 0.5) {
							allPred.put(entry.getKey(), 1.0);
						}
					}
				}
			}
			for (Entry<String, Double> entry : allPred.entrySet()) {
				assert(!entry.getValue().isInfinite() && !entry.getValue().isNaN());
				if (entry.getValue().floatValue() > 0.5) {
					add(pre + entry.getKey(), treeFv);
				}
			}
			addAll(normalize(treeFv), fv);
		}
		if (config.useSRL()) {
			Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			String pre = prefix + "SRL";
			Set<Node> triggers = trigger.getNodeCollection().getIncludingSemanticRoles();
			Set<Node> arguments = argument.getNodeCollection().getIncludingSemanticRoles();
			for (Node trigRole : triggers) {
				for (Node argRole : arguments) {
					GraphSearcher searcher = new GraphSearcher(config);
					List<List<Node>> shortestPaths = searcher.getSRLShortestPath(trigRole, argRole);
					// Each SRL path adds a count keyed by its node count and one SHORTESTPATH
					// count.
					for (List<Node> shortestPath : shortestPaths) {
						Node prev = null;
						StringBuilder rel = new StringBuilder();
						for (Node node : shortestPath) {
							if (prev != null) {
								rel.append(prev.getSemanticRole(node));
							}
							rel.append(node.getName());
							prev = node;
						}
						add(pre + shortestPath.size(), treeFv);
						add(pre + "SHORTESTPATH", treeFv);
					}
				}
			}
			if (treeFv.size() == 0) {
				add(pre + "NOSRL", treeFv);
			}
			addAll(normalize(treeFv), fv);
		}
		// 100 stands for no path found. It drops only when a real path is found, so self paths
		// leave it unchanged.
		int spSize = 100;
		String pre = "EVENTSP" + prefix + parserId;
		Set<Node> n1nodes = trigger.getNodeCollection().getBestNodes(parserId);
		Set<Node> n2nodes = argument.getNodeCollection().getBestNodes(parserId);
		// If either side has no best nodes, returns at once with NO-NODE-IN-PATH. This early
		// return skips the final normalization and the SHORTEST_PATH key.
		if (n1nodes.size() == 0 || n2nodes.size() == 0) {
			add(pre + "NO-NODE-IN-PATH", fv);
			return fv;
		}
		for (Node n1 : n1nodes) {
			for (Node n2 : n2nodes) {
				Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				// A node shared by both sides gives SELF-PATH with weight 1 for that pair.
				if (n1.equals(n2)) {
					add(pre + "SELF-PATH", treeFv);
					addAll(normalize(treeFv), fv);
					continue;
				}
				GraphSearcher searcher = new GraphSearcher(config);
				List<List<Node>> shortestPaths = searcher.getShortestPath(n1, n2);
				if (shortestPaths.size() > 0) {
					int singlePathSize = shortestPaths.get(0).size();
					if (singlePathSize < spSize) {
						spSize = singlePathSize;
					}
					// For each shortest path, nodes inside the trigger or argument are named by
					// their type, and dependency labels are read between consecutive nodes.
					// Bigrams carry an arrow chosen by whether the label begins with "<-".
					// Example: path T, m, A with labels d1, d2 gives the tokens T:m:, m:A: and
					// T:m:A:, the dep 2-gram d1:d2:, edge walks for (T,d1,m) and (m,d2,A), and one
					// vertex walk (d1,m,d2).
					for (List<Node> shortestPath : shortestPaths) {
						Node prev = null;
						String prevDep = null;
						String nextString = null;
						List<String> depList = new Vector<String>();
						List<String> tokenList = new Vector<String>();
						List<String> bigramTokenList = new Vector<String>();
						StringBuffer entirePath = new StringBuffer();
						for (Node next : shortestPath) {
							String prevString = nextString;
							nextString = getTokenName(next, trigger, argument);
							tokenList.add(nextString);
							entirePath.append(nextString);
							if (prev != null) {
								String dep = prev.getDependency(next);
								// Consecutive nodes on a returned path must share a dependency;
								// the message lists the offsets and ids of the nodes.
								assert(dep != null) : prev.getOffset() + prev.getId() + prev.getStandOffId() + ":" + next.getOffset() + next.getId() + prev.getStandOffId();
								depList.add(dep);
								entirePath.append(dep);
								if (dep.indexOf("<-") == 0) {
									bigramTokenList.add(prevString + "<-" + nextString);
								} else {
									bigramTokenList.add(prevString + "->" + nextString);
								}
								addEWalk(treeFv, pre, prevString, dep, nextString);
								if (prevDep != null) {
									addVWalk(treeFv, pre, prevDep, nextString, dep);
								}
								prevDep = dep;
							}
							prev = next;
						}
						// Dependency and token n-grams use lengths 2 to 4; bigram n-grams use 1 to
						// 3, so each edge also appears on its own.
						for (int i = 2; i < 5; ++i) {
							List<String> ngramList = getNGram(depList, i);
							for (String ngramString : ngramList) {
								add(pre + ngramString, treeFv);
							}
						}
						for (int i = 2; i < 5; ++i) {
							List<String> ngramList = getNGram(tokenList, i);
							for (String ngramString : ngramList) {
								add(pre + ngramString, treeFv);
							}
						}
						for (int i = 1; i < 4; ++i) {
							List<String> ngramList = getNGram(bigramTokenList, i);
							for (String ngramString : ngramList) {
								add(pre + ngramString, treeFv);
							}
						}
						// The lexical pass repeats the same walk using the nodes' own base forms
						// instead of types, and adds to the same per-pair map.
						if (config.useLexicalFeature()) {
							Node prev1 = null;
							String prevDep1 = null;
							String nextString1 = null;
							List<String> depList1 = new Vector<String>();
							List<String> tokenList1 = new Vector<String>();
							List<String> bigramTokenList1 = new Vector<String>();
							StringBuffer entirePath1 = new StringBuffer();
							for (Node next : shortestPath) {
								String prevString = nextString1;
								nextString1 = getRealTokenName(next, trigger, argument);
								tokenList1.add(nextString1);
								entirePath1.append(nextString1);
								if (prev1 != null) {
									String dep = prev1.getDependency(next);
									depList1.add(dep);
									entirePath1.append(dep);
									if (dep.indexOf("<-") == 0) {
										bigramTokenList1.add(prevString + "<-" + nextString1);
									} else {
										bigramTokenList1.add(prevString + "->" + nextString1);
									}
									addEWalk(treeFv, pre, prevString, dep, nextString1);
									if (prevDep1 != null) {
										addVWalk(treeFv, pre, prevDep1, nextString1, dep);
									}
									prevDep1 = dep;
								}
								prev1 = next;
							}
							for (int i = 2; i < 5; ++i) {
								List<String> ngramList = getNGram(depList1, i);
								for (String ngramString : ngramList) {
									add(pre + ngramString, treeFv);
								}
							}
							for (int i = 2; i < 5; ++i) {
								List<String> ngramList = getNGram(tokenList1, i);
								for (String ngramString : ngramList) {
									add(pre + ngramString, treeFv);
								}
							}
							for (int i = 1; i < 4; ++i) {
								List<String> ngramList = getNGram(bigramTokenList1, i);
								for (String ngramString : ngramList) {
									add(pre + ngramString, treeFv);
								}
							}
						}
					}
					// All paths of one node pair share one map that is normalized once, so a pair
					// with several equal-length paths weighs the same as a pair with one.
					addAll(normalize(treeFv), fv);
				} else {
					// A pair with no path at all adds NO-PATH with weight 1.
					add(pre + "NO-PATH", treeFv);
					addAll(normalize(treeFv), fv);
				}
			}
		}
		// This also rescales the earlier reference, representation, PPI and SRL blocks; the length
		// key added after it keeps weight 1.
		fv = normalize(fv);
		add(pre + parserId + "SHORTEST_PATH" + spSize, fv);
		return fv;
	}

	/**
	 * Nodes inside the trigger or argument are named by that mention's type, and other nodes by
	 * their base form. The trigger is checked first, so a node inside both is named as trigger.
	 */
	protected String getTokenName(Node node, Node trigger, Node argument) {
		if (node.isInsideOf(trigger)) {
			assert(!trigger.isGoldClueType());
			return "TRIG:" + trigger.getTriggerTypeName();
		} else if (node.isInsideOf(argument)) {
			assert(!argument.isGoldClueType());
			return "ARG:" + argument.getArgumentTypeName();
		} else {
			return node.getBase();
		}
	}

	/**
	 * Like getTokenName, but keeps the node's own base form (its real base when entity surface is
	 * on) behind the TRIG: or ARG: tag.
	 */
	protected String getRealTokenName(Node node, Node trigger, Node argument) {
		if (config.useEntitySurface()) {
			if (node.isInsideOf(trigger)) {
				return "TRIG:" + node.getRealBase();
			} else if (node.isInsideOf(argument)) {
				return "ARG:" + node.getRealBase();
			} else {
				return node.getRealBase();
			}
		} else {
			if (node.isInsideOf(trigger)) {
				return "TRIG:" + node.getBase();
			} else if (node.isInsideOf(argument)) {
				return "ARG:" + node.getBase();
			} else {
				return node.getBase();
			}
		}
	}

	/**
	 * Finds which proteins of the node's sentence are closest to it in the dependency graph and
	 * returns path features toward those only. A SHORTEST_PATH key records each protein's length,
	 * and each identical node pair adds SAME-NODE. Every best-node pair of the node and each
	 * closest protein adds its normalized path features, and each protein's block is normalized
	 * again.
	 */
	protected Map<String, Float> getEntityDepVector(Node node, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Set<Node> bestNodes = node.getNodeCollection().getBestNodes(parserId);
		final Sentence sentence = node.getNodeCollection().getSentence();
		List<SentenceNamedEntity> protNEs = sentence.getProtList();
		int length = 100;
		List<Pair<NodeCollection, NodeCollection>> closestNodes = new Vector<Pair<NodeCollection, NodeCollection>>();

		for (SentenceNamedEntity protNE : protNEs) {
			Set<Node> prots = protNE.getBestNodes(parserId);
			int spSize = 100;
			for (Node bestNode : bestNodes) {
				for (Node prot : prots) {
					// Identity comparison: only the very same node object counts as shared, and it
					// sets the length to 0.
					if (prot == bestNode) {
						if (config.getVerbose() > 2) {
							System.err.println("Same node.:" + node.getString() + ":" + protNE.getString());
						}
						add(prefix + parserId + "SAME-NODE", fv);
						spSize = 0;
						continue;
					}
					GraphSearcher searcher = new GraphSearcher(config);
					List<List<Node>> shortestPaths = searcher.getShortestPath(prot, bestNode);
					if (shortestPaths.size() == 0) {
						continue;
					}
					final int size = shortestPaths.get(0).size();
					if (size < spSize) {
						spSize = size;
					}
				}
			}
			// Tracks the minimum over proteins and keeps all ties. Example: lengths 4, 2 and 2
			// keep the second and third proteins.
			if (spSize < length) {
				length = spSize;
				closestNodes.clear();
				closestNodes.add(new Pair<NodeCollection, NodeCollection>(node.getNodeCollection(), protNE));
			} else if (spSize == length) {
				closestNodes.add(new Pair<NodeCollection, NodeCollection>(node.getNodeCollection(), protNE));
			}
			add(prefix + parserId + "SHORTEST_PATH" + spSize, fv);
		}
		// All lengths stayed at the no-path value of 100, which includes a sentence with no
		// proteins, so only NO_PATH and the length keys are returned.
		if (length == 100) {
			add(prefix + parserId + "NO_PATH", fv);
			return fv;
		}

		for (Pair<NodeCollection, NodeCollection> pair : closestNodes) {
			Set<Node> n1Nodes = pair.getFirst().getBestNodes(parserId);
			Set<Node> n2Nodes = pair.getSecond().getBestNodes(parserId);
			Map<String, Float> spFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			for (Node n1 : n1Nodes) {
				for (Node n2 : n2Nodes) {
					addAll(normalize(getEventSPVector(n1, n2, prefix, parserId)), spFv);
				}
			}
			addAll(normalize(spFv), fv);
		}
		return fv;
	}

	/**
	 * Unlike getEntityDepVector, adds unnormalized path features for every protein and node pair
	 * that has a path, not just the closest, plus a SHORTEST_PATH key per protein. With the
	 * coreference options on and the enju parser, entities linked to this sentence by coreference
	 * are scored the same way under a COREF prefix.
	 */
	protected Map<String, Float> getAllProtDepVector(Node node, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Set<Node> bestNodes = node.getNodeCollection().getBestNodes(parserId);
		final Sentence sentence = node.getNodeCollection().getSentence();
		List<SentenceNamedEntity> protNEs = sentence.getProtList();
		int length = 100;
		for (SentenceNamedEntity protNE : protNEs) {
			Set<Node> prots = protNE.getBestNodes(parserId);
			int spSize = 100;
			for (Node bestNode : bestNodes) {
				for (Node prot : prots) {
					if (prot == bestNode) {
						if (config.getVerbose() > 2) {
							System.err.println("Same node.:" + node.getString() + ":" + protNE.getString());
						}
						add(prefix + parserId + "SAME-NODE", fv);
						spSize = 0;
						continue;
					}
					GraphSearcher searcher = new GraphSearcher(config);
					List<List<Node>> shortestPaths = searcher.getShortestPath(prot, bestNode);
					if (shortestPaths.size() == 0) {
						continue;
					}
					final int size = shortestPaths.get(0).size();
					if (size < spSize) {
						spSize = size;
					}
					addAll(getEventSPVector(bestNode, prot, prefix, parserId), fv);
				}
			}
			add(prefix + parserId + "SHORTEST_PATH" + spSize, fv);
			if (length > spSize) {
				length = spSize;
			}
		}

		if (config.useCoref() && config.useCorefFE() && config.useIntersent() && parserId.equals("enju")) {			
			for (NodeCollection protNE : sentence.getDocument().getCorefNE(sentence)) {
				// Only coreferent collections that are entities are used.
				if (!protNE.isEntity()) {
					continue;
				}
				Set<Node> prots = protNE.getBestNodes(parserId);
				int spSize = 100;
				for (Node bestNode : bestNodes) {
					for (Node prot : prots) {
						if (prot == bestNode) {
							if (config.getVerbose() > 2) {
								System.err.println("Same node.:" + node.getString() + ":" + protNE.getString());
							}
							add("COREF" + prefix + parserId + "SAME-NODE", fv);
							spSize = 0;
							continue;
						}
						GraphSearcher searcher = new GraphSearcher(config);
						List<List<Node>> shortestPaths = searcher.getShortestPath(prot, bestNode);
						if (shortestPaths.size() == 0) {
							continue;
						}
						final int size = shortestPaths.get(0).size();
						if (size < spSize) {
							spSize = size;
						}
						addAll(getEventSPVector(bestNode, prot, "COREF" + prefix, parserId), fv);
					}
				}
				add("COREF" + prefix + parserId + "SHORTEST_PATH" + spSize, fv);
				if (length > spSize) {
					length = spSize;
				}
			}
		}

		// length takes the minimum over both passes, so a coreferent path or shared node alone is
		// enough to keep NO_PATH out.
		if (length == 100) {
			add(prefix + parserId + "NO_PATH", fv);
		}
		return fv;
	}

	/**
	 * Sums the window features of each best word, normalizing each word's block first.
	 */
	protected Map<String, Float> getWordRepresentationVector(Node node, int nwindow, String parserId, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Set<Word> bestWords = node.getNodeCollection().getBestWords(parserId);
		for (Word bestWord : bestWords) {
			addAll(normalize(getWordRepresentationVector(bestWord, nwindow, parserId, prefix)), fv);
		}
		return fv;
	}

	/**
	 * Collects representation features for positions -nwindow..nwindow around the word in the
	 * parser's word list. Each key carries the relative position, and each in-range word's block
	 * is normalized. Positions past either end add BEFORESB or AFTERSB once per missing slot, so
	 * nwindow 2 at index 0 gives BEFORESB a count of 2. word.getIndex() must index this same list.
	 */
	protected Map<String, Float> getWordRepresentationVector(Word word, int nwindow, String parserId, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Sentence sentence = word.getNodeCollection().getSentence();
		List<Word> words = sentence.getWordList(parserId);
		int currentIndex = word.getIndex();
		for (int i = -nwindow; i <= nwindow; ++i) {
			int index = currentIndex + i;
			if (index < 0) {
				add(prefix + parserId + "WR:BEFORESB", fv);
			} else if (index >= words.size()) {
				add(prefix + parserId + "WR:AFTERSB", fv);
			} else {
				Word currentWord = words.get(index);
				Map<String, Float> repFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for (Entry<String, Float> entry : currentWord.getWordRepresentation().entrySet()) {
					add(prefix + parserId + "WR:" + i + entry.getKey(), repFv, entry.getValue());
				}
				addAll(normalize(repFv), fv);
			}
		}
		return fv;
	}

	/**
	 * Tags the words around and between two mentions with a region code and sums their normalized
	 * representation features under keys carrying that code: 0 before, 1 between, 2 left mention,
	 * 3 right mention, 4 after. The words of both sentences are merged in Offset order. A missing
	 * sentence gives NOSENTENCE, and an empty word list gives NOWORD.
	 */
	protected Map<String, Float> getWordRepresentationVector(Node e1, Node e2, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		final int N_WINDOW = 2;
		Sentence s1 = e1.getNodeCollection().getSentence(); 
		Sentence s2 = e2.getNodeCollection().getSentence();
		if (s1 == null || s2 == null) {
			add(prefix + "NOSENTENCE", fv);
			return fv;
		}
		Map<Offset, Word> words = new TreeMap<Offset, Word>(s1.getInnerWords(parserId));
		if (s1 != s2) {
			words.putAll(s2.getInnerWords(parserId));
		}
		// The array follows the TreeMap's Offset order, so its positions match the iteration order
		// of words below.
		Object[] sortedWords = words.values().toArray();
		if (sortedWords.length == 0) {
			add(prefix + "NOWORD", fv);
			return fv;
		}

		// start becomes the first word inside either mention, and end the last word ending where
		// either mention ends. Example: words w0..w9 with e1 on w3 and e2 on w7 give start 3 and
		// end 7. The before region starts at w1, so w1 and w2 get code 0, w3 code 2, w4 to w6 code
		// 1, w7 code 3, and w8 and w9 code 4.
		int start = -1;
		int end = -1;
		for (int i = 0; i < sortedWords.length; ++i) {
			if (((Word)sortedWords[i]).isInsideOf(e1) && start == -1) {
				start = i;
			}
			if (((Word)sortedWords[i]).isInsideOf(e2) && start == -1) {
				start = i;
			}
			if (((Word)sortedWords[i]).getEndOffset() == e1.getEndOffset() && end < i) {
				end = i;
			}
			if (((Word)sortedWords[i]).getEndOffset() == e2.getEndOffset() && end < i) {
				end = i;
			}
		}
		int bBeforeEnd = ((Word)sortedWords[0]).getStartOffset();
		// The before window starts two words ahead of start, or at the first word when start is 2
		// or less.
		if (start > N_WINDOW) {
			bBeforeEnd = ((Word)sortedWords[start - N_WINDOW]).getStartOffset();
		}
		Offset before = new Offset(bBeforeEnd, Math.min(e1.getOffset().getStartOffset(), e2.getOffset().getStartOffset()));
		Offset middle = new Offset(0, 0);
		Offset entLeft = new Offset(0, 0);
		Offset entRight = new Offset(0, 0);
		// The middle and left/right spans are set only when the mentions neither overlap nor
		// touch; otherwise they stay as empty 0-0 offsets.
		if (e1.getOffset().getStartOffset() > e2.getOffset().getEndOffset()) {
			middle = new Offset(e2.getOffset().getEndOffset(), e1.getOffset().getStartOffset());
			entLeft = e2.getOffset();
			entRight = e1.getOffset();
		} else if (e2.getOffset().getStartOffset() > e1.getOffset().getEndOffset()) {
			middle = new Offset(e1.getOffset().getEndOffset(), e2.getOffset().getStartOffset());
			entLeft = e1.getOffset();
			entRight = e2.getOffset();
		}
		int aAfterStart = ((Word)sortedWords[sortedWords.length - 1]).getEndOffset();
		// The after region ends two words past end, or at the last word when that would reach or
		// pass the end of the list.
		if (end + N_WINDOW < sortedWords.length - 1) {
			aAfterStart = ((Word)sortedWords[end + N_WINDOW]).getEndOffset();
		}
		Offset after = new Offset(Math.max(e1.getOffset().getEndOffset(), e2.getOffset().getEndOffset()), aAfterStart);
		for (Offset off : words.keySet()) {
			Word currentWord = words.get(off);
			int postIndex = 0;
			// Regions are tested in the order before, after, then between and the two mentions; a
			// word in none of them is skipped.
			if (off.isInsideOf(before)) {
				postIndex = 0;
			} else if (off.isInsideOf(after)) {
				postIndex = 4;
			} else {
				if (off.isInsideOf(middle)) {
					postIndex = 1;
				} else if (off.isInsideOf(entLeft)) {
					postIndex = 2;
				} else if (off.isInsideOf(entRight)) {
					postIndex = 3;
				} else {
					continue;
				}
			}
			Map<String, Float> repFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			for (Entry<String, Float> entry : currentWord.getWordRepresentation().entrySet()) {
				add(prefix + "WR:" + postIndex + entry.getKey(), repFv, entry.getValue());
			}
			addAll(normalize(repFv), fv);
		}
		return fv;
	}

	/**
	 * Builds word n-grams of lengths 1 to 4 over the words before, between and after two mentions.
	 * Each token is tagged :B, :M or :A and named by getTokenPosName, with e1 in the trigger role
	 * and e2 in the argument role. The window here is three words, and BS:B and ES:A mark where
	 * the window reaches the start or end of the list.
	 */
	protected Map<String, Float> getNGramVector(Node e1, Node e2, String prefix, String parserId) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		final int N_WINDOW = 3;
		Sentence s1 = e1.getNodeCollection().getSentence(); 
		Sentence s2 = e2.getNodeCollection().getSentence();
		if (s1 == null || s2 == null) {
			add(prefix + "NOSENTENCE", fv);
			return fv;
		}
		Map<Offset, Word> words = new TreeMap<Offset, Word>(s1.getInnerWords(parserId));
		if (s1 != s2) {
			words.putAll(s2.getInnerWords(parserId));
		}
		Object[] sortedWords = words.values().toArray();
		if (sortedWords.length == 0) {
			add(prefix + "NOWORD", fv);
			return fv;
		}

		int start = -1;
		int end = -1;
		int place = e1.getOffset().compareTo(e2.getOffset());
		// place and 2 are joined as text, not added: a compareTo result of -1 gives the suffix
		// "-12".
		add(prefix + "NGRAMPLACE" + place + 2, fv);
		for (int i = 0; i < sortedWords.length; ++i) {
			if (((Word)sortedWords[i]).isInsideOf(e1) && start == -1) {
				start = i;
			}
			if (((Word)sortedWords[i]).isInsideOf(e2) && start == -1) {
				start = i;
			}
			if (((Word)sortedWords[i]).getEndOffset() == e1.getEndOffset() && end < i) {
				end = i;
			}
			if (((Word)sortedWords[i]).getEndOffset() == e2.getEndOffset() && end < i) {
				end = i;
			}
		}
		int bBeforeEnd = ((Word)sortedWords[0]).getStartOffset();
		if (start > N_WINDOW) {
			bBeforeEnd = ((Word)sortedWords[start - N_WINDOW]).getStartOffset();
		}
		Offset before = new Offset(bBeforeEnd, Math.min(e1.getOffset().getStartOffset(), e2.getOffset().getStartOffset()));
		Offset middle = new Offset(0, 0);
		// Unlike getWordRepresentationVector, the middle span here runs from the left mention's
		// start to the right mention's end, so both mentions fall inside it.
		if (e1.getOffset().getStartOffset() > e2.getOffset().getEndOffset()) {
			middle = new Offset(e2.getOffset().getStartOffset(), e1.getOffset().getEndOffset());
		} else if (e2.getOffset().getStartOffset() > e1.getOffset().getEndOffset()) {
			middle = new Offset(e1.getOffset().getStartOffset(), e2.getOffset().getEndOffset());
		}

		int aAfterStart = ((Word)sortedWords[sortedWords.length - 1]).getEndOffset();
		if (end + N_WINDOW < sortedWords.length - 1) {
			aAfterStart = ((Word)sortedWords[end + N_WINDOW]).getEndOffset();
		}

		String[] postfix = {":B", ":M", ":A"};
		Offset after = new Offset(Math.max(e1.getOffset().getEndOffset(), e2.getOffset().getEndOffset()), aAfterStart);
		List<String> wordList = new Vector<String>();
		// The start marker is added when the first mention word lies within three words of the
		// list's start; ES:A below is added when end plus three passes the last index.
		if (start < N_WINDOW) {
			wordList.add("BS:B");
		}		
		for (Offset off : words.keySet()) {
			StringBuilder sb = new StringBuilder();
			Word word = words.get(off);
			sb.append(getTokenPosName(word, e1, e2));
			int postIndex = 0;
			// Skipped words are left out of the sequence, so n-grams join the words on either side
			// of them.
			if (off.isInsideOf(before)) {
				postIndex = 0;
			} else {
				if (off.isInsideOf(middle)) {
					postIndex = 1;
				} else if (off.isInsideOf(after)) {
					postIndex = 2;
				} else {
					continue;
				}
			}
			sb.append(postfix[postIndex]);
			wordList.add(sb.toString());
		}
		if (end + N_WINDOW > sortedWords.length - 1) {
			wordList.add("ES:A");
		}
		for (int i = 1; i < 5; ++i) {
			List<String> ngramList = getNGram(wordList, i);
			for (String ngramString : ngramList) {
				// Keys join the n-gram length, prefix, parser id and colon-joined tokens; a 2-gram
				// of "w/NN:M" and "ARG:t/NN:M" ends in "w/NN:M:ARG:t/NN:M:".
				add("NGRAM" + i+ prefix + parserId + ngramString, fv);
			}
		}

		// Lexical pass: the same sequence built from each word's own base form, added to the same
		// map.
		if (config.useLexicalFeature()) {
			List<String> wordList1 = new Vector<String>();
			if (start < N_WINDOW) {
				wordList1.add("BS:B");
			}		
			for (Offset off : words.keySet()) {
				StringBuilder sb = new StringBuilder();
				Word word = words.get(off);
				sb.append(getRealTokenPosName(word, e1, e2));
				if (off.isInsideOf(before)) {
					sb.append(":B");
				} else {
					if (off.isInsideOf(middle)) {
						sb.append(":M");
					} else if (off.isInsideOf(after)) {
						sb.append(":A");
					} else {
						continue;
					}
				}
				wordList1.add(sb.toString());
			}
			if (end + N_WINDOW > sortedWords.length - 1) {
				wordList1.add("ES:A");
			}
			for (int i = 1; i < 5; ++i) {
				List<String> ngramList = getNGram(wordList1, i);
				for (String ngramString : ngramList) {
					add("NGRAM" + i+ prefix + parserId + ngramString, fv);
				}
			}
		}
		return fv;
	}

	/**
	 * Adds "/POS" to the token name. Nodes that are not Word objects get an empty POS, so the name
	 * ends in a bare slash.
	 */
	protected String getTokenPosName(Node node, Node trigger, Node argument) {
		String pos = "";
		if (node instanceof Word) {
			Word word = (Word)(node); 
			pos = word.getPos();
		}
		if (node.isInsideOf(trigger)) {
			return "TRIG:" + trigger.getTriggerTypeName() + "/" + pos;
		} else if (node.isInsideOf(argument)) {
			return "ARG:" + argument.getArgumentTypeName() + "/" + pos;
		} else {
			return node.getBase() + "/" + pos;
		}
	}

	/**
	 * Real-base counterpart of getTokenPosName, keeping the node's own base behind the TRIG: or
	 * ARG: tag.
	 */
	protected String getRealTokenPosName(Node node, Node trigger, Node argument) {
		if (config.useEntitySurface()) {
			String pos = "";
			if (node instanceof Word) {
				Word word = (Word)(node); 
				pos = word.getPos();
			}
			if (node.isInsideOf(trigger)) {
				return "TRIG:" + node.getRealBase() + "/" + pos;
			} else if (node.isInsideOf(argument)) {
				return "ARG:" + node.getRealBase() + "/" + pos;
			} else {
				return node.getRealBase() + "/" + pos;
			}
		} else {
			String pos = "";
			if (node instanceof Word) {
				Word word = (Word)(node); 
				pos = word.getPos();
			}
			if (node.isInsideOf(trigger)) {
				return "TRIG:" + node.getBase() + "/" + pos;
			} else if (node.isInsideOf(argument)) {
				return "ARG:" + node.getBase() + "/" + pos;
			} else {
				return node.getBase() + "/" + pos;
			}
		}
	}

    protected Map<String, Float> getDependencyFeaturesRec(List<String> deps, List<Word> words, Word target, int depth) {
    	// Uses an empty key prefix.
    	return getDependencyFeaturesRec(deps, words, target, depth, "");
    }

	/**
	 * Walks outward from the last word of words along token dependencies, one edge per level. At
	 * the end of each walk it builds features of the word reached and of the path. words holds the
	 * path so far and must be non-empty, and deps holds its edge labels. Words already on the path
	 * are not revisited, so walks cannot loop. Each branch's features are normalized before being
	 * summed, so every branch adds a unit-length block.
	 */
	protected Map<String, Float> getDependencyFeaturesRec(List<String> deps, List<Word> words, Word target, int depth, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Word word = words.get(words.size() - 1);
		// The walk ends only after at least one edge, so a call with depth 0 and no deps still
		// takes one step.
		if (deps.size() > 0 && depth <= 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("DEP");
			for (String dep : deps) {
				sb.append(":");
				sb.append(dep);
			}
			// The reached word's token vector is keyed with the full label chain, such as
			// prefix+"DEP:d1:d2".
			addAll(getTokenVector(word, prefix + sb.toString()), fv);
			final int depSize = deps.size();
			final String parserId = word.getStandOffId();
			List<String> relList = new Vector<String>();
			List<String> wordList = new Vector<String>();
			List<String> allList = new Vector<String>();
			// Three sequences feed the n-grams: relations with the first marked ":S", word names,
			// and both interleaved. For deps d1, d2 and words w0, w1, w2, relList is d1:S, d2;
			// wordList is the names of w0, w1, w2; allList is w0, d1:S, w1, d2, w2. The start word
			// is passed in the trigger role, so words inside it are named by its trigger type.
			wordList.add(getTokenName(words.get(0), words.get(0), null));
			allList.add(getTokenName(words.get(0), words.get(0), null));
			for (int i = 0; i < depSize; ++i) {
				if (i == 0) {
					relList.add(deps.get(i) + ":S");
					allList.add(deps.get(i) + ":S");
				} else {
					relList.add(deps.get(i));
					allList.add(deps.get(i));
				}
				wordList.add(getTokenName(words.get(i + 1), words.get(0), null));
				allList.add(getTokenName(words.get(i + 1), words.get(0), null));
			}
			// N-grams of lengths 1 to 4 from all three lists share one key space under
			// prefix+"DEP"+parserId.
			for (int i = 1; i < 5; ++i) {
				List<String> relNgramList = getNGram(relList, i);
				List<String> wordNgramList = getNGram(wordList, i);
				List<String> allNgramList = getNGram(allList, i);				
				for (String ngramString : relNgramList) {
					add(prefix + "DEP" + parserId + ngramString, fv);
				}
				for (String ngramString : wordNgramList) {
					add(prefix + "DEP" + parserId + ngramString, fv);
				}
				for (String ngramString : allNgramList) {
					add(prefix + "DEP" + parserId + ngramString, fv);
				}
			}
			if (config.useLexicalFeature()) {
				List<String> relList1 = new Vector<String>();
				List<String> wordList1 = new Vector<String>();
				List<String> allList1 = new Vector<String>();
				wordList1.add(getRealTokenName(words.get(0), words.get(0), null));
				allList1.add(getRealTokenName(words.get(0), words.get(0), null));
				for (int i = 0; i < depSize; ++i) {
					if (i == 0) {
						relList1.add(deps.get(i) + ":S");
						allList1.add(deps.get(i) + ":S");
					} else {
						relList1.add(deps.get(i));
						allList1.add(deps.get(i));
					}
					wordList1.add(getRealTokenName(words.get(i + 1), words.get(0), null));
					allList1.add(getRealTokenName(words.get(i + 1), words.get(0), null));
				}
				for (int i = 1; i < 5; ++i) {
					List<String> relNgramList = getNGram(relList1, i);
					List<String> wordNgramList = getNGram(wordList1, i);
					List<String> allNgramList = getNGram(allList1, i);				
					for (String ngramString : relNgramList) {
						add(prefix + "DEP" + parserId + ngramString, fv);
					}
					for (String ngramString : wordNgramList) {
						add(prefix + "DEP" + parserId + ngramString, fv);
					}
					for (String ngramString : allNgramList) {
						add(prefix + "DEP" + parserId + ngramString, fv);
					}
				}
			}
			return fv;
		}
		Map<String, Set<Node>> nextdep = word.getTokenDependencies();
		for (String nextDep : nextdep.keySet()) {
			Set<Node> nextNodes = nextdep.get(nextDep);
			// A TreeSet orders the next words, and only Word nodes not yet on the path are
			// followed.
			Set<Word> nextWords = new TreeSet<Word>();
			for (Node nextNode : nextNodes) {
				if (nextNode instanceof Word && !words.contains(nextNode)) {
					nextWords.add((Word) nextNode);
				}
			}
			// Each label gets its own copy of deps and each next word its own copy of words, so
			// sibling branches never share path lists.
			List<String> nextDeps = new Vector<String>(deps);
			nextDeps.add(nextDep);
			for (Word nextWord : nextWords) {
				List<Word> newWords = new Vector<Word>(words);
				newWords.add(nextWord);
				addAll(normalize(getDependencyFeaturesRec(nextDeps, newWords, target, depth - 1, prefix)), fv);
			}
		}
		return fv;
	}
	
	/**
	 * Document-context features: whether the text is an abstract, then either every zone name of a
	 * full text or, for an abstract, TITLE for the first sentence and ABST for any other. A
	 * sentence missing from the document's list has index -1 and so also gets ABST.
	 */
	protected Map<String, Float> getZoneVector(NodeCollection nodeCollection) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Document doc = nodeCollection.getDocument();
		add("TEXTISABSTRACT" + doc.isAbstract(), fv);
		if (!doc.isAbstract()) {
			for (String zone : doc.getZones()) {
				add("TEXTTYPE" + zone, fv);
			}
		} else {
			if (doc.getSentences().indexOf(nodeCollection.getSentence()) ==  0) {
				add("TEXTTYPE:TITLE", fv);
			} else {
				add("TEXTTYPE:ABST", fv);
			}
		}
		return fv;
	}
}
