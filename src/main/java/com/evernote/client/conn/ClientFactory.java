package com.evernote.client.conn;

import com.evernote.a.b.h;
import com.evernote.a.d.l;
import com.evernote.client.conn.http.ConnectionHelper;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;

/**
 * Makes the note service clients and the shared HTTP client, and carries the client's identity
 * (user agent, device id and description) that the service calls send.
 */
public class ClientFactory {

  private final String userAgent;
  private final String deviceId;
  private final String deviceDescription;
  private final File tmpDir;
  private HttpClient httpClient;

  public ClientFactory(String userAgent, String deviceId, String deviceDescription, File tmpDir) {
    this.userAgent = userAgent;
    this.deviceId = deviceId;
    this.deviceDescription = deviceDescription;
    this.tmpDir = tmpDir;
  }

  /**
   * The user store of a service host ("host[:port]" or a base URL); https unless the host names a
   * scheme. A port above 0 is added when the host has none.
   */
  public l createUserStoreClient(String host, int port) {
    String url = host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
    if (port > 0 && url.indexOf(':', url.indexOf("//") + 2) < 0) {
      url = url + ":" + port;
    }
    return new l(new TBinaryProtocol(newConnection(url + "/edam/user")));
  }

  public h createNoteStoreClient(String noteStoreUrl) {
    return new h(new TBinaryProtocol(newConnection(noteStoreUrl)));
  }

  private ConnectionHelper newConnection(String url) {
    try {
      return new ConnectionHelper(url, getHttpClient(), userAgent);
    } catch (TTransportException e) {
      throw new IllegalArgumentException(url, e);
    }
  }

  public String getClientVersion() {
    return userAgent;
  }

  /** Sent with authentication as the device identifier. */
  public String getConsumerKey() {
    return deviceId;
  }

  /** Sent with authentication as the device description. */
  public String getConsumerSecret() {
    return deviceDescription;
  }

  public String getUserAgent() {
    return userAgent;
  }

  /** One client for all requests; it trusts what the process's default TLS context trusts. */
  public synchronized HttpClient getHttpClient() {
    if (httpClient == null) {
      httpClient = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build();
    }
    return httpClient;
  }

  public HttpClient getConnectionConfig() {
    return getHttpClient();
  }
}
