/*
 * An immutable record of a resource body written to a file: its hash, the file, and the byte count
 * held as an int.
 */
package com.evernote.client.dao2;

import java.io.File;

/**
 * A resource body written to its file: the MD5 hash, the file and the byte count.
 */
public final class StoredFile {
  private final byte[] hash;
  private final File file;
  private final int length;

  public StoredFile(byte[] hash, File file, int length) {
    this.hash = hash;
    this.file = file;
    this.length = length;
  }

  public byte[] getHash() {
    return hash;
  }

  public File getFile() {
    return file;
  }

  public int getLength() {
    return length;
  }
}
