// Stands in for the old Facebook SDK's SessionStore (obfuscated com.a.a.l): the session in shared preferences.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class l {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
    }

    /**
     * Saves no expiry time, unlike the SDK's SessionStore, and stores the permissions, which the
     * SDK's store does not.
     */
    public static boolean a(b session, Context context) {
        return prefs(context).edit().putString("access_token", session.token)
                .putString("permissions", session.permissions == null ? null : String.join(",", session.permissions))
                .commit();
    }

    public static boolean b(b session, Context context) {
        SharedPreferences p = prefs(context);
        session.token = p.getString("access_token", null);
        String perms = p.getString("permissions", null);
        session.permissions = perms == null ? null : perms.split(",");
        return session.a();
    }

    public static void a(Context context) {
        prefs(context).edit().clear().commit();
    }
}
