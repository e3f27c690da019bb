/*
 * Accumulates per-label counts for scoring predicted trigger–argument relation pairs against gold
 * pairs, then prints precision, recall and F1 for each label and in total. Each add call handles
 * one batch. Predicted labels whose score reaches a threshold derived from the pair's best score
 * are counted as predictions. Those that match a gold pair on relation type, trigger type name and
 * argument offset are also counted as correct, and the matched gold pairs are counted once each.
 * Labels take the form "triggerTypeName:relationType". print reads the four shared counters after
 * any number of add calls.
 */
package utils;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import liblinear.Linear;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.EventNodePair;

import standoff.node.Node;

/**
 * イベントの関係の評価
 */
public class ACEEventPairResults {

    /**
     * Counts of predictions that matched at least one gold pair, keyed by label; prediction holds
     * all counted predictions, correctGold the distinct gold pairs matched within each add call,
     * and gold every gold pair.
     */
    private Map<String, Integer> correctPrediction;
    private Map<String, Integer> prediction;
    private Map<String, Integer> correctGold;
    private Map<String, Integer> gold;
    private Threshold threshold;
    private Config config;

    public ACEEventPairResults(Config config, Threshold threshold) {

        this.config = config;
        this.correctPrediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
        this.prediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
        this.correctGold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
        this.gold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
        this.threshold = threshold;
    }

    /**
     * Increments the count for type, starting it at 1 when the key is absent.
     */
    private void add(Map<String, Integer> counter, String type) {

        if (counter.containsKey(type)) {
            counter.put(type, counter.get(type) + 1);
        } else {
            counter.put(type, 1);
        }
    }

    public void add(
            Map<String, List<EventNodePair>> goldEventNodePairs,
            Map<String, List<EventNodePair>> plainEventNodePairs) {

        // TreeSets rely on EventNodePair ordering to drop duplicates within this call: plainPairs
        // skips repeated predicted pairs, and goldPairs keeps a gold pair from being credited
        // twice.
        Set<EventNodePair> plainPairs = new TreeSet<EventNodePair>();
        Set<EventNodePair> goldPairs = new TreeSet<EventNodePair>();

        // prediction
        for (Map.Entry<String, List<EventNodePair>> plainEventNodePair : plainEventNodePairs.entrySet()) {
            for (EventNodePair pair : plainEventNodePair.getValue()) {
                // Maximum over all predicted values; stays at -Double.MAX_VALUE when the map is
                // empty.
                double bestScore = -Double.MAX_VALUE;
                for (Map.Entry<String, Double> predValue : pair.getPredValues().entrySet()) {
                    if (bestScore < predValue.getValue()) {
                        bestScore = predValue.getValue();
                    }
                }
                // Runs after bestScore is fixed and inserts the lowest possible value, so the
                // pair's own label gets an entry without raising the best score; this changes the
                // pair's map in place.
                if (!pair.getPredValues().containsKey(pair.getLabel())) {
                    pair.getPredValues().put(pair.getLabel(), -Double.MAX_VALUE);
                }

                assert pair.getPair() != null;
                // Only the first pair with a given getPair() value is scored; later ones are
                // skipped entirely.
                if (plainPairs.contains(pair.getPair())) {
                    continue;
                }

                plainPairs.add(pair.getPair());

                Set<String> predLabels = new TreeSet<String>();
                for (Map.Entry<String, Double> predValue : pair.getPredValues().entrySet()) {

                    if (predValue.getKey().equals("")) {
                        continue;
                    }

                    // Keeps a label only when its value is at least the threshold computed from
                    // this pair's best score; the negated >= also skips NaN values.
                    if (!(predValue.getValue() >= this.threshold.getThreshold(bestScore, ""))) {
                        continue;
                    }

                    // Keys have the form "trigger:relation:argument", e.g. "T:R:A" gives
                    // triggerType T, predType R, argumentType A.
                    String[] type = predValue.getKey().split(":");
                    assert type.length == 3;

                    String triggerType = type[0];
                    String predType = type[1];
                    String argumentType = type[2];

                    // 関係なしの場合はカウントしない
                    if (predType.equals("")) {
                        continue;
                    }

                    Node trigger = pair.getTrigger();
                    Node argument = pair.getArgument();

                    // Unless the minimum-label option is on, the key's trigger and argument types
                    // must equal the pair's own types.
                    if ((!config.useMinumumLabel()) && ((!triggerType.equals(pair.getTriggerType())) || !argumentType.equals(pair.getArgumentType()))) {
                        continue;
                    }

                    // The label uses the trigger node's type name, not triggerType from the key.
                    String label = trigger.getTypeName() + ":" + predType;
                    add(this.prediction, label);
                    predLabels.add(label);

                    // 予測が正解と合っているか
                    boolean found = false;
                    // The trigger offset is not compared; a prediction that matches several gold
                    // pairs adds all of them to goldPairs but counts once as correct.
                    for (Map.Entry<String, List<EventNodePair>> goldEventNodePair : goldEventNodePairs.entrySet()) {
                        for (EventNodePair gold : goldEventNodePair.getValue()) {
                            if (gold.getType().equals(predType)
                                    && gold.getTrigger().getTypeName().equals(trigger.getTypeName())
                                    && gold.getArgument().getOffset().equals(argument.getOffset())) {

                                goldPairs.add(gold);
                                found = true;
                            }
                        }
                    }

                    if (found) {
                        add(this.correctPrediction, label);
                    }
                }
            }
        }

        // 予測と一致した正解
        for (EventNodePair pair : goldPairs) {
            String label = pair.getTrigger().getTypeName() + ":" + pair.getType();
            add(this.correctGold, label);
        }

        // 正解の総数
        for (Map.Entry<String, List<EventNodePair>> goldEventNodePair : goldEventNodePairs.entrySet()) {
            for (EventNodePair pair : goldEventNodePair.getValue()) {
                String label = pair.getTrigger().getTypeName() + ":" + pair.getType();
                add(this.gold, label);
            }
        }

    }

