// Stands in for bit.ly's v3 API: /v3/shorten gives each long URL a code it keeps (the same URL keeps
// its code), and GET /<code> redirects to the long URL. One HTTP server on 127.0.0.1.
package standin.bitly;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BitlyServer {
  private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

  private final HttpServer server;
  private final Map<String, String> byCode = new HashMap<String, String>();
  private final Map<String, String> byUrl = new HashMap<String, String>();

  private BitlyServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts the server on the port (0 = any free one). */
  public static BitlyServer start(int port) throws IOException {
    return new BitlyServer(port);
  }

  public void stop() {
    server.stop(0);
  }

  /** The bitly_url setting for this server. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The long URL a short one stands for, or null. */
  public synchronized String expand(String shortUrl) {
    return byCode.get(shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
  }

  private synchronized String shorten(String longUrl) {
    String code = byUrl.get(longUrl);
    if (code == null) {
      int n = byCode.size() + 1;
      StringBuilder sb = new StringBuilder();
      for (; n > 0; n /= DIGITS.length()) sb.append(DIGITS.charAt(n % DIGITS.length()));
      code = sb.toString();
      byCode.put(code, longUrl);
      byUrl.put(longUrl, code);
    }
    return code;
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    try {
      if (path.equals("/v3/shorten")) {
        Map<String, String> q = query(ex);
        String longUrl = q.get("longUrl");
        JSONObject body = new JSONObject();
        // Any non-null login and apiKey pass, since they are never checked against an account as
        // bit.ly does.
        if (q.get("login") == null || q.get("apiKey") == null) {
          body.put("status_code", 500).put("status_txt", "MISSING_ARG_LOGIN");
        } else if (longUrl == null || !(longUrl.startsWith("http://") || longUrl.startsWith("https://"))) {
          body.put("status_code", 500).put("status_txt", "INVALID_URI");
        } else {
          String code = shorten(longUrl);
          // new_hash is always 0 here, even for a code made just now; bit.ly sends 1 when the hash
          // is new.
          body.put("status_code", 200).put("status_txt", "OK").put("data", new JSONObject()
              .put("url", getBaseUrl() + "/" + code).put("hash", code).put("long_url", longUrl).put("new_hash", 0));
        }
        send(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        return;
      }
      String longUrl;
      synchronized (this) {
        longUrl = byCode.get(path.substring(1));
      }
      if (longUrl == null) {
        send(ex, 404, new byte[0]);
      } else {
        ex.getResponseHeaders().set("Location", longUrl);
        send(ex, 301, new byte[0]);
      }
    } catch (JSONException e) {
      send(ex, 500, new byte[0]);
    }
  }

  private static void send(HttpExchange ex, int code, byte[] out) throws IOException {
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String part : raw.split("&")) {
        int eq = part.indexOf('=');
        if (eq > 0) {
          q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return q;
  }
}
