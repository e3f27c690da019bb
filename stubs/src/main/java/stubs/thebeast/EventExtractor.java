/*
 * Stand-in for the event extraction tool behind bin/metaserver-script.sh (a BioNLP'09 event extractor with a trained
 * model, not available here). Usage: EventExtractor <input dir> <prefix> <model>. It reads <prefix>.txt and the
 * proteins of <prefix>.a1, finds event trigger words from a fixed word list, gives each trigger the nearest protein of
 * its sentence as Theme, and writes the triggers (T lines) and events (E lines) to
 * /tmp/thebeast-metaserver-<user>/result/<prefix>.a2. The model argument is accepted and not read.
 */
package stubs.thebeast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventExtractor {

	private static final String[][] TRIGGERS = { { "expression|expressed|expresses", "Gene_expression" },
			{ "transcription|transcribed", "Transcription" }, { "phosphorylation|phosphorylated", "Phosphorylation" },
			{ "degradation|degraded", "Protein_catabolism" }, { "localization|translocation", "Localization" },
			{ "bind|binding|binds|bound|interacts", "Binding" }, { "activates|activated|activation|induces|induced|induction", "Positive_regulation" },
			{ "inhibits|inhibited|inhibition|represses|blocks", "Negative_regulation" }, { "regulates|regulation", "Regulation" } };

	private static final Pattern PROTEIN = Pattern.compile("T(\\d+)\\tProtein (\\d+) (\\d+)\\t.*");

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		String text = new String(Files.readAllBytes(new File(dir, args[1] + ".txt").toPath()), StandardCharsets.UTF_8);
		List<int[]> proteins = new ArrayList<int[]>(); // {T number, begin, end}
		int lastT = 0;
		for (String line : Files.readAllLines(new File(dir, args[1] + ".a1").toPath(), StandardCharsets.UTF_8)) {
			Matcher m = PROTEIN.matcher(line);
			if (m.matches()) {
				proteins.add(new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) });
				lastT = Math.max(lastT, Integer.parseInt(m.group(1)));
			}
		}
		StringBuilder triggers = new StringBuilder();
		StringBuilder events = new StringBuilder();
		int e = 0;
		for (String[] trigger : TRIGGERS) {
			Matcher m = Pattern.compile("\\b(" + trigger[0] + ")\\b", Pattern.CASE_INSENSITIVE).matcher(text);
			while (m.find()) {
				int[] theme = nearestProteinInSentence(text, proteins, m.start());
				if (theme == null)
					continue;
				triggers.append("T").append(++lastT).append('\t').append(trigger[1]).append(' ').append(m.start()).append(' ')
						.append(m.end()).append('\t').append(m.group()).append('\n');
				events.append("E").append(++e).append('\t').append(trigger[1]).append(":T").append(lastT).append(" Theme:T")
						.append(theme[0]).append('\n');
			}
		}
		File result = new File("/tmp/thebeast-metaserver-" + System.getProperty("user.name") + "/result");
		result.mkdirs();
		Files.write(new File(result, args[1] + ".a2").toPath(), (triggers.toString() + events).getBytes(StandardCharsets.UTF_8));
	}

	/** The protein closest to offset that lies in the same sentence (sentences end at ". "), or null. */
	private static int[] nearestProteinInSentence(String text, List<int[]> proteins, int offset) {
		int sentenceBegin = text.lastIndexOf(". ", offset) + 1;
		int sentenceEnd = text.indexOf(". ", offset) < 0 ? text.length() : text.indexOf(". ", offset);
		int[] nearest = null;
		for (int[] p : proteins) {
			if (p[1] >= sentenceBegin && p[2] <= sentenceEnd
					&& (nearest == null || Math.abs(p[1] - offset) < Math.abs(nearest[1] - offset)))
				nearest = p;
		}
		return nearest;
	}
}
