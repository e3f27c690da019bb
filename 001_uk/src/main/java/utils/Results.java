/*
 * Accumulates per-label counts for a multi-label classifier and prints accuracy, precision, recall
 * and F1 from them. Each add call takes one example's predicted labels, gold labels and label
 * scores, and strips the first "gold" from each label. It then updates five count maps:
 * predictions, gold labels, correct predictions, scored labels that pass the threshold, and gold
 * labels whose score passes it. The threshold for a label comes from the Threshold object, given
 * the example's best score. The print method reports each measure per label and as macro and micro
 * averages, first without the threshold and then with it, and leaves the empty label out of totals
 * and averages.
 */
package utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import liblinear.Linear;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

public class Results {
	Threshold threshold;
	/**
	 * Counts are keyed by label with the "gold" marker removed and are stored as doubles; print
	 * treats a label missing from a map as a count of zero.
	 */
	Map<String, Double> predTotal = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String, Double> goldTotal = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String, Double> correctTotal = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String, Double> predThresholdTotal = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String, Double> thresholdCorrectTotal = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

	private void add(String type, Map<String, Double> total) { 
		add(type, total, 1); 
	}
	/**
	 * Adds value to the count for type and creates the entry on first use; with counts {A=2.0},
	 * adding A gives 3.0 and adding B gives B=1.0.
	 */
	private void add(String type, Map<String, Double> total, double value){
		if (total.containsKey(type))
			total.put(type, total.get(type) + value);
		else
			total.put(type, value);
	}
	
	public Results(Threshold threshold) {
		this.threshold = threshold;
	}

	public void add(Set<String> predictions, Set<String> goldSet,
			Map<String, Double> predictionValues) {
		Set<String> preds = new TreeSet<String>(), golds = new TreeSet<String>();

		// strip the first "gold" marker from every label
		Map<String, Double> predValues = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		// The TreeSets drop duplicates, so labels that match after stripping, such as goldX and X,
		// are counted once.
		for (String pred : predictions) {
			if (pred.equals(""))
				preds.add(pred);
			else
				preds.add(pred.replaceFirst("gold", ""));
		}
		for (String gold : goldSet) {
			if (gold.equals(""))
				golds.add("");
			else
				golds.add(gold.replaceFirst("gold", ""));
		}
		// When two scored labels strip to the same key, the one iterated later overwrites the
		// earlier score.
		for (String pred : predictionValues.keySet()) {
			if (pred.equals(""))
				predValues.put(pred, predictionValues.get(pred));
			else
				predValues.put(pred.replaceFirst("gold", ""), predictionValues.get(pred));
		}

		// bestScore starts at 0, so when every score is negative or no scores are given, the
		// threshold is asked for with a best score of 0.
		double bestScore = 0;
		for (Double score : predValues.values())
			if (score > bestScore)
				bestScore = score;

		// scan through predictions (true positives and false positives)
		for (String pred : preds)
			add(pred, predTotal);

		// Thresholded predictions come from the scored labels and not from preds, so a label with
		// a passing score counts even if it was not among the predictions.
		for (String pred : predValues.keySet())
			if (predValues.get(pred) >= threshold.getThreshold(bestScore, pred))
				add(pred, predThresholdTotal);

		// scan through true labels
		for (String gold : golds) {
			add(gold, goldTotal);
			// A gold label counts as thresholded-correct when its score is at or above its
			// threshold, whether or not it was predicted; a gold label without a score is never
			// counted.
			if (predValues.containsKey(gold)
					&& predValues.get(gold) >= threshold.getThreshold(bestScore, gold))
				add(gold, thresholdCorrectTotal);
		}

		// scan through true positives
		for (String pred : preds)
			if (golds.contains(pred)){
				// Only labels that are both predicted and gold count as correct, so preds {A,B}
				// and golds {B,C} add one to B.
				add(pred, correctTotal);
			}
	}

	/**
	 * Wraps the single labels into sets and delegates to the set-based add.
	 */
	public void add(String predType, String goldType,
			Map<String, Double> predValues) {
		Set<String> predTypes = new TreeSet<String>(), goldTypes = new TreeSet<String>();
		predTypes.add(predType);
		goldTypes.add(goldType);
		add(predTypes, goldTypes, predValues);
	}

	public void add(String predType, Set<String> goldTypes,
			Map<String, Double> predValues) {
		Set<String> predTypes = new TreeSet<String>();
		predTypes.add(predType);
		add(predTypes, goldTypes, predValues);
	}

