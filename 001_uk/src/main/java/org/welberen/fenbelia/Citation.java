package org.welberen.fenbelia;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One search result of the news search API: its text fields (date, url, title, body, ...) and its
 * facet values (e.g. des_facet: the descriptors of the article).
 */
public class Citation {

  /** The full text of the article when it is known apart from the body field. */
  public String bodyText;

  private final Map<String, Object> fields = new HashMap<String, Object>();

  private final Map<String, Set<String>> facets = new HashMap<String, Set<String>>();

  public Citation(JSONObject result) {
    for (String name : result.keySet()) {
      Object value = result.get(name);
      if (value instanceof JSONArray) {
        Set<String> values = new LinkedHashSet<String>();
        for (Object facetValue : (JSONArray) value) {
          values.add(facetValue.toString());
        }
        facets.put(name, values);
      } else {
        fields.put(name, value.toString());
      }
    }
  }

  public Map<String, Object> getFields() {
    return fields;
  }

  public Map<String, Set<String>> getFacets() {
    return facets;
  }
}
