/*
 * Starts DefaultMapActivity from an explicit intent and checks that the first child of its content
 * frame is a MapView.
 */
package com.elveren.library;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultMapActivityTest {

  @Test
  public void opensFromItsIntentOnTheLibrarysMapLayout() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultMapActivity.class);
    // setup() drives create, start and resume, so the layout is inflated before the view lookup.
    DefaultMapActivity activity = Robolectric.buildActivity(DefaultMapActivity.class, intent).setup().get();
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof MapView);
  }
}
