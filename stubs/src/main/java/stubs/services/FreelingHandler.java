/*
 * Stand-in for the remote Freeling SOAP services (tokenizer, sentence splitter, morphological analysis, tagger,
 * shallow parser), path /soaplab2-axis/typed/services/<group>.<service>. The reply's <output_url> names a file
 * with one token a line (a blank line after each sentence), computed with PlainTextRules. Character positions
 * leave out line breaks, as the Freeling components expect.
 */
package stubs.services;

import java.nio.charset.StandardCharsets;
import java.util.List;

class FreelingHandler extends SoaplabHandler {

	FreelingHandler() {
		super(StandardCharsets.UTF_8);
	}

	String reply(String outputUrl) {
		return "<runAndWaitForResponse><output_url>" + outputUrl + "</output_url></runAndWaitForResponse>";
	}

	String run(String service, String text) {
		service = service.substring(service.lastIndexOf('.') + 1);
		if (!List.of("freeling3_tokenizer", "freeling_sentence_splitter", "freeling_morpho", "freeling_tagging",
				"freeling_parsed").contains(service)) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (List<int[]> sentence : PlainTextRules.sentences(text)) {
			boolean inChunk = false;
			if (service.equals("freeling_parsed")) {
				out.append("S_[\n");
			}
			for (int i = 0; i < sentence.size(); i++) {
				int[] span = sentence.get(i);
				String token = text.substring(span[0], span[1]);
				String tag = PlainTextRules.tag(token, i == 0);
				String base = PlainTextRules.base(token, tag);
				String position = (span[0] - lineBreaks(text, span[0])) + "\t" + (span[1] - lineBreaks(text, span[1]));
				if (service.equals("freeling3_tokenizer") || service.equals("freeling_sentence_splitter")) {
					out.append(token);
				} else if (service.equals("freeling_tagging")) {
					out.append(token + "\t" + base + "\t" + tag + "\t1.0\t" + position);
				} else if (service.equals("freeling_morpho")) {
					// a capitalised word that opens a sentence may also be a proper noun
					boolean ambiguous = i == 0 && Character.isUpperCase(token.charAt(0)) && tag.startsWith("NC");
					out.append(token + "\t" + base + "\t" + tag + "\t" + (ambiguous ? "0.5" : "1.0") + "\t" + position);
					if (ambiguous) {
						out.append("\t" + token + "\tNP00000\t0.5\t" + position);
					}
				} else {
					// a noun phrase (sn) is a run of determiners, nouns and numbers
					boolean nominal = tag.startsWith("D") || tag.startsWith("N") || tag.startsWith("Z");
					if (inChunk && !nominal) {
						out.append("  ]\n");
					} else if (!inChunk && nominal) {
						out.append("  sn_[\n");
					}
					inChunk = nominal;
					out.append("    (" + token + "\t" + base + "\t" + tag + "\t" + position + " -)");
				}
				out.append('\n');
			}
			if (inChunk) {
				out.append("  ]\n");
			}
			if (service.equals("freeling_parsed")) {
				out.append("]\n");
			}
			if (!service.equals("freeling3_tokenizer")) {
				out.append('\n');
			}
		}
		return out.toString();
	}

	private static int lineBreaks(String text, int end) {
		int count = 0;
		for (int i = 0; i < end; i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		return count;
	}
}
