package com.google.android.apps.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to provide a query string parser.
 */
final class n {

  /**
   * Parses the query portion of a url (everything after the "?") and returns
   * the parsed parameters and values in a new Map.
   *
   * @param queryString the query portion of a url
   * @return a map with the parameters of the url
   */
  static Map a(String queryString) {
    Map<String, String> paramsMap = new HashMap<String, String>();

    // Use "&" characters as delimiters
    String[] pairs = queryString.split("&");
    for (String pair : pairs) {
      // Use "=" as a delimiter to separate key and value
      String[] kv = pair.split("=");
      // For "a=b=c" only "b" is kept, a pair without "=" maps to null, and a repeated key keeps
      // its last value. Values are not URL-decoded.
      if (kv.length > 1)
        paramsMap.put(kv[0], kv[1]);
      else if (kv.length == 1)
        paramsMap.put(kv[0], null);
    }

    return paramsMap;
  }
}
