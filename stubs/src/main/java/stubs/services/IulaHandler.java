/*
 * Stand-in for the remote IULA SOAP services (tokenizer, tagger), path /soaplab2-axis/services/<group>.<service>.
 * The reply's output_url item names an ISO-8859-1 file marking paragraphs (<p>, split at blank lines), sentences
 * (<s>) and names (<name type="NP">, runs of proper nouns), with one "form<TAB>tag<TAB>base" line a token,
 * computed with PlainTextRules.
 */
package stubs.services;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

class IulaHandler extends SoaplabHandler {

	private static final Pattern BLANK_LINE = Pattern.compile("\\n\\s*\\n");

	IulaHandler() {
		super(StandardCharsets.ISO_8859_1);
	}

	String reply(String outputUrl) {
		return "<runAndWaitForResponse><outputs><item><key>output_url</key><value>" + outputUrl
				+ "</value></item></outputs></runAndWaitForResponse>";
	}

	String run(String service, String text) {
		if (!service.endsWith(".iula_tokenizer") && !service.endsWith(".iula_tagger")) {
			return null;
		}
		StringBuilder out = new StringBuilder("<p>\n");
		int last = -1;
		for (List<int[]> sentence : PlainTextRules.sentences(text)) {
			if (last >= 0 && BLANK_LINE.matcher(text.substring(last, sentence.get(0)[0])).find()) {
				out.append("</p>\n<p>\n");
			}
			out.append("<s>\n");
			boolean inName = false;
			for (int i = 0; i < sentence.size(); i++) {
				int[] span = sentence.get(i);
				String token = text.substring(span[0], span[1]);
				String tag = PlainTextRules.tag(token, i == 0);
				if (inName != tag.startsWith("NP")) {
					out.append(inName ? "</name>\n" : "<name type=\"NP\">\n");
					inName = !inName;
				}
				out.append(token + "\t" + tag + "\t" + PlainTextRules.base(token, tag) + "\n");
			}
			if (inName) {
				out.append("</name>\n");
			}
			out.append("</s>\n");
			last = sentence.get(sentence.size() - 1)[1];
		}
		return out.append("</p>\n").toString();
	}
}
