package treebank;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The trees of a range of Penn Treebank sections, read into memory. The treebank directory
 * holds one folder per two-digit section ("02", "21") of .mrg files; it is the system
 * property treebank.dir, "treebank/wsj" in the working directory by default.
 */
public class PennTreeBuffer {

	/** The combined (part of speech and bracketing) .mrg files. */
	public static final int COMBINED = 0;

	private final int startSection;
	private final ArrayList<DerivationTree> trees = new ArrayList<DerivationTree>();

	/**
	 * Reads sections from to to (both included), in file name order. simplifyLabels as in
	 * DerivationTree.makeDerivationTrees.
	 */
	public PennTreeBuffer(int kind, int from, int to, boolean simplifyLabels, RuleSet ruleSet) {
		this.startSection = from;
		File dir = getTreebankDirectory();
		for (int section = from; section <= to; section++) {
			File sectionDir = new File(dir, String.format("%02d", section));
			File[] files = sectionDir.listFiles();
			if (files == null) {
				System.err.println("no treebank section " + sectionDir.getPath());
				continue;
			}
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().endsWith(".mrg")) {
					trees.addAll(Arrays.asList(DerivationTree.makeDerivationTrees(kind, file, simplifyLabels, ruleSet)));
				}
			}
		}
		System.out.println(trees.size() + " trees read from sections " + from + "-" + to + " of " + dir.getPath());
	}

	public static File getTreebankDirectory() {
		return new File(System.getProperty("treebank.dir", "treebank/wsj"));
	}

	public ArrayList<DerivationTree> getAllTrees() {
		return trees;
	}

	public int getStartSection() {
		return startSection;
	}
}
