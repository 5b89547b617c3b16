package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.R;
import com.evernote.food.recipes.PendingClip;

/** Sends a recipe (title and page) to the glass companion app, when it is installed. */
public final class GlassUtil {

    static final String GLASS_PACKAGE = "com.google.glass.companion";

    private static Boolean installed;

    private GlassUtil() {
    }

    /** Forgets whether the companion app is installed; the next send looks again. */
    public static synchronized void refreshState() {
        installed = null;
    }

    private static synchronized boolean isInstalled(Context context) {
        if (installed == null) {
            boolean found;
            try {
                context.getPackageManager().getPackageInfo(GLASS_PACKAGE, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                found = false;
            }
            installed = found;
        }
        return installed;
    }

    public static void sendToGlass(Context context, Object recipe) {
        String title = null;
        String url = null;
        if (recipe instanceof ClientNote) {
            ClientNote note = (ClientNote) recipe;
            title = note.getTitle();
            url = note.getAttributes() == null ? null : note.getAttributes().getSourceURL();
        } else if (recipe instanceof PendingClip) {
            title = ((PendingClip) recipe).getTitle();
            url = ((PendingClip) recipe).getUrl();
        }
        if (title == null || !isInstalled(context)) {
            Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(GLASS_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url == null ? title : title + "\n" + url);
        context.startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
