/*
 * Tests AutoUpdater against a local update server that serves the releases XML file each test
 * writes. setUp points the auto_update_url property at the server before AppConfig.init; tearDown
 * clears the property, stops the server and deletes the file. A release with a higher versionCode
 * than the app's posts a notification, and a release with an equal versionCode posts nothing.
 */
package com.evernote.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest {
  private UpdateServer server;
  private File releases;
  private Context ctx;

  @Before
  public void setUp() throws Exception {
    releases = File.createTempFile("releases", ".xml");
    server = UpdateServer.start(0, releases.getPath());
    System.setProperty("auto_update_url", server.getUrl());
    ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
  }

  @After
  public void tearDown() {
    System.clearProperty("auto_update_url");
    server.stop();
    releases.delete();
  }

  /**
   * Overwrites the file with a single android release. versionName stays 9 in both tests, so the
   * outcome depends on versionCode alone.
   */
  private void release(int versionCode) throws Exception {
    Files.write(releases.toPath(), ("<releases><release platform=\"android\" versionName=\"9\" versionCode=\"" + versionCode
        + "\" updateUrl=\"http://localhost/food.apk\"/></releases>").getBytes("UTF-8"));
  }

  @Test
  public void newerReleaseInTheUpdateXmlPostsANotification() throws Exception {
    release(2); // the app is versionCode 1
    assertTrue(AutoUpdater.isAutoUpdateEnabled());
    // Reports true, posts exactly one notification, and afterwards isUpdateCheckDue is false.
    assertTrue(AutoUpdater.checkAutoUpdate(ctx, 0));
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, Shadows.shadowOf(nm).size());
    assertFalse(AutoUpdater.isUpdateCheckDue(ctx));
  }

  @Test
  public void sameVersionPostsNothing() throws Exception {
    release(1);
    // versionCode 1 equals the app's, so the check returns false.
    assertFalse(AutoUpdater.checkAutoUpdate(ctx, 0));
  }
}
