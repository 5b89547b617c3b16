/*
 * Opens the app's settings screen, triggers the SendLog preference and inspects the zip attached
 * to the share intent it starts. First it marks external storage as mounted and registers an
 * account whose data directory is a temp folder. It also puts one text file and one image in that
 * folder's .logs directory, so the archive shows which files are picked up.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.Food;
import com.evernote.food.FoodPreferenceActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings -> Send log: the archive holds a fresh log file and the text files left from earlier runs, nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class LogArchiveTest {

  @Test
  public void sendLogZipsTheNewLogAndOlderTextFilesOnly() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File dataDir = Files.createTempDirectory("logs").toFile();
    AccountManager2.getInstance().addAccount(new LoginInfo(false, "cook", "token", "localhost",
        dataDir.getPath(), "logs" + System.nanoTime(), 443));
    File logDir = new File(dataDir, ".logs");
    logDir.mkdir();
    Files.write(new File(logDir, "earlier.txt").toPath(), "yesterday".getBytes("UTF-8"));
    // A non-text file that must not appear in the archive.
    Files.write(new File(logDir, "photo.jpg").toPath(), new byte[] {1, 2, 3});

    PreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    // Calls the preference click handler directly with the SendLog preference, as a tap on that
    // row would.
    settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("SendLog"));
    Intent chooser = null;
    // The archive is built asynchronously, so the loop sleeps and idles up to 200 times, about ten
    // seconds, until an activity has been started.
    for (int i = 0; i < 200 && chooser == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The started intent is a chooser; the send intent it wraps carries the zip's Uri as
    // EXTRA_STREAM, whose path is opened here as a file.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    Set<String> names = new TreeSet<String>();
    String log;
    try (ZipFile archive = new ZipFile(zip)) {
      for (ZipEntry entry : java.util.Collections.list(archive.entries())) {
        names.add(entry.getName());
      }
      // The fresh log is stored as logFile.txt, and its text is read before the archive is closed.
      log = new String(archive.getInputStream(archive.getEntry("logFile.txt")).readAllBytes(), "UTF-8");
    }
    // TreeSet sorts the names so the check does not depend on zip entry order; photo.jpg is
    // absent.
    assertEquals("[earlier.txt, logFile.txt]", names.toString());
    // The log must include the line naming the signed-in user; the whole log text serves as the
    // failure message.
    assertTrue(log, log.contains("Evernote username: cook"));
  }
}
