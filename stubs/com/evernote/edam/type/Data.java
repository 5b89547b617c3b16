// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Only Serializable here, while the generated Thrift class also implements TBase with read, write
 * and deepCopy.
 */
public class Data implements Serializable {
  private byte[] bodyHash;
  private int size;
  private boolean sizeIsSet;
  private byte[] body;

  public Data() {
  }

  public byte[] getBodyHash() {
    return this.bodyHash;
  }

  public Data setBodyHash(byte[] bodyHash) {
    this.bodyHash = bodyHash;
    return this;
  }

  public boolean isSetBodyHash() {
    return this.bodyHash != null;
  }

  public void unsetBodyHash() {
    this.bodyHash = null;
  }

  public int getSize() {
    return this.size;
  }

  public Data setSize(int size) {
    this.size = size;
    this.sizeIsSet = true;
    return this;
  }

  public boolean isSetSize() {
    return this.sizeIsSet;
  }

  public void unsetSize() {
    this.sizeIsSet = false;
  }

  public byte[] getBody() {
    return this.body;
  }

  public Data setBody(byte[] body) {
    this.body = body;
    return this;
  }

  public boolean isSetBody() {
    return this.body != null;
  }

  public void unsetBody() {
    this.body = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Data)) {
      return false;
    }
    Data that = (Data) o;
    return (Arrays.equals(bodyHash, that.bodyHash))
        && (sizeIsSet == that.sizeIsSet && (!sizeIsSet || size == that.size))
        && (Arrays.equals(body, that.body));
  }

  @Override
  public int hashCode() {
    return Objects.hash(Arrays.hashCode(bodyHash), sizeIsSet ? size : null, Arrays.hashCode(body));
  }
}
