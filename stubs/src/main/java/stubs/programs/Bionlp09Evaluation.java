package stubs.programs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the BioNLP'09 shared task evaluation script that Bionlp09EvaluationWrapper runs:
 * {@code bionlp09-evaluation <options> <gold folder> <stem>.a2.t1} from the folder of the test
 * files. It reads the proteins (.a1) and the triggers and events (.a2.t1) of both sides and prints
 * one {@code [FP] E<n>} line for each test event that no gold event matches, and one
 * {@code [FN] E<n>} line for each gold event that no test event matches. Events match when their
 * types, trigger spans and arguments (roles and, recursively, targets) are equal; with "s" in the
 * options trigger spans need only overlap, and with "p" the arguments of nested events other than
 * Themes are not compared.
 */
public class Bionlp09Evaluation {

	/** One side: T id to {type, begin, end}; E id to {type:trigger, role:target, ...}. */
	static class Side {
		Map<String, String[]> spans = new HashMap<>();
		Map<String, String[]> events = new HashMap<>();
		List<String> eventIds = new ArrayList<>();

		Side(File a1, File a2) throws IOException {
			read(a1);
			read(a2);
		}

		void read(File file) throws IOException {
			if (!file.exists()) {
				return;
			}
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] columns = line.split("\t");
				if (columns.length < 2) {
					continue;
				}
				if (columns[0].startsWith("T")) {
					spans.put(columns[0], columns[1].split(" "));
				} else if (columns[0].startsWith("E")) {
					events.put(columns[0], columns[1].trim().split(" "));
					eventIds.add(columns[0]);
				}
			}
		}
	}

	private final Side gold;
	private final Side test;
	private final boolean soft;
	private final boolean approximateRecursive;

	Bionlp09Evaluation(Side gold, Side test, String options) {
		this.gold = gold;
		this.test = test;
		this.soft = options.contains("s");
		this.approximateRecursive = options.contains("p");
	}

	boolean spansMatch(String goldId, String testId) {
		String[] g = gold.spans.get(goldId);
		String[] t = test.spans.get(testId);
		if (g == null || t == null || !g[0].equals(t[0])) {
			return false;
		}
		int gb = Integer.parseInt(g[1]), ge = Integer.parseInt(g[2]), tb = Integer.parseInt(t[1]), te = Integer.parseInt(t[2]);
		return soft ? tb < ge && gb < te : gb == tb && ge == te;
	}

	boolean targetsMatch(String goldId, String testId) {
		if (goldId.startsWith("E") && testId.startsWith("E")) {
			return eventsMatch(goldId, testId, true);
		}
		return goldId.startsWith("T") && testId.startsWith("T") && spansMatch(goldId, testId);
	}

	boolean eventsMatch(String goldId, String testId, boolean nested) {
		String[] g = gold.events.get(goldId);
		String[] t = test.events.get(testId);
		if (g == null || t == null) {
			return false;
		}
		String[] gTrigger = g[0].split(":");
		String[] tTrigger = t[0].split(":");
		if (!gTrigger[0].equals(tTrigger[0]) || !spansMatch(gTrigger[1], tTrigger[1])) {
			return false;
		}
		List<String> goldArguments = arguments(g, nested);
		List<String> testArguments = arguments(t, nested);
		if (goldArguments.size() != testArguments.size()) {
			return false;
		}
		for (String goldArgument : goldArguments) {
			String[] ga = goldArgument.split(":");
			boolean found = false;
			for (String testArgument : testArguments) {
				String[] ta = testArgument.split(":");
				if (ga[0].equals(ta[0]) && targetsMatch(ga[1], ta[1])) {
					testArguments.remove(testArgument);
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	List<String> arguments(String[] event, boolean nested) {
		List<String> arguments = new ArrayList<>();
		for (int i = 1; i < event.length; i++) {
			if (!(nested && approximateRecursive && !event[i].startsWith("Theme"))) {
				arguments.add(event[i]);
			}
		}
		return arguments;
	}

	/** Prints the unmatched events of one side against the other. */
	void report(String tag, Side side, boolean sideIsGold) {
		for (String id : side.eventIds) {
			boolean matched = false;
			for (String other : (sideIsGold ? test : gold).eventIds) {
				if (sideIsGold ? eventsMatch(id, other, false) : eventsMatch(other, id, false)) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				System.out.println(tag + "\t" + id + "\t" + String.join(" ", side.events.get(id)));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String options = args[0];
		File goldFolder = new File(args[1]);
		String a2Name = args[2];
		String stem = a2Name.substring(0, a2Name.indexOf('.'));
		Side gold = new Side(new File(goldFolder, stem + ".a1"), new File(goldFolder, a2Name));
		Side test = new Side(new File(stem + ".a1"), new File(a2Name));
		Bionlp09Evaluation evaluation = new Bionlp09Evaluation(gold, test, options);
		evaluation.report("[FP]", test, false);
		evaluation.report("[FN]", gold, true);
	}
}
