package uk.ac.fenbelia;

import java.io.IOException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.document.DocumentValueAttribute;

import uk.ac.fenbelia.citexploreclient.CXFCitationClient;

/**
 * Reads data from the CiteXploreAPI
 * 
 *  */
public class CiteXploreAPICollectionReader extends CollectionReader_ImplBase {


	// Namespace for each document to be stored in.
	private static final String CITEXPLORE_NAMESPACE = "uk.ac.fenbelia.citexplore";

	// Name of configuration parameter that must be set to the query string
	private static final String PARAM_NAME_QUERY = "query";

	// Name of configuration parameter that must be set to the api key
	private static final String PARAM_NAME_APIKEY = "apiKey";

	// Name of configuration parameter that must be set to the offset for the query
	private static final String PARAM_NAME_OFFSET = "offset";

	// Name of configuration parameter that must be set to a comma seperated list of databases to restrict search on
	private static final String PARAM_NAME_COLL = "collection";

	// worker object
	private CXFCitationClient worker;	

	// current document to be processed.
	private int currentDocIdx = 0;

	// serves as a counter for the file data
	private int counter;

	/**
	 * the offset value for the database
	 */
	int offset;

	/**
	 * search result
	 */
	private SearchResultPage page;

	/* (non-Javadoc)
	 * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();

		// Read configuration paramater of worker
		String apikey = (String) getConfigParameterValue(PARAM_NAME_APIKEY);
		String query = (String) getConfigParameterValue(PARAM_NAME_QUERY);
		String collection = (String) getConfigParameterValue(PARAM_NAME_COLL);
		// The offset parameter must be set, because unboxing a missing value throws a
		// NullPointerException and stops initialization.
		offset = (Integer) getConfigParameterValue(PARAM_NAME_OFFSET);
		counter = 0;
		worker = CXFCitationClient.getInstance();

		try {
			// Only one page of results is fetched, starting at offset, and the reader never asks
			// for a further page.
			page = worker.getCitationListForQuery(query,offset,collection,apikey);
		} catch (Exception e) {
			throw new ResourceInitializationException(e);
		}
	}

	@Override
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		counter++;
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}



		// currentDocIdx indexes into that single page and moves on only after the read, so getNext
		// must follow a true hasNext.
		Citation cit = (Citation) page.getPageContents().get(currentDocIdx);
		currentDocIdx++;

		/**
		 * set id of document
		 */
		ExternalReference erPmid = new ExternalReference(jcas);
		erPmid.setNamespace(CITEXPLORE_NAMESPACE);
		// Each CAS gets one attribute named "pmid" in the citexplore namespace, with the
		// citation's PMID as its value.
		erPmid.setID("pmid");
		DocumentValueAttribute dateAtt =
				new DocumentValueAttribute(jcas);
		dateAtt.setAttributeName(erPmid);
		dateAtt.setValue(cit.getPmid());
		dateAtt.addToIndexes(jcas);

		jcas.setDocumentText((cit.abstractText));

	}

	@Override
	public void close() throws IOException {
		// no endpoint to close
	}

	@Override
	public Progress[] getProgress() {
		// The total is the whole result set, while reading ends with the page. With 25 results and
		// a page of 10, progress stops at 10 of 25.
		return new Progress[] { new ProgressImpl(currentDocIdx, page.getResultSetSize(), "entities") };
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		if (currentDocIdx < page.getPageContents().size())
			return true;
		return false;
	}	
}
