/*
 * Tests the set-tracking and equality of Note. A usn set to 0 counts as set and makes the note
 * unequal to a fresh one until it is unset. Two notes with the same guid and equal hash arrays are
 * equal and have equal hash codes, until one of them gains attributes.
 */
package com.evernote.edam.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {
  @Test
  public void zeroSetDiffersFromUnset() {
    Note set = new Note().setUpdateSequenceNum(0);
    Note unset = new Note();
    assertTrue(set.isSetUpdateSequenceNum());
    assertNotEquals(set, unset);
    set.unsetUpdateSequenceNum();
    assertEquals(set, unset);
  }

  @Test
  public void equalContentIsEqualWhateverTheInstance() {
    // The two notes hold separate array instances, so equality compares array contents, not
    // references.
    Note a = new Note().setGuid("g").setContentHash(new byte[] {1, 2});
    Note b = new Note().setGuid("g").setContentHash(new byte[] {1, 2});
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    b.setAttributes(new NoteAttributes().setPlaceName("x"));
    assertNotEquals(a, b);
  }
}
