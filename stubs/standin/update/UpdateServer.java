// Stands in for the server of the release list that the update check reads (auto_update_url): one HTTP
// server on 127.0.0.1 that serves, at /update.xml, the releases file it was given as it is at each request
// (<releases><release platform="android" versionName=".." versionCode=".." updateUrl=".."/></releases>),
// or without a file an empty list (no newer release).
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starting binds and serves at once, and getUrl reads back the port actually bound, so a port of 0
 * still yields a usable URL; stop then ends serving without delay.
 */
public final class UpdateServer {
  private final HttpServer server;
  private final String releases;

  private UpdateServer(int port, String releases) throws IOException {
    this.releases = releases;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/update.xml", this::handle);
    server.start();
  }

  /** Starts the server on the port (0 = any free one), serving the releases file (null: none). */
  public static UpdateServer start(int port, String releases) throws IOException {
    return new UpdateServer(port, releases);
  }

  public void stop() {
    server.stop(0);
  }

  /** The auto_update_url setting for this server. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
  }

  private void handle(HttpExchange ex) throws IOException {
    byte[] body = releases == null ? "<releases/>".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get(releases));
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(200, body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }
}
