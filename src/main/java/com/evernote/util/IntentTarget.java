package com.evernote.util;

/** What a notification's intent starts. */
public enum IntentTarget {
  ACTIVITY, SERVICE, BROADCAST
}
