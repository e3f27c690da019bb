/*
 * Runs an external event-extraction script on each document and loads the events it writes back
 * into the CAS. process writes the document text and a .a1 list of the Protein annotations into
 * the temp directory. It then runs the script with sh in the working directory, waits for it and
 * deletes both inputs. Finally it reads prefix.a2 from the result directory through
 * Bionlp09SharedTaskReader and deletes that file. The proteins field carries the numbered protein
 * list from createA1File to the id table the reader uses, and it is emptied at the end of each
 * call.
 */
package org.ixnomex.analysis_engine;

import d.D;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.AbstractStdioWrapper;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.collection_reader.Bionlp09SharedTaskReader;
import org.ixnomex.shared.semantic.bio.Protein;

public class TheBeastBioNLPEventService extends JCasAnnotator_ImplBase {
	
	/**
	 * createA1File appends to this list, so it must be empty at the start of each call; process
	 * clears it once reading is done.
	 */
	private ArrayList<Protein> proteins = new ArrayList<Protein>();
	/**
	 * Reset on each call; it stays null when creating the temp file fails, and the read step then
	 * skips to its error branch.
	 */
	private File a2File;

	public static final String PARAM_TEMP_DIRECTORY = "TempDirectory";
	public static final String PARAM_RESULT_DIRECTORY = "ResultDirectory";
	public static final String PARAM_SCRIPT = "Script";
	public static final String PARAM_MODEL = "Model";
	public static final String PARAM_WORKING_DIRECTORY = "WorkingDirectory";

