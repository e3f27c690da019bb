/*
 * Runs one search query when initialized, then turns each result citation into a CAS document.
 * initialize builds an NYTrequest and a DownloadUtil and calls doQuery; query errors fail
 * initialization. hasNext allows documents until the worker runs out or batchSizeLimit documents
 * have been requested. getNext sets the document text from the downloaded page, falling back to
 * the citation's text. It records date, url, title and every facet value as DocumentValueAttribute
 * entries under WELBEREN_NAMESPACE. getProgress reports fetched citations against the total the
 * worker reports.
 */
package org.welberen.fenbelia;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.json.JSONException;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.document.DocumentValueAttribute;

/**
 * Collection Reader for U-Compare, which retrieves documents and metadata for a query
 * from the NYT Search API.
 */
public class NYTSearchAPICollectionReader extends CollectionReader_ImplBase {
  private static final String WELBEREN_NAMESPACE = "org.welberen";

  /**
   * Query string for NYT Search API
   */
  private static final String PARAM_NAME_QUERY = "query";

  /**
   * NYT Search API key
   */
  private static final String PARAM_NAME_APIKEY = "apiKey";

  /**
   * Facet values to constrain results returned by NYT Search API queries
   */
  private static final String PARAM_NAME_DESVALUES = "constrainingDes";

  /**
   * Maximum number of documents to accept in a single batch process
   */
  private static final String PARAM_NAME_BATCH_LIMIT = "batchSizeLimit";

  /**
   * Created in initialize, where it runs the query; getNext, hasNext and getProgress all read its
   * results.
   */
  private NYTrequest worker;

  private DownloadUtil downloader;

  /**
   * Counts only citations fetched successfully, and getProgress reports it.
   */
  private int currentDocIdx = 0;

  /**
   * Counts calls to getNext, even those that fail, and is compared with batchLimit in hasNext. It
   * is reset only in initialize.
   */
  private int counter;

  int batchLimit;

  @Override
  public void initialize() throws ResourceInitializationException {
    super.initialize();
    downloader = DownloadUtil.getInstance();

    String apikey = (String) getConfigParameterValue(PARAM_NAME_APIKEY);
    String query = (String) getConfigParameterValue(PARAM_NAME_QUERY);
    String[] desFacets = (String[]) getConfigParameterValue(PARAM_NAME_DESVALUES);
    // With a limit of 3, hasNext turns false after three getNext calls, even if more results
    // remain; a limit of 0 yields no documents.
    batchLimit = (Integer) getConfigParameterValue(PARAM_NAME_BATCH_LIMIT);
    counter = 0;
    worker = new NYTrequest(apikey);

    // Query errors fail initialization.
    try {
      worker.doQuery(query, desFacets);
    } catch (JSONException e) {
      throw new ResourceInitializationException(e);
    } catch (NYTAPIRequestException e) {
      throw new ResourceInitializationException(e);
    } catch (IOException e) {
      throw new ResourceInitializationException(e);
    }

  }

  @Override
  public void getNext(CAS aCAS) throws IOException, CollectionException {

    // This is incremented before the fetch, so a failed getNext still uses up one slot of the
    // batch.
    counter++;

    JCas jcas;
    try {
      jcas = aCAS.getJCas();
    } catch (CASException e) {
      throw new CollectionException(e);
    }

    try {

      Citation cit = worker.nextCitation();
      // This advances only after nextCitation returns, so it can fall behind counter.
      currentDocIdx++;

      ExternalReference erDate = new ExternalReference(jcas);
      erDate.setNamespace(WELBEREN_NAMESPACE);
      erDate.setID("date");
      DocumentValueAttribute dateAtt = new DocumentValueAttribute(jcas);
      dateAtt.setAttributeName(erDate);
      dateAtt.setValue((String) cit.getFields().get("date"));
      dateAtt.addToIndexes(jcas);

      ExternalReference erUrl = new ExternalReference(jcas);
      erUrl.setNamespace(WELBEREN_NAMESPACE);
      erUrl.setID("url");
      DocumentValueAttribute urlAtt = new DocumentValueAttribute(jcas);
      urlAtt.setAttributeName(erUrl);
      urlAtt.setValue((String) cit.getFields().get("url"));
      urlAtt.addToIndexes(jcas);

      System.out.println("Downloading body at " + urlAtt.getValue());
      // just in case, we download the full body text, but if it fails.. we'll
      // have to resort
      // to the text in the API
      String articleBody = downloader.downloadBody(urlAtt.getValue());

      System.out.println("Got\n" + articleBody);

      // The order of choice is the downloaded body, then cit.bodyText, then the citation's "body"
      // field.
      String documentText =
          articleBody != null ? articleBody : (cit.bodyText != null ? cit.bodyText
              : (String) cit.getFields().get("body"));

      jcas.setDocumentText(documentText);

      ExternalReference erTitle = new ExternalReference(jcas);
      erTitle.setNamespace(WELBEREN_NAMESPACE);
      erTitle.setID("title");
      DocumentValueAttribute titleAtt = new DocumentValueAttribute(jcas);
      titleAtt.setAttributeName(erTitle);
      titleAtt.setValue((String) cit.getFields().get("title"));
      titleAtt.addToIndexes(jcas);

      Map<String, Set<String>> facets = cit.getFacets();
      // Each value of each facet becomes its own attribute whose reference ID is the facet name,
      // so a facet with three values adds three attributes.
      for (String facet : facets.keySet()) {

        Iterator<String> values = facets.get(facet).iterator();
        while (values.hasNext()) {
          ExternalReference er = new ExternalReference(jcas);
          er.setNamespace(WELBEREN_NAMESPACE);
          er.setID(facet);
          DocumentValueAttribute dva = new DocumentValueAttribute(jcas);
          dva.setAttributeName(er);
          dva.setValue(values.next());
          dva.addToIndexes(jcas);
        }
      }

    } catch (JSONException e) {
      // Only the message of the original exception is carried into the IOException.
      throw new IOException("Error getting next search result. JSONException thrown. Reason: "
          + e.getMessage());
    } catch (NYTAPIRequestException e) {
      throw new IOException("Error getting next search result. NytRequestException thrown. Reason: "
          + e.getMessage());
    }

  }

  @Override
  public void close() throws IOException {

  }

  @Override
  public Progress[] getProgress() {
    // The count is reported in entities, meaning citations fetched so far out of the worker's
    // total.
    return new Progress[] {new ProgressImpl(currentDocIdx, worker.getTotalCitationCount(),
        Progress.ENTITIES)};

  }

  @Override
  public boolean hasNext() throws IOException, CollectionException {
    // return true if we haven't yet retrieved all NYT search results AND we haven't gone beyond the
    // batchSizeLimit for this batch
    if (counter < batchLimit && worker.hasNext()) {
      return true;
    }
    return false;
  }

}
