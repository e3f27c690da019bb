/*
 * Stand-in for the LbjNer tagger library (not served): reads a UTF-8 text file line by line.
 */
package edu.illinois.cs.cogcomp.LbjNer.IO;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class InFile {

	private final BufferedReader in;

	public InFile(String filename) throws IOException {
		in = Files.newBufferedReader(Paths.get(filename), StandardCharsets.UTF_8);
	}

	public String readLine() throws IOException {
		return in.readLine();
	}

	public void close() throws IOException {
		in.close();
	}
}
