package stubs.programs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in tool programs: one document record as the project's stdio wrappers send it
 * (a character count line, the text, then lines "begin end type name="value" ..." up to an empty
 * line), read from the program's standard input.
 */
public class StandOffRecord {
	private static final Pattern attributePattern = Pattern.compile("(\\S+?)=\"(.*?)\"(?=\\s|$)");

	/** One annotation line. */
	public static class Line {
		public final int begin;
		public final int end;
		public final String type;
		public final Map<String, String> attributes = new LinkedHashMap<String, String>();

		Line(String line) {
			String[] fields = line.trim().split("\\s+", 4);
			begin = fields[0].equals("-") ? -1 : Integer.parseInt(fields[0]);
			end = fields[1].equals("-") ? -1 : Integer.parseInt(fields[1]);
			type = fields[2];
			Matcher matcher = attributePattern.matcher(fields.length > 3 ? fields[3] : "");
			while (matcher.find()) {
				attributes.put(matcher.group(1), matcher.group(2));
			}
		}

		public boolean inside(Line other) {
			return other.begin <= begin && end <= other.end;
		}
	}

	public final String text;
	public final List<Line> lines = new ArrayList<Line>();
	/** The annotation lines as they were read. */
	public final List<String> rawLines = new ArrayList<String>();

	private StandOffRecord(String text) {
		this.text = text;
	}

	/**
	 * @return the next record, or null at the end of the input
	 */
	public static StandOffRecord read(BufferedReader in) throws IOException {
		String count = in.readLine();
		if (count == null) {
			return null;
		}
		int length = Integer.parseInt(count.trim());
		char[] text = new char[length];
		int read = 0;
		while (read < length) {
			int n = in.read(text, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		StandOffRecord record = new StandOffRecord(new String(text, 0, read));
		in.readLine();
		String line;
		while ((line = in.readLine()) != null && !line.trim().isEmpty()) {
			record.rawLines.add(line);
			record.lines.add(new Line(line));
		}
		return record;
	}

	public String covered(Line line) {
		return text.substring(line.begin, line.end);
	}
}
