/*
 * Declares setting, reading and comparing string keys of stored objects.
 */
package com.evernote.client.dao;

public interface KeyedLookup
{
  void setKey(Object node);

  String getKey(Object node);

  int compareKeys(String a, String b);
}
