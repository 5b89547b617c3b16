// Stands in for the note service's storage: accounts, auth tokens and each user's notebooks, notes,
// tags and resources, all stamped with the user's update count (USN).
package standin.noteservice;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Accounting;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps accounts and sessions in memory behind synchronized methods: createAccount stores a salted
 * SHA-256 hash and a default notebook, authenticate checks the name, the password, the active flag
 * and then password expiry before opening a session, and check maps a token back to its account.
 * An account with a one-time code gets a pending session of fifteen minutes that only
 * completeTwoFactor can trade for a full one, and check refuses pending tokens. Each Data numbers
 * its own changes through nextUsn.
 */
final class Store {

  static final long TOKEN_LIFETIME = 365L * 24 * 3600 * 1000;
  static final long TWO_FACTOR_LIFETIME = 15L * 60 * 1000;
  static final long UPLOAD_LIMIT = 60L * 1024 * 1024;
  private static final Pattern USERNAME = Pattern.compile("^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$");
  private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

  private final SecureRandom random = new SecureRandom();
  private final Map<String, Account> byName = new HashMap<String, Account>();
  private final Map<String, Session> sessions = new HashMap<String, Session>();
  private int nextId = 1;

  static final class Account {
    int id;
    String username;
    String email;
    byte[] salt;
    byte[] passwordHash;
    boolean active = true;
    int resetMailsSent;
    String oneTimeCode;
    String codeHint;
    boolean passwordExpired;
    final Data data = new Data();
  }

  static final class Session {
    String token;
    Account account;
    long expiration;
    boolean pending;
  }

  /** One user's account content, each entity keyed by guid and stamped with the USN of its last change. */
  static final class Data {
    int updateCount;
    long uploaded;
    long uploadLimitEnd;
    int sessionsReported;
    final Map<String, Notebook> notebooks = new LinkedHashMap<String, Notebook>();
    final Map<String, Tag> tags = new LinkedHashMap<String, Tag>();
    final Map<String, Note> notes = new LinkedHashMap<String, Note>();
    final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    final Map<String, String> noteContent = new HashMap<String, String>();
    final Map<String, String> shareKeys = new HashMap<String, String>();
    final List<String> outbox = new ArrayList<String>();

    int nextUsn() {
      return ++updateCount;
    }

    /** The bytes uploaded this month: a new month starts again from none. */
    long uploadedThisMonth() {
      if (System.currentTimeMillis() >= uploadLimitEnd) {
        uploaded = 0;
        uploadLimitEnd = monthEnd();
      }
      return uploaded;
    }
  }

  synchronized Map<String, String> validateNewAccount(String username, String email, String password) {
    Map<String, String> errors = new LinkedHashMap<String, String>();
    check(errors, "email", email, 6, 255, email != null && EMAIL.matcher(email).matches());
    check(errors, "username", username, 1, 64, username != null && USERNAME.matcher(username.toLowerCase(Locale.US)).matches());
    check(errors, "password", password, 6, 64, password != null && password.trim().equals(password));
    if (!errors.containsKey("username") && byName.containsKey(username.toLowerCase(Locale.US))) {
      errors.put("username", "registrationAction.username.conflict");
    }
    if (!errors.containsKey("email") && findByEmail(email) != null) {
      errors.put("email", "registrationAction.email.conflict");
    }
    return errors;
  }

  private static void check(Map<String, String> errors, String field, String value, int min, int max, boolean format) {
    if (value == null || value.isEmpty()) {
      errors.put(field, "validation.required.valueNotPresent");
    } else if (value.length() < min) {
      errors.put(field, "validation.minlength.valueTooShort");
    } else if (value.length() > max) {
      errors.put(field, "validation.maxlength.valueTooLong");
    } else if (!format) {
      errors.put(field, "validation.mask.valueDoesNotMatch");
    }
  }

  synchronized Account createAccount(String username, String email, String password) {
    Account a = new Account();
    a.id = nextId++;
    a.username = username.toLowerCase(Locale.US);
    a.email = email;
    a.salt = new byte[16];
    random.nextBytes(a.salt);
    a.passwordHash = hash(a.salt, password);
    byName.put(a.username, a);
    // the service gives every new account its default notebook
    Notebook nb = new Notebook().setGuid(java.util.UUID.randomUUID().toString()).setName(a.username + "'s notebook")
        .setDefaultNotebook(true).setUpdateSequenceNum(a.data.nextUsn());
    a.data.notebooks.put(nb.getGuid(), nb);
    return a;
  }

