/*
 * Walks the four-page tutorial with its arrow buttons. It checks that the left arrow is hidden on
 * the first page and the right arrow on the last. After the clock is advanced four seconds from
 * the last page, the activity must be finishing.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class TutorialActivityTest {

  @Test
  public void arrowsTurnThePagesAndTheLastPageCloses() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
    // the first page (the first match) pairs the first image with the first caption
    ImageView image = (ImageView) tutorial.findViewById(R.id.image);
    // getCreatedFromResId confirms the image was loaded from the tutorial_1 resource, not merely
    // that some drawable is set.
    assertEquals(R.drawable.tutorial_1, shadowOf(image.getDrawable()).getCreatedFromResId());
    assertEquals(tutorial.getString(R.string.tutorial_title_1),
        ((TextView) tutorial.findViewById(R.id.caption_title)).getText().toString());
    View right = tutorial.findViewById(R.id.arrow_right);
    right.performClick();
    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.arrow_left).getVisibility());
    tutorial.findViewById(R.id.arrow_left).performClick(); // back on the first page: no left arrow
    assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.arrow_left).getVisibility());
    // From the first page, three right clicks go 1→2→3→4, which reaches the last page.
    right.performClick();
    right.performClick();
    right.performClick();
    assertEquals(View.INVISIBLE, right.getVisibility()); // the last of the four pages: no right arrow
    // Finishing is asserted only after idleFor advances the looper clock by 4 s, so a close posted
    // with any delay up to four seconds still satisfies the test.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(tutorial.isFinishing());
  }
}
