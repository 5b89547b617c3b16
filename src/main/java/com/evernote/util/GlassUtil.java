package com.evernote.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import a.b.b_2;
import a.b.c;

/** Hands a recipe to the Glass companion app (ViewRecipeFragment's "glass" menu item). */
public final class GlassUtil {
  private static final b_2 LOG = c.a(GlassUtil.class);
  static final String COMPANION_PACKAGE = "com.google.glass.companion";

  private GlassUtil() {}

  /** Called before the menu shows; nothing is cached here, the companion is looked up on each send. */
  public static void refreshState() {
  }

  /** item: the opened note or the pending clip (their types are the recipes screens'). */
  public static void sendToGlass(Activity activity, Object item) {
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setPackage(COMPANION_PACKAGE);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_TEXT, String.valueOf(item));
    try {
      activity.startActivity(send);
    } catch (ActivityNotFoundException e) {
      LOG.c("no Glass companion app", e);
    }
  }
}
