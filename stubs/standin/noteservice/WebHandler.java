// Stands in for the note service's web pages: registration (form config, captcha, submit),
// username check, password reset, and note content / resource download for a signed-in user.
package standin.noteservice;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Resource;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebHandler {

  static final String FORM_VERSION = "1.0";
  private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

  private final NoteService service;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, String> captchas = new HashMap<String, String>();
  volatile String lastCaptcha;
  /** Client secrets whose signature (header S) may stand in for a captcha. */
  final Set<String> clientSecrets = new HashSet<String>();

  WebHandler(NoteService service) {
    this.service = service;
  }

  void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String query = ex.getRequestURI().getRawQuery();
      boolean post = "POST".equals(ex.getRequestMethod());
      Map<String, String> params = NoteService.form(query);
      if (post) {
        params.putAll(NoteService.form(new String(NoteService.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
      }
      if (post && path.equals("/CreateUserJSON.action")) {
        json(ex, createUserForm());
      } else if (!post && path.equals("/Captcha.action")) {
        captcha(ex, params.get("form"));
      } else if (post && path.equals("/Registration.action")) {
        json(ex, register(params, ex.getRequestHeaders().getFirst("S")));
      } else if (post && path.equals("/RegistrationCheck.action")) {
        NoteService.send(ex, usernameStatus(params.get("username")), "text/plain", new byte[0]);
      } else if (post && path.equals("/ForgotPasswordJSON.action")) {
        json(ex, forgotPassword(params.get("username"), params.get("email")));
      } else if (!post && (path.matches("/legal/(tos|privacy)\\.html|/Registration\\.action|/AuthError\\.action|/shard/[^/]+/?"))) {
        NoteService.send(ex, 200, "text/plain; charset=utf-8", page(path, params).getBytes(StandardCharsets.UTF_8));
      } else if (!post && path.startsWith("/shard/")) {
        content(ex, path);
      } else {
        NoteService.send(ex, 404, "text/plain", new byte[0]);
      }
    } catch (Exception e) {
      NoteService.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private JSONObject createUserForm() throws Exception {
    String form = Long.toHexString(random.nextLong());
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
    }
    synchronized (captchas) {
      captchas.put(form, text.toString());
    }
    return new JSONObject().put("version", FORM_VERSION).put("captcha", "/Captcha.action?form=" + form)
        .put("submit", "/Registration.action?form=" + form);
  }

  /** The captcha text drawn as blocks: each character a 5x7 cell pattern taken from its code. */
  private void captcha(HttpExchange ex, String form) throws IOException {
    String text;
    synchronized (captchas) {
      text = captchas.get(form);
    }
    if (text == null) {
      NoteService.send(ex, 404, "text/plain", new byte[0]);
      return;
    }
    lastCaptcha = text;
    int scale = 4;
    BufferedImage img = new BufferedImage((text.length() * 6 + 1) * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < text.length(); i++) {
      int bits = text.charAt(i) * 0x9E3779B1;
      for (int cell = 0; cell < 35; cell++) {
        boolean on = ((bits >>> (cell % 32)) & 1) != 0;
        int x0 = (1 + i * 6 + cell % 5) * scale;
        int y0 = (1 + cell / 5) * scale;
        for (int dx = 0; dx < scale; dx++) {
          for (int dy = 0; dy < scale; dy++) {
            img.setRGB(x0 + dx, y0 + dy, on ? 0x202020 : 0xF0F0F0);
          }
        }
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    NoteService.send(ex, 200, "image/png", png.toByteArray());
  }

  private JSONObject register(Map<String, String> p, String signature) throws Exception {
    String username = p.get("username");
    String form = p.get("form");
    Map<String, String> errors = service.store.validateNewAccount(username, p.get("email"), p.get("password"));
    boolean human;
    synchronized (captchas) {
      String expected = captchas.get(form);
      human = expected != null && expected.equalsIgnoreCase(p.get("captcha"));
      if (!human && p.get("captcha") == null && signature != null && username != null) {
        for (String secret : clientSecrets) {
          human |= signature.equalsIgnoreCase(hex(md5(username.toLowerCase(Locale.US) + secret)));
        }
      }
      if (human && errors.isEmpty()) {
        captchas.remove(form);
      }
    }
    if (!"true".equals(p.get("terms"))) {
      errors.put("terms", "validation.required.valueNotPresent");
    }
    if (!human) {
      errors.put("captcha", "registrationAction.captia");
    }
    if (errors.isEmpty()) {
      service.store.createAccount(username, p.get("email"), p.get("password"));
      return new JSONObject().put("success", true);
    }
    JSONArray list = new JSONArray();
    for (Map.Entry<String, String> e : errors.entrySet()) {
      list.put(new JSONObject().put("field-name", e.getKey()).put("code", e.getValue()));
    }
    return new JSONObject().put("success", false).put("errors", list);
  }

  /** The short plain pages the app opens in its web view: legal pages, registration, account, customer support. */
  private String page(String path, Map<String, String> p) {
    if (path.equals("/legal/tos.html")) {
      return "Terms of Service\n\nThis note service runs on this machine only and keeps its accounts and notes until it stops.";
    } else if (path.equals("/legal/privacy.html")) {
      return "Privacy Policy\n\nThis note service keeps what its users send it in memory, shows it to no one else and sends no email.";
    } else if (path.equals("/Registration.action")) {
      return "Create an account\n\nChoose a username, a password and your email address"
          + (p.get("email") == null ? "." : " (" + p.get("email") + ").");
    } else if (path.equals("/AuthError.action")) {
      Store.Account account = service.store.find(p.get("username"));
      return "Your account\n\n" + (account == null ? "No account " + p.get("username") + "."
          : account.passwordExpired ? "The password of " + account.username + " has expired: choose a new one."
          : "Sign in as " + account.username + " with your password.");
    }
    return "Customer support\n\nAsk us anything about " + p.get("application") + " " + p.get("application_version")
        + (p.get("requestor_username") == null ? "." : ", " + p.get("requestor_username") + ".");
  }

  /** 200 when the name can be registered, 409 when taken, 400 when not a valid name. */
  private int usernameStatus(String username) {
    Map<String, String> errors = service.store.validateNewAccount(username, "a@b.cd", "xxxxxx");
    if (!errors.containsKey("username")) {
      return 200;
    }
    return errors.get("username").startsWith("registrationAction") ? 409 : 400;
  }

  private JSONObject forgotPassword(String username, String email) throws Exception {
    String code = null;
    Store.Account account = null;
    if (username != null && !username.isEmpty()) {
      account = service.store.find(username);
      code = "forgotPasswordAction.identifier.username";
    } else if (email != null && !email.isEmpty()) {
      account = service.store.findByEmail(email);
      code = "forgotPasswordAction.identifier.email";
    } else {
      code = "forgotPasswordAction.identifier";
    }
    if (account != null && !account.active) {
      code = username != null ? "forgotPasswordAction.deactive.username" : "forgotPasswordAction.deactive.email";
    } else if (account != null) {
      synchronized (account) {
        if (account.resetMailsSent >= 5) {
          code = "forgotPasswordAction.tooManyTrys";
        } else {
          // Only this count changes: the stub mails nothing, whereas the real service's
          // forgot-password action sends a reset link to the account's email address.
          account.resetMailsSent++;
          return new JSONObject().put("success", true);
        }
      }
    }
    return new JSONObject().put("success", false)
        .put("errors", new JSONArray().put(new JSONObject().put("code", code)));
  }

  /** /shard/{shard}/note/{guid}?render=enml and /shard/{shard}/res/{guid}, with Cookie auth={token}. */
  private void content(HttpExchange ex, String path) throws IOException {
    String token = null;
    String cookie = ex.getRequestHeaders().getFirst("Cookie");
    if (cookie != null) {
      for (String part : cookie.split(";")) {
        if (part.trim().startsWith("auth=")) {
          token = part.trim().substring(5);
        }
      }
    }
    Store.Account account;
    try {
      account = service.store.check(token);
    } catch (EDAMUserException e) {
      NoteService.send(ex, 403, "text/plain", new byte[0]);
      return;
    }
    String[] parts = path.split("/");
    if (parts.length != 5) {
      NoteService.send(ex, 404, "text/plain", new byte[0]);
      return;
    }
    Store.Data data = account.data;
    synchronized (data) {
      if (parts[3].equals("note") && data.noteContent.containsKey(parts[4])) {
        NoteService.send(ex, 200, "text/xml", data.noteContent.get(parts[4]).getBytes(StandardCharsets.UTF_8));
        return;
      }
      Resource res = data.resources.get(parts[4]);
      if (parts[3].equals("res") && res != null && res.getData() != null && res.getData().getBody() != null) {
        NoteService.send(ex, 200, res.getMime() == null ? "application/octet-stream" : res.getMime(), res.getData().getBody());
        return;
      }
    }
    NoteService.send(ex, 404, "text/plain", new byte[0]);
  }

  private static void json(HttpExchange ex, JSONObject body) throws IOException {
    NoteService.send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
  }

  static byte[] md5(String s) throws Exception {
    return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
  }

  static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
