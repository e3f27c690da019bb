package jp.ac.symefen.s.is.www_tsujii;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * The child program of the Echo analysis engine, a test of the stdio protocol: for each record it
 * reads (a character count line, the text, annotation lines, an empty line) it writes the
 * annotation lines back, closed by an empty line.
 */
public class Echo {
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			in.skip(Integer.parseInt(line.trim()));
			in.readLine();
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				out.println(line);
			}
			out.println();
			out.flush();
		}
	}
}
