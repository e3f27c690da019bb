package org.welberen.fenbelia;

/**
 * A news search API request that the service refused or answered without the expected content.
 */
public class NYTAPIRequestException extends Exception {

  public NYTAPIRequestException(String message) {
    super(message);
  }
}
