/*
 * Thrift's THttpClient, sending through the given shared HttpClient, with a User-Agent header
 * added to every request.
 */
package com.evernote.client.conn.http;

import org.apache.http.client.HttpClient;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

/**
 * The HTTP transport of one note service client: each call is one POST to the client's URL.
 */
public class ConnectionHelper extends THttpClient {

  public ConnectionHelper(String url, HttpClient client, String userAgent) throws TTransportException {
    super(url, client);
    setCustomHeader("User-Agent", userAgent);
  }
}
