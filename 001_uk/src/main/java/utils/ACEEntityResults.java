/*
 * Accumulates per-label counts for entity classification and prints precision, recall, F1 and
 * accuracy. Each add call takes one example's predicted labels, gold labels and per-label scores,
 * strips the first "gold" from every label, and bumps the count maps. print then reports per-label
 * figures plus macro and micro averages, once for plain predictions and once for score-threshold
 * predictions. The empty label is printed per type but left out of every total and average.
 */
package utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import liblinear.Linear;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

public class ACEEntityResults {

    /**
     * Supplies the cut-off, given the example's best score and a label, that the label's score
     * must reach to count as a threshold prediction.
     */
    Threshold threshold;

    /**
     * predTotal, goldTotal and correctTotal count predicted, gold, and both-predicted-and-gold
     * labels, keyed by label after the "gold" strip.
     */
    Map<String, Double> predTotal = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
    Map<String, Double> goldTotal = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
    Map<String, Double> correctTotal = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
    /**
     * Labels whose score met the threshold, counted whether or not they are gold.
     */
    Map<String, Double> predThresholdTotal = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
    /**
     * Gold labels whose score met the threshold; the threshold counterpart of correctTotal.
     */
    Map<String, Double> thresholdCorrectTotal = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);

    private void add(String type, Map<String, Double> total) {
        add(type, total, 1);
    }

    /**
     * Adds value to the running count for type, starting it at value when absent.
     */
    private void add(String type, Map<String, Double> total, double value) {
        if (total.containsKey(type)) {
            total.put(type, total.get(type) + value);
        } else {
            total.put(type, value);
        }
    }

    public ACEEntityResults(Threshold threshold) {
        this.threshold = threshold;
    }

    /**
     * Sets deduplicate labels after the strip, so a label given with and without the prefix counts
     * once: {"goldPER","PER"} yields one PER.
     */
    public void add(Set<String> predSet, Set<String> goldSet, Map<String, Double> predScores) {
        Set<String> preds = new TreeSet<String>();
        Set<String> golds = new TreeSet<String>();
        Map<String, Double> predValues = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);

        for (String pred : predSet) {
            if (pred.equals("")) {
                preds.add(pred);
            } else {
                preds.add(pred.replaceFirst("gold", ""));
            }
        }
        for (String gold : goldSet) {
            if (gold.equals("")) {
                golds.add("");
            } else {
                golds.add(gold.replaceFirst("gold", ""));
            }
        }
        // If two score keys collapse to the same label, the later one in keySet order overwrites
        // the earlier.
        for (String pred : predScores.keySet()) {
            if (pred.equals("")) {
                predValues.put(pred, predScores.get(pred));
            } else {
                predValues.put(pred.replaceFirst("gold", ""),
                        predScores.get(pred));
            }
        }

        // Find the best score, used for the threshold
        double bestScore = 0;
        // bestScore starts at 0, so with only negative scores or no scores it stays 0; the same
        // value is passed to the threshold for every label of this example.
        for (Double score : predValues.values()) {
            if (score > bestScore) {
                bestScore = score;
            }
        }

        // Add the classes
        for (String pred : preds) {
            add(pred, predTotal);
        }
        
        // Add the predicted classes for the threshold ones
        for (String pred : predValues.keySet()) {
        	// Threshold predictions come from every scored label, not only from predSet, so a
        	// label can be counted here without being predicted.
        	if(predValues.get(pred) >= threshold.getThreshold(bestScore, pred))
        		add(pred, predThresholdTotal);
        }
        
        // Each gold label adds to goldTotal, and also to thresholdCorrectTotal when it has a score
        // at or above its cut-off.
        for (String gold : golds) {
            add(gold, goldTotal);
            
            // Add the gold classes for the threshold ones
            if (predValues.containsKey(gold)
                    && predValues.get(gold) >= threshold.getThreshold(bestScore, gold)) {
            	add(gold, thresholdCorrectTotal);
            }
        }

        // Correct means the label is in both the predicted and gold sets, counted once per
        // example.
        for (String pred : preds) {
            if (golds.contains(pred)) {
                add(pred, correctTotal);
            }
        }
    }

    /**
     * Single-label form: wraps both labels in one-element sets.
     */
    public void add(String predType, String goldType, Map<String, Double> predValues) {
        Set<String> predSet = new TreeSet<String>();
        Set<String> goldSet = new TreeSet<String>();

        predSet.add(predType);
        goldSet.add(goldType);

        add(predSet, goldSet, predValues);
    }

    /**
     * Form for one predicted label against several gold labels.
     */
    public void add(String predType, Set<String> goldType, Map<String, Double> predValues) {
        Set<String> predSet = new TreeSet<String>();

        predSet.add(predType);

        add(predSet, goldType, predValues);
    }

    public void print() {

        double correct = 0;
        double total = 0;
        // Iterates a sorted copy of the gold labels so per-type lines print in sorted order;
        // labels seen only in predictions get no line of their own.
        Set<String> types = new TreeSet<String>(goldTotal.keySet());
        for (String key : types) {
            // Filling in zero for gold labels never predicted or never correct must happen before
            // the precision loop, which unboxes these get results and would fail on null.
            if (!correctTotal.containsKey(key)) {
                correctTotal.put(key, 0.0);
            }
            if (!predTotal.containsKey(key)) {
                predTotal.put(key, 0.0);
            }
            
            if (!key.equals("")) {
                correct += correctTotal.get(key);
                total += goldTotal.get(key);
            }
            
            System.out.printf("%s correct: %f / %f%s", key, correctTotal.get(key),
                goldTotal.get(key), Linear.NL);
        }

        // Accuracy is correct gold labels over all gold labels, both summed without the empty
        // label.
        System.out.printf("Total correct: %f / %f%s", correct, total, Linear.NL);
        System.out.printf("Accuracy = %g%%%s", (100 * correct / total), Linear.NL);

        double preSum = 0;
        double recSum = 0;
        double f1Sum = 0;
        // Double division by zero gives NaN or Infinity instead of throwing; the checks below then
        // force precision, recall and F1 to 0. E.g. 3 correct of 4 predicted and 6 gold gives pre
        // 0.75, rec 0.5, f1 0.6.
        for (String key : goldTotal.keySet()) {
            double precision = correctTotal.get(key)
            / predTotal.get(key);
            double recall = correctTotal.get(key)
            / goldTotal.get(key);
            double f1 = 2 * precision * recall / (precision + recall);
            
            if ((predTotal.get(key) == null) || (predTotal.get(key) == 0)) {
                precision = 0;
            }
            if ((goldTotal.get(key) == null) || (goldTotal.get(key) == 0)) {
                recall = 0;
            }

            if ((precision == 0) || (recall == 0)) {
                f1 = 0;
            }
            if (!key.equals("")) {
                preSum += precision;
                recSum += recall;
                f1Sum += f1;
            }
            System.out.printf("%s pre %f rec %f f1 %f%s", key, precision, recall,
                f1, Linear.NL);
        }
        // Macro averages divide by the number of gold labels excluding the empty one.
        int size = goldTotal.size();
        if (goldTotal.containsKey("")) {
            size--;
        }
        System.out.printf(
            "Macro avg pre %f rec %f f1 %f%s", preSum / size,
            recSum / size, f1Sum / size, Linear.NL);

        double predSum = 0;
        double goldSum = 0;
        double correctSum = 0;

        // Unlike the per-type lines, micro sums run over every key each map holds, so predicted
        // labels never seen in gold still lower micro precision.
        for (String key : predTotal.keySet()) {
            if (!key.equals("")) {
                predSum += predTotal.get(key);
            }
        }
        for (String key : correctTotal.keySet()) {
            if (!key.equals("")) {
                correctSum += correctTotal.get(key);
            }
        }
        for (String key : goldTotal.keySet()) {
            if (!key.equals("")) {
                goldSum += goldTotal.get(key);
            }
        }
        // Pre, rec, f1 for all items
        double microPre = 0.0;
        // Each micro figure stays 0 when its denominator is 0, so no NaN is printed.
        if (predSum != 0.0){
            microPre = correctSum / predSum;
        }
        double microRec = 0.0;
        if (goldSum != 0.0) {
            microRec =  correctSum / goldSum;
        }
        double microF1 = 0.0;
        if ((microPre != 0.0) && (microRec != 0.0)) { 
            microF1 = (2 * microPre * microRec)
            / (microPre + microRec);
	}
        System.out.printf(
            "Micro avg pre %f rec %f f1 %f%s", microPre,
            microRec, microF1, Linear.NL);

        //THRESHOLD OUTPUT
        
        double thresh_correct = 0;
        // Same zero-filling as in the first loop, for the threshold maps, before they are read.
        for (String key : goldTotal.keySet()) {
            
            if (!predThresholdTotal.containsKey(key)) {
            	predThresholdTotal.put(key, 0.0);
            }
            if (!thresholdCorrectTotal.containsKey(key)) {
            	thresholdCorrectTotal.put(key, 0.0);
            }
            if (!key.equals("")) {
            	thresh_correct += thresholdCorrectTotal.get(key);
            }
            System.out.printf("%s thresh correct: %f / %f%s", key, thresholdCorrectTotal.get(key),
                goldTotal.get(key), Linear.NL);
        }

        // Threshold accuracy reuses total, the gold count summed in the first loop.
        System.out.printf("Thresh Total correct: %f / %f%s", thresh_correct, total, Linear.NL);
        System.out.printf("ThreshAccuracy = %g%%%s", (100 * thresh_correct / total), Linear.NL);

        double preThrSum = 0;
        double recThrSum = 0;
        double f1ThrSum = 0;
        // Threshold precision divides threshold-correct gold labels by all labels whose score met
        // the cut-off.
        for (String key : goldTotal.keySet()) {
            double precision = thresholdCorrectTotal.get(key)
            / predThresholdTotal.get(key);
            double recall = thresholdCorrectTotal.get(key)
            / goldTotal.get(key);
            double f1 = 2 * precision * recall / (precision + recall);
            
            if ((predThresholdTotal.get(key) == null) || (predThresholdTotal.get(key) == 0)) {
                precision = 0;
            }
            if ((goldTotal.get(key) == null) || (goldTotal.get(key) == 0)) {
                recall = 0;
            }

            if ((precision == 0) || (recall == 0)) {
                f1 = 0;
            }
            if (!key.equals("")) {
                preThrSum += precision;
                recThrSum += recall;
                f1ThrSum += f1;
            }
            System.out.printf("Threshold %s pre %f rec %f f1 %f%s", key, precision, recall,
                f1, Linear.NL);
        }
        // Reuses size from above; the printed text matches the plain macro line, so only output
        // order tells the two apart.
        System.out.printf(
            "Macro avg pre %f rec %f f1 %f%s", preThrSum / size,
            recThrSum / size, f1ThrSum / size, Linear.NL);

        double predThrSum = 0;
        double goldThrSum = 0;
        double correctThrSum = 0;

        for (String key : predThresholdTotal.keySet()) {
            if (!key.equals("")) {
                predThrSum += predThresholdTotal.get(key);
            }
        }
        for (String key : thresholdCorrectTotal.keySet()) {
            if (!key.equals("")) {
                correctThrSum += thresholdCorrectTotal.get(key);
            }
        }
        for (String key : goldTotal.keySet()) {
            if (!key.equals("")) {
                goldThrSum += goldTotal.get(key);
            }
        }
        // Pre, rec, f1 for all items
        double microPreThr = 0.0;
        if (predThrSum != 0.0){
            microPreThr = correctThrSum / predThrSum;
        }
        double microRecThr = 0.0;
        if (goldThrSum != 0.0) {
            microRecThr =  correctThrSum / goldThrSum;
        }
        double microF1Thr = 0.0;
        if ((microPreThr != 0.0) && (microRecThr != 0.0)) { 
            microF1Thr = (2 * microPreThr * microRecThr)
            / (microPreThr + microRecThr);
	}
        // Printed with the same wording as the plain micro line; it is the second such line in the
        // output.
        System.out.printf(
            "Micro avg pre %f rec %f f1 %f%s", microPreThr,
            microRecThr, microF1Thr, Linear.NL);
        
    }
}
