package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the AKANE protein-protein interaction detector (not available here), speaking the
 * line protocol of AkanePPIDetector: for every pair of proteins inside one sentence whose text holds
 * an interaction word, it answers one AkanePPI line linking the two proteins, its confidence higher
 * when the word stands between them.
 */
public class AkanePpi {
	private static final Pattern interactionWord = Pattern.compile(
			"(?i)\\b(interact|bind|binds|bound|associat|activat|inhibit|phosphorylat|complex|regulat)\\w*");

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		StandOffRecord record;
		while ((record = StandOffRecord.read(in)) != null) {
			Set<String> pairs = new HashSet<String>();
			for (StandOffRecord.Line sentence : record.lines) {
				if (!sentence.type.endsWith("Sentence")) {
					continue;
				}
				for (int i = 0; i < record.lines.size(); i++) {
					StandOffRecord.Line a = record.lines.get(i);
					if (!a.type.endsWith("Protein") || !a.inside(sentence)) {
						continue;
					}
					for (int j = i + 1; j < record.lines.size(); j++) {
						StandOffRecord.Line b = record.lines.get(j);
						if (!b.type.endsWith("Protein") || !b.inside(sentence) || b.begin < a.end && a.begin < b.end
								|| !pairs.add(i + " " + j)) {
							continue;
						}
						StandOffRecord.Line first = a.begin < b.begin ? a : b;
						StandOffRecord.Line second = first == a ? b : a;
						String between = record.text.substring(first.end, second.begin);
						double confidence;
						if (interactionWord.matcher(between).find()) {
							confidence = 0.9;
						} else if (interactionWord.matcher(record.covered(sentence)).find()) {
							confidence = 0.5;
						} else {
							continue;
						}
						out.println(first.begin + "\t" + second.end + "\tjp.ac.symefen.s.is.www_tsujii.tools.akane.AkanePPI p=\"u"
								+ record.lines.indexOf(first) + " u" + record.lines.indexOf(second) + "\" confidence=\"" + confidence + "\"");
					}
				}
			}
			out.println();
			out.flush();
		}
	}
}
