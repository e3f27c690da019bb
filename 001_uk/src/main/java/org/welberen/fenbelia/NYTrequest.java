/*
 * Builds a search address from the query, the key and a page offset, downloads the JSON answer and
 * queues its results as Citation objects. doQuery resets the paging state and loads the first
 * page, so hasNext and getTotalCitationCount mean something only after that call. nextCitation
 * then drains the queue and loads the next page whenever the queue runs dry.
 */
package org.welberen.fenbelia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the news article search API: runs a query, optionally constrained by descriptor facet
 * values, and hands out its results one by one, fetching the pages of results as they are needed.
 * The service address is the system property nyt.search.url.
 */
public class NYTrequest {

  public static final String DEFAULT_SEARCH_URL = "http://api.nytimes.com/svc/search/v1/article";

  /** Results the service gives per page. */
  public static final int PAGE_SIZE = 10;

  private static final String FIELDS = "body,date,title,url,des_facet";

  private final String apiKey;

  private String query;

  private int totalCitationCount = 0;

  private int nextPage = 0;

  private int handedOut = 0;

  private final LinkedList<Citation> citations = new LinkedList<Citation>();

  public NYTrequest(String apiKey) {
    this.apiKey = apiKey;
  }

  /** Runs the query; each facet value must be among the des_facet values of a result. */
  public void doQuery(String query, String[] facets) throws JSONException, NYTAPIRequestException,
      IOException {
    // Example: query "oil" with facets {"ENERGY"} becomes "oil des_facet:[ENERGY]"; a null facet
    // array adds nothing.
    StringBuilder constrained = new StringBuilder(query);
    for (String facet : facets == null ? new String[0] : facets) {
      constrained.append(" des_facet:[").append(facet).append(']');
    }
    this.query = constrained.toString();
    nextPage = 0;
    handedOut = 0;
    citations.clear();
    // Loading the first page here sets totalCitationCount, which hasNext depends on.
    fetchPage();
  }

  private void fetchPage() throws JSONException, NYTAPIRequestException, IOException {
    // The offset sent is the page number, not a result count; it is raised only after a page has
    // been read.
    String address = System.getProperty("nyt.search.url", DEFAULT_SEARCH_URL) + "?query="
        + URLEncoder.encode(query, "UTF-8") + "&fields=" + FIELDS + "&offset=" + nextPage
        + "&api-key=" + URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8");
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    int status = connection.getResponseCode();
    // Error answers are read from the error stream so the service's message goes into the
    // exception; either stream may be null, hence the check below.
    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    if (in != null) {
      try {
        in.transferTo(answer);
      } finally {
        in.close();
      }
    }
    if (status != HttpURLConnection.HTTP_OK) {
      throw new NYTAPIRequestException("search request failed with status " + status + ": "
          + answer.toString(StandardCharsets.UTF_8));
    }
    JSONObject page = new JSONObject(answer.toString(StandardCharsets.UTF_8));
    totalCitationCount = page.getInt("total");
    JSONArray results = page.getJSONArray("results");
    for (int i = 0; i < results.length(); i++) {
      citations.add(new Citation(results.getJSONObject(i)));
    }
    nextPage++;
  }

  public boolean hasNext() {
    // Compares against the total the service reports, not the buffered results, so more pages may
    // still need fetching.
    return handedOut < totalCitationCount;
  }

  public Citation nextCitation() throws JSONException, NYTAPIRequestException, IOException {
    if (citations.isEmpty()) {
      fetchPage();
    }
    // A fetched page with no results would otherwise leave removeFirst to fail; the count in the
    // message is one-based.
    if (citations.isEmpty()) {
      throw new NYTAPIRequestException("no result " + (handedOut + 1) + " of " + totalCitationCount);
    }
    handedOut++;
    return citations.removeFirst();
  }

  public int getTotalCitationCount() {
    return totalCitationCount;
  }
}
