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
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * <p>
 * This class represents an abstract wrapper for a command line program
 * </p>
 * 
 */
public abstract class AbstractStdioWrapper extends JCasAnnotator_ImplBase {
	public static final Pattern emptyStringPattern = Pattern.compile("\\s*");
	/** This map is used to keep the mapping between the process and its AbstractStdioWrapper subclass
	 *  name 
	 */
	private ConcurrentHashMap<Class, ProcessStreams> classToProcessMap = new ConcurrentHashMap<Class, ProcessStreams>();
	public static final String PARAM_COMMAND_NAME_WITH_OPTIONS = "CommandNameWithOptions";
	public static final String PARAM_BASE_DIRECTORY = "BaseDirectory";
	public static final String PARAM_ENVIRONMENT_VARIABLES = "EnvironmentVariables";
	private ErroutThread erroutThread;
	private boolean shutdownHookRegistered;
	/**
	 * Holds one launched process together with its wrapped stdout, stdin and stderr, plus the
	 * short name used in log lines.
	 */
	protected static class ProcessStreams {
		private Process process;
		private BufferedReader stdout;
		private BufferedWriter stdin;
		private BufferedReader errout;
		private String shortName;
		/**
		 * @param process
		 * @param stdout
		 * @param stdin
		 * @param errout
		 * @param shortName
		 */
		public ProcessStreams(Process process, BufferedReader stdout, BufferedWriter stdin, BufferedReader errout, String shortName) {
			this.process = process;
			this.stdout = stdout;
			this.stdin = stdin;
			this.errout = errout;
			this.shortName=shortName;
		}
		/**
		 * @return the shortName
		 */
		public String getShortName() {
      return shortName;
    }
		/**
		 * @return the errout
		 */
		public BufferedReader getErrout() {
			return errout;
		}
		/**
		 * @return the process
		 */
		public Process getProcess() {
			return process;
		}
		/**
		 * @return the stdin
		 */
		public BufferedWriter getStdin() {
			return stdin;
		}
		/**
		 * @return the stdout
		 */
		public BufferedReader getStdout() {
			return stdout;
		}
	}
	/**
	 * Return the name of the command used for this process (the last path element of the command)
	 */
	public String getCommandName() {
  	String commandName=getCommand(System.getProperty("os.name"))[0];
  	String[] parts=commandName.split("/");
  	// Keeps only the last "/" element: "/usr/bin/enju" gives "enju".
  	commandName=parts[parts.length-1];
	  return commandName;
	}
	/**
	 * Get command with arguments.
	 * 
	 * @param os
	 *            Operating System
	 * @return the command to be run.
	 */
	public String[] getCommand(String os) {
    // Returns the configured CommandNameWithOptions parameter. When it is not set, the result is
    // null and getProcess launches nothing.
    if (commands!=null) {
      return commands;
    }
		if (D.d) {
			System.err.println("You should override StdioWrapper.getCommand() in your subclass. "+
          Thread.currentThread().getStackTrace()[1]);
		}
		return null;
	}

	/**
	 * Set environment variables if required.
	 * @param processBuilder
	 */
	public void setEnvironments(java.lang.ProcessBuilder processBuilder) {
		if (D.d) {
			System.err.println("You should override StdioWrapper.setEnvironments in your subclass if you want to set environment vars. "+
          Thread.currentThread().getStackTrace()[1]);
		}
		Map<String, String> env=processBuilder.environment();
		// environmentVariables holds name/value pairs
		if (environmentVariables!=null) {
			// Even indexes are names and the next entry is the value: {"A","1","B","2"} sets A=1
			// and B=2. The array length must be even, or reading i+1 goes past the end.
			for (int i=0;i<environmentVariables.length;i+=2) {
				String varName=environmentVariables[i];
				String value=environmentVariables[i+1];
				env.put(varName, value);
			}
		}
		if (D.d) {
			System.out.println("environment: "+env);
		}
	}

	/**
	 * Get encoding for standard input
	 * @return the encoding name
	 */
	public String getStdinEncodingName() {
		return "UTF-8";
	}

