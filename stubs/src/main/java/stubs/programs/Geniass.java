package stubs.programs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the GENIA sentence splitter geniass (not available here), run like
 * <code>geniass inputFile outputFile</code>: it writes each sentence of the input on its own line,
 * a sentence ending at a line end, or at . ! or ? (not of an abbreviation such as Fig. or e.g.)
 * followed by a white space before a capital or bracket; that one separating character is left out.
 */
public class Geniass {
	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		String split = text.replaceAll("(?<!\\b(?:Fig|Figs|al|vs|cf|Dr|No|e\\.g|i\\.e))([.!?][\"')\\]]?)\\s(?=[A-Z(\\[\"'])", "$1\n");
		Files.write(Paths.get(args[1]), (split + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
