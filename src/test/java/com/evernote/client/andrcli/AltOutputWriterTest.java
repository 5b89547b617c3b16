/*
 * Checks that text printed through AltOutputWriter's static methods reaches the TextView set on it
 * once the main looper runs.
 */
package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class AltOutputWriterTest {
  @Test
  public void printsReachTheViewOnTheUiThread() {
    Activity console = Robolectric.buildActivity(Activity.class).setup().get();
    TextView view = new TextView(console);
    console.setContentView(view);
    AltOutputWriter.setView(view);
    AltOutputWriter.println("one");
    AltOutputWriter.printf("%d)", 2);
    AltOutputWriter.flush();
    // The text appears only after idling the main looper, which runs the posted updates.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("one\n2)", view.getText().toString());
    // Clearing the static view keeps later tests from writing into this activity's TextView.
    AltOutputWriter.setView(null);
  }
}
