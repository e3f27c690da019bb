package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Enju HPSG parser (not available here), run like <code>enju -so -nt</code>: it
 * reads one POS-tagged sentence per line (<code>word/TAG word/TAG ...</code>) and answers its
 * stand-off block, offsets being positions in the line: a <code>sentence</code> line, one
 * <code>cons</code> S over the sentence, one <code>cons</code> NP per run of nominal words, one
 * <code>tok</code> per word (a verb gets the NPs before and after it as arg1 and arg2), then an
 * empty line. Like the parser, it reports "Ready" on stderr once it takes input. The parse is by
 * these plain rules, not by a grammar.
 */
public class Enju {

	private static class Word {
		int begin;
		int slash;
		String word;
		String tag;
		String np;
	}

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		System.err.println("Ready");
		String line;
		int sentenceNumber = 0;
		while ((line = in.readLine()) != null) {
			String id = "s" + sentenceNumber;
			if (line.trim().isEmpty()) {
				out.println("0 0 sentence id=\"" + id + "\" parse_status=\"empty line\"");
			} else {
				parse(line, id, out);
			}
			out.println();
			out.flush();
			sentenceNumber++;
		}
	}

	private static void parse(String line, String id, PrintWriter out) {
		List<Word> words = new ArrayList<Word>();
		int position = 0;
		for (String item : line.split(" ")) {
			Word word = new Word();
			int slash = item.lastIndexOf('/');
			word.begin = position;
			word.slash = position + slash;
			word.word = item.substring(0, slash);
			word.tag = item.substring(slash + 1);
			words.add(word);
			position += item.length() + 1;
		}
		int npCount = 0;
		for (int i = 0; i < words.size(); i++) {
			if (nominal(words.get(i).tag)) {
				String np = id + "_np" + npCount;
				for (; i < words.size() && nominal(words.get(i).tag); i++) {
					words.get(i).np = np;
				}
				npCount++;
			}
		}
		int head = words.size() - 1;
		for (int i = words.size() - 1; i >= 0; i--) {
			if (words.get(i).tag.startsWith("VB")) {
				head = i;
			}
		}
		int end = words.get(words.size() - 1).slash;
		out.println("0 " + end + " sentence id=\"" + id + "\" parse_status=\"success\"");
		out.println("0 " + end + " cons id=\"" + id + "_c\" cat=\"S\" xcat=\"\" head=\"" + id + "_t" + head + "\" sem_head=\"" + id
				+ "_t" + head + "\" schema=\"subj_head\"");
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			if (word.np != null && (i == 0 || !word.np.equals(words.get(i - 1).np))) {
				int last = i;
				while (last + 1 < words.size() && word.np.equals(words.get(last + 1).np)) {
					last++;
				}
				out.println(word.begin + " " + words.get(last).slash + " cons id=\"" + word.np + "\" cat=\"NX\" xcat=\"\" head=\""
						+ id + "_t" + last + "\" sem_head=\"" + id + "_t" + last + "\" schema=\"head_mod\"");
			}
			StringBuilder tok = new StringBuilder();
			tok.append(word.begin + " " + word.slash + " tok id=\"" + id + "_t" + i + "\" cat=\"" + category(word.tag) + "\" pos=\""
					+ word.tag + "\" base=\"" + word.word.toLowerCase() + "\" lexentry=\"[D<" + category(word.tag) + ">]\"");
			if (word.tag.startsWith("VB")) {
				tok.append(" pred=\"verb_arg12\" tense=\"" + (word.tag.equals("VBD") ? "past" : "present") + "\" aspect=\"none\" voice=\""
						+ (word.tag.equals("VBN") ? "passive" : "active") + "\" aux=\"none\"");
				String before = null;
				String after = null;
				for (int j = 0; j < words.size(); j++) {
					if (j < i && words.get(j).np != null) {
						before = words.get(j).np;
					} else if (j > i && words.get(j).np != null && after == null) {
						after = words.get(j).np;
					}
				}
				if (before != null) {
					tok.append(" arg1=\"" + before + "\"");
				}
				if (after != null) {
					tok.append(" arg2=\"" + after + "\"");
				}
			} else {
				tok.append(" pred=\"" + category(word.tag).toLowerCase() + "_arg0\"");
			}
			out.println(tok);
		}
	}

	private static boolean nominal(String tag) {
		return tag.startsWith("NN") || tag.equals("DT") || tag.startsWith("JJ") || tag.equals("CD") || tag.startsWith("PRP");
	}

	private static String category(String tag) {
		if (tag.startsWith("NN") || tag.startsWith("PRP")) return "N";
		if (tag.startsWith("VB") || tag.equals("MD")) return "V";
		if (tag.startsWith("JJ")) return "ADJ";
		if (tag.startsWith("RB")) return "ADV";
		if (tag.equals("DT")) return "D";
		if (tag.equals("IN") || tag.equals("TO")) return "P";
		if (tag.equals("CC")) return "CONJ";
		return tag;
	}
}