	/**
	 * Fills missing entries with 0.0 for every gold label, so print changes the count maps it
	 * reads; afterwards every gold label is present in predTotal and correctTotal.
	 */
	public void print() {
		// counting total number of correct predictions
		double correct = 0, total = 0;
		for (String key : goldTotal.keySet()) {
			if(!correctTotal.containsKey(key)) correctTotal.put(key, 0.0);
			if(!predTotal.containsKey(key)) predTotal.put(key, 0.0);

			if (!key.equals("")) {
				correct += correctTotal.get(key);
				// The empty label is printed but left out of the totals, so Accuracy is correct
				// predictions over non-empty gold labels.
				total += goldTotal.get(key);
			}
			System.out.printf("%s correct: %f / %f"+Linear.NL, key, correctTotal.get(key), goldTotal.get(key));
		}
		System.out.printf("Total correct: %f / %f"+Linear.NL, correct, total);
		System.out.printf("Accuracy = %g%%" + Linear.NL, 100.0 * correct / total);

		double preSum = 0, recSum = 0, f1Sum = 0;
		for (String key : goldTotal.keySet()) {
			// With 3 correct, 4 predicted and 6 gold, precision is 0.75, recall is 0.5 and F1 is
			// 2*0.75*0.5/1.25 = 0.6; the checks after the divisions replace the result of a zero
			// denominator with 0.
			double precision = (double) correctTotal.get(key) / predTotal.get(key);
			double recall = (double) correctTotal.get(key) / goldTotal.get(key);
			double f1 = 2 * precision * recall / (precision + recall);
			if (predTotal.get(key) == null || predTotal.get(key) == 0) precision = 0; 
			if (goldTotal.get(key) == null || goldTotal.get(key) == 0) recall = 0; 
			if (precision == 0 || recall == 0) f1 = 0;
			if (!key.equals("")) {
				preSum += precision;
				recSum += recall;
				f1Sum += f1;
			}
			System.out.printf("%s pre %f rec %f f1 %f" + Linear.NL, key, precision, recall, f1);
		}
		// Macro averages divide by the number of gold labels other than the empty one, so gold
		// labels {"", A, B} give size 2.
		int size = goldTotal.size();
		if (goldTotal.containsKey("")) size--;
		System.out.printf("Macro avg pre %f rec %f f1 %f" + Linear.NL, preSum / size,
							recSum / size, f1Sum / size);
		
		double predSum = 0;
		double goldSum = 0;
		double correctSum = 0;
		// Micro precision sums predictions over every predicted label, including labels never seen
		// as gold, and divides the correct count by that sum.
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
		// Each micro ratio stays 0 when its denominator is 0.
		double microPre = 0;
		if(predSum != 0)
			microPre = correctSum / predSum;
		double microRec = 0;
		if(goldSum != 0)
			microRec = correctSum / goldSum;
		double microF1 = 0;
		if(microPre != 0 && microRec != 0)
			microF1 = 2 * microPre * microRec / (microPre + microRec);
		System.out.printf("Micro avg pre %f rec %f f1 %f" + Linear.NL, microPre, microRec, microF1);
		
		double thresh_correct = 0;
		for (String key : goldTotal.keySet()) {
			// Zero-fills the thresholded maps for every gold label, in the same way as above,
			// before the thresholded figures are read.
			if(!predThresholdTotal.containsKey(key)) predThresholdTotal.put(key, 0.0);
			if(!thresholdCorrectTotal.containsKey(key)) thresholdCorrectTotal.put(key, 0.0);
			if (!key.equals("")) {
				thresh_correct += thresholdCorrectTotal.get(key);
			}
			System.out.printf("%s thresh correct: %f / %f"+Linear.NL, key, thresholdCorrectTotal.get(key), goldTotal.get(key));
		}
		System.out.printf("Thresh Total correct: %f / %f"+Linear.NL, thresh_correct, total);
		System.out.printf("ThreshAccuracy = %g%%" + Linear.NL, 100.0 * thresh_correct / total);

		double preThrSum = 0, recThrSum = 0, f1ThrSum = 0;
		for (String key : goldTotal.keySet()) {
			// Thresholded precision divides the thresholded-correct count by the count of scored
			// labels that passed, and the same zero checks follow.
			double precision = (double) thresholdCorrectTotal.get(key)/ predThresholdTotal.get(key);
			double recall = (double) thresholdCorrectTotal.get(key) / goldTotal.get(key);
			double f1 = 2 * precision * recall / (precision + recall);
			if (predThresholdTotal.get(key) == null || predThresholdTotal.get(key) == 0) precision = 0; 
			if (goldTotal.get(key) == null || goldTotal.get(key) == 0) recall = 0; 
			if (precision == 0 || recall == 0) f1 = 0;
			if (!key.equals("")) {
				preThrSum += precision;
				recThrSum += recall;
				f1ThrSum += f1;
			}
			System.out.printf("Threshold %s pre %f rec %f f1 %f"+Linear.NL, key, precision, recall, f1);
		}
		System.out.printf("Macro avg pre %f rec %f f1 %f"+Linear.NL, preThrSum / size,
							recThrSum / size, f1ThrSum/ size);

		double predSum1 = 0, goldSum1 = 0, correctSum1 = 0;
		// Repeats the micro average with the thresholded counts; the gold sum is the same as
		// before.
		for (String key : predThresholdTotal.keySet()) {
			if (!key.equals("")) {
				predSum1 += predThresholdTotal.get(key);

			}
		}
		for (String key : thresholdCorrectTotal.keySet()) {
			if (!key.equals("")) {
				correctSum1 += thresholdCorrectTotal.get(key);
			}
		}
		for (String key : goldTotal.keySet()) {
			if (!key.equals("")) {
				goldSum1 += goldTotal.get(key);
			}
		}
		microPre = 0;
		if(predSum1 != 0)
			microPre = correctSum1 / predSum1;
		microRec = 0;
		if(goldSum1 != 0)
			microRec = correctSum1 / goldSum1;
		microF1 = 0;
		if(microPre != 0 && microRec != 0)
			microF1 = 2 * microPre * microRec / (microPre + microRec);
		System.out.printf("Micro avg pre %f rec %f f1 %f"+Linear.NL, microPre, microRec, microF1);
	}
}