    /**
     * Precision is correctPrediction/prediction and recall correctGold/gold, each 0 for a zero
     * denominator; e.g. 3/4 and 2/6 give F1 = 2·0.75·0.333/1.083 ≈ 0.4615. The printed columns are
     * the label, predictions, correct predictions, gold and matched gold.
     */
    private void printResults(int correctPrediction, int prediction, int correctGold, int gold, String type) {
        double precision = 0, recall = 0, f1 = 0;
        if (prediction != 0) {
            precision = (double) correctPrediction / prediction;
        }
        if (gold != 0) {
            recall = (double) correctGold / gold;
        }
        if ((precision + recall) != 0) {
            f1 = (2 * precision * recall) / (precision + recall);
        }

        System.out.print(type);
        System.out.printf("\t%d\t%d\t", prediction, correctPrediction);
        System.out.printf("%d\t%d\t", gold, correctGold);
        System.out.printf("PRE:%f, REC:%f, F1:%f" + Linear.NL, precision, recall, f1);
    }

    public void print() {

        // The union of gold and prediction keys covers every label, because correct counts are
        // only recorded for labels already in those two maps.
        Set<String> keys = new TreeSet<String>(this.gold.keySet());
        keys.addAll(this.prediction.keySet());

        for (String key : keys) {
            int kCorrectPrediction = 0;
            int kPrediction = 0;
            int kCorrectGold = 0;
            int kGold = 0;

            if (this.correctPrediction.containsKey(key)) {
                kCorrectPrediction += this.correctPrediction.get(key);
            }
            if (this.prediction.containsKey(key)) {
                kPrediction += this.prediction.get(key);
            }
            if (this.correctGold.containsKey(key)) {
                kCorrectGold += this.correctGold.get(key);
            }
            if (this.gold.containsKey(key)) {
                kGold += this.gold.get(key);
            }
            printResults(kCorrectPrediction, kPrediction, kCorrectGold, kGold, key);
        }

        int nCorrectPrediction = 0;
        int nPrediction = 0;
        int nCorrectGold = 0;
        int nGold = 0;

        // The ALL totals leave out empty keys and keys containing "::", although those labels
        // still appear in the per-label lines above.
        for (String key : this.correctPrediction.keySet()) {
            if (key.equals("") || key.contains("::")) {
                continue;
            }
            nCorrectPrediction += this.correctPrediction.get(key);
        }
        for (String key : this.prediction.keySet()) {
            if (key.equals("") || key.contains("::")) {
                continue;
            }
            nPrediction += this.prediction.get(key);
        }
        for (String key : this.correctGold.keySet()) {
            if (key.equals("") || key.contains("::")) {
                continue;
            }
            nCorrectGold += this.correctGold.get(key);
        }
        for (String key : this.gold.keySet()) {
            if (key.equals("") || key.contains("::")) {
                continue;
            }
            nGold += this.gold.get(key);
        }
        printResults(nCorrectPrediction, nPrediction, nCorrectGold, nGold, "ALL");

    }
}
