package com.evernote.client.data.body;

import java.io.File;

/** A resource body kept in a file, with the MD5 hash of its bytes. */
public class FileDataBody {
  private final byte[] hash;
  private final File file;

  public FileDataBody(byte[] hash, File file) {
    this.hash = hash;
    this.file = file;
  }
}
