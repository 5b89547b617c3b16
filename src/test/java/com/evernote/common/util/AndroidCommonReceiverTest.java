/*
 * Tests how AndroidCommonReceiver handles the upgrade broadcast. A calling app id of 3 starts a
 * VIEW activity on the market page for com.evernote.food, while ids 1 and 99 start nothing.
 * AppConfig is initialised before each test.
 */
package com.evernote.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.evernote.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AndroidCommonReceiverTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    AppConfig.init(app);
  }

  /**
   * Builds the upgrade action with the calling app id as an int extra.
   */
  private Intent upgrade(int callingAppId) {
    return new Intent("com.evernote.common.ACTION_UPGRADE_BROADCAST").putExtra("EXTRA_CALLING_APP_ID", callingAppId);
  }

  @Test
  public void upgradeBroadcastForThisAppOpensItsMarketPage() {
    new AndroidCommonReceiver().onReceive(app, upgrade(3));
    Intent started = Shadows.shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://details?id=com.evernote.food", started.getDataString());
  }

  @Test
  public void broadcastFromAnotherAppIsIgnored() {
    new AndroidCommonReceiver().onReceive(app, upgrade(1));
    new AndroidCommonReceiver().onReceive(app, upgrade(99));
    // Neither broadcast started any activity.
    assertNull(Shadows.shadowOf(app).getNextStartedActivity());
  }
}
