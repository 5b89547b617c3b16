/*
 * Inflates the camera preference screen against a PreferenceRouter, checks which store each key
 * writes to, and checks how picture sizes are filtered.
 */
package com.evernote.android.multishotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {

   @Test
   public void screenInflatesAndKeysGoToTheirStore() {
      Activity activity = Robolectric.buildActivity(Activity.class).get();
      PreferenceRouter router = new PreferenceRouter(activity);
      // Camera 1 is selected before inflation; later the test switches to camera 0 to see which
      // values follow the camera.
      router.setCameraId(activity, 1);
      PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(activity).inflate(XmlIds.camera_preferences);

      assertEquals(4, group.getPreferenceCount());
      ListPreference flash = group.findPreference("pref_camera_flashmode_key");
      assertTrue(flash instanceof IconListPreference);
      assertEquals("auto", flash.getValue());
      assertTrue(group.findPreference("pref_camera_recordlocation_key") instanceof RecordLocationPreference);

      // Index 2 of the flash list is expected to store off, and index 1 of record location to
      // store on.
      flash.setValueIndex(2);
      ((ListPreference) group.findPreference("pref_camera_recordlocation_key")).setValueIndex(1);

      // flash is per camera, record location is shared by all cameras
      assertEquals("off", router.secondaryPreferences.getString("pref_camera_flashmode_key", null));
      assertNull(router.primaryPreferences.getString("pref_camera_flashmode_key", null));
      assertEquals("on", router.primaryPreferences.getString("pref_camera_recordlocation_key", null));
      assertTrue(RecordLocationPreference.isRecordingLocationEnabled(router));

      // After switching cameras and invalidating the group, flash must read auto again for camera
      // 0, while the shared location setting stays enabled.
      router.setCameraId(activity, 0);
      group.invalidate();
      assertEquals("auto", flash.getValue());
      assertTrue(RecordLocationPreference.isRecordingLocationEnabled(router));
   }

   @Test
   public void pictureSizesFilteredByMinimumAndAspect() {
      Context context = Robolectric.buildActivity(Activity.class).get();
      new PreferenceRouter(context).setCameraId(context, 0);
      PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(context).inflate(XmlIds.camera_preferences);
      ListPreference sizes = group.findPreference("pref_camera_picturesize_key");
      // With a 1600x1200 bound, four sizes remain and 1280x960 is among those removed.
      sizes.filterBySize(new ImageUtil.ImageSize(1600, 1200));
      assertEquals(4, sizes.getEntryValues().length);
      assertFalse(sizes.findIndexOfValue("1280x960") >= 0);
   }
}
