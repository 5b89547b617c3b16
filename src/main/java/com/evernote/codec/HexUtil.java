/*
 * Byte and text helpers: hex encoding and decoding, UTF-8 conversion through ByteBuffers, and an
 * MD5 digest that wraps the checked missing-algorithm error in CryptoException.
 */
package com.evernote.codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

public final class HexUtil {

  public static final Charset UTF8 = Charset.forName("UTF-8");

  public static final Charset DEFAULT_CHARSET = UTF8;

  private static final ConcurrentHashMap digestCache = new ConcurrentHashMap();

  private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
				'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  public static String toHex(byte[] raw) {
    return bytesToHex(raw);
  }

  public static String bytesToHex(byte[] bytes) {
    final StringBuilder hex = new StringBuilder();

    // Masking with 0xFF turns negative bytes into 0..255, and values below 16 get a leading zero,
    // so each byte yields two lowercase digits: 10 gives "0a" and -1 gives "ff".
    for (byte b : bytes) {
      int i = b & 0xFF;
      if (i < 0x10) {
        hex.append('0');
      }

      hex.append(Integer.toHexString(i));
    }

    return hex.toString();
  }

  public static byte[] fromHex(String s) {
    // Input is read two characters at a time, in either case. An odd trailing character is
    // ignored, so "abc" yields the single byte 0xAB.
    byte[] bytes = new byte[s.length() / 2];

    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }

    return bytes;
  }

  private static byte[] toUtf8Bytes(String s) {
    return encode(s, DEFAULT_CHARSET);
  }

  private static byte[] encode(String s, Charset charset) {
    if (s == null) {
      return null;
    }

    // The encoded buffer's remaining bytes are copied into an array of exactly that length.
    ByteBuffer bb = charset.encode(s);
    byte[] b = new byte[bb.remaining()];
    bb.get(b, 0, b.length);

    return b;
  }

  public static String decodeUtf8(byte[] b) {
    return decode(b, DEFAULT_CHARSET);
  }

  private static String decode(byte[] b, Charset charset) {
    if (b == null) {
      return null;
    }

    return charset.decode(ByteBuffer.wrap(b)).toString();
  }

  public static byte[] md5(byte[] bytes) {
	  try
      {
          // Each call gets its own MessageDigest instance.
          MessageDigest md = MessageDigest.getInstance("MD5");
          return md.digest(bytes);
      }
      catch( NoSuchAlgorithmException e )
      {
          throw new CryptoException( "MD5 not supported", e );
      }
  }

  public static byte[] md5Twice(String string) {
    return md5(toUtf8Bytes(string));
  }
}