	/**
	 * Get encoding for standard output
	 * 
	 * This method should be overridden in your subclass probably
	 * @return the encoding name
	 */
	public String getStdoutEncodingName() {
		return "UTF-8";
	}
	
	/**
	 * Get encoding for standard error output
	 * 
	 * This method should be overridden in your subclass probably
	 * @return the encoding name
	 */
	public String getErroutEncodingName() {
		return "UTF-8";
	}
	public void init() {
		// The hook is registered on the first call only, although getProcess calls this before every
		// launch. The hook closes the streams of every process in the map, destroys them, and shuts down
		// both executors.
		if (shutdownHookRegistered) {
			return;
		}
		shutdownHookRegistered = true;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
      public void run() {
				if (D.d) {
					System.out.println("shutdown hook...");
				}
				for (Iterator<ProcessStreams> processIt=classToProcessMap.values().iterator();processIt.hasNext();) {
					// An IOException stops the remaining closes and the destroy for that entry
					// only; the loop goes on to the next process.
					try {
						ProcessStreams processStreams= processIt.next();
						processStreams.getStdin().close();
						processStreams.getStdout().close();
						processStreams.getErrout().close();
						processStreams.getProcess().destroy();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				stdinExecutorService.shutdown();
				erroutExecutorService.shutdown();
				if (D.d) {
					System.out.println("shutdown done.");
				}
			}
		});
	}
	/**
	 * Return if STDERR stream should be redirected to STDOUT stream so reading
	 * from one stream can guarantee that all the output from the process will be read. (For example enju)
	 * 
	 * @return true if STDERR should be redirected to STDOUT
	 */
	public abstract boolean redirectErrorStream();
  public File getBaseDirectory() {
  	if (baseDirectoryName == null) {
  		return null;
  	}
  	File file=new File(baseDirectoryName);
  	// A missing directory gives null, so the process then starts in the JVM's working directory.
  	if (file.exists()) {
  		return file;
  	}
  	else {
  		return null;
  	}
  }
	public abstract void recoverProcess();

	/**
	 * Get process.
	 * 
	 * This method returns the {@link ProcessStreams} of the process that runs
	 * this specific command and its arguments, launching it if it is not
	 * running. Subclasses may override {@link #getCommand(String)} to return
	 * different commands according to the operating system version.
	 * 
	 * @param subclass of StdioWrapper
	 * @return the process streams
	 */
	public ProcessStreams getProcess(Class subclass) {
		ProcessStreams processStreams=classToProcessMap.get(subclass);
		if(processStreams!=null){
			try{
				// exitValue throws IllegalThreadStateException while the process is still running;
				// that is the liveness test. If it returns, the process has exited, so it is
				// dropped, recoverProcess runs, and a new one is launched.
				processStreams.process.exitValue();
			}catch(IllegalThreadStateException itse){
				//process is running.
				return processStreams;
			}
			
			//process already finished.
			dumpMessage("RECOVERY", processStreams.getShortName(), "Process Termination detected. recovering.");
			closeStreams(processStreams);
			classToProcessMap.remove(subclass);
			recoverProcess();
		}
		
		Process process = null;
		init();
		try {
			String os = System.getProperty("os.name");
			String[] command = getCommand(os);
			if (command != null) {
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				processBuilder.redirectErrorStream(redirectErrorStream());
				for (int i = 0; i < command.length; i++) {
					System.out.println("command: " + command[i]);
				}
				File baseDirectory = getBaseDirectory();
				if (baseDirectory != null) {
					processBuilder.directory(baseDirectory);
					if (D.d) {
						System.out.println(Thread.currentThread().getStackTrace()[1]+" baseDirectory = "+baseDirectory);
					}
				}
				setEnvironments(processBuilder);
				System.out.println("process launched: " + processBuilder.command());
				process = processBuilder.start();
				System.out.println("process finished: ");

				OutputStream enjuOutputStream = process.getOutputStream();
				
				OutputStreamWriter enjuWriter;
				enjuWriter = new OutputStreamWriter(enjuOutputStream, getStdinEncodingName());

				BufferedWriter stdin = new BufferedWriter(enjuWriter, stdinBufferSize);
				// Process output is read through a 1,000,000-character buffer.
				BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), getStdoutEncodingName()), 1000000);
				BufferedReader errout = new BufferedReader(new InputStreamReader(process.getErrorStream(), getErroutEncodingName()));
			
