/*
 * A resource body stored in a file, with the MD5 of its bytes kept next to it. The bytes are read
 * from disk only when asked for.
 */
package com.evernote.client.data.body;

import java.io.File;
import java.nio.file.Files;

import lombok.SneakyThrows;

/** A resource body kept in a file, with the MD5 hash of its bytes. */
public class FileDataBody {
  private final byte[] hash;
  private final File file;

  public FileDataBody(byte[] hash, File file) {
    this.hash = hash;
    this.file = file;
  }

  /** The bytes as they travel to the service. */
  @SneakyThrows
  public byte[] getBytes() {
    // Reads the whole file on every call; @SneakyThrows lets an IOException escape without a
    // throws clause.
    return Files.readAllBytes(file.toPath());
  }
}
