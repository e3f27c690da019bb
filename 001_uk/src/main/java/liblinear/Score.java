/*
 * Holds one label's confusion counts and derives precision, recall and F-score from them on
 * demand. A derived field of -1 means not yet computed; once computed, the value is cached and
 * returned from then on, so the counts should be final before the first call.
 */
package liblinear;

public class Score {
	public int tp, tn, fp, fn=0;
	public double precision, recall, fscore;
	
	public Score() {
		fp = tn = tp = 0;
		fscore = recall = precision = -1;
	}
	
	/**
	 * With tp=3 and fp=1 this gives 0.75; with no predictions it gives 0 rather than NaN.
	 */
	public double precision() {
		if (precision >= 0)
			return precision;
		int pred = tp+fp;
		if (pred == 0)
			precision = 0;
		else
			precision = (tp+0.0)/pred;
		return precision;
	}
	
	public double recall() {
		if (recall >= 0)
			return recall;
		int gold = tp + fn;
		if (gold == 0)
			recall = 0;
		else
			recall = (tp+0.0)/gold;
		return recall;
	}
	
	public double fscore() {
		if (fscore >= 0)
			return fscore;
		double val = precision()+recall();
		if (val == 0)
			fscore = 0d;
		else
			fscore = 2*precision()*recall()/val;
		return fscore;
	}
	
	public String toString() {
		return "Score [tp=" + tp + ", tn=" + tn + ", fp=" + fp + ", fn="
				+ fn + ", precision=" + precision() + ", recall="
				+ recall() + ", fscore=" + fscore() + "]";
	}
}
