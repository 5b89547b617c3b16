/*
 * Checks the demo activity end to end: the manifest resolves it for an explicit MAIN intent, its
 * start button launches the camera activity, and a result of two image sets fills its grid.
 */
package com.evernote.android.multishotcamera.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.evernote.android.multishotcamera.ImageUtil;
import com.evernote.android.multishotcamera.MultiShotCameraActivity;
import com.evernote.android.multishotcamera.ViewIds;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiShotDemoTest {

   @Test
   public void demoOpensFromManifestLaunchesCameraAndShowsResults() throws Exception {
      Intent main = new Intent(Intent.ACTION_MAIN).setComponent(
            new ComponentName(RuntimeEnvironment.getApplication(), MultiShotDemo.class));
      // Resolving through the package manager shows that the activity is declared in the manifest,
      // not just loadable.
      assertEquals(MultiShotDemo.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(main, 0).activityInfo.name);
      MultiShotDemo demo = Robolectric.buildActivity(MultiShotDemo.class, main).setup().get();

      demo.findViewById(ViewIds.startButton).performClick();
      Intent started = shadowOf(demo).getNextStartedActivity();
      assertEquals(MultiShotCameraActivity.class.getName(), started.getComponent().getClassName());

      ArrayList<ImageUtil.ImageSet> sets = new ArrayList<>();
      sets.add(new ImageUtil.ImageSet("/nonexistent/a.jpg"));
      sets.add(new ImageUtil.ImageSet("/nonexistent/b.jpg"));
      // The result is delivered as if from the started camera activity, under the same
      // multi_shot_result key.
      shadowOf(demo).receiveResult(started, Activity.RESULT_OK,
            new Intent().putParcelableArrayListExtra("multi_shot_result", sets));
      GridView grid = (GridView) demo.findViewById(ViewIds.resultGrid);
      assertEquals(2, grid.getAdapter().getCount());
      // The paths do not exist, so this checks that a row can still be built for a missing file
      // without throwing.
      grid.getAdapter().getView(1, null, grid);
   }
}
