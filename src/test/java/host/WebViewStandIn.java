/*
 * Each loadUrl takes a new number from the load counter. Its start and finish callbacks are posted
 * to the main looper and run only while that number is still the latest, so a later loadUrl or
 * stopLoading silences them. The body is read on a daemon thread and reduced to plain text, which
 * text(View) hands to the screen print.
 */
package host;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web view engine for the start (host.Start), a plain one: an http(s) URL given to loadUrl is
 * fetched, then the client hears onPageStarted and onPageFinished (onReceivedError before it when the fetch
 * fails), and the page's text is what the screen print shows. It runs no script: a javascript: URL does
 * nothing. (Robolectric's WebView fetches nothing and calls no client back.)
 */
@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {
  @RealObject WebView view;
  volatile String text = "";
  /**
   * Bumped by every http(s) or other non-script load and by stopLoading; each posted callback
   * compares its own number with it.
   */
  volatile int loads;

  /** The page text of a web view, for the screen print ("" for other views). */
  static String text(View v) {
    return v instanceof WebView ? ((WebViewStandIn) Shadow.extract(v)).text : "";
  }

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> headers) {
    super.loadUrl(url, headers);
    // Returns before the bump, so a script URL neither cancels a pending page nor clears its text.
    if (url.startsWith("javascript:")) return;
    int load = ++loads;
    text = "";
    // Other schemes still cancel earlier loads, since loads was already bumped, but they call no
    // client back and leave the text empty.
    if (!url.startsWith("http://") && !url.startsWith("https://")) return;
    Handler main = new Handler(Looper.getMainLooper());
    main.post(() -> {
      if (load == loads) client().onPageStarted(view, url, null);
    });
    Thread fetch = new Thread(() -> {
      String page = null;
      String description = null;
      try {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (headers != null) headers.forEach(c::setRequestProperty);
        // the device trusts what the process's default TLS context trusts (the stand-in note service's certificate)
        if (c instanceof HttpsURLConnection) ((HttpsURLConnection) c).setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        // An error status still counts as loaded: its body becomes the text and no onReceivedError
        // is sent; a null error stream gives empty text.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // A missing content type gives "null" here, so the body is kept as raw text.
        if (String.valueOf(c.getContentType()).contains("html")) {
          // Drops whole head, script and style elements, case-insensitive and across lines, whose
          // contents Html.fromHtml would otherwise leave as text.
          page = Html.fromHtml(page.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "")).toString();
        }
      } catch (Exception e) {
        // Any failure leaves page null, which the posted step reports through onReceivedError with
        // this string as description.
        description = String.valueOf(e);
      }
      String loaded = page;
      String why = description;
      main.post(() -> {
        if (load != loads) return; // stopped, or another page asked for
        if (loaded == null) client().onReceivedError(view, WebViewClient.ERROR_CONNECT, why, url);
        else text = loaded.replaceAll("\\s+", " ").trim();
        client().onPageFinished(view, url);
      });
    }, "WebViewStandIn");
    // Daemon, so a fetch waiting out its ten-second timeouts does not keep the JVM alive.
    fetch.setDaemon(true);
    fetch.start();
  }

  @Implementation
  protected void stopLoading() {
    // Drops pending callbacks only: the fetch still runs, its result is discarded, and the current
    // text stays.
    loads++;
  }

  WebViewClient client() {
    // A fresh default client stands in when none is set, so the callbacks above need no null
    // check.
    return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
  }
}
