/*
 * Builds documents from text that RmiServer.getInputText returns for the configured workflow id,
 * one text per getNext call. With InputAsRawText set, the whole text becomes the document
 * unchanged and endOfStream is never set on that path. Otherwise the text uses the record layout
 * StdinCollectionReader reads: a count line, that many characters, then annotation lines up to an
 * empty line. A leading "*" on the count line marks the last text. Each text yields exactly one
 * document, and input after the first record is not read. getNext sets endOfStream, hasNext only
 * reads it, and getNext holds the lock on this instance throughout.
 */
package org.ixnomex.collection_reader;

import d.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.SimpleStdioWrapper;
import jp.ac.symefen.s.is.www_tsujii.analysis_engine.StdioWrapper;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.ixnomex.rmi.RmiServer;

public class StringObjectCollectionReader extends CollectionReader_ImplBase {

	public static final String PARAM_ENCODING = "Encoding";
	public static final String PARAM_LANGUAGE = "Language";
	/**
	 * InputAsRawText and WorkflowID must both be set, since initialize unboxes them without null
	 * checks.
	 */
	public static final String PARAM_INPUT_AS_RAW_TEXT = "InputAsRawText";
	public static final String PARAM_WORKFLOW_ID = "WorkflowID";
	
	private String mEncoding;
	private boolean inputAsRawText;
	private int workflowId;
	
	private boolean endOfStream = false;
	
