/*
 * Joins fixed page paths onto a normalised scheme-plus-authority prefix to build service URLs, and
 * recognises incoming URLs by matching those same paths alone.
 */
package com.evernote.util;

import android.net.Uri;

/** The note service's web pages, built from a service host, and recognising them again. */
public final class UrlUtils {
  private static final String TERMS = "/legal/tos.html";
  private static final String PRIVACY = "/legal/privacy.html";
  private static final String CREATE_ACCOUNT = "/Registration.action";
  private static final String AUTH_ERROR = "/AuthError.action";

  private UrlUtils() {}

  /**
   * A null host yields an empty prefix, so callers get a bare path such as /legal/tos.html.
   */
  private static String base(String host) {
    if (host == null) return "";
    if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
    // A host without a scheme gets https, and only the scheme and authority are kept, so any path
    // or query is dropped: "h/x" ends up as scheme https with authority h and no path.
    Uri uri = Uri.parse(host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host);
    return uri.getScheme() + "://" + uri.getEncodedAuthority();
  }

  private static boolean hasPath(String url, String path) {
    // Only the exact path is compared, so scheme, host and query are ignored; a null url never
    // matches.
    return url != null && path.equals(Uri.parse(url).getPath());
  }

  public static String getTermsOfServiceUrl(String host) {
    return base(host) + TERMS;
  }

  public static String getPrivacyPolicyUrl(String host) {
    return base(host) + PRIVACY;
  }

  public static String getWebServiceUrl(String host) {
    return base(host) + "/SetAuthToken.action";
  }

  /** The account page opened when sign-in fails. */
  public static String getAccountUrl(String host, String username) {
    // Uri.encode escapes the username so that characters such as & or spaces cannot break the
    // query.
    return base(host) + AUTH_ERROR + "?username=" + Uri.encode(username);
  }

  public static String getResetPasswordUrl(String host, String username) {
    // Relies on getAccountUrl having already opened the query, which is why this appends with &
    // rather than ?.
    return getAccountUrl(host, username) + "&reset=true";
  }

  public static boolean isCreateAccountUrl(String url) {
    return hasPath(url, CREATE_ACCOUNT);
  }

  public static boolean isTermsOfServiceUrl(String url) {
    return hasPath(url, TERMS);
  }

  public static boolean isPrivacyPolicyUrl(String url) {
    return hasPath(url, PRIVACY);
  }

  public static boolean isAuthErrorUrl(String url) {
    return hasPath(url, AUTH_ERROR);
  }
}
