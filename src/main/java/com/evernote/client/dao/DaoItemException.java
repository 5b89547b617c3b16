/*
 * Same fields and message as ClientException; only the type marks the failure as per item.
 */
package com.evernote.client.dao;

/**
 * A failure that concerns one item only; sync skips that item and goes on.
 */
public class DaoItemException extends ClientException {

  public DaoItemException(String parameter, String key) {
    super(parameter, key);
  }
}
