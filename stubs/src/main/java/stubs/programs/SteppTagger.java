package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Stepp POS tagger (not available here), speaking its line protocol: for each
 * input line of space-separated tokens, one line per token <code>word TAB base TAB TAG TAB O TAB
 * O</code>, then an empty line; with the option -t, it splits punctuation off the words and answers
 * each line with one line <code>word/TAG word/TAG ...</code>. Like the tagger, it reports on stderr
 * when its models are loaded. Tags come from a small closed-class word list and suffix rules.
 */
public class SteppTagger {
	private static final Map<String, String> closedClass = new HashMap<String, String>();
	static {
		String[][] words = { { "DT", "the a an this that these those each every no some" }, { "IN", "of in on at by for from with into about as than via through during after before between among within without upon under over" },
				{ "CC", "and or but nor" }, { "TO", "to" }, { "PRP", "i you he she it we they him her them us" }, { "PRP$", "its their his our my your" },
				{ "VBZ", "is has does" }, { "VBP", "are have do" }, { "VBD", "was were had did" }, { "VB", "be" }, { "VBN", "been" },
				{ "MD", "can could may might must shall should will would" }, { "RB", "not also very" }, { "WDT", "which" }, { "WP", "who what" },
				{ ".", ". ! ?" }, { ",", "," }, { ":", ": ; -- -" }, { "-LRB-", "( [ {" }, { "-RRB-", ") ] }" } };
		for (String[] tagAndWords : words) {
			for (String word : tagAndWords[1].split(" ")) {
				closedClass.put(word, tagAndWords[0]);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		boolean oneLine = java.util.Arrays.asList(args).contains("-t");
		System.err.println("loading the models from the directory \"models_wsj02-21c/\" ...done");
		String line;
		while ((line = in.readLine()) != null) {
			String previous = null;
			if (oneLine) {
				StringBuilder tagged = new StringBuilder();
				for (String word : line.trim().split("\\s+|(?<=\\w)(?=[.,;:!?)\\]])|(?<=[(\\[])(?=\\w)")) {
					if (!word.isEmpty()) {
						previous = tag(word, previous);
						tagged.append(tagged.length() > 0 ? " " : "").append(word).append('/').append(previous);
					}
				}
				out.println(tagged);
				out.flush();
				continue;
			}
			for (String word : line.trim().split("\\s+")) {
				if (word.isEmpty()) {
					continue;
				}
				previous = tag(word, previous);
				out.println(word + "\t" + word.toLowerCase() + "\t" + previous + "\tO\tO");
			}
			out.println();
			out.flush();
		}
	}

	/**
	 * @param previous the tag of the word before, null at the sentence start
	 */
	static String tag(String word, String previous) {
		String lower = word.toLowerCase();
		if (closedClass.containsKey(lower)) return closedClass.get(lower);
		if (lower.matches("[0-9][0-9.,]*")) return "CD";
		if (previous != null && Character.isUpperCase(word.charAt(0)) || word.matches(".*[A-Z].*[0-9].*")) return "NNP";
		if (lower.endsWith("ing")) return "VBG";
		if (lower.endsWith("ed")) return "VBD";
		if (lower.endsWith("ly")) return "RB";
		if (lower.endsWith("ous") || lower.endsWith("ive") || lower.endsWith("al") || lower.endsWith("ble")) return "JJ";
		if (lower.endsWith("s") && !lower.endsWith("ss") && lower.length() > 3) {
			return previous != null && previous.startsWith("NN") ? "VBZ" : "NNS";
		}
		if (!lower.matches(".*[a-z0-9].*")) return "SYM";
		return "NN";
	}
}
