// Stands in for the note service client library (EDAM Thrift exception), which cannot be had.
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMNotFoundException extends TException {
  private String identifier;
  private String key;

  public EDAMNotFoundException() {
  }

  public EDAMNotFoundException(String identifier, String key) {
    // The message becomes identifier=key, while the library's generated constructor leaves
    // getMessage null.
    super(identifier + "=" + key);
    this.identifier = identifier;
    this.key = key;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getKey() {
    return key;
  }
}
