/*
 * Tallies per-label confusion counts for multi-label classification, keeping one Score per label,
 * by comparing each instance's gold label list with its predicted list; print then reports
 * per-label scores, accuracy and macro averages.
 */
package liblinear;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Scorer {
	int[] labels;
	Map<Integer, Score> scores;
	
	public Scorer(int[] labels) {
		this.labels = labels;
		this.scores = new TreeMap<Integer, Score>();
		for (int label:labels) {
			scores.put(label, new Score());
		}
	}
	
	public Scorer(List<Integer>[] target, List<Integer>[] pred, int[] labels) {
		this.labels = labels;
		this.scores = new TreeMap<Integer, Score>();
		for (int label:labels) {
			scores.put(label, new Score());
		}
		assert target.length == pred.length;
		for (int i=0; i<target.length; i++) {
			add(target[i],pred[i]);
		}
	}
	
	/**
	 * Only labels in the labels array are counted, and each lands in exactly one of tp, fn, fp or
	 * tn per call. Repeats inside a list change nothing because contains is used.
	 */
	public void add(List<Integer> target, List<Integer> pred) {
		for (int label:labels) {
			if (target.contains(label)) {
				if (pred.contains(label)) {
					scores.get(label).tp++;
				}
				else {
					scores.get(label).fn++;
				}
			}
			else {
				if (pred.contains(label)) {
					scores.get(label).fp++;
				}
				else {
					scores.get(label).tn++;
				}
			}
		}
	}
	
	public void print() {
		int correct = 0;
		int total = 0;
		double p=0d, r=0d, f=0d;
		for (int label:labels) {
			Score score = scores.get(label);
			correct += score.tp + score.tn;
			total += score.tp + score.tn + score.fp + score.fn;
			p += score.precision();
			r += score.recall();
			f += score.fscore();
			System.out.println("label:" + label + " " + score);
		}
		// If nothing was added, total is zero and this prints NaN.
		System.out.println("Accuracy: " + (correct+0.0)/total);
		System.out.println("Macro Precision=" + p/labels.length + ", Recall=" + r/labels.length + ", FScore=" + f/labels.length);
	}
}
