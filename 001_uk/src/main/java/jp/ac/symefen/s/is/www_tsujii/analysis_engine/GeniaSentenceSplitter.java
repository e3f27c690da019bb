/*
 * Splits a CAS's document into Sentence annotations by running the geniass program on files in a
 * configured directory. initialize fixes three file paths there, and process writes the document
 * to the input file and runs geniass, waiting for it to exit. It then reads the output file line
 * by line and turns each non-blank line into begin and end offsets. The offsets hold only if each
 * output line matches the same characters in the document, followed by one separator.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.syntactic.Sentence;

/**
 * Sentence splitter running geniass.
 * <code>PARAM_GENIASS_DIRECTORY</code> - temporary directory for geniass
 */
public class GeniaSentenceSplitter extends JCasAnnotator_ImplBase {
	/**	Parameter constants	 */
	/**
	 *		Temporary directory
	 */
	public static final String PARAM_GENIASS_DIRECTORY = "InputDirectory";

	/**
	 * Static, so it holds the directory from the most recently initialized instance; each instance
	 * keeps its own files in the fields below.
	 */
	public static String geniassDirectory = "";
	private File inputFile;
	private File outputFile;
	private File standoffFile;
	private static int id = 0;

	/**
	 * Initializing parameters
	 */
	public void initialize(UimaContext aContext)
		throws ResourceInitializationException {
		super.initialize(aContext);
		this.geniassDirectory = (String) aContext.getConfigParameterValue(PARAM_GENIASS_DIRECTORY);
		this.inputFile = new File(geniassDirectory + "/" + "inputFile");
		this.outputFile = new File(geniassDirectory + "/" + "outputFile");
		this.standoffFile = new File(geniassDirectory + "/" + "standoffFile");
		// createNewFile does nothing when a file already exists. An IOException, for example from
		// a missing directory, is printed and initialization still succeeds.
		try {
			inputFile.createNewFile();
			outputFile.createNewFile();
			standoffFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void writeDocumentToInputFile(String inputDocument) throws IOException {
		// FileWriter replaces any earlier contents, and println adds a line separator after the
		// document.
		PrintWriter writer = new PrintWriter(new FileWriter(inputFile));
		writer.println(inputDocument);
		writer.close();
	}


	/**
	 * Reads the geniass output file and returns a "begin||end" offset
	 * pair for each non-empty sentence line.
	 *
	 * @throws IOException
	 */

	public Vector<String> getListOfSentenceOffsets() throws IOException {
		// Each line is assumed to be followed by one character in the document; blank lines give no
		// sentence. For "Ab." and "Cd ef." this gives "0||3" and "4||10".
		Vector<String> listOfSentenceOffsets = new Vector<String>();
		BufferedReader reader = new BufferedReader(new FileReader(outputFile.getAbsoluteFile()));
		String line = "";
		int beginIndex = 0;
		int endIndex = 0;
		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().equals("")) {
					// A blank line still uses up its length plus one separator. After "Ab." gives
					// "0||3", beginIndex is 4, and an empty line moves it to 5.
					beginIndex += line.length() + 1;
					endIndex = beginIndex;
					continue;
				}
				endIndex += line.length();
				listOfSentenceOffsets.add(beginIndex + "||" + endIndex);
				// Skips the one separator character that follows the sentence.
				beginIndex = endIndex + 1;
				endIndex = beginIndex;
			}
		} finally {
			reader.close();
		}
		return listOfSentenceOffsets;
	}


	/**
	 * @throws AnalysisEngineProcessException
	 */
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		String input = aJCas.getDocumentText();
		try {
			writeDocumentToInputFile(input);
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}
		ArrayList<String> listOfCommands = new ArrayList<String>();
		listOfCommands.add("./geniass");
		listOfCommands.add(" " + inputFile.getName());
		listOfCommands.add(" " + outputFile.getName());
		// geniass gets bare file names, which resolve against the directory of inputFile, set below
		// as its working directory.
		String[] args = {"./geniass", inputFile.getName(), outputFile.getName()};
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		try {
			// geniass is run from the configured directory
			processBuilder.directory(inputFile.getParentFile());
			Process p = processBuilder.start();
			// waitFor blocks until geniass ends, and a non-zero status fails the CAS.
			int exitStatus = p.waitFor();
			if (exitStatus != 0) {
				throw new AnalysisEngineProcessException(new IOException("geniass exited with status " + exitStatus));
			}
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers further up can still see it.
			Thread.currentThread().interrupt();
			throw new AnalysisEngineProcessException(e);
		}
		String[] argsSentenceToStandoff = {"ruby", "sentence2standOff.rb",
				inputFile.getName(), outputFile.getName(), standoffFile.getName()};
		Vector<String> getListOfSentenceOffsets = new Vector<String>();
		try {
			// A read failure is printed and the CAS gets no sentences.
			getListOfSentenceOffsets = getListOfSentenceOffsets();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < getListOfSentenceOffsets.size(); i++) {
			// StringTokenizer treats each "|" as a delimiter and skips empty tokens, so "4||10"
			// yields "4" and then "10".
			StringTokenizer tokenizer = new StringTokenizer(getListOfSentenceOffsets.get(i), "||");
			int begin = Integer.parseInt(tokenizer.nextToken());
			int end = Integer.parseInt(tokenizer.nextToken());
			// create Sentence annotation
			Sentence sentence = new Sentence(aJCas);
			sentence.setBegin(begin);
			sentence.setEnd(end);
			sentence.addToIndexes();
		}
	}
}
