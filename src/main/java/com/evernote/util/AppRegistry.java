/*
 * Pairs each app with a numeric id, a package name and a MarketKey. findById turns an id back into
 * its entry by scanning values() in declaration order.
 */
package com.evernote.util;

import com.evernote.config.MarketKey;

/** The maker's apps: id used in broadcasts, package name and market key. */
public enum AppRegistry {
  EVERNOTE(1, "com.evernote", MarketKey.EVERNOTE),
  EVERNOTE_WORLD(2, "com.evernote.world", MarketKey.EVERNOTE_WORLD),
  FOOD(3, "com.evernote.food", MarketKey.FOOD),
  SKITCH(4, "com.evernote.skitch", MarketKey.SKITCH),
  SKITCHDEV(5, "com.evernote.skitch.dev", MarketKey.SKITCHDEV),
  SKITCHBETA(6, "com.evernote.skitch.beta", MarketKey.SKITCHBETA);

  /**
   * id has no getter and is read only by findById. The first constant with a matching id wins, so
   * ids must stay distinct.
   */
  private final int id;
  private final String packageName;
  private final MarketKey marketKey;

  AppRegistry(int id, String packageName, MarketKey marketKey) {
    this.id = id;
    this.packageName = packageName;
    this.marketKey = marketKey;
  }

  public String getPackageName() {
    return packageName;
  }

  public MarketKey getMarketKey() {
    return marketKey;
  }

  /** @throws IllegalArgumentException for an unknown id */
  public static AppRegistry findById(int id) {
    // For example, findById(3) returns FOOD, while findById(0) reaches the throw.
    for (AppRegistry app : values()) {
      if (app.id == id) return app;
    }
    throw new IllegalArgumentException("unknown app id " + id);
  }
}
