package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the BioCreative II.5 token corrector (not available here), speaking the line
 * protocol of BiocreativeII5TokenCorrector: every <code>tok</code> comes back as
 * <code>retok</code> tokens, a token being split at slashes and at brackets it holds (keeping its
 * tag on the word parts, SYM on the slashes and bracket tags on the brackets).
 */
public class TokenCorrector {
	private static final Pattern piece = Pattern.compile("[/()\\[\\]]|[^/()\\[\\]]+");

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		StandOffRecord record;
		while ((record = StandOffRecord.read(in)) != null) {
			for (StandOffRecord.Line token : record.lines) {
				if (!token.type.equals("tok")) {
					continue;
				}
				Matcher matcher = piece.matcher(record.covered(token));
				while (matcher.find()) {
					String pos = token.attributes.get("pos");
					switch (matcher.group()) {
					case "/": pos = "SYM"; break;
					case "(": case "[": pos = "-LRB-"; break;
					case ")": case "]": pos = "-RRB-"; break;
					}
					out.println((token.begin + matcher.start()) + "\t" + (token.begin + matcher.end()) + "\tretok pos=\"" + pos + "\"");
				}
			}
			out.println();
			out.flush();
		}
	}
}
