/*
 * Every write path of Writer ends in write(char[], int, int). That method forwards the chars to
 * the wrapped writer first, then updates the digest and the count. flush and close only pass
 * through.
 */
package com.evernote.client.util;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A Writer that keeps the MD5 hash and byte length (UTF-8) of what passes through it. */
public class ContentStream extends Writer {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final Writer out;
  private final MessageDigest md5;
  private long length;
  private byte[] hash;

  public ContentStream(Writer out) throws NoSuchAlgorithmException {
    this.out = out;
    this.md5 = MessageDigest.getInstance("MD5");
  }

  @Override
  public void write(char[] buf, int off, int len) throws IOException {
    out.write(buf, off, len);
    byte[] bytes = new String(buf, off, len).getBytes(UTF8);
    md5.update(bytes);
    // The count is in encoded bytes, not chars: writing "é" adds 1 char but 2 bytes.
    length += bytes.length;
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  /** The MD5 of everything written; ends the hashing. */
  public byte[] getHash() {
    // MessageDigest.digest resets the digest, so the first result is cached and returned on every
    // later call; writes made after that don't change it.
    if (hash == null) hash = md5.digest();
    return hash;
  }

  public long getLength() {
    return length;
  }

  public long getSize() {
    return length;
  }
}
