/*
 * Checks that the share activity finishes at once without adding a post when the intent has no
 * link. With a full intent, it finishes with RESULT_OK and adds one bundle whose fields mirror the
 * intent extras.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareWithFacebookTest {

  @Test
  public void signsInThenPostsTheFeedDialogAndRefusesAMissingLink() {
    // The size of com.a.a.b.posts() is read first, so every later check looks only at entries
    // added after this point, whatever earlier tests left there.
    int before = com.a.a.b.posts().size();
    Intent noLink = new Intent().putExtra("EXTRA_TITLE", "Ramen");
    ShareWithFacebook refused = Robolectric.buildActivity(ShareWithFacebook.class, noLink).setup().get();
    assertTrue(refused.isFinishing());
    // The size is unchanged, so the missing link stops the activity before anything is added.
    assertEquals(before, com.a.a.b.posts().size());

    Intent intent = new Intent().putExtra("EXTRA_TITLE", "Ramen").putExtra("EXTRA_LINK", "http://127.0.0.1/sh/g/k")
        .putExtra("EXTRA_CAPTION", "Noodle Bar").putExtra("EXTRA_ACTION_TEXT", "Get the app")
        .putExtra("EXTRA_ACTION_LINK", "http://127.0.0.1/app");
    ShareWithFacebook share = Robolectric.buildActivity(ShareWithFacebook.class, intent).setup().get();
    // Running queued main-looper work lets the activity's posted steps finish before its state and
    // the new entry are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(share.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    Bundle post = com.a.a.b.posts().get(before);
    assertEquals("Ramen", post.getString("name"));
    assertEquals("http://127.0.0.1/sh/g/k", post.getString("link"));
    assertEquals("Noodle Bar", post.getString("caption"));
    // The description is a single space even though the intent sends no description extra.
    assertEquals(" ", post.getString("description"));
    // The action text and action link are combined into one array string with single-quoted
    // values.
    assertEquals("[{name:'Get the app',link:'http://127.0.0.1/app'}]", post.getString("actions"));
  }
}
