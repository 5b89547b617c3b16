/*
 * Holds an AutoUpdater and hands out a fresh XmlPullParser from a new XmlPullParserFactory on
 * every newParser call.
 */
package com.evernote.common.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Makes the parser for an update XML read by an AutoUpdater. */
final class ReleaseParserFactory {
  private final AutoUpdater updater;

  ReleaseParserFactory(AutoUpdater updater) {
    this.updater = updater;
  }

  XmlPullParser newParser() throws XmlPullParserException {
    return XmlPullParserFactory.newInstance().newPullParser();
  }
}
