// Stands in for the note service (user store, note store, web pages for registration, password
// reset and content download). One HTTPS server on 127.0.0.1; its certificate is made at start
// with the JDK's keytool and made the process's default trust, so the app's https URLs reach it.
package standin.noteservice;

import com.evernote.edam.type.Notebook;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class NoteService {

  private static NoteService running;

  final Store store = new Store();
  private final HttpsServer server;
  private final UserStoreHandler userStore;
  private final NoteStoreHandler noteStore;
  private final WebHandler web;

  private NoteService(int port) throws Exception {
    SSLContext ssl = makeTls();
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    userStore = new UserStoreHandler(this);
    noteStore = new NoteStoreHandler(this);
    web = new WebHandler(this);
    server.createContext("/edam/user", ex -> rpc(ex, userStore));
    server.createContext("/edam/note", ex -> rpc(ex, noteStore));
    server.createContext("/", web::handle);
    server.start();
  }

  /** Starts the service on 127.0.0.1 (port 0 picks a free one), or returns the one already running. */
  public static synchronized NoteService start(int port) throws Exception {
    if (running == null) {
      running = new NoteService(port);
    }
    return running;
  }

  public static synchronized NoteService get() {
    return running;
  }

  public synchronized void stop() {
    server.stop(0);
    if (running == this) {
      running = null;
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The https base URL, e.g. for the app's service host setting. */
  public String getBaseUrl() {
    return "https://127.0.0.1:" + getPort();
  }

  /** Makes an account; returns its user id. Throws if the name is taken or the fields are not valid. */
  public int createAccount(String username, String email, String password) {
    Map<String, String> errors = store.validateNewAccount(username, email, password);
    if (!errors.isEmpty()) {
      throw new IllegalArgumentException(errors.toString());
    }
    return store.createAccount(username, email, password).id;
  }

  /** The email requests the user's account got (nothing is sent out). */
  public java.util.List<String> outbox(String username) {
    return store.find(username).data.outbox;
  }

  /** From now on the user's sign-in waits for this code (two-factor); hint: where the code was sent. */
  public void enableTwoFactor(String username, String code, String hint) {
    Store.Account account = store.find(username);
    account.oneTimeCode = code;
    account.codeHint = hint;
  }

  /** Expires the user's tokens (as if their lifetime had passed). */
  public void expireTokens(String username) {
    store.expireSessions(username);
  }

  /** Gives the user's account one more notebook of that name (as another client would make it). */
  public void createNotebook(String username, String name) {
    Store.Data d = store.find(username).data;
    synchronized (d) {
      Notebook nb = new Notebook().setGuid(java.util.UUID.randomUUID().toString()).setName(name)
          .setDefaultNotebook(false).setUpdateSequenceNum(d.nextUsn());
      d.notebooks.put(nb.getGuid(), nb);
    }
  }

  /** Expires the user's password: sign-in and every call with their tokens answer AUTH_EXPIRED "password". */
  public void expirePassword(String username) {
    store.find(username).passwordExpired = true;
  }

  /** The characters of the captcha last drawn (null before any), as a person reads them off the picture. */
  public String lastCaptcha() {
    return web.lastCaptcha;
  }

  /** The base URL a client reached this service with ("https://host:port"). */
  static String baseOf(HttpExchange ex) {
    String host = ex.getRequestHeaders().getFirst("Host");
    if (host == null) {
      host = "127.0.0.1:" + ex.getLocalAddress().getPort();
    }
    return "https://" + host;
  }

  private void rpc(HttpExchange ex, Object handler) throws IOException {
    try {
      if (!"POST".equals(ex.getRequestMethod())) {
        send(ex, 405, "text/plain", new byte[0]);
        return;
      }
      // Each call arrives as a Java-serialized method name followed by an argument array, and is
      // matched to a handler method only by name and argument count. The real service reads its
      // requests in Thrift's binary protocol instead.
      ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
      String name = in.readUTF();
      Object[] args = (Object[]) in.readObject();
      boolean ok = true;
      Object value;
      try {
        value = invoke(handler, name, ex, args);
      } catch (InvocationTargetException e) {
        ok = false;
        value = e.getCause();
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      Wire.reply(body, ok, value);
      send(ex, 200, "application/x-thrift", body.toByteArray());
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static Object invoke(Object handler, String name, HttpExchange ex, Object[] args) throws Exception {
    for (Method m : handler.getClass().getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length + 1) {
        Object[] all = new Object[args.length + 1];
        all[0] = ex;
        System.arraycopy(args, 0, all, 1, args.length);
        m.setAccessible(true);
        return m.invoke(handler, all);
      }
    }
    throw new NoSuchMethodException(name + "/" + args.length);
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  static Map<String, String> form(String encoded) throws IOException {
    Map<String, String> map = new HashMap<String, String>();
    if (encoded == null || encoded.isEmpty()) {
      return map;
    }
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      map.put(key, value);
    }
    return map;
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static SSLContext makeTls() throws Exception {
    File dir = File.createTempFile("noteservice", "");
    dir.delete();
    dir.mkdirs();
    File file = new File(dir, "keystore.p12");
    char[] pass = "standin".toCharArray();
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "noteservice", "-keyalg", "RSA",
        "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
        "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass), "-keypass",
        new String(pass)).redirectErrorStream(true).start();
    readAll(p.getInputStream());
    if (p.waitFor() != 0) {
      throw new IOException("keytool failed");
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    FileInputStream in = new FileInputStream(file);
    try {
      keys.load(in, pass);
    } finally {
      in.close();
      file.delete();
      dir.delete();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, pass);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(keys);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    // Clients on this machine trust this certificate through the default context.
    SSLContext.setDefault(ssl);
    return ssl;
  }
}
