/*
 * Loads a Properties resource on each init and answers lookups from it, though a JVM system
 * property with the same key wins. Keys are enum names lowercased in Locale.US, with a build.
 * prefix or channel and market prefixes added. init must run before getInstance.
 */
package com.evernote.config;

import android.content.Context;

import com.evernote.food.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's settings, read from res/raw/app_config.properties. A system property of the same name
 * overrides a value (the tests point outside addresses at loopback that way).
 */
public final class AppConfig {
  private static AppConfig instance;

  private final Properties props = new Properties();

  private AppConfig(Context context) {
    InputStream in = context.getResources().openRawResource(R.raw.app_config);
    try {
      props.load(in);
    } catch (IOException e) {
      // A resource that can't be read makes init fail with IllegalStateException; the stream is
      // closed either way.
      throw new IllegalStateException("cannot read app settings", e);
    } finally {
      try {
        in.close();
      } catch (IOException ignore) {
      }
    }
  }

  public static synchronized void init(Context context) {
    // Each call replaces the instance. The application context is used when present, otherwise the
    // context given.
    instance = new AppConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }

  public static synchronized AppConfig getInstance() {
    if (instance == null) {
      throw new IllegalStateException("AppConfig.init was not called");
    }
    return instance;
  }

  private String value(String name) {
    return System.getProperty(name, props.getProperty(name));
  }

  private static String name(Enum<?> e) {
    // Locale.US keeps the key the same whatever the device locale; for example, SERVICE_HOST
    // becomes service_host.
    return e.name().toLowerCase(Locale.US);
  }

  public String getString(ConfigKey key) {
    return value(name(key));
  }

  public String get(ConfigKey key) {
    return getString(key);
  }

  public String get(BuildProperty property) {
    return getBuildProperty(property);
  }

  public String getBuildProperty(BuildProperty property) {
    return value("build." + name(property));
  }

  public String getProperty(BuildProperty property) {
    return getBuildProperty(property);
  }

  /** The key's value for the running app in the given channel. */
  public String getProperty(StoreChannel channel, ConfigKey key) {
    // Takes the market from the market_key setting; when that setting is absent, the result is
    // null.
    return getMarketProperty(channel, getMarketKey(), key);
  }

  public String getMarketProperty(StoreChannel channel, MarketKey market, ConfigKey key) {
    if (market == null) return null;
    // Example: PLAY, FOOD and RATE_URI read the key play.food.rate_uri.
    return value(name(channel) + "." + name(market) + "." + name(key));
  }

  public MarketKey getMarketKey() {
    String key = value("market_key");
    // A name that matches no MarketKey makes valueOf throw IllegalArgumentException.
    return key == null ? null : MarketKey.valueOf(key.toUpperCase(Locale.US));
  }

  public boolean isCrashReportingDisabled() {
    // parseBoolean ignores case and treats null, or any text other than true, as false.
    return Boolean.parseBoolean(getString(ConfigKey.CRASH_REPORTING_DISABLED));
  }

  public String getClientName() {
    return getString(ConfigKey.CLIENT_NAME);
  }

  public String getServiceHost() {
    return getString(ConfigKey.SERVICE_HOST);
  }

  public String getConsumerKey() {
    return getString(ConfigKey.CONSUMER_KEY);
  }
}
