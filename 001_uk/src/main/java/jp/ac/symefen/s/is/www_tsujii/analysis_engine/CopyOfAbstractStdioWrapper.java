/*
 * Runs one external command-line program for each concrete subclass and passes each CAS through it
 * as text. getProcess starts the program on first use and caches its streams in a static map keyed
 * by the subclass, so all instances of a subclass share one process. process turns the CAS into
 * text through the subclass and hands that text to a single-thread executor that writes it to
 * stdin. It starts a stderr reader once if stderr is not merged, then reads stdout on the calling
 * thread until readLineAndUpdateCas reports the reply is complete. A JVM shutdown hook closes the
 * streams of each cached process, destroys the processes and shuts down both executors.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

public abstract class CopyOfAbstractStdioWrapper extends JCasAnnotator_ImplBase {

	/**
	 * Holds one entry per subclass that has called getProcess. Entries are added there and never
	 * removed, so the process lives until the shutdown hook destroys it.
	 */
	private static ConcurrentHashMap<Class, ProcessStreams> classToProcessMap =
		new ConcurrentHashMap<Class, ProcessStreams>();

	private ErroutThread erroutThread ;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {

				if (D.d) {
					System.out.println("shutdown hook...");
				}
				Iterator<ProcessStreams> processIt = classToProcessMap.values().iterator();
				while (processIt.hasNext()) {
					try {
						// An IOException from any close is printed, and the loop continues with
						// the next entry.
						ProcessStreams processStreams = processIt.next();
						processStreams.getStdin().close();
						processStreams.getStdout().close();
						processStreams.getErrout().close();
						processStreams.getProcess().destroy();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// shutdown lets tasks already queued finish but accepts no new ones.
				stdinExecutorService.shutdown();
				erroutExecutorService.shutdown();
				if (D.d) {
					System.out.println("shutdown done.");
				}
			}
		});
	}

	/**
	 * There is one thread, so stdin writes for every wrapper and every process run one at a time,
	 * in the order they were submitted.
	 */
	public static ScheduledExecutorService stdinExecutorService =
		java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

	/**
	 * Each stderr reader holds a thread until its stream ends, so at most ten run at once; an
	 * eleventh waits for a free thread.
	 */
	public static ExecutorService erroutExecutorService =
		java.util.concurrent.Executors.newFixedThreadPool(10);

	/**
	 * Holds a started process and the reader and writer wrappers around its pipes, shared by every
	 * instance of the subclass that created it.
	 */
	protected static class ProcessStreams {
		public ProcessStreams(Process process,
							  BufferedReader stdout, BufferedWriter stdin, BufferedReader errout, String shortName) {
			this.process = process;
			this.stdout = stdout;
			this.stdin = stdin;
			this.errout = errout;
			this.shortName = shortName;
		}

		public String getShortName() {
			return shortName;
		}

		public BufferedReader getErrout() {
			return errout;
		}

		public Process getProcess() {
			return process;
		}

		public BufferedWriter getStdin() {
			return stdin;
		}

		public BufferedReader getStdout() {
			return stdout;
		}

		private Process process;
		private BufferedReader stdout;
		private BufferedWriter stdin;
		private BufferedReader errout;
		private String shortName;
		/**
		 * Set by process under the process lock the first time a stderr reader is submitted, so
		 * each process gets at most one reader.
		 */
		private boolean erroutStarted;
	}

	/**
	 * Takes the part after the last "/" of the command's first element, so "/opt/bin/tool" gives
	 * "tool" and a name without "/" is returned whole. getProcess calls it only after getCommand
	 * returned non-null.
	 */
	public String getCommandName() {
		String[] command = getCommand(System.getProperty("os.name"));
		String[] split = command[0].split("/");
		return split[split.length - 1];
	}

	/**
	 * Receives the os.name system property. Returning null makes getProcess start nothing and
	 * return null, which process turns into an AnalysisEngineProcessException.
	 */
	public abstract String[] getCommand(String os);

	/**
	 * setting environmental variables
	 *
	 * @param pbuilder
	 */
	public void setEnvironments(ProcessBuilder pbuilder) {

		if (D.d) {
			System.err.println("You should override StdioWrapper.setEnvironments in your subclass if you want to set environment vars. " + Thread.currentThread().getStackTrace()[1]);
		}
		// ProcessBuilder.environment() starts as a copy of this JVM's environment. This default
		// changes nothing, so the child inherits it; overrides edit this map before the process
		// starts.
		Map<String, String> env = pbuilder.environment();

		if (D.d) {
			System.out.println("environment: " + env);
		}
	}

	/**
	 * These three charset names are used for the stdin, stdout and stderr wrappers. An unsupported
	 * name raises an IOException while the wrappers are built, which getProcess prints before
	 * returning null.
	 */
	public String getStdinEncodingName() {
		return "UTF-8";
	}

	public String getStdoutEncodingName() {
		return "UTF-8";
	}

	public String getErroutEncodingName() {
		return "UTF-8";
	}

	/**
	 * True merges stderr into stdout through ProcessBuilder. This also enables the startup read
	 * loop in getProcess and keeps process from starting a separate stderr reader.
	 */
	public abstract boolean redirectErrorStream();

	/**
	 * Null leaves the child in this JVM's working directory.
	 */
	public abstract File getBaseDirectory();

	/**
	 * The check, launch and startup exchange all run while holding the shared map's lock. Two
	 * instances of one subclass therefore cannot start two processes, and startups of different
	 * subclasses wait for each other, including any blocking startup read.
	 */
	public ProcessStreams getProcess(Class subclass) {
		synchronized (classToProcessMap) {
		ProcessStreams processStreams = classToProcessMap.get(subclass);
		if (processStreams != null)
			return processStreams;

		try {
			String os = System.getProperty("os.name");
			String[] command = getCommand(os);
			if (command != null) {
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				processBuilder.redirectErrorStream(redirectErrorStream());

				File baseDirectory = getBaseDirectory();
				if (baseDirectory != null) {
					processBuilder.directory(baseDirectory);
				}
				setEnvironments(processBuilder);

				if (D.d) {
					System.out.println("process launched: " + processBuilder.command());
				}
				// star the process
				Process process = processBuilder.start();
				// streams to the process
				OutputStream enjuOutputStream = process.getOutputStream();

				OutputStreamWriter enjuWriter = new OutputStreamWriter(enjuOutputStream, getStdinEncodingName());

				// Input is buffered in chunks of stdinBufferSize characters; text reaches the
				// program only when the buffer fills or is flushed.
				BufferedWriter stdin = new BufferedWriter(enjuWriter, stdinBufferSize);

				// stdout gets a buffer of one million characters; stderr keeps the default size.
				BufferedReader stdout =
					new BufferedReader(new InputStreamReader(process.getInputStream(), getStdoutEncodingName()), 1000000);

				BufferedReader errout =
					new BufferedReader(new InputStreamReader(process.getErrorStream(),getErroutEncodingName()));
				CharsetEncoder encoder = Charset.forName(getStdinEncodingName()).newEncoder();
				encoder.onMalformedInput(CodingErrorAction.REPLACE);
				encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
				String[] split = command[0].split("/");
				processStreams = new ProcessStreams(process, stdout, stdin, errout,getCommandName());
				// The entry is cached before the startup exchange below, so any IOException there
				// still leaves the process in the map.
				classToProcessMap.put(subclass, processStreams);

				// The startup lines are consumed here until readLineAtInitialization returns true
				// or the stream ends. This keeps them from being read later by process as part of
				// the first CAS's reply.
				if (this.redirectErrorStream()) {
					String line;
					while ((line = stdout.readLine()) != null) {
						if (D.d) {
							System.out.println("PROCESS INIT: " + line);
						}
						if (this.readLineAtInitialization(line)) {
							break;
						}
					}
				}
				// A non-empty initializeText is sent once and flushed at once; null or "" sends
				// nothing.
				String initText = this.initializeText();
				if (initText != null && !initText.equals("")) {
					if (D.d) {
						System.out.println("PROCESS INIT OUT: ");
					}
					stdin.write(initText);
					stdin.flush();
				}
			}
		} catch (IOException e) {
			// After an IOException the method returns null if it failed before caching, or the
			// cached entry if it failed after.
			e.printStackTrace();
		}
		return processStreams;
		}
	}

	/**
	 * Gets each merged-output line at startup; returning true marks the last startup line.
	 */
	public abstract boolean readLineAtInitialization(String line);

	public String initializeText() {
		return "";
	}

	/**
	 * Called once per stdout line while one CAS is processed; returning true ends the reply. If it
	 * never returns true, the read blocks until the program closes stdout.
	 */
	public abstract boolean readLineAndUpdateCas(String line, JCas jcas);

	/**
	 * The result is written to stdin exactly as returned, with no added line break. Null skips the
	 * CAS.
	 */
	public abstract String convertCasToTextLines(JCas aJCas);

	/**
	 * Extends Thread but is run by stdinExecutorService as a plain Runnable and is never started
	 * on its own. It writes and flushes one CAS's text, then copies that text to a new temp file
	 * in a fixed directory when that directory is writable.
	 */
	private static class StdinThread extends Thread {
		private String lines;
		private BufferedWriter in;
		private String shortName;

		public StdinThread(String lines, BufferedWriter in, String shortName) {
			this.lines = lines;
			this.in = in;
			this.shortName = shortName;
		}

		public void run() {
			try {
				in.write(lines);
				dumpMessage("STDIN", shortName, ": -follow lines below- \n" + lines);
				dumpMessage("STDIN", shortName, " end.");
				in.flush();
				if (D.d) {
					System.out.println("STDIN(" + shortName + ") flushed.");
				}
				File standoffsDir = new File("/home/users/jdoe/soap-standoffs/");
				try {
					// canWrite is false when the directory does not exist, so the copy is skipped
					// without error. createTempFile gives each copy a unique name that starts with
					// shortName.
					if (standoffsDir.canWrite()) {
						// dump stdin lines into a file
						BufferedWriter bw = new BufferedWriter(new FileWriter(File.createTempFile(shortName, ".txt", standoffsDir)));
						try {
							bw.write(lines);
						} finally {
							bw.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints only when D.d is true, as type(shortName), then the timestamp, then the message. The
	 * formatter is locked because it is shared by the caller, stdin and stderr threads, and
	 * SimpleDateFormat is not thread-safe.
	 */
	private static void dumpMessage(String type, String shortName, String message) {
		if (D.d) {
			String time;
			synchronized (simpleDateFormat) {
				time = simpleDateFormat.format(Calendar.getInstance().getTime());
			}
			System.out.println(type + "(" + shortName + ")" + time + message);
		}
	}

	/**
	 * Reads the child's stderr until end of stream and echoes each line through dumpMessage.
	 * Draining the pipe keeps the child from blocking on a full stderr buffer.
	 */
	private static class ErroutThread extends Thread {
		private BufferedReader errout;
		private String processName;

		public ErroutThread(BufferedReader errout, String processName) {
			this.errout = errout;
			this.processName = processName;
		}

		public void run() {
			String line;
			dumpMessage("STDERR", processName, " started.");

			try {
				while ((line = errout.readLine()) != null) {
					dumpMessage("STDERR", processName, ": " + line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			dumpMessage("STDERR", processName, " terminated.");
		}
	}

	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS");

	public static final int stdinBufferSize = 8000;

	public CopyOfAbstractStdioWrapper() {
	}

	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		try {
			// The map is keyed by the runtime class, so each concrete subclass gets its own
			// process, shared by all of its instances.
			ProcessStreams processStreams = this.getProcess(this.getClass());
			if (processStreams == null) {
				throw new AnalysisEngineProcessException(new IllegalStateException("external process is not available"));
			}
			// The Process object is also the lock below. It covers sending one CAS and reading its
			// whole reply, so replies for different CASes cannot interleave on the shared pipes.
			Process process = processStreams.getProcess();
			BufferedWriter stdin = processStreams.getStdin();
			BufferedReader stdout = processStreams.getStdout();
			String shortName = processStreams.getShortName();

			String line = "";

			// lock
			synchronized (process) {
				// convert CAS to text lines
				String lines = convertCasToTextLines(aJCas);
				// With null nothing is sent and the CAS is left unchanged.
				if (lines == null)
					return;

				// run a thread to write the lines into stdin
				StdinThread stdinThread = new StdinThread(lines, stdin,
														  processStreams.getShortName());
				// Writing on another thread lets this thread start reading stdout at once. A
				// program that answers before it has read all its input would otherwise fill
				// stdout while this thread blocks writing stdin.
				stdinExecutorService.execute(stdinThread);
				if (!redirectErrorStream() && !processStreams.erroutStarted) {
					processStreams.erroutStarted = true;
					BufferedReader errout = processStreams.getErrout();
					erroutExecutorService.execute(new ErroutThread(errout,
							processStreams.getShortName()));
				}

				// The loop also ends when the program closes stdout, without error, and the CAS
				// keeps whatever was added so far.
				while ((line = stdout.readLine()) != null) {
					dumpMessage("STDOUT", shortName, line);
					if (readLineAndUpdateCas(line, aJCas)) {
						break;
					}
				}
				if (D.d) {
					System.out.println("STDOUT(" + shortName + ") readLine end.");
				}
			}
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
	}

	/**
	 * Only delegates. The shared process is not stopped here; the shutdown hook stops it.
	 */
	public void destroy() {
		super.destroy();
	}

	public static void main(String[] args) {
	}
}
