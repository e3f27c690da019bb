/*
 * Opens files with wrapping chosen by name suffix. For reading, .dat is treated as concatenated
 * gzip members, .gz as single-member gzip, and any other name as plain; writers know only .gz and
 * plain. Readers and writers use the charset from Config.getFileCharset(). The plain methods
 * report failure by printing and returning null for input, or by exiting the process for output,
 * while the newReader2 path throws instead. When wrapping fails after the file is open,
 * closeQuietly releases the FileInputStream.
 */
package io;

import config.Config;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileAccessor {
	/**
	 * Returns null if the plain file cannot be opened; the gzip helpers print and return null for
	 * their own failures.
	 */
	public static InputStream newInputStream(String fileName) {
		try {
			if (fileName.endsWith(".dat")) {
				return newMultiGzInputStream(fileName);
			}
			else if (fileName.endsWith(".gz")) {
				return newGzInputStream(fileName);
			}
			else {
				return new BufferedInputStream(new FileInputStream(fileName));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * If wrapping throws, the already opened file is closed before returning null; when opening
	 * itself failed, file is still null and closeQuietly ignores it.
	 */
	private static InputStream newMultiGzInputStream(String fileName) {
		BufferedInputStream stream = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(fileName);
			stream = new BufferedInputStream(new MultiMemberGZIPInputStream(file));
		} catch (IOException e) {
			closeQuietly(file);
			System.err.println("Cannot open " + fileName);
			return null;
		}
		return stream;
	}

	private static InputStream newGzInputStream(String fileName) {
		BufferedInputStream stream = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(fileName);
			// GZIPInputStream reads the gzip header in its constructor, so a non-gzip file fails
			// here with IOException after the file is already open.
			stream = new BufferedInputStream(new GZIPInputStream(file));
			return stream;
		} catch (FileNotFoundException e) {
			System.err.println("Cannot open " + fileName);
			return null;
		} catch (IOException e) {
			closeQuietly(file);
			System.err.println("Cannot open " + fileName);
			return null;
		}
	}
	
	public static BufferedReader newReader(String fileName) {
		if (fileName.endsWith(".dat")) {
			return newMultiGzReader(fileName);
		}
		else if (fileName.endsWith(".gz")) {
			return newGzReader(fileName);
		}
		else {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), Config.getFileCharset()));
			} catch (FileNotFoundException e) {
				System.err.println("Cannot open " + fileName);
				return null;
			}
			return reader;
		}
	}
	
	/**
	 * Uses the same suffix dispatch as newReader, but failures reach the caller as exceptions
	 * instead of null.
	 */
	public static BufferedReader newReader2(String fileName) throws IOException, FileNotFoundException {
		if (fileName.endsWith(".dat")) {
			return newMultiGzReader2(fileName);
		}
		else if (fileName.endsWith(".gz")) {
			return newGzReader2(fileName);
		}
		else {
			return new BufferedReader(new InputStreamReader(new FileInputStream(fileName), Config.getFileCharset()));
		}
	}
	
	private static BufferedReader newGzReader(String fileName) {
		BufferedReader reader = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(fileName);
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(file), Config.getFileCharset()));
		} catch (FileNotFoundException e) {
			System.err.println("Cannot open " + fileName);
			return null;
		} catch (IOException e) {
			closeQuietly(file);
			System.err.println("Cannot open " + fileName);
			return null;
		}
		return reader;
	}
	
	/**
	 * If the gzip header cannot be read, the open file is closed before rethrowing.
	 */
	private static BufferedReader newGzReader2(String fileName) throws FileNotFoundException, IOException {
		FileInputStream file = new FileInputStream(fileName);
		try {
			return new BufferedReader(new InputStreamReader(new GZIPInputStream(file), Config.getFileCharset()));
		} catch (IOException e) {
			closeQuietly(file);
			throw e;
		}
	}
	
	private static BufferedReader newMultiGzReader(String fileName) {
		BufferedReader reader = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(fileName);
			reader = new BufferedReader(new InputStreamReader(new MultiMemberGZIPInputStream(file), Config.getFileCharset()));
		} catch (IOException e) {
			closeQuietly(file);
			System.err.println("Cannot open " + fileName);
			return null;
		}
		return reader;
	}

	private static BufferedReader newMultiGzReader2(String fileName) throws FileNotFoundException, IOException {
		FileInputStream file = new FileInputStream(fileName);
		try {
			return new BufferedReader(new InputStreamReader(new MultiMemberGZIPInputStream(file), Config.getFileCharset()));
		} catch (IOException e) {
			closeQuietly(file);
			throw e;
		}
	}

	/**
	 * A .dat name is written as a plain file. Any failure to open exits the process with -1, so
	 * this never returns null.
	 */
	public static BufferedWriter newWriter(String fileName) {
		if (fileName.endsWith(".gz")) {
			return newGzWriter(fileName);
		}
		else {			
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), Config.getFileCharset()));
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("Cannot open " + fileName);
				System.exit(-1);
			}
			return writer;
		}
	}

	private static BufferedWriter newGzWriter(String fileName) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileName)), Config.getFileCharset()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.err.println("Cannot open " + fileName);
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Cannot open " + fileName);
			System.exit(-1);			
		}
		return writer;
	}

	/**
	 * Called only on error paths, where a failing close has nothing left to report.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			// nothing more can be done
		}
	}
}
