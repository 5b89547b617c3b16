/*
 * Builds service clients on one lazily created, pooled HttpClient. Both create methods wrap a
 * ConnectionHelper transport for a URL in a TBinaryProtocol, and every transport shares
 * getHttpClient's instance and userAgent. getHttpClient registers plain sockets for http and
 * TlsSocketFactory for https. The identity getters return the constructor values unchanged, some
 * under two names.
 */
package com.evernote.client.conn;

import com.evernote.a.b.h;
import com.evernote.a.d.l;
import com.evernote.client.conn.http.ConnectionHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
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
    // Looks for a colon after the scheme's //, so a port already in the host stops another from
    // being added. A port of 0 or below never adds one.
    if (port > 0 && url.indexOf(':', url.indexOf("//") + 2) < 0) {
      url = url + ":" + port;
    }
    // The fixed service path goes after the port.
    return new l(new TBinaryProtocol(newConnection(url + "/edam/user")));
  }

  public h createNoteStoreClient(String noteStoreUrl) {
    return new h(new TBinaryProtocol(newConnection(noteStoreUrl)));
  }

  /**
   * A TTransportException from the transport constructor is rethrown unchecked with the URL as its
   * message, so callers of the create methods need no checked handling.
   */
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

  /** One client for all requests; https trusts what the process's default TLS context trusts. */
  public synchronized HttpClient getHttpClient() {
    if (httpClient == null) {
      Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
          .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory())
          .build();
      // The pooling manager lets concurrent service calls reuse connections. The user agent is set
      // here and again on each transport by ConnectionHelper.
      httpClient = HttpClientBuilder.create().setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
          .setUserAgent(userAgent).build();
    }
    return httpClient;
  }

  /**
   * TLS over the default SSL context, with the JDK's host name check. (httpclient's own TLS
   * factory clashes with the older copies of its classes that the Android runtime carries.)
   */
  private static final class TlsSocketFactory implements ConnectionSocketFactory {
    @Override
    public Socket createSocket(HttpContext context) throws IOException {
      try {
        // Returns an unconnected socket; connectSocket does the binding, connect and handshake.
        return SSLContext.getDefault().getSocketFactory().createSocket();
      } catch (NoSuchAlgorithmException e) {
        throw new IOException(e);
      }
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
        InetSocketAddress localAddress, HttpContext context) throws IOException {
      // The socket made by createSocket is an SSLSocket, which is why the cast holds; any socket
      // passed in must be one too.
      SSLSocket ssl = (SSLSocket) (socket != null ? socket : createSocket(context));
      if (localAddress != null) {
        ssl.bind(localAddress);
      }
      SSLParameters params = ssl.getSSLParameters();
      // Setting HTTPS endpoint identification makes the JSSE handshake check the server
      // certificate against the host name.
      params.setEndpointIdentificationAlgorithm("HTTPS");
      ssl.setSSLParameters(params);
      // Connects by host name, taking only the port from the resolved address, so the name is what
      // the handshake checks.
      ssl.connect(new InetSocketAddress(host.getHostName(), remoteAddress.getPort()), connectTimeout);
      // An explicit handshake makes TLS and name-check failures surface here as IOException rather
      // than on the first write.
      ssl.startHandshake();
      return ssl;
    }
  }

  /**
   * Returns the same shared client as getHttpClient.
   */
  public HttpClient getConnectionConfig() {
    return getHttpClient();
  }
}
