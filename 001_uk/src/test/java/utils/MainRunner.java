package utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in its own JVM (the tests' class path) in a working folder, as the README
 * runs it, for programs that read files relative to the working folder.
 */
public class MainRunner {
	/** Runs the main and checks that it ends normally; returns what it printed. */
	public static String run(File dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("main", ".txt");
		try {
			Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
			assertEquals(Files.readString(out.toPath()), 0, process.waitFor());
			return Files.readString(out.toPath());
		} finally {
			out.delete();
		}
	}
}
