/*
 * Runs an external dependency parser as a child process, feeds it the text of a list of files and
 * saves one parse result per file next to each input file. Three inner threads share the static
 * started flag. The error-stream thread sets the flag once the parser reports that its models are
 * loaded, and that releases the writer and reader threads. The reader thread clears the flag after
 * it has collected one blank-line-terminated result per file. The main method then runs a
 * conversion script over each saved result.
 */
package utils;

import io.FileAccessor;
import io.FileLister;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

public class GDepProcess2 {
	/**
	 * Collects the parser's standard output as one string per input file, kept in arrival order,
	 * so entry i matches the i-th file sent by the writer thread.
	 */
	public class InputStreamThread extends Thread {
		private BufferedReader inReader;
		private List<String> parseResults;
		private int nfiles;
		
		public InputStreamThread(InputStream is, int files) {
			inReader = new BufferedReader(new InputStreamReader(is));
			parseResults = new Vector<String>();
			this.nfiles = files;
		}
		
		public void close() {
			try {
				inReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public void run() {
			while(!started);
			String result;
			do {
				StringBuilder parseBuf = new StringBuilder();
				try {
					// one parse result ends with an empty line
					do {
						result = inReader.readLine();
						if(result == null) break;
						// Each block keeps its closing blank line, so lines "a", "b" and "" are
						// stored as "a\nb\n\n".
						parseBuf.append(result);
						parseBuf.append("\n");
					} while(result.trim().length() != 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				parseResults.add(parseBuf.toString());
			} while(nfiles != parseResults.size());
			// Clearing the flag ends the error thread's inner read loop.
			started = false;
		}
		public List<String> getParseResults() {
			return parseResults;
		}
	}
	/**
	 * Watches the parser's standard error to find out when it is ready for input.
	 */
	public class ErrorStreamThread extends Thread {
		private BufferedReader errReader;
		
		public ErrorStreamThread(InputStream is) {
			errReader = new BufferedReader(new InputStreamReader(is));
		}
		public void close() {
			try {
				errReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public void run() {
			boolean loaded = false;
			while(true) {
				try {
					String s;
					while(true){
						s = errReader.readLine();
						if(s == null) {
							// the parser has ended: let the waiting threads go on
							if(!loaded) started = true;
							return;
						}
						// parsing can start once the models are loaded
						if(s.contains("loading named_entity_models..done.")) {
							loaded = true;
							started = true;
							System.err.println("parse start");
							// While parsing runs, stderr lines are read and dropped until the
							// reader thread clears started; the outer loop then keeps reading
							// until the stream ends.
							while(started) {
								s = errReader.readLine();
							}
						}
					}
				} catch (IOException e) {
					// the stream is closed once the process is destroyed: nothing is left to read
					return;
				}
			}
		}
	}
	/**
	 * Sends each file to the parser's standard input as a single line.
	 */
	public class OutputStreamThread extends Thread {
		private File[] files;
		private PrintWriter outWriter;
		
		public OutputStreamThread(OutputStream out, File[] files) {
			this.files = files;
			// Auto-flush makes each println push the finished line to the parser at once; write
			// alone does not flush.
			outWriter = new PrintWriter(new OutputStreamWriter(out),true);
		}
		public void close() {
			outWriter.close();
		}
		public void run() {
			while(!started);
			for(File file : files) {
				String path = file.getAbsolutePath();
				BufferedReader reader = FileAccessor.newReader(path);
				try {
					String line = reader.readLine();
					while(line != null) {
						outWriter.write(line);
						line = reader.readLine();
						// Joins a file's lines with single spaces and puts none after the last, so
						// lines "A" and "B" become "A B".
						if(line != null) outWriter.write(' ');
					}
					// one input line per file, so that the parser answers with one result per file
					outWriter.println();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// volatile, so that the threads spinning on it see the change
	private static volatile boolean started = false;
	Process gdepProcess = null;
	InputStreamThread inThread;
	ErrorStreamThread errThread;
	OutputStreamThread outThread;
	String[] commands;
	File[] files;
	
	public GDepProcess2(String[] commands, File[] files) {
		this.commands = commands;
		this.files = files;
	}
	public void run() {
		ProcessBuilder pb = new ProcessBuilder(commands);
		try {
			gdepProcess = pb.start();
			inThread = new InputStreamThread(gdepProcess.getInputStream(), files.length);
			outThread = new OutputStreamThread(gdepProcess.getOutputStream(), files);
			errThread = new ErrorStreamThread(gdepProcess.getErrorStream());
			errThread.start();
			inThread.start();
			outThread.start();
			// The process is destroyed only after the reader holds one result per file, so no
			// parse output is lost; the error thread then sees its stream end and can be joined.
			inThread.join();
			gdepProcess.destroy();
			outThread.join();
			errThread.join();
			inThread.close();
			outThread.close();
			errThread.close();
			int index=0;
			String suffix = ".split.txt";
			for(File file : files) {
				String path = file.getAbsolutePath();
				String out = path.substring(0,path.lastIndexOf(suffix)) + ".split.gdep.out";
				BufferedWriter outWrite = FileAccessor.newWriter(out);
				outWrite.write(inThread.getParseResults().get(index++));
				outWrite.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Parses every .split.txt file in the given directory with ./gdep, which is resolved against
	 * the working directory, then converts each result with ./dep2so.prl.
	 */
	public static void main(String[] args) {
		if(args.length < 1) {
			System.err.println("usage: "+GDepProcess2.class.getName()+" [dir]");
			System.exit(0);
		}
		String suffix = ".split.txt";
		File dir = new File(args[0]);
		if(!dir.exists() || !dir.isDirectory()) {
			System.err.println(args[0]+" not accessible.");
			System.exit(-1);
		}
		File[] files = FileLister.getFiles(dir, suffix);
		// With no matching files the parser is never started.
		if(files.length == 0) return;
		List<String> gdepCommand = new Vector<String>();
		gdepCommand.add("./gdep");
		GDepProcess2 process = new GDepProcess2(gdepCommand.toArray(new String[gdepCommand.size()]), files);
		process.run();
		for(File file : files) {
			String path = file.getAbsolutePath();
			String out = path.substring(0,path.lastIndexOf(suffix)) + ".split.gdep.out";
			String so = path.substring(0,path.lastIndexOf(suffix)) + ".split.gdep.so";
			BufferedWriter soWriter = FileAccessor.newWriter(so);
			try {
				// The script gets the parse output and the original text file; its standard output
				// is copied line by line into a file such as /d/a.split.gdep.so.
				ProcessBuilder pb = new ProcessBuilder("./dep2so.prl",out,path);
				Process p = pb.start();
				BufferedReader scriptReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = scriptReader.readLine();
				while(line != null) {
					soWriter.write(line);
					soWriter.write('\n');
					line = scriptReader.readLine();
				}
				scriptReader.close();
				soWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
