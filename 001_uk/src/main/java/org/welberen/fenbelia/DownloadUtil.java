package org.welberen.fenbelia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads article pages and keeps the text of their paragraphs.
 */
public class DownloadUtil {

  private static final Pattern PARAGRAPH = Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.DOTALL
      | Pattern.CASE_INSENSITIVE);

  private static DownloadUtil instance;

  public static synchronized DownloadUtil getInstance() {
    if (instance == null) {
      instance = new DownloadUtil();
    }
    return instance;
  }

  /**
   * The paragraphs of the page at the address, tags removed and one blank line between them; null
   * when the page can't be had or holds no paragraph.
   */
  public String downloadBody(String url) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        in.transferTo(page);
      }
      StringBuilder body = new StringBuilder();
      Matcher paragraph = PARAGRAPH.matcher(page.toString(StandardCharsets.UTF_8));
      while (paragraph.find()) {
        String text = paragraph.group(1).replaceAll("<[^>]*>", "").replace("&lt;", "<")
            .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
            .trim();
        if (!text.isEmpty()) {
          body.append(body.length() > 0 ? "\n\n" : "").append(text);
        }
      }
      return body.length() > 0 ? body.toString() : null;
    } catch (Exception e) {
      System.err.println("Download of " + url + " failed: " + e);
      return null;
    }
  }
}