	// The tool's folders, script and model are parameters; unset, they keep these values.
	private String tempDirectory = "/home/users/jdoe/NativeToolsForUCompare/thebeast/temp";
	private String resultDirectory = "/tmp/thebeast-metaserver-cmiller/result";
	private String script = "bin/metaserver-script.sh";
	private String model = "/home/users/asmith/projects/pathway.fsfs/coin_model";
	private String workingDirectory = "/home/users/bjones/asmith/pathway.fsfs";

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		tempDirectory = parameter(aContext, PARAM_TEMP_DIRECTORY, tempDirectory);
		resultDirectory = parameter(aContext, PARAM_RESULT_DIRECTORY, resultDirectory);
		script = parameter(aContext, PARAM_SCRIPT, script);
		model = parameter(aContext, PARAM_MODEL, model);
		workingDirectory = parameter(aContext, PARAM_WORKING_DIRECTORY, workingDirectory);
	}

	/**
	 * Returns the configured string, or the given default when the parameter is unset.
	 */
	private static String parameter(UimaContext aContext, String name, String defaultValue) {
		String value = (String) aContext.getConfigParameterValue(name);
		return value != null ? value : defaultValue;
	}
	
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {		
		// create protein annotations and export it to file
		File baseDirectory = new File(tempDirectory);
		File txtFile = null;
		File a1File = null;
		a2File = null;
		
		try {			
			// create temporary file: .txt and .a1
			txtFile = File.createTempFile("prefix", ".txt", baseDirectory);
			String txtName = txtFile.getName();
			String prefixName = txtName.substring(0, txtName.length() - 4);
			a1File = new File(baseDirectory, prefixName + ".a1");
			
			// process only computes this path and reads it after the script has run; nothing here
			// creates it.
			File annotationFile = new File(resultDirectory, prefixName + ".a2");
			a2File = annotationFile;
			
			// Fills proteins in sorted order as it writes the .a1 file; the null is passed as the
			// base directory.
			createA1File(jcas, null, proteins, txtFile, a1File, annotationFile);

			// call event extraction
			ProcessBuilder processBuilder = new ProcessBuilder("sh" , script, baseDirectory.getAbsolutePath(), prefixName, model);
			processBuilder.directory(new File(workingDirectory));

			Process process = processBuilder.start();

			// print the stdout stream and stderr stream of process
			final BufferedReader stdoutStream = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			final BufferedReader errorStream = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));

			// Both output streams are drained on their own threads, so the child cannot stall on a
			// full pipe while waitFor blocks; all lines go to standard error.
			new Thread() {
				@Override
				public void run() {
					try {
						String line = null;
						while ((line = stdoutStream.readLine()) != null) {
							System.err.println(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					try {
						String line = null;
						while ((line = errorStream.readLine()) != null) {
							System.err.println(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			
			// Blocks until the script exits; its exit value is not read, and the .a2 file is read
			// next in every case.
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The .txt and .a1 inputs are deleted whether or not the script ran.
			if (txtFile != null) {
				txtFile.delete();
			}
			if (a1File != null) {
				a1File.delete();
			}
		}
	
		
		
		// read the a2 file created by the event extraction
		
		jcas.getTypeSystem();
		
		Vector<TOP> tIds = new Vector<TOP>();
		Vector<TOP> aIds = new Vector<TOP>();
		Vector<TOP> eIds = new Vector<TOP>();
		Vector<TOP> mIds = new Vector<TOP>();
		ArrayList<String> annotationsToBeResolved = new ArrayList<String>();
		
		// The leading null shifts the proteins so that id Tn sits at index n. For example, T1 maps
		// to index 1, which is proteins.get(0), the first protein written to the .a1 file.
		tIds.add(null);
		tIds.addAll(proteins);
		if(D.d) System.out.println("tIds.size() = " + tIds.size() + " " + Thread.currentThread().getStackTrace()[1]);
		
		BufferedInputStream annotationsInputStream = null;
		try {
			// A null path means setup failed, and the exception thrown here is caught just below,
			// so the document gets no events.
			if (a2File == null) {
				throw new FileNotFoundException("no .a2 file for this document");
			}
			annotationsInputStream = new BufferedInputStream(
					new FileInputStream(a2File));
			// The reader gets the id tables and the open .a2 stream.
			Bionlp09SharedTaskReader.readAnnotations(jcas, tIds, aIds, eIds,
					mIds,
					annotationsToBeResolved, annotationsInputStream);
			annotationsInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (annotationsInputStream != null) {
				try {
					annotationsInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The .a2 file is removed after every read attempt, whether or not it succeeded.
			if (a2File != null) {
				a2File.delete();
			}
		}

		tIds.clear();
		aIds.clear();
		eIds.clear();
		mIds.clear();
		// Clearing proteins stops the next document's ids from being offset by this document's
		// proteins.
		proteins.clear();		
	}

	/**
	 * Collects every indexed Protein into the given list, sorts it and writes the document text
	 * and the numbered .a1 lines. It returns the three absolute paths joined by tabs and ending in
	 * a newline, or null if writing fails.
	 */
	public static String createA1File(JCas jcas, File baseDirectory, ArrayList<Protein> proteins, File txtFile, File a1File, File a2File) {

		Protein protein;	
		
		for (FSIterator it = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(Protein.class.getName())); it
				.hasNext();) {
			protein = (Protein) it.next();
			proteins.add(protein);
		}
		// Sorting comes before numbering, so the T ids follow the comparator's order, and the id
		// table in process relies on that same order.
		Collections.sort(proteins, AbstractStdioWrapper.annotationComparator);

		StringBuilder stringBuilder = new StringBuilder();

		for (Protein p : proteins) {
			// indexOf plus one gives the 1-based id. A protein over 10 to 13 with text p65 becomes
			// the line T1, tab, Protein 10 13, tab, p65.
			stringBuilder.append("T" + (proteins.indexOf(p) + 1) + "\t" + "Protein" + " "
					+ p.getBegin() + " " + p.getEnd() + "\t"
					+ p.getCoveredText() + "\n");
		}

		try {
			// write txt+a1 files
			BufferedWriter bw = new BufferedWriter(new FileWriter(
					txtFile));
			// The full text is written unchanged, so the .a1 offsets point at the same characters
			// in the .txt file.
			bw.write(jcas.getDocumentText());
			bw.close();

			BufferedWriter bw2 = new BufferedWriter(new FileWriter(
					a1File));
			bw2.write(stringBuilder.toString());
			bw2.close();

			return txtFile.getAbsolutePath() + "\t" + a1File.getAbsolutePath() +"\t" + a2File.getAbsolutePath() + "\n";

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached only when writing either file fails.
		return null;
	}
}
