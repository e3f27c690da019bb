/*
 * Builds sparse features that describe how one or two candidate nodes relate to an anaphor. getRel
 * turns each candidate–anaphor test into a binary string feature whose outcome is part of the key,
 * such as "1SHAREPLURALtrue", and the prefix "1" or "2" keeps the two candidates' features apart.
 * getFeatureVector merges both candidates' features and adds ordering features between the
 * candidates, then normalizes the vector and maps its string keys to integer indices through the
 * anaphor's corpus. getCombinatorialFeature builds conjunctions of existing features, but
 * getFeatureVector does not call it.
 */
package feature;

import config.Config;

import brasanix.CorefUtils;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.node.Node;
import standoff.node.Word;

public class BrasanixAnaphoraResolutionFeatureGenerator extends FeatureGenerator { 
    public BrasanixAnaphoraResolutionFeatureGenerator(Config _config, String _featureIndex) {
        super(_config, _featureIndex);
    }
    public BrasanixAnaphoraResolutionFeatureGenerator(Config _config, String _featureIndex, boolean _test) {
        super(_config, _featureIndex, _test);
    }

    /** Return the sentence index (starts from 0) on which the node is
     * located.*/
    private int getSentIndex(Node node) {
        // The result is the position of the node's sentence in its document's sentence list, so it
        // is -1 if that sentence is not in the list.
        return node.getNodeCollection().getDocument().getSentences().indexOf(node.getNodeCollection().getSentence());
    }

    /**
     * Each add stores a key that already includes the test outcome, so two keys with different
     * outcomes are separate features rather than one feature with two values.
     */
    public Map<String, Float> getRel(Node node, Node anaphor, String prefix) {
        Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
        boolean anaSingle = CorefUtils.isSingular(anaphor);
        boolean n1Single = CorefUtils.isSingular(node);
        // True when both nodes are singular or both are not singular, so a plural pair also counts
        // as a match.
        add(prefix + "SHAREPLURAL" + (anaSingle == n1Single), fv);
        add(prefix + "ISIOFI" + CorefUtils.isIofI(node, anaphor), fv);
        add(prefix + "ISCOOD" + CorefUtils.isCoord(node, anaphor), fv);
        // Unlike the other tests, isApposition takes the anaphor as its first argument.
        add(prefix + "ISAPPOS" + CorefUtils.isApposition(anaphor, node), fv);
        add(prefix + "ISRELATIVE" + CorefUtils.isRelative(node, anaphor), fv);
        add(prefix + "ISSENTEQUAL" + CorefUtils.shareSentence(node, anaphor), fv);
        // The anaphor's entity flag is part of the key, so head-base sharing is learned separately
        // for entity and non-entity anaphors.
        add(prefix + anaphor.isEntity() + "ENTSHAREHEADBASE" + CorefUtils.shareHeadBase(node, anaphor), fv);
        add(prefix + anaphor.isEntity() + "ENTSHARESTRING" + CorefUtils.shareString(node, anaphor), fv);
        // The pattern accepts a base made only of digits, hyphens and commas, so "1,200" gives the
        // prefix "true" and "May" gives "false".
        add(prefix + anaphor.getBase().matches("[0-9\\-,]+") + "NUMSHARESTRING" + CorefUtils.shareString(node, anaphor), fv);
        int anaphoraSentIndex = getSentIndex(anaphor);
        int nodeSentIndex = getSentIndex(node);
        // The signed sentence distance becomes its own feature: a node in sentence 3 and an
        // anaphor in sentence 5 give "ISSENT-2".
        add(prefix + "ISSENT" + (nodeSentIndex-anaphoraSentIndex), fv);
        boolean isComplement = false;
        // A null reverse-complement list is treated as empty, which gives COMPLEMENTfalse. The
        // loop stops at the first word that is also one of the anaphor's head words.
        for (Word word: node.getRevComplementNoun() != null ? node.getRevComplementNoun(): new Vector<Word>()) {
            if (anaphor.getHeadWords().contains(word)) {
                isComplement = true;
                break;
            }
        }
        add(prefix + "COMPLEMENT" + isComplement, fv);
        return fv;
    }

    /**
     * Enumerates key combinations of size 1 to remain, using only keys after position index so
     * each set appears once. For keys [a,b,c] with remain 2, it yields ab, ac, a, bc, b and c, and
     * the weight of ab is origFv(a)*origFv(b).
     */
    public Map<String, Float> getCombinatorialFeatureRec(List<String> keys, Map<String, Float> origFv, int remain, String base, int index, float score) {
        Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
        assert(remain > 0);
        for (int i = index+1; i < keys.size(); i ++) {
            String key = keys.get(i);
            String newBase = base + key;
            float newScore = score * origFv.get(key);
            if (remain > 1) {
                addAll(getCombinatorialFeatureRec(keys, origFv, remain-1, newBase, i, newScore), fv);
            }
            add(newBase, fv, newScore);
        }
        return fv;
    }

    public Map<String, Float> getCombinatorialFeature(Map<String, Float> origFv, int n) {
        // For n below 1 the input map itself is returned, not a copy.
        if (n < 1) {
            return origFv;
        }
        List<String> keys = new Vector<String>(origFv.keySet());
        // The start index -1 makes the loop begin at key 0, and 1 is the neutral starting product.
        return getCombinatorialFeatureRec(keys, origFv, n, "", -1, 1.f);
    }

    /**
     * Either candidate may be null, and that candidate's relation features are then left out. The
     * anaphor must not be null, because its corpus is used for indexing.
     */
    public Map<Integer, Float> getFeatureVector(Node n1, Node n2, Node anaphor) {
        Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
        if (n1 != null) {
            addAll(getRel(n1, anaphor, "1"), fv);
        }
        if (n2 != null) {
            addAll(getRel(n2, anaphor, "2"), fv);
        }

        if (n1 != null && n2 != null) {
            // which is first in the document?
            // which is first in the sentence (if they are in the same
            // sentence)
            boolean isAfter = CorefUtils.isAfter(n1, n2);
            add("ISAFTER-12" + isAfter, fv);
            add("ISSENTBEFORE-12" + CorefUtils.isSentenceBefore(n1, n2), fv);
            add("ISSENTAFTER-12" + CorefUtils.isSentenceAfter(n1, n2), fv);
            boolean shareSent = CorefUtils.shareSentence(n1, n2);
            add("ISSENTEQUAL-12" + shareSent, fv);

            // compare within the same sentence
            if (shareSent) {
                boolean shareSentAnaphor = CorefUtils.shareSentence(n1, anaphor);
                boolean isTreeAfter = CorefUtils.isTreeAfter(n1, n2);
                add("ISTREEAFTER-12-" + shareSentAnaphor + "-" + isTreeAfter, fv);
                add("ISAFTER-12-" + shareSentAnaphor + "-" + isAfter, fv);
            } else // compare between different sentences
            {
                int n1SentIndex = getSentIndex(n1);
                int n2SentIndex = getSentIndex(n2);
                add("SENTDIFF-" + (n1SentIndex-n2SentIndex), fv, 1.f);
                // This branch runs only when shareSent is false, so this key is always
                // SHARESENT-false.
                add("SHARESENT-" + shareSent, fv, 1.f);
            }
        }
        return mapToIndex(normalize(fv), anaphor.getNodeCollection().getDocument().getCorpus());
    }
}
