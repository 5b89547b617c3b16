/*
 * Dictionary that discards everything put into it. get, put and remove return null, size is 0, and
 * both enumerations are null.
 */
package com.evernote.food.meal;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Stub class of Dictionary used to perform no caching.
 */
final class NullDictionary<K, V> extends Dictionary<K, V>
{
  public V get(Object key)
  {
    return null;
  }

  @Override
  public V put(K key, V value)
  {
    return null;
  }

  @Override
  public V remove(Object key)
  {
    return null;
  }

  @Override
  public int size()
  {
    return 0;
  }

  @Override
  public Enumeration<K> keys()
  {
    return null;
  }

  @Override
  public boolean isEmpty()
  {
    return false;
  }

  @Override
  public Enumeration<V> elements()
  {
    return null;
  }

}
