/*
 * Checks that FieldPathSetter walks a slash-separated path over a Note's fields, creating missing
 * nested structs, converting text to the field's type, and unsetting the field when the value is
 * null.
 */
package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evernote.edam.type.Note;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldPathSetterTest {
  private final PrintStream out = new PrintStream(new ByteArrayOutputStream());

  @Test
  public void pathCreatesMissingStructAndSetsLeafFromMetadata() throws Exception {
    Note note = new Note();
    FieldPathSetter.setFieldByPath(out, "Attributes/PlaceName", note, "Corner Cafe");
    FieldPathSetter.setFieldByPath(out, "updateSequenceNum", note, "42");
    assertEquals("Corner Cafe", note.getAttributes().getPlaceName());
    assertEquals(42, note.getUpdateSequenceNum());
  }

  @Test
  public void nullValueUnsetsField() throws Exception {
    Note note = new Note().setUpdateSequenceNum(7);
    // The all-lowercase path still finds updateSequenceNum, so field names match regardless of
    // case.
    FieldPathSetter.setFieldByPath(out, "updatesequencenum", note, null);
    assertFalse(note.isSetUpdateSequenceNum());
  }

  @Test
  public void compactDateTimeSetsCreatedToTheWholeSecond() throws Exception {
    Note note = new Note();
    // The compact form is the date, then a T, then hours, minutes and seconds.
    FieldPathSetter.setFieldByPath(out, "created", note, "20120102T030405");
    Calendar expected = Calendar.getInstance();
    // clear() zeroes every field, milliseconds included, so the expected instant is exactly the
    // whole second in the default time zone.
    expected.clear();
    expected.set(2012, Calendar.JANUARY, 2, 3, 4, 5);
    assertEquals(expected.getTimeInMillis(), note.getCreated());
  }
}
