/*
 * Runs one PubMed esearch query at initialization and collects every numeric Id in the response
 * into pubmedIds. The query comes from the query and maxret parameters. Each getNext then fetches
 * the abstract page for the next id in that list. It keeps the text between the pre tags as the
 * document text and records the id as the source URI. The shared index counts ids already used;
 * hasNext, getProgress and the last-segment flag all compare it with the list size, so getNext may
 * only be called while hasNext is true.
 */
package org.ixnomex.collection_reader;

import d.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;

public class PubmedCollectionReader extends CollectionReader_ImplBase {

	/**
	 * maxret must be set as an Integer, since initialize casts and unboxes it without a null
	 * check.
	 */
	public static final String PARAM_maxret = "maxret";
	public static final String PARAM_query = "query";
	public static final String PARAM_esearchPrefix = "esearchPrefix";
	public static final String PARAM_efetchPrefix = "efetchPrefix";
	
	private String entrezEsearchPrefix = "http://eutils.ncbi.nlm.nih.gov/entrez/eutils/esearch.fcgi?";
	private String entrezEfetchPrefix = "http://www.ncbi.nlm.nih.gov/pubmed/";

	/**
	 * Filled once in initialize, in response order; repeated ids are kept.
	 */
	private ArrayList<Integer> pubmedIds = new ArrayList<Integer>();
	
	public void initialize() throws ResourceInitializationException {
		
		super.initialize();

		UimaContext context = super.getUimaContext();

		int retmax = ((Integer)context.getConfigParameterValue(PARAM_maxret)).intValue();
		String query = (String)context.getConfigParameterValue(PARAM_query);
		// The service addresses are parameters; unset, they keep the NCBI addresses.
		if (context.getConfigParameterValue(PARAM_esearchPrefix) != null)
			entrezEsearchPrefix = (String)context.getConfigParameterValue(PARAM_esearchPrefix);
		if (context.getConfigParameterValue(PARAM_efetchPrefix) != null)
			entrezEfetchPrefix = (String)context.getConfigParameterValue(PARAM_efetchPrefix);
		
		try {
			// Encoding keeps the query inside one term parameter, so "p53 AND cancer" is sent as
			// "p53+AND+cancer".
			query = URLEncoder.encode(query, "UTF-8");

			StringBuilder entrezEsearchParams = new StringBuilder();
			// The parameters are appended directly to the prefix, so a custom prefix must end with
			// "?" or "&", e.g. "...?db=pubmed&term=p53+AND+cancer&retmax=20".
			entrezEsearchParams.append("db=pubmed").append("&term=").append(query).append("&retmax=").append(retmax);
			
			URL url = new URL(entrezEsearchPrefix+entrezEsearchParams);
			if (D.d) System.out.println("url = " + url + " " + Thread.currentThread().getStackTrace()[1]);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (D.d) System.out.println("line = " + line + " " + Thread.currentThread().getStackTrace()[1]);
				// Removing all whitespace lets an indented line such as "  <Id>12345</Id>" match;
				// each Id tag must sit on its own line.
				String trim = line.replaceAll("\\s+", "");
				if (D.d) System.out.println("trim = " + trim + " " + Thread.currentThread().getStackTrace()[1]);
				if (trim.startsWith("<Id>")) {
					// strip the surrounding <Id> and </Id> tags
					trim = trim.substring(4, trim.length()-5);
					if (D.d) System.out.println("trim = " + trim + " " + Thread.currentThread().getStackTrace()[1]);
					// "<Id>12345</Id>" has length 14, so substring(4, 9) leaves "12345"; a value
					// that is not an int throws NumberFormatException, which nothing here catches.
					Integer pubmedId = Integer.parseInt(trim);
					pubmedIds.add(pubmedId);
				}
			}
			} finally {
				// Closing in finally releases the connection even if parsing an id throws.
				reader.close();
			}
			if (D.d) System.out.println("pubmedIds = " + pubmedIds + " " + Thread.currentThread().getStackTrace()[1]);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Network and read failures abort initialization as a ResourceInitializationException.
			throw new ResourceInitializationException(e);
		}
			
	}

	/**
	 * Position of the next id; getNext advances it before fetching, so an id whose fetch fails is
	 * still skipped.
	 */
	private int index = 0;
	
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		
		Integer pubmedId = pubmedIds.get(index);

		// For id 12345 this gives the efetch prefix followed by
		// "12345?report=Abstract&format=text".
		String urlString = entrezEfetchPrefix + pubmedId + "?report=Abstract&format=text";
		index++;

		URL url = new URL(urlString);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		
		StringBuilder allText = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Lines are joined with '\n' and no trailing newline, so a page ending in "</pre>"
				// has that tag as its last six characters.
				if (allText.length() > 0) allText.append('\n');
				allText.append(line);
			}
		} finally {
			reader.close();
		}
		
		try {
			JCas jcas = cas.getJCas();
			
			// text between the opening <pre> and the closing </pre>
			String documentText = allText.substring(allText.indexOf("<pre>")+5, allText.length()-6);
			jcas.setDocumentText(documentText);
			jcas.setDocumentLanguage("en");

			SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
			// The URI holds the bare numeric id, not an address.
			srcDocInfo.setUri(Integer.toString(pubmedId));
			srcDocInfo.setOffsetInSource(0);
			srcDocInfo.setEnd(documentText.length());
			srcDocInfo.setDocumentSize(documentText.length());
			// index was already advanced, so hasNext here tells whether any id remains after this
			// one.
			srcDocInfo.setLastSegment(!hasNext());
			srcDocInfo.addToIndexes();
			
			DocumentAnnotation da = new DocumentAnnotation(jcas); 
			da.setBegin(0);
			da.setEnd(documentText.length());
			da.addToIndexes();
			
		} catch (CASException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void close() throws IOException {
		
		
	}

	@Override
	public Progress[] getProgress() {
		
		// After 3 of 20 ids, this reports 3 of 20 entities done.
		return new Progress[] { new ProgressImpl(index, pubmedIds.size(), Progress.ENTITIES)};
		
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		
		// If the search found no ids, the collection is empty from the start.
		if (index < pubmedIds.size()) return true;
		else return false;
		
	}
	
}
