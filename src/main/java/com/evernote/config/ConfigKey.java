/*
 * AppConfig lowercases each constant's name to form its properties key, so SERVICE_HOST reads
 * service_host.
 */
package com.evernote.config;

/** Keys of the app settings file (res/raw/app_config.properties). */
public enum ConfigKey {
  AUTO_UPDATE_URL, AUTO_UPDATE_PERIOD, PRODUCT_URI, RATE_URI, DIRECT_DOWNLOAD_LOOKUP_URL,
  CLIENT_NAME, SERVICE_HOST, CONSUMER_KEY, CRASH_REPORTING_DISABLED,
  FOURSQUARE_URL, PLACES_URL, BITLY_URL, CLIPPER_SCRIPTS_URL
}
