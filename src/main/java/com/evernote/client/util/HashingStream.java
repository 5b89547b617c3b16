/*
 * Wraps an InputStream and feeds each byte that read actually returns into MD5.
 * FilterInputStream.read(byte[]) goes through the overridden range read, so it is hashed too.
 */
package com.evernote.client.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** An InputStream that keeps the MD5 of the bytes read through it. */
public class HashingStream extends FilterInputStream {
  private final MessageDigest md5;
  private byte[] digest;

  public HashingStream(InputStream in) {
    super(in);
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // The checked NoSuchAlgorithmException is turned into an unchecked IllegalStateException, so
      // the constructor declares nothing.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    // The -1 that marks the end of the stream is not hashed.
    if (b >= 0) md5.update((byte) b);
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int n = super.read(buf, off, len);
    if (n > 0) md5.update(buf, off, n);
    return n;
  }

  /** Reads to the end and closes the stream. */
  public void readFully() throws IOException {
    byte[] buf = new byte[8192];
    try {
      while (read(buf, 0, buf.length) >= 0) {
      }
    } finally {
      close();
    }
  }

  public byte[] getDigest() {
    // Cached because digest resets the MessageDigest; the first call fixes the value.
    if (digest == null) digest = md5.digest();
    return digest;
  }
}
