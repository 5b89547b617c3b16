/*
 * Checks that a pager page made for a photo keeps reporting that photo's current index while the
 * shared list changes, and POSITION_NONE once the photo is gone. The adapter is given the same
 * list object the test then edits. A bitmap is placed in the shared BitmapCache first, under a key
 * built from the second photo's id, usn and FitWidth mode.
 */
package com.evernote.food.meal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.widget.FrameLayout;

import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ResizeMode;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CachedBitmapEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MealPhotosAdapterTest {

  @Test
  public void pageFollowsItsPhotoAfterTheListChanges() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MealPhoto first = new MealPhoto();
    first.setId(1);
    MealPhoto second = new MealPhoto();
    second.setId(2);
    List<MealPhoto> photos = new ArrayList<MealPhoto>(Arrays.asList(first, second));
    BitmapCache cache = BitmapCache.getInstance();
    // The cache key mirrors photo 2's id, resource usn and FitWidth mode, so the entry matches the
    // second photo.
    CachedBitmapEntry key = new CachedBitmapEntry();
    key.resourceId = 2;
    key.resourceUsn = second.getResourceUsn();
    key.kind = ResizeMode.FitWidth;
    cache.put(key, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    MealPhotosAdapter adapter = new MealPhotosAdapter(activity, photos, null, new Handler());
    // Position 1 is the second photo, so the page stands for id 2.
    Object page = adapter.instantiateItem(new FrameLayout(activity), 1);
    assertEquals(1, adapter.getItemPosition(page));

    // With the first photo removed, the second photo moves to index 0, and the page's reported
    // position follows it.
    photos.remove(first);
    assertEquals(0, adapter.getItemPosition(page));
    photos.remove(second);
    // Once its photo is no longer in the list, the page asks to be removed.
    assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(page));
  }
}
