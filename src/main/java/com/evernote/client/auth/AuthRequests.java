/*
 * Builds and runs the HTTP requests behind sign-up, username checks, password reset and file
 * download, each against a base URL the caller supplies. The JSON endpoints go through
 * HttpHelper.createPost and executeJson. checkUsername and downloadTo call the client directly,
 * abort the request and rethrow as TTransportException when execution fails with
 * IllegalArgumentException or IOException. The only shared state is the static logger, so the
 * methods can be called in any order.
 */
package com.evernote.client.auth;

import a.b.b_2;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.thrift.transport.TTransportException;
import org.json.JSONObject;

import com.evernote.codec.HexUtil;
import com.evernote.client.http.HttpHelper;

public class AuthRequests
{
  private static final b_2 LOGGER = a.b.c.a(AuthRequests.class);

  /**
   * Fetches the sign-up start data from CreateUserJSON.action and returns the parsed JSON reply.
   */
  static JSONObject initCreateUser(HttpClient client, String baseUrl, String code)
    throws Exception
  {
    String url = baseUrl + "/CreateUserJSON.action";
    HttpPost post = HttpHelper.createPost(url);
    LOGGER.b("Initiating request for " + url);
    // With a null code the POST goes out with no form body at all.
    if (code != null)
    {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("code", code));
      post.setEntity(new UrlEncodedFormEntity(params));
    }
    return HttpHelper.executeJson(client, post);
  }

  /**
   * Submits a new account to baseUrl + path and returns the JSON reply. A code is sent first when
   * present, and terms and create are always added last.
   */
  static JSONObject createUser(HttpClient client, String baseUrl, String path, String email, String username, String password, String captcha, String code, String secret)
    throws Exception
  {
    HttpPost post = HttpHelper.createPost(baseUrl + path);
    ArrayList params = new ArrayList();
    if (code != null)
      params.add(new BasicNameValuePair("code", code));
    params.add(new BasicNameValuePair("email", email));
    params.add(new BasicNameValuePair("username", username));
    params.add(new BasicNameValuePair("password", password));
    // When captcha is null, username must not be null because toLowerCase is called on it. That
    // call uses the default locale.
    if (captcha == null)
      // without a captcha the request is signed with the lower-cased username and the secret
      post.addHeader("S", URLEncoder.encode(HexUtil.toHex(HexUtil.md5Twice(username.toLowerCase() + secret))));
    else
      params.add(new BasicNameValuePair("captcha", captcha));
    params.add(new BasicNameValuePair("terms", "true"));
    params.add(new BasicNameValuePair("create", ""));
    post.setEntity(new UrlEncodedFormEntity(params));
    return HttpHelper.executeJson(client, post);
  }

  /**
   * Streams the body of a GET to out and throws TTransportException on a non-200 status or on an
   * IO failure.
   */
  private static void downloadTo(HttpClient client, String baseUrl, String path, OutputStream out)
    throws TTransportException, IOException
  {
    String url = baseUrl + path;
    HttpGet get = new HttpGet(url);
    Locale locale = Locale.getDefault();
    // Falls back to Locale.US only if the default locale is null.
    Locale language = Locale.US;
    if (locale != null)
      language = locale;
    // Locale.toString yields the underscore form, for example "en_US", not a hyphenated language
    // tag.
    get.addHeader("Accept-Language", language.toString());
    HttpResponse response;
    HttpEntity entity;
    try
    {
      response = client.execute(get);
      entity = response.getEntity();
    }
    catch (IllegalArgumentException e)
    {
      LOGGER.b("Arg exception trying to execute request for " + url + " : " + e.getMessage());
      get.abort();
      throw new TTransportException(e);
    }
    catch (IOException e)
    {
      LOGGER.b("IOException trying to execute request for " + url + " : " + e.getMessage());
      get.abort();
      throw new TTransportException(e);
    }
    int statusCode = response.getStatusLine().getStatusCode();
    // On any other status the body is consumed and discarded; a 404, for example, throws "HTTP
    // Response code: 404".
    if (statusCode != 200)
    {
      if (entity != null)
        entity.consumeContent();
      throw new TTransportException("HTTP Response code: " + String.valueOf(statusCode));
    }
    try
    {
      // Copies in 2048-byte chunks until read returns -1 at end of stream.
      byte[] buffer = new byte[2048];
      InputStream content = response.getEntity().getContent();
      while (true)
      {
        int read = content.read(buffer);
        if (read < 0)
          break;
        // A zero-byte read writes nothing and the loop continues.
        if (read != 0)
          out.write(buffer, 0, read);
      }
      content.close();
    }
    catch (IOException e)
    {
      LOGGER.b("IOException getting entity for " + url + " : " + e.getMessage());
      get.abort();
      throw new TTransportException(e);
    }
    finally
    {
      // Flushes out and releases the entity on both success and failure; a failure while consuming
      // is only logged, so it cannot mask the original exception.
      out.flush();
      if (entity != null)
      {
        try
        {
          entity.consumeContent();
        }
        catch (Exception e)
        {
          LOGGER.c("consumptin error" + e.toString(), e);
        }
      }
    }
  }

  /**
   * Returns the raw HTTP status of the username check without reading the body, leaving the caller
   * to interpret the code.
   */
  static int checkUsername(HttpClient client, String baseUrl, String username)
    throws TTransportException, IOException
  {
    String url = baseUrl + "/RegistrationCheck.action";
    HttpPost post = HttpHelper.createPost(url);
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("username", username));
    params.add(new BasicNameValuePair("checkUsername", "true"));
    post.setEntity(new UrlEncodedFormEntity(params));
    HttpResponse response;
    HttpEntity entity;
    try
    {
      response = client.execute(post);
      entity = response.getEntity();
    }
    catch (IllegalArgumentException e)
    {
      LOGGER.b("Arg exception trying to execute request for " + url + " : " + e.getMessage());
      post.abort();
      throw new TTransportException(e);
    }
    catch (IOException e)
    {
      LOGGER.b("IOException trying to execute request for " + url + " : " + e.getMessage());
      post.abort();
      throw new TTransportException(e);
    }
    int statusCode = response.getStatusLine().getStatusCode();
    // The entity is consumed so the connection can be reused before the status is returned.
    if (entity != null)
      entity.consumeContent();
    return statusCode;
  }

  static JSONObject forgotPassword(HttpClient client, String baseUrl, String username, String email)
    throws Exception
  {
    HttpPost post = HttpHelper.createPost(baseUrl + "/ForgotPasswordJSON.action?sendEmail");
    ArrayList params = new ArrayList();
    // Sends the username when it is non-empty, otherwise the email, never both.
    if (!TextUtils.isEmpty(username))
      params.add(new BasicNameValuePair("username", username));
    else if (!TextUtils.isEmpty(email))
      params.add(new BasicNameValuePair("email", email));
    // If both are empty, the form is posted with no fields.
    post.setEntity(new UrlEncodedFormEntity(params));
    return HttpHelper.executeJson(client, post);
  }

  /**
   * Buffers the whole body in memory. If downloadTo throws, no partial bytes are returned.
   */
  public static byte[] download(HttpClient client, String baseUrl, String path)
    throws TTransportException, IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    downloadTo(client, baseUrl, path, out);
    return out.toByteArray();
  }
}
