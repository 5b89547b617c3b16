/*
 * Drives the settings screen in two ways. The legal links must each start a WebActivity whose web
 * view loads exactly the URL carried in the started intent. The update check must compare a
 * versions list, read from a temporary file, against the installed version. The first test signs a
 * user into NoteService through AuthService before opening settings. The second opens a
 * LocalAccount and sets the auto_update_url and hockeyapp.versions system properties, clearing
 * them in finally so later tests in the same JVM do not see them.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.ui.LocalAccount;
import com.evernote.ui.WebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class FoodPreferenceActivityTest {

  @Test
  public void termsOfServiceAndPrivacyPolicyLoadTheirPages() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    NoteService.start(0);
    // The service_host property is set before AuthService is obtained, so the app's client talks
    // to the NoteService just started.
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    NoteService.get().createAccount("reader", "reader@example.com", "secret1");
    AuthService auth = AuthService.getInstance(RuntimeEnvironment.getApplication());
    // Bootstrap profile zero is chosen before login2; the assertion stops the test at once if the
    // account created above cannot sign in.
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    assertTrue(auth.login2("reader", "secret1").success);

    FoodPreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    // Both keys take the same path: the click starts an activity, that intent is replayed into a
    // real WebActivity, and the URL the shadow WebView last loaded must equal the intent's data
    // string.
    for (String key : new String[] { "TERMS_OF_SERVICE", "PrivacyPolicy" }) {
      // The screen argument is null; the test relies on the preference found by key being enough
      // for the click handler.
      settings.onPreferenceTreeClick(null, settings.findPreference(key));
      Intent page = shadowOf(settings).getNextStartedActivity();
      WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
      assertEquals(page.getDataString(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
  }

  @Test
  public void hockeyAppBuildOpensTheUpdateScreenOnlyForAVersionAboveTheInstalledOne() throws Exception {
    // The temporary file is the versions list the check reads, and its contents are rewritten
    // between the two checks.
    File versions = File.createTempFile("versions", ".json");
    System.setProperty("auto_update_url", "HockeyApp");
    System.setProperty("hockeyapp.versions", versions.getPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    LocalAccount.open(new String[0], new String[0][]);
    try {
      FoodPreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
      // A single entry with version 1 equals the installed code, so nothing is newer: the summary
      // becomes no_updates and no activity is started.
      Files.write(versions.toPath(), "[{\"version\":\"1\",\"shortversion\":\"1.0\"}]".getBytes("UTF-8"));
      new UpdateCheckRunnable(settings).run(); // the installed versionCode is 1
      // run() is called directly on the test thread, and idling the main looper lets any posted UI
      // update land before the summary is read.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(settings.getString(R.string.no_updates), settings.checkForUpdatesPreference.getSummary());
      assertEquals(null, shadowOf(settings).getNextStartedActivity());

      // Two newer entries, versions 2 and 3: the update screen must show the highest, built from
      // shortversion 1.2 and version 3 as "Version 1.2 (3)".
      Files.write(versions.toPath(), ("[{\"version\":\"2\",\"shortversion\":\"1.1\",\"timestamp\":0},"
          + "{\"version\":\"3\",\"shortversion\":\"1.2\",\"timestamp\":0}]").getBytes("UTF-8"));
      new UpdateCheckRunnable(settings).run();
      FoodUpdateActivity update = Robolectric.buildActivity(FoodUpdateActivity.class,
          shadowOf(settings).getNextStartedActivity()).setup().get();
      assertEquals("Version 1.2 (3)\n", ((TextView) update.findViewById(R.id.version_label)).getText().toString());
    } finally {
      // The properties and the LocalAccount are undone even on failure, because all of them are
      // global to the test JVM.
      System.clearProperty("auto_update_url");
      System.clearProperty("hockeyapp.versions");
      LocalAccount.close();
    }
  }
}
