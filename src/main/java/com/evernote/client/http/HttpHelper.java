/*
 * Helpers for POST requests to the service's JSON web pages. createPost adds an Accept header for
 * JSON, and executeJson runs the request, requires status 200 and parses the body as one JSON
 * object.
 */
package com.evernote.client.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Plain HTTP requests to the service's web pages that answer in JSON.
 */
public final class HttpHelper {

  private HttpHelper() {
  }

  public static HttpPost createPost(String url) {
    HttpPost post = new HttpPost(url);
    post.addHeader("Accept", "application/json");
    return post;
  }

  /** Sends the request; a status other than 200 throws, otherwise the body is parsed as a JSON object. */
  public static JSONObject executeJson(HttpClient client, HttpPost post) throws Exception {
    HttpResponse response = client.execute(post);
    // The body is read before the status check, so the entity is consumed on every path.
    String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    int status = response.getStatusLine().getStatusCode();
    // Any status other than 200, including other 2xx codes, throws IOException.
    if (status != 200) {
      throw new IOException("HTTP " + status + " from " + post.getURI());
    }
    // With status 200 and no entity, the body is "", and parsing it throws JSONException.
    return new JSONObject(body);
  }
}
