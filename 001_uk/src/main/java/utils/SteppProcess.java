/*
 * Wraps an external tagger run as a child process, exchanging one line at a time over its standard
 * streams. The constructor starts the process and waits for it to finish loading. tag then sends
 * one line and returns the first non-blank reply, and destroy closes the streams and ends the
 * process. main tags every ".split.txt" file in a directory with one shared process.
 */
package utils;

import io.FileAccessor;
import io.FileLister;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

public class SteppProcess {
	Process steppProcess = null;
	BufferedReader inReader;
	BufferedReader errReader;
	PrintWriter outWriter;
	String[] commands;
	
	public SteppProcess(String[] commands){
		this.commands = commands;
		runProcess(commands);
	}

	/**
	 * Blocks until stderr prints a line containing "done", or closes.
	 * On IOException the readers stay null.
	 */
	void runProcess(String[] commands) {
		// The process is started with these exact arguments; no shell is involved.
		ProcessBuilder pb = new ProcessBuilder(commands);
		try {
			this.steppProcess = pb.start();
			this.errReader = new BufferedReader(new InputStreamReader(steppProcess.getErrorStream()));
			String s;
			// wait until the tagger reports that it has finished loading
			do{
			 s = errReader.readLine();
			}while(s != null && !s.contains("done"));
			this.inReader = new BufferedReader(new InputStreamReader(steppProcess.getInputStream()));
			// Autoflush on println sends each line to the tagger immediately, so tag can block
			// waiting for the reply.
			this.outWriter = new PrintWriter(new OutputStreamWriter(steppProcess.getOutputStream()),true);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blank reply lines are read past. Any stderr characters ready at that moment are read and
	 * dropped, so the error pipe keeps being drained. Returns null after an IOException, including
	 * when output has ended.
	 */
	public String tag(String line){
		try {
			outWriter.println(line);
			String result;
			do{
			result = inReader.readLine();
			if(result==null)
				throw new IOException("tagger output closed");
			while(this.errReader.ready())
				errReader.read();
			}
			while(result==null||result.trim().length()==0);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Streams are closed before the process is destroyed; an IOException while closing skips the
	 * remaining closes, but destroy still runs.
	 */
	public void destroy() {
		try {
			this.inReader.close();
			this.errReader.close();
			this.outWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.steppProcess.destroy();
	}
	
	public static void main(String args[]){
		if(args.length<2){
			System.err.println("usage: "+SteppProcess.class.getName()+" [stepp_path] [dir] [stepp_options...]");
			System.exit(0);
		}
		String suffix = ".split.txt";
		File dir = new File(args[1]);
		if(!dir.exists()||!dir.isDirectory()){
			System.err.println(args[1]+" not accessible.");
			System.exit(-1);
		}
		File[] files = FileLister.getFiles(dir, suffix);
		// Returning here means no tagger process is started when there are no input files.
		if(files.length==0)
			return;
		List<String> steppCommand = new Vector<String>();
		steppCommand.add(args[0]);
		// The tagger is always given -t, followed by any options from args[2] on.
		steppCommand.add("-t");
		for(int i = 2; i<args.length; i++){
			steppCommand.add(args[i]);
		}
		SteppProcess process = new SteppProcess(steppCommand.toArray(new String[steppCommand.size()]));
		
		for(File file : files){
			String path = file.getAbsolutePath();
			// Output goes beside the input with ".split.pos.txt" in place of the suffix, e.g.
			// a.split.txt becomes a.split.pos.txt.
			String postxt = path.substring(0,path.lastIndexOf(suffix))+".split.pos.txt";
			BufferedReader reader = FileAccessor.newReader(path);
			BufferedWriter writer = FileAccessor.newWriter(postxt);
			try {
				for(String line = reader.readLine();line!=null;line = reader.readLine()){
					String parseResult = process.tag(line);
					// Lines for which tag returns null are not written, so the output can have
					// fewer lines than the input.
					if(parseResult!=null){
						writer.write(parseResult);
						writer.write('\n');
					}
				}
				reader.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}
		process.destroy();
	}
}
