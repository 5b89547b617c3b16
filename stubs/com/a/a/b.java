// Stands in for the old Facebook SDK's Facebook class (obfuscated com.a.a.b). The service is a sign-in
// service outside this machine: authorize signs in one local user at once, and feed posts (request
// "me/feed" POST and the "feed" dialog) are kept in this process, readable through posts().
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final List<Bundle> FEED = new ArrayList<Bundle>();
    private static int nextId = 1;

    final String appId;
    String token;
    String[] permissions;

    public b(String appId) {
        this.appId = appId;
    }

    /** The posts made to the feed so far, oldest first. */
    public static synchronized List<Bundle> posts() {
        return new ArrayList<Bundle>(FEED);
    }

    private static synchronized String post(Bundle params) {
        Bundle copy = new Bundle(params);
        String id = "post_" + nextId++;
        copy.putString("post_id", id);
        FEED.add(copy);
        return id;
    }

    public boolean a() {
        return token != null;
    }

    public String[] d() {
        return permissions;
    }

    public void a(Activity activity, String[] perms, d listener) {
        token = "token-" + appId + "-" + System.nanoTime();
        permissions = perms;
        Bundle values = new Bundle();
        values.putString("access_token", token);
        listener.a(values);
    }

    public void a(Activity activity, d listener) {
        a(activity, new String[0], listener);
    }

    /**
     * Empty, unlike the SDK's authorizeCallback, which completes a single sign-on; this stub's
     * authorize never starts one.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Makes no server call and always returns "true", unlike the SDK's logout, which asks the
     * server to expire the session and returns its reply.
     */
    public String a(Context context) throws java.io.IOException {
        token = null;
        permissions = null;
        return "true";
    }

    public void a(Context context, String action, Bundle params, d listener) {
        if (!a()) {
            listener.a(new e("not signed in"));
        } else if (!"feed".equals(action)) {
            listener.a(new a_2("unknown dialog " + action));
        } else {
            Bundle values = new Bundle();
            values.putString("post_id", post(params));
            listener.a(values);
        }
    }

    public String a(String graphPath, Bundle params, String method) throws java.io.IOException {
        if (!a()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"not signed in\"}}";
        }
        if ("me/feed".equals(graphPath) && "POST".equals(method)) {
            return "{\"id\":\"" + post(params) + "\"}";
        }
        return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"unsupported " + graphPath + "\"}}";
    }

    public void e() {
    }
}
