/*
 * Drives the multi-shot camera activity under Robolectric, with CameraStandIn registered as a
 * shadow. Each test first opens the activity with an intent that names temporary photo and raw
 * directories, a returned resolution, two thumbnail sizes and extra image generation. One test
 * takes three shots, deletes one through a thumbnail's badge and checks the result sets returned
 * on finishing. The other steps through the rotation fix panel and checks the stored preference.
 * Async work runs inline, and the main looper is idled after clicks so queued work has finished
 * before the assertions.
 */
package com.evernote.android.multishotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.android.multishotcamera.ui.Thumbnail;

import host.CameraStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class MultiShotCameraTest {

   /**
    * Each test gets fresh directories that are removed afterwards, so files saved by one test
    * never count in another's result.
    */
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() {
      // Runs before every test, so the install is in place before open() builds the activity.
      CameraStandIn.install(RuntimeEnvironment.getApplication());
      // With Runnable::run as the executor, AsyncTask background work runs synchronously on the
      // calling thread, so saved files exist once a click and idle return.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
   }

   private MultiShotCameraActivity open() throws Exception {
      // The order here is the order the first test expects in each set's thumbnails: width 100 at
      // index 0, then width 40 at index 1.
      ArrayList<ImageUtil.ImageSize> sizes = new ArrayList<>();
      sizes.add(new ImageUtil.ImageSize(100, 100));
      sizes.add(new ImageUtil.ImageSize(40, 40));
      Intent intent = new Intent()
            .putExtra("photo_directory", tmp.newFolder("photos").getPath())
            .putExtra("raw_photo_directory", tmp.newFolder("raw").getPath())
            .putExtra("returned_resolution", new ImageUtil.ImageSize(320, 240))
            .putParcelableArrayListExtra("thumbnail_sizes", sizes)
            .putExtra("generate_extra_images", true);
      // setup() moves the activity through create, start and resume, so its views are attached
      // before any click.
      ActivityController<MultiShotCameraActivity> controller =
            Robolectric.buildActivity(MultiShotCameraActivity.class, intent).setup();
      return controller.get();
   }

   private static void snap(MultiShotCameraActivity activity) throws Exception {
      activity.findViewById(ViewIds.snap_button).performClick();
      // focus mode is "auto": the shot is taken once the camera reports focus
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
   }

   @Test
   public void threeShotsOneDeletedTwoSetsReturned() throws Exception {
      MultiShotCameraActivity activity = open();
      // the preview draws its framing guide
      assertFalse(activity.cameraPreview.willNotDraw());
      snap(activity);
      snap(activity);
      snap(activity);
      // Each snap adds one thumbnail, so three snaps give three.
      assertEquals(3, activity.thumbnailAdapter.getCount());

      // the badge of the selected (newest) thumbnail deletes it
      View item = activity.thumbnailAdapter.getView(0, null, activity.thumbnailGrid);
      ((Thumbnail) item.findViewById(ViewIds.thumbnail)).badgeView.performClick();
      // The count drops as soon as the badge is clicked; the idle that follows lets queued work
      // finish before Done is pressed.
      assertEquals(2, activity.thumbnailAdapter.getCount());
      shadowOf(Looper.getMainLooper()).idle();
      activity.findViewById(ViewIds.done_button).performClick();
      shadowOf(Looper.getMainLooper()).idle();

      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      List<ImageUtil.ImageSet> sets = shadowOf(activity).getResultIntent()
            .getExtras().getParcelableArrayList("multi_shot_result");
      // Three shots minus the one deleted leave two sets.
      assertEquals(2, sets.size());
      for (ImageUtil.ImageSet set : sets) {
         assertTrue(new File(set.fullSizedPath).isFile());
         // One thumbnail per requested size, so each set has two.
         assertEquals(2, set.thumbnails.size());
         for (ImageUtil.Thumbnail thumbnail : set.thumbnails) {
            assertTrue(new File(thumbnail.path).isFile());
         }
         assertEquals(100, set.thumbnails.get(0).size.width);
         assertEquals(40, set.thumbnails.get(1).size.width);
      }
   }

   @Test
   public void rotationFixSavesItsChoice() throws Exception {
      MultiShotCameraActivity activity = open();
      // A long click on the settings button opens the rotation fix panel; idling lets its second
      // image get a drawable before the check.
      activity.findViewById(ViewIds.settings_button).performLongClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertNotNull(((android.widget.ImageView) activity.findViewById(ViewIds.rotationFixSecondImage)).getDrawable());

      activity.findViewById(ViewIds.rotationFixNext).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      activity.findViewById(ViewIds.rotationFixSave).performClick();

      // One press of Next is expected to store 90, and the lookup defaults to 0, so a 0 here means
      // nothing was saved.
      assertEquals(90, activity.preferenceRouter.getInt("pref_camera_rotation_fix_key", 0));
      assertEquals(android.view.View.GONE, activity.findViewById(ViewIds.rotation_fix_panel).getVisibility());
   }
}
