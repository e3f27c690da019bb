package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDep dependency parser (not available here), speaking its line protocol: it reports
 * on stderr when its models are loaded, then answers each input line with one line per token
 * <code>id TAB word TAB lemma TAB chunk TAB POS TAB NE TAB head TAB relation</code> and an empty line.
 * Tags come from the Stepp stand-in's rules; chunks group noun, verb and preposition runs; the first
 * verb is the root, a noun chunk hangs on its last word, subjects and objects on the root or the verb
 * before them, and a noun chunk after a preposition on the preposition.
 */
public class GDep {
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		System.err.println("loading named_entity_models..done.");
		String line;
		while ((line = in.readLine()) != null) {
			List<String> words = new ArrayList<String>();
			for (String word : line.trim().split("\\s+|(?<=\\w)(?=[.,;:!?)\\]])|(?<=[(\\[])(?=\\w)|(?<=[.;!?])(?=[A-Z])")) {
				if (!word.isEmpty()) {
					words.add(word);
				}
			}
			int n = words.size();
			String[] tags = new String[n];
			String[] chunks = new String[n];
			int[] heads = new int[n];
			String[] relations = new String[n];
			int root = -1;
			for (int i = 0; i < n; i++) {
				tags[i] = SteppTagger.tag(words.get(i), i == 0 ? null : tags[i - 1]);
				if (root < 0 && tags[i].startsWith("VB")) {
					root = i;
				}
			}
			for (int i = 0; i < n; i++) {
				String kind = kind(tags[i]);
				chunks[i] = kind == null ? "O" : (i > 0 && kind.equals(kind(tags[i - 1])) && !kind.equals("PP") ? "I-" : "B-") + kind;
			}
			if (root < 0) {
				root = n - 1;
			}
			for (int i = 0; i < n; i++) {
				String kind = kind(tags[i]);
				int end = i;
				while (kind != null && end + 1 < n && chunks[end + 1].equals("I-" + kind)) {
					end++;
				}
				if (i == root) {
					heads[i] = -1;
					relations[i] = "ROOT";
				} else if ("NP".equals(kind) && end > i) {
					heads[i] = end;
					relations[i] = "NMOD";
				} else if ("NP".equals(kind)) {
					int start = i;
					while (start > 0 && chunks[start].startsWith("I-")) {
						start--;
					}
					if (start > 0 && chunks[start - 1].equals("B-PP")) {
						heads[i] = start - 1;
						relations[i] = "PMOD";
					} else if (i < root) {
						heads[i] = root;
						relations[i] = "SUB";
					} else {
						heads[i] = previousVerb(tags, start, root);
						relations[i] = "OBJ";
					}
				} else if ("PP".equals(kind)) {
					heads[i] = i > 0 ? i - 1 : root;
					relations[i] = i > 0 && tags[i - 1].startsWith("NN") ? "NMOD" : "ADV";
				} else if ("VP".equals(kind)) {
					heads[i] = previousVerb(tags, i, root);
					relations[i] = "VC";
				} else {
					heads[i] = root;
					relations[i] = tags[i].matches("[.,:]") ? "P" : "DEP";
				}
			}
			for (int i = 0; i < n; i++) {
				String lemma = words.get(i).toLowerCase();
				if ((tags[i].equals("NNS") || tags[i].equals("VBZ")) && lemma.length() > 3 && lemma.endsWith("s")) {
					lemma = lemma.substring(0, lemma.length() - 1);
				}
				out.println((i + 1) + "\t" + words.get(i) + "\t" + lemma + "\t" + chunks[i] + "\t" + tags[i] + "\tO\t" + (heads[i] + 1) + "\t" + relations[i]);
			}
			out.println();
			out.flush();
		}
	}

	/** The chunk kind of a tag: NP, VP, PP or null. */
	static String kind(String tag) {
		if (tag.startsWith("NN") || tag.startsWith("PRP") || tag.equals("DT") || tag.equals("JJ") || tag.equals("CD")) return "NP";
		if (tag.startsWith("VB") || tag.equals("MD")) return "VP";
		if (tag.equals("IN") || tag.equals("TO")) return "PP";
		return null;
	}

	/** The last verb before position i, else the root. */
	static int previousVerb(String[] tags, int i, int root) {
		for (int j = i - 1; j >= 0; j--) {
			if (tags[j].startsWith("VB")) return j;
		}
		return root;
	}
}
