/*
 * Reads a series of documents from standard input. The input is decoded with the configured
 * charset when that name is usable, else with the platform default. Each record starts with a line
 * holding a character count, and that many characters become the document text. If more input
 * follows, the lines after the rest of that text line, up to an empty line, are handed to
 * StdioWrapper.updateCas as annotations, typed by the table from getRequiredTypeAndFeatures. A
 * first line that is not a non-negative integer becomes the whole document by itself. getNext and
 * hasNext share endOfStream: getNext sets it on errors or a record with nothing after it, and
 * hasNext sets it by peeking for input.
 */
package org.ixnomex.collection_reader;

import d.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;

public class StdinCollectionReader extends CollectionReader_ImplBase {

	/**
	 * Both parameters are optional; a null encoding or language leaves the defaults in place.
	 */
	public static final String PARAM_ENCODING = "Encoding";
	public static final String PARAM_LANGUAGE = "Language";
	
	private String mEncoding;
	private String mLanguage;
	
	private BufferedReader bufferedReader;
	private boolean endOfStream = false;
	
	public void initialize() throws ResourceInitializationException {
		
	    super.initialize();
	    
	    mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
	    mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);
	    
	    // The reader is built once and kept for the reader's whole life; close does not close it.
	    InputStream is = System.in;
	    InputStreamReader isr = null;
	    
	    // An unknown or unsupported charset name is swallowed, leaving isr null so the default
	    // charset below is used.
	    if (mEncoding != null) {
	      try {
	        Charset mEncodingValue = Charset.forName(mEncoding);
	        isr = new InputStreamReader(is, mEncodingValue);
	      } catch (IllegalCharsetNameException icne) {
	    	// nothing to do
	      } catch (UnsupportedCharsetException ucse) {
	    	// nothing to do
	      } catch (UnsupportedOperationException uoe) {
	    	// nothing to do
	      }
	    }
	    
	    if (isr == null) {
	      isr = new InputStreamReader(is);
	    }
	    
	    bufferedReader = new BufferedReader(isr);
	    
	}
	
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
	    try {
			if (mLanguage != null) {
				// The language is set before reading, so it also applies to a one-line document.
				DocumentAnnotation da = (DocumentAnnotation) cas.getJCas().getDocumentAnnotationFs();
				da.setLanguage(mLanguage);
			}
			
			String line;
			if ((line = bufferedReader.readLine()) != null) {
				
				try {

					if (D.d) System.err.println("first line was " + line + " so ...");
					
					// For input "5", "Hello", "TITLE ...", "", the count is 5 and the text becomes
					// "Hello".
					int bytesToRead = Integer.parseInt(line);
					// A negative count takes the same path as a non-number, so "-3" becomes a
					// document whose text is "-3".
					if (bytesToRead < 0) throw new NumberFormatException(line);
					
					if (D.d) System.err.println("recognized " + bytesToRead + " bytes.");

					StringBuilder text = new StringBuilder();
					// The count is in characters, since a Reader is used. The buffer holds at most
					// 8192 of them; a count of 0 gives an empty buffer, skips the loop and yields
					// empty text.
					char[] buffer = new char[Math.min(bytesToRead, 8192)];
					
					int bytesRead = 0;
					int read = 0;
					while (bytesRead < bytesToRead) {
						// Each read asks only for what is still owed: a count of 10000 reads 8192,
						// then 1808.
						read = bufferedReader.read(buffer, 0, Math.min(buffer.length, bytesToRead - bytesRead));
						if (D.d) System.err.println("read " + read + " bytes.");
						// input ended before the announced length
						if (read < 0) break;
						text.append(buffer, 0, read);
						bytesRead += read;
					}
					
					if (D.d) System.err.println("total " + bytesRead + " bytes.");

					cas.setDocumentText(text.toString());

					// Reads the rest of the line on which the counted text ended, usually empty.
					// Null means input ended right after the text, which falls through to the
					// end-of-stream path.
					String header = bufferedReader.readLine();
					
					if (header != null) {

						// annotation lines follow until an empty line
						while (((line = bufferedReader.readLine()) != null)
							&& (!line.equals(""))) {
							

							// The type table is rebuilt for every annotation line.
							StdioWrapper.updateCas(line, cas.getJCas(), new ArrayList<>(),
									getRequiredTypeAndFeatures(cas.getTypeSystem()), 
									null, null);
							
						}

						// endOfStream is left as it is here, so hasNext decides by peeking whether
						// another record follows.
						return;
						
					}

				} catch (NumberFormatException nfe) {

					// Only this line is consumed, so the next getNext starts with the following
					// line.
					cas.setDocumentText(line);

					return;
					
				} catch (CASException cde) {
					cde.printStackTrace();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (CASException cde) {
			cde.printStackTrace();
		}
	    
		// Reached on an I/O or CAS error, or after a final record with no header line. hasNext is
		// false from then on, as it is once no input is left.
		endOfStream = true;
	    
	    return;
		
	}

	/**
	 * Builds eight TypeAndFeatureNameMap objects, each pairing a UIMA type name with a short label
	 * such as TITLE or BODY. The objects are discarded, so only what each constructor puts into
	 * typesMap reaches the caller. Only the Article entry lists a feature pair, uri with doi.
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
		if (!endOfStream) {
			// mark(1), read and reset peek at one character without consuming it. Once end of
			// input is seen the flag stays true and stdin is not read again.
			bufferedReader.mark(1);
			endOfStream = bufferedReader.read() < 0;
			bufferedReader.reset();
		}
		return !endOfStream;
	}
}
