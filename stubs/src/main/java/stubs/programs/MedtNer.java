package stubs.programs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the MedT_NER protein tagger and normaliser (not available here), speaking the line
 * protocol of MedTNER and MedTNER_B. A token is a protein when the UniProt list given with
 * <code>-u file</code> (lines <code>accession TAB entry name TAB name|synonym|...</code>) names it,
 * or, without an entry, when it looks like a gene symbol (capitals with digits or a hyphen); named
 * ones are normalised to their entry.
 */
public class MedtNer {
	private static final Pattern geneSymbol = Pattern.compile("[A-Za-z]*[A-Z][A-Za-z]*(-?[0-9]+[A-Za-z]*|-[A-Za-z0-9]+)");

	public static void main(String[] args) throws Exception {
		Map<String, String[]> uniprot = new HashMap<String, String[]>();
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-u")) {
				for (String line : Files.readAllLines(Paths.get(args[i + 1]), StandardCharsets.UTF_8)) {
					String[] fields = line.split("\t");
					if (fields.length >= 3) {
						for (String name : fields[2].split("\\|")) {
							uniprot.put(name.toLowerCase(), fields);
						}
					}
				}
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		StandOffRecord record;
		while ((record = StandOffRecord.read(in)) != null) {
			for (StandOffRecord.Line token : record.lines) {
				if (!token.type.equals("tok")) {
					continue;
				}
				String word = record.covered(token);
				String[] entry = uniprot.get(word.toLowerCase());
				String prefix = token.begin + "\t" + token.end + "\tjp.ac.symefen.s.is.www_tsujii.medtner.MedtnerProtein ";
				if (entry != null) {
					out.println(prefix + "dbid=\"" + entry[1] + "\" accession=\"" + entry[0] + "\" confidence=\""
							+ (entry[2].contains(word) ? "1.0" : "0.8") + "\"");
				} else if (geneSymbol.matcher(word).matches()) {
					out.println(prefix + "dbid=\"" + word.toUpperCase() + "\" confidence=\"0.3\"");
				}
			}
			out.println();
			out.flush();
		}
	}
}