	public void initialize() throws ResourceInitializationException {
		
	    super.initialize();
	    
	    mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
	    inputAsRawText = (Boolean) getConfigParameterValue(PARAM_INPUT_AS_RAW_TEXT);
	    workflowId = (Integer) getConfigParameterValue(PARAM_WORKFLOW_ID);
	    
	    if (D.d) System.out.println("workflowId = " + workflowId + " " + Thread.currentThread().getStackTrace()[1]);

	    if (mEncoding != null) {
	      try {
	        Charset.forName(mEncoding);
	      } catch (IllegalCharsetNameException icne) {
	    	  // nothing to do
	      } catch (UnsupportedCharsetException ucse) {
	    	  // nothing to do
	      } catch (UnsupportedOperationException uoe) {
	    	  // nothing to do
	      }
	    }
	    
	}
	
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		// Holding the lock keeps one fetch-and-parse from interleaving with another getNext on the
		// same reader.
		synchronized(this) {
			
			String inputText = RmiServer.getInputText(workflowId);
			if (D.d) System.out.println("inputText = " + inputText + " " + Thread.currentThread().getStackTrace()[1]);

			try {

				if (inputAsRawText) {

					// Raw mode uses the text without looking for a count or a "*" marker.
					cas.getJCas().setDocumentText(new String(inputText));

					return;

				} else {
					
					// a leading "*" marks the last input
					if (inputText.startsWith("*")) endOfStream = true;
					
					StringReader stringReader = new StringReader(inputText);
					BufferedReader bufferedReader = new BufferedReader(stringReader);

					String line;
					if ((line = bufferedReader.readLine()) != null) {

						try {

							if (D.d) System.err.println("first line was " + line + " so ...");

							// The marker is removed before parsing, so "*5" reads a 5-character
							// last document; a non-numeric "*abc" becomes the document "abc" and
							// still ends the stream.
							if (line.startsWith("*")) line = line.substring(1);

							int bytesToRead = Integer.parseInt(line);
							// A negative count is treated like a non-number, so the line becomes
							// the document text.
							if (bytesToRead < 0) throw new NumberFormatException(line);

							if (D.d) System.err.println("recognized " + bytesToRead + " bytes.");

							StringBuilder text = new StringBuilder();
							// The count is in characters. The buffer is capped at 8192, and a
							// count of 0 gives empty text without reading.
							char[] buffer = new char[Math.min(bytesToRead, 8192)];

							int bytesRead = 0;
							int read = 0;
							while (bytesRead < bytesToRead) {
								// A count of 10000 is read as 8192 and then 1808 characters.
								read = bufferedReader.read(buffer, 0, Math.min(buffer.length, bytesToRead - bytesRead));
								if (D.d) System.err.println("read " + read + " bytes.");
								// input ended before the announced length
								if (read < 0) break;
								text.append(buffer, 0, read);
								bytesRead += read;
							}

							if (D.d) System.err.println("total " + bytesRead + " bytes.");

							cas.setDocumentText(text.toString());
							if (D.d) System.out.println("cas.getDocumentText() = " + cas.getDocumentText() + " " + Thread.currentThread().getStackTrace()[1]);


							// Holds the rest of the line on which the counted text ended, usually
							// empty. Null means the text ended there, and the document is returned
							// without annotations.
							String newline = bufferedReader.readLine();
							if (D.d) System.out.println("newline = " + newline + " " + Thread.currentThread().getStackTrace()[1]);
							if (newline != null) {

								// annotation lines follow until an empty line
								while (((line = bufferedReader.readLine()) != null)
										&& (!line.equals(""))) {


									// The type table is rebuilt for every annotation line.
									StdioWrapper.updateCas(line, cas.getJCas(), new ArrayList<>(),
											getRequiredTypeAndFeatures(cas.getTypeSystem()), 
											null, null);
								}

								// Returning here does not set endOfStream, so only a "*" marker,
								// an empty text or a caught error ends the stream.
								return;

							}
							if (D.d) System.out.println("cas.getDocumentText() = " + cas.getDocumentText() + " " + Thread.currentThread().getStackTrace()[1]);

							return;

						} catch (NumberFormatException nfe) {

							// Only the first line becomes the document; anything after it in this
							// text is not read.
							cas.setDocumentText(new String(line));

							return;

						} catch (CASException cde) {
							// Unlike the outer catches, a CAS failure while parsing a record
							// reaches the caller as a CollectionException.
							throw new CollectionException(cde);
						}
					}
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (CASException cde) {
				cde.printStackTrace();
			}

			// Reached when the text is empty, so readLine returns null at once, or after a caught
			// I/O or CAS error.
			endOfStream = true;

			return;
			
		}
		
	}

	/**
	 * Builds the same eight label-to-type entries as the stdin reader. Only the Article entry maps
	 * a feature pair, uri with doi, and only what each constructor puts into typesMap reaches the
	 * caller.
	 */
	public Map<Type, SimpleStdioWrapper.TypeAndFeatureNameMap> getRequiredTypeAndFeatures(
			TypeSystem typeSystem) {

		HashMap<Type, SimpleStdioWrapper.TypeAndFeatureNameMap> typesMap = new HashMap<Type, SimpleStdioWrapper.TypeAndFeatureNameMap>();

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.apache.uima.examples.SourceDocumentInformation", "Article",
				new String[][]{
					{"uri","doi"}
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.text.Title", "TITLE",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.text.TextBody", "BODY",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.text.TableCaption", "TABLE",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.text.FigureCaption", "FIGURE",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.structure.Abstract", "ABSTRACT",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.structure.Appendix", "APPENDIX",
				new String[][]{
				},
				new String[] {},
				true);

		new SimpleStdioWrapper.TypeAndFeatureNameMap(
				typeSystem, typesMap, "org.ixnomex.shared.document.fragment.Keyword", "KEYWORD",
				new String[][]{
				},
				new String[] {},
				true);

		return typesMap;
		
	}

	
	@Override
	public void close() throws IOException {
	}

	@Override
	public Progress[] getProgress() {
		// No progress is tracked; null is returned instead of an array.
		return null;
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		if (D.d) System.out.println("endOfStream = " + endOfStream + " " + Thread.currentThread().getStackTrace()[1]);
		// hasNext does no lookahead, so it turns false only after getNext has used a "*"-marked or
		// empty text or hit an error.
		return !endOfStream;
	}
}
