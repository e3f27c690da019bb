/*
 * Drives an external parser process over its standard input and output, one sentence at a time,
 * and runs it over every ".split.txt" file in a directory. The constructor starts the process and
 * waits for its ready message on stderr; parse then sends one line and collects output up to a
 * blank line, restarting the process if output ends. main writes the parses to ".split.gdep.out"
 * files and stops the process. A perl script then turns each of those files into a
 * ".split.gdep.so" file.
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

public class GDepProcess {
	Process gdepProcess = null;
	BufferedReader inReader;
	BufferedReader errReader;
	PrintWriter outWriter;
	/**
	 * Kept so that parse can start the same command again.
	 */
	String [] commands;


	public GDepProcess(String [] commands){
		this.commands = commands;
		runProcess(commands);
	}
	void runProcess(String [] commands){
		ProcessBuilder pb = new ProcessBuilder(commands);
		String s;
		try {
			gdepProcess = pb.start();
			errReader = new BufferedReader(new InputStreamReader(gdepProcess.getErrorStream()));
			// Blocks until stderr shows the model-loading marker or closes, so no line is sent
			// before the process is ready.
			do{
				s = errReader.readLine();
			}while(s != null && !s.contains("loading named_entity_models..done."));
			System.err.println("parse start");
			inReader = new BufferedReader(new InputStreamReader(gdepProcess.getInputStream()));
			// Autoflush makes each println reach the process at once, which parse needs before it
			// blocks on reading.
			outWriter = new PrintWriter(new OutputStreamWriter(gdepProcess.getOutputStream()), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public String parse(String line){
		try{
			outWriter.println(line);
			StringBuilder parseResult = new StringBuilder();
			while(true){
				String result = inReader.readLine();
				// End of output means the process stopped; partial output is dropped and the line
				// is sent once to a fresh process, and a second end of output makes parse return
				// null.
				if(result == null){
					//re-execute gdep and resend the line
					destroy();
					runProcess(commands);
					outWriter.println(line);
					parseResult = new StringBuilder();
					result = inReader.readLine();
					if(result == null){
						throw new IOException("gdep ended without output");
					}
				}
				// Discards whatever stderr has ready so the process cannot stall on a full error
				// pipe.
				while(errReader.ready()){
					errReader.read();
				}
				// A blank line ends one parse; the lines before it are returned, each followed by
				// "\n".
				if(result.trim().length() == 0){
					return parseResult.toString();
				}
				parseResult.append(result);
				parseResult.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void destroy(){
		try {
			inReader.close();
			errReader.close();
			outWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gdepProcess.destroy();
	}

	public static void main(String[] argv) {
		if(argv.length < 1){
			System.err.println("usage: " + GDepProcess.class.getName() +  " [dir]");
			System.exit(0);			
		}
		String suffix = ".split.txt";
		File dir = new File(argv[0]);
		if(!dir.exists() || !dir.isDirectory()){
			System.err.println(argv[0] + " not accessible.");
			System.exit(-1);
		}
		File [] files = FileLister.getFiles(dir, suffix);
		if(files.length == 0){
			return;
		}

		BufferedReader reader;
		BufferedWriter writer;

		List<String> gdepCommand = new Vector<String>();
		gdepCommand.add("./gdep");
		GDepProcess process = new GDepProcess(gdepCommand.toArray(new String[gdepCommand.size()]));

		for(File file: files){
			String path = file.getAbsolutePath();
			// e.g. "/d/a.split.txt" gives "/d/a.split.gdep.out".
			String out = path.substring(0, path.lastIndexOf(suffix)) + ".split.gdep.out";
			reader = FileAccessor.newReader(path);
			writer = FileAccessor.newWriter(out);
			try {
				String line = reader.readLine();
				while(line != null){
					// Blank input lines are not sent, and each parse is followed by an empty line,
					// so sentences are separated in the output.
					if(!line.trim().equals("")){
						String parseResult = process.parse(line);
						if(parseResult != null){
							writer.write(parseResult);
							writer.write("\n");
						}
					}
					line = reader.readLine();
				}
				reader.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		process.destroy();
		
		//convert sentence object
		for(File file: files){
			String path = file.getAbsolutePath();
			String out = path.substring(0, path.lastIndexOf(suffix)) + ".split.gdep.out";
			String so = path.substring(0, path.lastIndexOf(suffix)) + ".split.gdep.so";
			writer = FileAccessor.newWriter(so);
			try {
				// The script gets the parse file and the original text, and its stdout becomes the
				// ".so" file; the script path is relative to the working directory.
				ProcessBuilder pb = new ProcessBuilder("perl", "dep2so.prl", out, path);
				Process p = pb.start();
				BufferedReader scriptReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = scriptReader.readLine();
				while(line != null){
					writer.write(line);
					writer.write('\n');
					line = scriptReader.readLine();
				}
				scriptReader.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
