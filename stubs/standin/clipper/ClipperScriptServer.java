// Stands in for the server of the recipe clipper's page scripts (clipper_scripts_url): one HTTP server on
// 127.0.0.1 that serves, at /food/android/<version>/<name>.js, the script of that name in the folder it was
// given (the app's src/main/assets) as it is at each request, and at /food/android/<version>/<name>.md5 the
// hex MD5 of that script; a name the folder lacks answers 404.
package standin.clipper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public final class ClipperScriptServer {
  private final HttpServer server;
  private final Path scripts;

  private ClipperScriptServer(int port, String scripts) throws IOException {
    this.scripts = Paths.get(scripts);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/food/android/", this::handle);
    server.start();
  }

  /** Starts the server on the port (0 = any free one), serving the scripts of the folder. */
  public static ClipperScriptServer start(int port, String scripts) throws IOException {
    return new ClipperScriptServer(port, scripts);
  }

  /** The clipper_scripts_url setting for this server. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void handle(HttpExchange ex) throws IOException {
    String[] path = ex.getRequestURI().getPath().split("/");
    String name = path.length == 5 ? path[4] : "";
    boolean md5 = name.endsWith(".md5");
    Path file = scripts.resolve(md5 ? name.substring(0, name.length() - 4) + ".js" : name);
    byte[] body = new byte[0];
    int status = 404;
    if (name.endsWith(".js") || md5) {
      try {
        body = Files.readAllBytes(file);
        status = 200;
      } catch (IOException e) {
        // no such script
      }
    }
    if (status == 200 && md5) {
      try {
        body = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)))
            .getBytes(StandardCharsets.UTF_8);
      } catch (Exception e) {
        throw new IOException(e);
      }
    }
    ex.getResponseHeaders().set("Content-Type", md5 ? "text/plain" : "application/javascript");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }
}
