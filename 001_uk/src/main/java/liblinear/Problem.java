/*
 * Holds training data filled in through setters and turns it into the library's problem in
 * toProblem, which Linear.train calls. A row with a label list becomes one library row per label,
 * and all of them share the row's feature array. A row without a list takes its label from y.
 */
package liblinear;

import java.util.List;

import config.Config;

/**
 * Training data: l rows of n features, with labels, instance weights and per-row notes.
 */
public class Problem {
	private Config config;
	/**
	 * A negative bias means no bias feature; Train appends a bias node only when bias >= 0.
	 */
	private double bias = -1;
	private int l;
	private int n;
	private FeatureNode[][] x;
	private int[] y;
	private double[] w;
	private List<Integer>[] ylist;
	private String[] comments;
	private boolean[] target;
	private int[] corpus;

	public Problem(Config config) {
		this.config = config;
	}

	public Config getConfig() { return config; }
	public double getBias() { return bias; }
	public void setBias(double bias) { this.bias = bias; }
	public int getL() { return l; }
	public void setL(int l) { this.l = l; }
	public int getN() { return n; }
	public void setN(int n) { this.n = n; }
	public FeatureNode[][] getX() { return x; }
	public void setX(FeatureNode[][] x) { this.x = x; }
	public int[] getY() { return y; }
	public void setY(int[] y) { this.y = y; }
	public double[] getW() { return w; }
	public void setW(double[] w) { this.w = w; }
	public List<Integer>[] getYlist() { return ylist; }
	public void setYlist(List<Integer>[] ylist) { this.ylist = ylist; }
	public String[] getComments() { return comments; }
	public void setComments(String[] comments) { this.comments = comments; }
	public boolean[] getTarget() { return target; }
	public void setTarget(boolean[] target) { this.target = target; }
	public int[] getCorpus() { return corpus; }
	public void setCorpus(int[] corpus) { this.corpus = corpus; }

	/**
	 * The rows with a label each, one row per label of a multi-label row.
	 */
	de.bwaldvogel.liblinear.Problem toProblem() {
		// Counts the output rows first, e.g. l=2 with ylist[0]=[3,5] and ylist[1] null gives
		// rows=3.
		int rows = 0;
		for (int i = 0; i < l; i++) {
			rows += (ylist != null && ylist[i] != null) ? ylist[i].size() : 1;
		}
		de.bwaldvogel.liblinear.Problem prob = new de.bwaldvogel.liblinear.Problem();
		prob.l = rows;
		prob.n = n;
		prob.bias = bias;
		prob.x = new de.bwaldvogel.liblinear.FeatureNode[rows][];
		prob.y = new int[rows];
		int r = 0;
		for (int i = 0; i < l; i++) {
			if (ylist != null && ylist[i] != null) {
				for (int label : ylist[i]) {
					// The same feature array is reused for each label, not copied.
					prob.x[r] = x[i];
					prob.y[r++] = label;
				}
			} else {
				prob.x[r] = x[i];
				// y must be set for every row whose ylist entry is null, or when ylist itself is
				// null.
				prob.y[r++] = y[i];
			}
		}
		return prob;
	}
}
