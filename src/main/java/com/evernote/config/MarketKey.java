/*
 * AppConfig.getMarketKey uppercases the market_key setting and parses it into one of these
 * constants.
 */
package com.evernote.config;

/** Names an app in the market settings. */
public enum MarketKey {
  EVERNOTE, EVERNOTE_WORLD, FOOD, SKITCH, SKITCHDEV, SKITCHBETA
}
