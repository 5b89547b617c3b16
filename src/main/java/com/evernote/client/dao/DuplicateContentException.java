/*
 * Adds no fields; its type alone marks the duplicate case among ClientExceptions.
 */
package com.evernote.client.dao;

/**
 * Content already stored under the same key.
 */
public class DuplicateContentException extends ClientException {

  public DuplicateContentException(String parameter, String key) {
    super(parameter, key);
  }
}
