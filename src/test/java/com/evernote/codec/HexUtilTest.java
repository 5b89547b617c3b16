/*
 * Tests HexUtil's md5Twice digest and its hex conversion in both directions, and checks that
 * ContentStream passes text through to its writer while counting and hashing the UTF-8 bytes.
 */
package com.evernote.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evernote.client.util.ContentStream;

import java.io.StringWriter;

import org.junit.Test;

public class HexUtilTest {
  @Test
  public void md5OfTextInHexAndBack() {
    byte[] md5 = HexUtil.md5Twice("abc");
    assertEquals("900150983cd24fb0d6963f7d28e17f72", HexUtil.toHex(md5));
    // fromHex accepts upper-case digits and returns the same bytes that produced the lower-case
    // output of toHex.
    assertArrayEquals(md5, HexUtil.fromHex("900150983CD24FB0D6963F7D28E17F72"));
  }

  @Test
  public void contentStreamHashesAndCountsUtf8Bytes() throws Exception {
    StringWriter out = new StringWriter();
    ContentStream stream = new ContentStream(out);
    stream.write("caf\u00e9 ");
    stream.write("menu");
    stream.close();
    assertEquals("caf\u00e9 menu", out.toString());
    // "café menu" is 9 chars, but é takes two bytes in UTF-8, so the count is 10.
    assertEquals(10, stream.getLength());
    // The hash built across two writes equals md5Twice of the whole text in one pass.
    assertEquals(HexUtil.toHex(HexUtil.md5Twice("caf\u00e9 menu")), HexUtil.toHex(stream.getHash()));
  }
}
