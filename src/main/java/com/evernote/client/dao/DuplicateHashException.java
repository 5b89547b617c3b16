/*
 * Builds the parameter from the hash in hex via HexUtil and the key from the row id, so the
 * message reads "Resource.data.hash <hex>=<id>".
 */
package com.evernote.client.dao;

import com.evernote.codec.HexUtil;

/**
 * The note already has a resource with this hash; the key is that resource's row id.
 */
public class DuplicateHashException extends ClientException {

  public DuplicateHashException(long id, byte[] hash) {
    super("Resource.data.hash " + HexUtil.toHex(hash), Long.toString(id));
  }
}
