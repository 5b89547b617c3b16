/*
 * AppConfig puts a channel's lowercased name first in market keys, as in play.food.rate_uri.
 */
package com.evernote.config;

/** The market channels whose links the settings file holds. */
public enum StoreChannel {
  RELEASE, PLAY, BASE
}
