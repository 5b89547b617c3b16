/*
 * Shortens a long URL by calling the Bit.ly v3 shorten endpoint with the session's shared HTTP
 * client and pulling data.url out of the JSON reply. shortenUrl builds the GET request,
 * readResponseBody collects the body as one string, and parseUrl returns the URL only when
 * isOkResponse sees status_code 200 and status_txt OK.
 */
package com.evernote.util;

import android.util.Log;

import com.evernote.client.session.SessionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public final class Bitly {

    /**
     * Shorten a url request through Bit.ly.
     * Throws if the connection does not succeed; returns null if the response is not OK or cannot be parsed.
     *
     * @return the short url, or null
     */
    @SneakyThrows
    public static String shortenUrl(String oldUrl) {

        Log.d("Bitly", "requestUrl=" + oldUrl);

        String shortUrl = null;

        // The base address comes from AppConfig, and the long URL is URL-encoded so its own query
        // characters stay inside the longUrl parameter.
        final String requestUrl = com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.BITLY_URL) + "/v3/shorten?format=json" + "&login=" + "example_user" + "&apiKey=" + "YOUR_BITLY_API_KEY" + "&longUrl=" + URLEncoder.encode(oldUrl);

        // json response carries status_code, status_txt and data.url

        final HttpGet bitlyRequest = new HttpGet(requestUrl);
        String json = null;
        // Only JSONException is caught here, and it yields null; I/O failures from execute or from
        // reading the body escape unchecked through @SneakyThrows.
        try {
            HttpResponse resp = SessionManager.getInstance().getFactory().getHttpClient().execute(bitlyRequest);
            json = readResponseBody(resp);
            shortUrl = parseUrl(json);
        } catch (JSONException ex) {
            Log.e("Bitly", "Error - json=" + json, ex);
        }

        return shortUrl;
    }

    @SneakyThrows
    private static String readResponseBody(HttpResponse response) {
        if (response != null) {
            InputStream is;
            BufferedReader reader;
            is = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are appended without their line breaks, which the JSON parse does not need.
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            } while (true);

            return sb.toString();
        }
        return null;
    }

    private static String parseUrl(String json) throws JSONException {
        String url = null;
        JSONObject obj;
        JSONObject data;

        obj = new JSONObject(json);
        // Example: {"status_code":200,"status_txt":"ok","data":{"url":...}} passes the check,
        // because the text comparison ignores case, and the value of data.url is returned; a
        // status_code of 500 returns null without data being read.
        if (isOkResponse(obj)) {
            data = obj.getJSONObject("data");
            if (data != null) {
                url = data.getString("url");
            } else {
                Log.w("Bitly", "response data is null");
            }
        }

        return url;
    }

    private static boolean isOkResponse(JSONObject obj) throws JSONException {

        // check status_code

        int statusCode = obj.getInt("status_code");
        // getInt and getString throw JSONException when a field is missing, and shortenUrl turns
        // that into a null result.
        if (statusCode != 200) {
            Log.w("Bitly", "isOKResponse - NOT OK -  status_code=" + statusCode);
            return false;
        }

        // check status_txt should be "OK"
        String statusTxt = obj.getString("status_txt");
        if ("OK".equalsIgnoreCase(statusTxt)) {
            return true;
        }

        Log.w("Bitly", "isOKResponse - NOT OK -  status_txt=" + statusTxt);

        return false;
    }

}