				CharsetEncoder encoder=Charset.forName(getStdinEncodingName()).newEncoder();
				encoder.onMalformedInput(CodingErrorAction.REPLACE);
				encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
				
				command[0].split("/");
				processStreams = new ProcessStreams(process, stdout, stdin, errout, getCommandName());
				classToProcessMap.put(subclass, processStreams);
				String line;
				// Startup output is read only when stderr is merged. Reading stops when
				// readLineAtInitialization returns true or at end of stream.
				if(redirectErrorStream()){
					while((line=stdout.readLine())!=null){
						System.out.println("PROCESS INIT: "+line);
						if(readLineAtInitialization(line)){
							break;
						}
					}
				}
				String initialLine = initializeText();
				if (initialLine != null && !initialLine.equals("")) {
					// Written directly on this thread, before any CAS input is sent.
					stdin.write(initialLine);
					stdin.flush();
				}
				
				System.out.println("end of process");
				return processStreams;
			}
				
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// With no command, or after an IOException, nothing new is stored. The value is then
		// whatever the map held on entry, or null if it held nothing.
		return processStreams;
	}
	
	/**
	 * Read a line of text from stdout of a process at initialization point.
	 * 
	 * Notice that if the method returns true, reading lines from stdout at
	 * initialization stops.
	 * 
	 * @param line
	 * @return true if reading lines from stdout should stop, false if it
	 *         should continue.
	 */
	public abstract boolean readLineAtInitialization(String line);

	/**
	 * Get an initial text string to be passed to the process.
	 * 
	 * For some analysis engines, an initial text string must be sent to the
	 * process to start its operation. It is sent just after the process is
	 * launched. This method should return an empty string or a newline
	 * character.
	 * 
	 * This method should be overridden in your subclass when necessary.
	 * 
	 * @return the text string to be sent
	 */
	public String initializeText() {
	  return "";
	}

	/**
	 * Read a line of text from stdout of a process and update the CAS.
	 * This method is called from {@link AbstractStdioWrapper#process(JCas)} for each line read from stdout.
	 * 
	 * Notice that if the method return true, process() method will stop reading
	 * line from stdout.
	 * 
	 * @param line
	 * @param aJCas
	 * @return true if the process() should stop reading lines from stdout,
	 *         false if it should continue.
	 */
	public abstract boolean readLineAndUpdateCas(String line, JCas aJCas);
	/**
	 * Writes input on the single-thread executor so the caller can read stdout at the same time. A
	 * process that fills its output pipe before reading all its input would otherwise block both
	 * sides. One thread keeps writes in submission order.
	 */
	private static class StdinThread extends Thread {
		private static File logFile;
		
		static {
			// Renames ~/U-Compare to ~/.U-Compare only when the latter does not yet exist. Input
			// logging to files is enabled only when D.d is set.
			String logfileDir=System.getProperty("user.home") + "/.U-Compare/logs/stdiowrappers/";
			
			String oldDirStr=System.getProperty("user.home") + "/U-Compare";
			File oldDir=new File(oldDirStr);
			if(oldDir.exists() && oldDir.isDirectory()){
				File olDir=new File(System.getProperty("user.home") + "/.U-Compare");
				if(!olDir.exists()){
					oldDir.renameTo(olDir);
				}
			}
			
			logFile=new File(logfileDir);
			if(!logFile.exists()){
				if(!logFile.mkdirs()){
					System.err.println("Error: cannot create " + logfileDir);
				}
			}
			if(!D.d){
				logFile=null;
			}
		}

		private String lines;
		private BufferedWriter in;
		private String shortName;
		public StdinThread(String lines, BufferedWriter in, String shortName) {
			this.lines = lines;
			this.in = in;
			this.shortName = shortName;
		}
		@Override
    public void run() {
			try {
				in.write(lines);
				dumpMessage("STDIN", shortName, ": -follow lines below- \n"+lines );
				dumpMessage("STDIN", shortName, " end.");
				in.flush();
				if (D.d) {
					System.out.println("STDIN("+shortName+") flushed.");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// save plain text to the temp directory
			try {
				if(logFile!=null && logFile.canWrite()){
					// Each input is saved to a new temp file named after shortName in the log
					// directory.
					BufferedWriter writer = new BufferedWriter(new FileWriter(File.createTempFile(shortName, ".txt", logFile)));
					writer.write(lines);
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}

	public ScheduledExecutorService stdinExecutorService = Executors.newSingleThreadScheduledExecutor();

  protected String[] commands;

  protected String baseDirectoryName;

  protected String[] environmentVariables;

	/**
	 * Buffer size in number of characters. 80bytes per line and 100 lines in
	 * total.
	 * 
	 */
	public static final int stdinBufferSize = 8000;
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS");
	private static void dumpMessage(String processName, String shortName, String string) {
		if (D.d) {
			String time;
			synchronized (simpleDateFormat) {
				time = simpleDateFormat.format(Calendar.getInstance().getTime());
			}
			System.out.println(processName+"("+shortName+")"+time+" "+string);
		}
	}
	/**
	 * Up to ten stderr tasks run at once.
	 */
	public ExecutorService erroutExecutorService = Executors.newFixedThreadPool(10);
  
	private static class ErroutThread extends Thread {
		private BufferedReader errout;
		private String processName;
		
		public ErroutThread(BufferedReader errout, String processName) {
			this.errout = errout;
			this.processName=processName;
		}
		@Override
    public void run() {
			dumpMessage("STDERR", processName, "started."); 
			dumpMessage("STDERR", processName, "terminated."); 
		}
	}
	@Override
	public  void process(JCas aJCas) throws AnalysisEngineProcessException {
		try {
			// The map is keyed by runtime class, so each instance keeps at most one process per
			// subclass.
			ProcessStreams processStreams = getProcess(this.getClass());		
			if (processStreams == null) {
				throw new AnalysisEngineProcessException(new IllegalStateException("external process is not available"));
			}
			Process process = processStreams.getProcess();
			BufferedWriter stdin = processStreams.getStdin();
			BufferedReader stdout = processStreams.getStdout();
			String shortName=processStreams.getShortName();
			String line;
			
			processStart(aJCas);
			// synchronize UIMA CAS and process.
			// This is also essential to get the correct line segmentation.
worker_loop:
        synchronized (process) {
				// This could by replaced by synchronizesd annotation of process()
				// method.
				String lines;
				lines = convertCasToTextLines(aJCas);
				// A null result means empty input: only processAborted runs, not processEnd.
				if(lines==null){
					dumpMessage("MSG", shortName,"Input is empty, abort.");
					processAborted();
					return;
				}
				stdinExecutorService.execute(new StdinThread(lines, stdin,processStreams.getShortName()));
				if (!redirectErrorStream()) {
					BufferedReader errout=processStreams.getErrout();
					erroutExecutorService.execute(new ErroutThread(errout,processStreams.getShortName()));
				}
				//blocked by exec() to read lines from STDOUT
				//need for call back after reading from STDOUT is finished.
				while ((line = stdout.readLine())!=null) {
						dumpMessage("STDOUT", shortName, line);
						System.out.println("STDOUT("+shortName+"): "+line);
						if(readLineAndUpdateCas(line,aJCas)){
						  break worker_loop;
						}
				}
			}
			//processes postprocessing after reading lines from STDOUT
			processEnd(aJCas);
			// end of one process for one CAS
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}
	/**
	 * Called before {@link AbstractStdioWrapper#process(JCas)} being executed. This method can be override by the subclass. 
	 * When this method is called, {@link AbstractStdioWrapper#process(JCas)} will be invoked after this.
	 * @param aJCas
	 */
	public void processStart(JCas aJCas){};
	public void processEnd(JCas aJCas){};
	/**
	 * 
	 * Called when the input is empty and the normal process cannot continue. 
	 * A subclass may create a fake annotation indicating that an error has occured. 
	 * It can be read by the next analysis engine to stop further processing.
	 */
	public void processAborted(){};
	@Override
	public void initialize(UimaContext context)
			throws ResourceInitializationException {
		super.initialize(context);
		// Parameters are read after super.initialize. Any of them may be null when not configured.
		this.commands=(String[])context.getConfigParameterValue(PARAM_COMMAND_NAME_WITH_OPTIONS);
		this.baseDirectoryName=(String)context.getConfigParameterValue(PARAM_BASE_DIRECTORY);
		this.environmentVariables=(String[])context.getConfigParameterValue(PARAM_ENVIRONMENT_VARIABLES);
	}
	
	@Override
	public void destroy() {
		for (ProcessStreams processStreams : classToProcessMap.values()) {
			closeStreams(processStreams);
			processStreams.getProcess().destroy();
		}
		classToProcessMap.clear();
		stdinExecutorService.shutdown();
		erroutExecutorService.shutdown();
		super.destroy();
	}

	private static void closeStreams(ProcessStreams processStreams) {
		try {
			processStreams.getStdin().close();
		} catch (IOException e) {
			// the process may already be gone
		}
		try {
			processStreams.getStdout().close();
		} catch (IOException e) {
			// the process may already be gone
		}
		try {
			processStreams.getErrout().close();
		} catch (IOException e) {
			// the process may already be gone
		}
	}

  /**
   * Bounds are inclusive, so two annotations with equal spans each contain the other.
   */
  public static boolean contains(Annotation source, Annotation target) {
    int sBegin=source.getBegin();
  	int tBegin=target.getBegin();
  	int sEnd=source.getEnd();
  	int tEnd=target.getEnd();
    if(sBegin<=tBegin && tEnd <=sEnd){
      return true;
    } 
    else {
      return false;
    }
  }
	
  /**
   * Orders by begin ascending, then end descending, then type short name, then CAS address. For
   * example, [0,10) sorts before [0,5). Non-annotations sort before annotations.
   */
  public static Comparator<TOP> annotationComparator = new Comparator<TOP>() {
		
    @Override
    public int compare(TOP o1, TOP o2) {
    	synchronized(this){
    		if(o1 instanceof Annotation && o2 instanceof Annotation){
    			Annotation a1=(Annotation) o1;
    			Annotation a2=(Annotation) o2;
    	    	int begin1=a1.getBegin();
    	    	int begin2=a2.getBegin();
    	    	int end1=a1.getEnd();
    	    	int end2=a2.getEnd();
    	    	Type type1=a1.getType();
    	    	Type type2=a2.getType();
    	    	if(begin1!=begin2){
    		  	    return begin1-begin2;
    	    	}
    	    	else if(end1!=end2){
    	    		// longer annotation first
    	    		return -end1+end2;
    	    	}
    	    	else if(type1!=null && type2!=null){
    		  	    if(type1!=type2){
    		  	    	return type1.getShortName().compareTo(type2.getShortName());
    		  	    }
    	    	    else{
    	    		    int a1Addr=a1.getAddress();
    	    		    int a2Addr=a2.getAddress();
    	    		    return a1Addr-a2Addr;
    	    	    }
    	    	}
    	    	else{
    		        if(D.d){
    			        System.out.println("Illegal phenomena: type is null. "+Thread.currentThread().getStackTrace()[1]);
    		        }
    		        return -1;
    	    	}
    		}
    		else if (!(o1 instanceof Annotation) && o2 instanceof Annotation){
    			return -1;
    		}
    		else if(o1 instanceof Annotation){
    			return 1;
    		}
    		else{
    			int a1Addr=o1.getAddress();
    			int a2Addr=o2.getAddress();
    			return a1Addr-a2Addr;
    		}
    	  }
      }
    };
  	/**
  	 * Convert contents CAS to text lines for stdin of a process
  	 * 
  	 * @param aJCas the CAS
  	 * @return text lines
  	 */
  public abstract String convertCasToTextLines(JCas aJCas);
    public static void main(String[] args) {
	}
}