  synchronized Account find(String username) {
    return username == null ? null : byName.get(username.toLowerCase(Locale.US));
  }

  synchronized Account findByEmail(String email) {
    for (Account a : byName.values()) {
      if (a.email != null && a.email.equalsIgnoreCase(email)) {
        return a;
      }
    }
    return null;
  }

  /** Checks the credentials and opens a session; throws INVALID_AUTH naming the wrong field. */
  synchronized Session authenticate(String username, String password) throws EDAMUserException {
    Account a = find(username);
    if (a == null) {
      throw invalid(EDAMErrorCode.INVALID_AUTH, "username");
    }
    if (password == null || !MessageDigest.isEqual(a.passwordHash, hash(a.salt, password))) {
      throw invalid(EDAMErrorCode.INVALID_AUTH, "password");
    }
    if (!a.active) {
      throw invalid(EDAMErrorCode.PERMISSION_DENIED, "User.active");
    }
    if (a.passwordExpired) {
      throw invalid(EDAMErrorCode.AUTH_EXPIRED, "password");
    }
    Session s = open(a, a.oneTimeCode != null ? TWO_FACTOR_LIFETIME : TOKEN_LIFETIME);
    s.pending = a.oneTimeCode != null;
    return s;
  }

  /** Ends a session that waits for its second factor: the right code opens a full one. */
  synchronized Session completeTwoFactor(String token, String code) throws EDAMUserException {
    Session pending = token == null ? null : sessions.get(token);
    if (pending == null || !pending.pending) {
      throw invalid(EDAMErrorCode.INVALID_AUTH, "authenticationToken");
    }
    if (pending.expiration <= System.currentTimeMillis()) {
      throw invalid(EDAMErrorCode.AUTH_EXPIRED, "authenticationToken");
    }
    if (!pending.account.oneTimeCode.equals(code)) {
      throw invalid(EDAMErrorCode.INVALID_AUTH, "oneTimeCode");
    }
    sessions.remove(token);
    return open(pending.account, TOKEN_LIFETIME);
  }

  private Session open(Account a, long lifetime) {
    byte[] bytes = new byte[20];
    random.nextBytes(bytes);
    // The token holds only the shard, the account id in hex and 40 random hex digits from 20
    // bytes, so its expiry exists only in the sessions map.
    StringBuilder token = new StringBuilder("S=s1:U=" + Integer.toHexString(a.id) + ":H=");
    for (byte b : bytes) {
      token.append(String.format("%02x", b));
    }
    Session s = new Session();
    s.account = a;
    s.expiration = System.currentTimeMillis() + lifetime;
    sessions.put(token.toString(), s);
    s.token = token.toString();
    return s;
  }

  /** The account of a valid token; throws AUTH_EXPIRED or INVALID_AUTH naming the token. */
  synchronized Account check(String token) throws EDAMUserException {
    Session s = token == null ? null : sessions.get(token);
    if (s == null || s.pending) {
      throw invalid(EDAMErrorCode.INVALID_AUTH, "authenticationToken");
    }
    if (s.expiration <= System.currentTimeMillis()) {
      throw invalid(EDAMErrorCode.AUTH_EXPIRED, "authenticationToken");
    }
    if (s.account.passwordExpired) {
      throw invalid(EDAMErrorCode.AUTH_EXPIRED, "password");
    }
    return s.account;
  }

  /** Ends every session of the user now; their tokens then answer AUTH_EXPIRED. */
  synchronized void expireSessions(String username) {
    for (Session s : sessions.values()) {
      if (s.account.username.equalsIgnoreCase(username)) {
        s.expiration = System.currentTimeMillis();
      }
    }
  }

  static User userOf(Account a) {
    return new User().setId(a.id).setUsername(a.username).setEmail(a.email).setShardId("s1")
        .setAccounting(new Accounting().setUploadLimit(UPLOAD_LIMIT).setUploadLimitEnd(monthEnd()));
  }

  /** The end of the current month (the start of the next), when the monthly upload limit starts again. */
  static long monthEnd() {
    Calendar c = Calendar.getInstance();
    // Example: on any day of March this gives midnight of April 1 in the local time zone, and for
    // December the add rolls over into January of the next year.
    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
    c.set(Calendar.MILLISECOND, 0);
    c.add(Calendar.MONTH, 1);
    return c.getTimeInMillis();
  }

  static EDAMUserException invalid(EDAMErrorCode code, String parameter) {
    return new EDAMUserException(code).setParameter(parameter);
  }

  private static byte[] hash(byte[] salt, String password) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(salt);
      return md.digest(password.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
