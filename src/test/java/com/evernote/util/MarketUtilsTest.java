/*
 * Checks how MarketUtils finds store addresses from the settings that AppConfig.init loads. A rate
 * intent takes its data from the configured value and also records which app it was made for. A
 * lookup with no configured value comes back null until a system property named base.<app>.<key>
 * is set, and then it returns that property.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.evernote.config.AppConfig;
import com.evernote.config.ConfigKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilsTest {
  private Context ctx;

  @Before
  public void setUp() {
    // AppConfig.init runs before each test because MarketUtils reads the settings it loads.
    ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
  }

  @After
  public void tearDown() {
    // System properties belong to the whole JVM, so the value set in the second test is removed
    // here and cannot reach later tests.
    System.clearProperty("base.skitch.rate_uri");
  }

  @Test
  public void rateIntentComesFromTheReleaseChannelOfTheSettings() {
    Intent rate = MarketUtils.getRateIntent(ctx, AppRegistry.FOOD);
    assertEquals("market://details?id=com.evernote.food", rate.getDataString());
    assertEquals(AppRegistry.FOOD, MarketUtils.getCurrentApp());
  }

  @Test
  public void lookupFallsBackToTheBaseChannelAndElseGivesNull() {
    // The property is still unset at this point, so null shows that no other setting supplies the
    // address.
    assertNull(MarketUtils.lookupUrl(ctx, AppRegistry.SKITCH, ConfigKey.RATE_URI));
    System.setProperty("base.skitch.rate_uri", "http://localhost/skitch");
    assertEquals("http://localhost/skitch", MarketUtils.lookupUrl(ctx, AppRegistry.SKITCH, ConfigKey.RATE_URI));
  }
}
