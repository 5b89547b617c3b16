package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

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
    View right = tutorial.findViewById(R.id.arrow_right);
    right.performClick();
    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.arrow_left).getVisibility());
    tutorial.findViewById(R.id.arrow_left).performClick(); // back on the first page: no left arrow
    assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.arrow_left).getVisibility());
    right.performClick();
    right.performClick();
    right.performClick();
    assertEquals(View.INVISIBLE, right.getVisibility()); // the last of the four pages: no right arrow
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(tutorial.isFinishing());
  }
}
