/*
 * Builds string-keyed features for a coreference anaphor and one or two candidate nodes, then
 * normalizes them and maps them to integer indices through the document's corpus. Each feature
 * name carries its value as a suffix, such as number agreement, sentence distance, complement
 * links and, for two candidates, their relative order. getCombinatorialFeature separately forms
 * conjunctions of up to n feature keys.
 */
package feature;

import config.Config;

import coref.CorefUtils;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.node.Node;
import standoff.node.Word;

public class AnaphoraResolutionFeatureGenerator extends FeatureGenerator {

	public AnaphoraResolutionFeatureGenerator(Config config, String featureIndex) {
		super(config, featureIndex);
	}

	public AnaphoraResolutionFeatureGenerator(Config config, String featureIndex, boolean test) {
		super(config, featureIndex, test);
	}

	/**
	 * The position of the node's sentence in its document's sentence list; it is used for signed
	 * sentence distances, and List.indexOf gives -1 when absent.
	 */
	private int getSentIndex(Node node) {
		return (node.getNodeCollection().getDocument().getSentences().
						indexOf(node.getNodeCollection().getSentence()));
	}

	public Map<String, Float> getRel(Node node,
																	 Node anaphor,
																	 String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		boolean anaSingle = CorefUtils.isSingular(anaphor);
		boolean n1Single = CorefUtils.isSingular(node);
		// The value goes into the key, e.g. prefix "1" and matching number give
		// "1SHAREPLURALtrue".
		add(prefix + "SHAREPLURAL" + (anaSingle == n1Single), fv);
		add(prefix + "ISIOFI" + (CorefUtils.isIofI(node, anaphor)), fv);
		add(prefix + "ISRELATIVE" + (CorefUtils.isRelative(node, anaphor)), fv);
		add(prefix + "ISSENTEQUAL" + CorefUtils.shareSentence(node, anaphor), fv);
		add(prefix + "SHAREHEADBASE" + CorefUtils.shareHeadBase(node, anaphor), fv);
		add(prefix + "SHAREBASE" + CorefUtils.shareBase(node, anaphor), fv);
		int anaphoraSentIndex = getSentIndex(anaphor);
		int nodeSentIndex = getSentIndex(node);
		// Signed distance, candidate minus anaphor: a candidate two sentences earlier yields
		// "ISSENT-2".
		add(prefix + "ISSENT" + (nodeSentIndex - anaphoraSentIndex), fv);
		boolean isComplement = false;
		// True when any reverse complement noun of the candidate is a head word of the anaphor.
		if (node.getRevComplementNoun() != null) {
			for (Word word: node.getRevComplementNoun()) {
				if (anaphor.getHeadWords().contains(word)) {
					isComplement = true;
					break;
				}
			}
		}
		add(prefix + "COMPLEMENT" + isComplement, fv);

		return fv;
	}

	public Map<String, Float> getCombinatorialFeatureRec(List<String> keys,
																											 Map<String, Float> origFv,
																											 int remain,
																											 String base,
																											 int index,
																											 float score) {
		Map<String, Float> fv = new
		PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		assert(remain > 0);
		// Keys are combined in list order without repeats, so each subset of up to remain keys
		// appears once, scored by the product of its values. For example, keys [a,b,c] with remain
		// 2 give a, ab, ac, b, bc, c.
		for (int i = index + 1; i < keys.size(); i++) {
			String key = keys.get(i);
			String newBase = base + key;
			float newScore = score * origFv.get(key);
			if (remain > 1) {
				addAll(getCombinatorialFeatureRec(keys, origFv, remain - 1,
																					newBase, i, newScore),
							 fv);
			}
			add(newBase, fv, newScore);
		}
		return fv;
	}

	public Map<String, Float> getCombinatorialFeature(Map<String, Float> origFv, int n) {
		// An n below 1 returns the input map itself; otherwise the recursion starts with an empty
		// base, index -1 and score 1.
		if (n < 1) return origFv;
		List<String> keys = new Vector<String>(origFv.keySet());
		return getCombinatorialFeatureRec(keys, origFv, n, "", -1, 1.0f);
	}

	public Map<Integer, Float> getFeatureVector(Node n1,
																							Node n2,
																							Node anaphor) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		// The prefixes "1" and "2" keep each candidate's features apart; either candidate may be
		// null.
		if (n1 != null) {
			addAll(getRel(n1, anaphor, "1"), fv);
		}
		if (n2 != null) {
			addAll(getRel(n2, anaphor, "2"), fv);
		}

		if ((n1 != null) && (n2 != null)) {
			boolean isAfter = CorefUtils.isAfter(n1, n2);
			add("ISAFTER-12" + isAfter, fv);
			add("ISSENTBEFORE-12" + CorefUtils.isSentenceBefore(n1, n2), fv);
			add("ISSENTAFTER-12" + CorefUtils.isSentenceAfter(n1, n2), fv);
			boolean shareSent = CorefUtils.shareSentence(n1, n2);
			add("ISSENTEQUAL-12" + shareSent, fv);
			// In the same sentence, ordering features are conjoined with whether the anaphor
			// shares n1's sentence; otherwise the signed sentence gap n1 minus n2 is used.
			if (shareSent) {
				boolean shareSentAnaphor = CorefUtils.shareSentence(n1, anaphor);
				boolean isTreeAfter = CorefUtils.isTreeAfter(n1, n2);
				add("ISTREEAFTER-12-" + shareSentAnaphor + "-" + isTreeAfter, fv);
				add("ISAFTER-12-" + shareSentAnaphor + "-" + isAfter, fv);
			} else {
				int n1SentIndex = getSentIndex(n1);
				int n2SentIndex = getSentIndex(n2);
				add("SENTDIFF-" + (n1SentIndex - n2SentIndex), fv);
				add("SHARESENT-" + shareSent, fv);
			}
		}

		return mapToIndex(normalize(fv), anaphor.getNodeCollection().getDocument().getCorpus());
	}
}
