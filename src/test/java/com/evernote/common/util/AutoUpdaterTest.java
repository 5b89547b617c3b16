package com.evernote.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest {
  private HttpServer server;
  private volatile String xml;
  private Context ctx;

  @Before
  public void setUp() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/update.xml", exchange -> {
      byte[] body = xml.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.setProperty("auto_update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml");
    ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
  }

  @After
  public void tearDown() {
    System.clearProperty("auto_update_url");
    server.stop(0);
  }

  private static String release(int versionCode) {
    return "<releases><release platform=\"android\" versionName=\"9\" versionCode=\"" + versionCode
        + "\" updateUrl=\"http://localhost/food.apk\"/></releases>";
  }

  @Test
  public void newerReleaseInTheUpdateXmlPostsANotification() {
    xml = release(2); // the app is versionCode 1
    assertTrue(AutoUpdater.isAutoUpdateEnabled());
    assertTrue(AutoUpdater.checkAutoUpdate2(ctx, 0));
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, Shadows.shadowOf(nm).size());
    assertFalse(AutoUpdater.isUpdateCheckDue(ctx));
  }

  @Test
  public void sameVersionPostsNothing() {
    xml = release(1);
    assertFalse(AutoUpdater.checkAutoUpdate2(ctx, 0));
  }
}
