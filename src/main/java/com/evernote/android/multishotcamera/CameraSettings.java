/*
 * Adapts camera settings to what one camera's parameters support. getPreferenceGroup inflates a
 * preference resource and prunes it. The picture size, white balance, scene mode and flash lists
 * keep only supported options, and exposure entries are rebuilt from the compensation range. A
 * list left with one entry or fewer is removed from its group. applyPictureSize instead writes a
 * size straight into the parameters: first a size that covers the image size passed in, then the
 * resource candidates. setImageSize feeds the picture-size filter, so it must be called before
 * getPreferenceGroup to take effect.
 */
package com.evernote.android.multishotcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.util.FloatMath;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraSettings {
   private final Context context;
   /**
    * Requested image size, null until setImageSize is called; filterBySize receives it when the
    * picture-size list is pruned.
    */
   private ImageUtil.ImageSize imageSize;
   /**
    * Only read here, as the source of supported sizes, modes and the exposure range.
    */
   private final Camera.Parameters parameters;

   public CameraSettings(Activity activity, Camera.Parameters parameters) {
      this.context = activity;
      this.parameters = parameters;
   }

   // candidate has the form "<width>x<height>"; applies it only if the camera supports it
   public static boolean setCameraPictureSize(String candidate, List supportedSizes, Camera.Parameters parameters) {
      Log.d("CameraSettings", "setCameraPictureSize candidate=" + candidate);
      // Takes the first separator; a candidate without one is rejected at once and leaves the
      // parameters unchanged.
      int separatorIndex = candidate.indexOf(120);
      if(separatorIndex != -1) {
         // A non-numeric half makes Integer.parseInt throw NumberFormatException, which is not
         // caught here.
         int width = Integer.parseInt(candidate.substring(0, separatorIndex));
         int height = Integer.parseInt(candidate.substring(separatorIndex + 1));
         Iterator iterator = supportedSizes.iterator();
         Camera.Size size;

         // Scans for a supported size equal in both dimensions, so "1024x768" matches only a
         // 1024x768 entry. An empty or unmatched list returns false without touching the
         // parameters.
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            size = (Camera.Size)iterator.next();
            Log.d("CameraSettings", "picture size: " + size.width + "x" + size.height);
         } while(size.width != width || size.height != height);

         parameters.setPictureSize(width, height);
         return true;
      } else {
         return false;
      }
   }

   // removes the list preference with the given key, searching nested groups too
   private static boolean removePreference(PreferenceGroup group, String key) {
      // Depth-first: nested groups are searched before the entry's own key is compared, and the
      // first match anywhere ends the search, so one call removes at most one preference.
      // Returning right after the removal keeps the cached count from indexing past the shrunk
      // group.
      int count = group.getPreferenceCount();

      for(int index = 0; index < count; ++index) {
         CameraPreference preference = group.getPreference(index);
         if(preference instanceof PreferenceGroup && removePreference((PreferenceGroup)preference, key)) {
            return true;
         }

         if(preference instanceof ListPreference && ((ListPreference)preference).getPreferenceKey().equals(key)) {
            group.removePreference(index);
            return true;
         }
      }

      return false;
   }

   // falls back to the first entry when the stored value is no longer offered
   private static void resetIfInvalid(ListPreference preference) {
      // Index 0 is the fallback, so the list must hold at least one entry.
      if(preference.findIndexOfValue(preference.getValue()) == -1) {
         preference.setValueIndex(0);
      }

   }

   public static void applyPictureSize(Context context, Camera.Parameters parameters, ImageUtil.ImageSize imageSize) {
      // With no supported-size list, nothing is set and nothing is saved.
      List supportedSizes = parameters.getSupportedPictureSizes();
      if(supportedSizes != null) {
         if(imageSize != null) {
            // A size chosen here is set on the parameters but, unlike a candidate below, is not
            // written to preferences.
            Camera.Size optimalSize = getOptimalPictureSize(supportedSizes, imageSize.width, imageSize.height);
            if(optimalSize != null) {
               Log.d("CameraSettings", "setting optimal picture size: " + optimalSize.width + "x" + optimalSize.height);
               parameters.setPictureSize(optimalSize.width, optimalSize.height);
               return;
            }
         }

         // Candidates are tried in resource order and the first the camera supports wins. It is
         // committed under the same key the picture-size preference uses.
         String[] candidates = context.getResources().getStringArray(StringArrayIds.pictureSizeArray);
         int candidateCount = candidates.length;
         int index = 0;

         while(true) {
            if(index >= candidateCount) {
               // No candidate matched, so the parameters keep whatever picture size they already
               // had.
               Log.e("CameraSettings", "No supported picture size found");
               return;
            }

            String candidate = candidates[index];
            if(setCameraPictureSize(candidate, supportedSizes, parameters)) {
               SharedPreferences.Editor editor = PreferenceRouter.getPreferences(context).edit();
               editor.putString("pref_camera_picturesize_key", candidate);
               editor.commit();
               return;
            }

            ++index;
         }
      }
   }

   public static int readCameraId(SharedPreferences preferences) {
      int cameraId;
      try {
         // A missing key reads as "0", and an unparsable stored value prints its stack trace and
         // also yields camera 0.
         int parsedId = Integer.parseInt(preferences.getString("pref_camera_id_key", "0"));
         cameraId = parsedId;
      } catch (Exception e) {
         e.printStackTrace();
         cameraId = 0;
      }

      return cameraId;
   }

   // picks a size at least minWidth x minHeight, preferring smaller ones
   private static Camera.Size getOptimalPictureSize(List sizes, int minWidth, int minHeight) {
      Camera.Size bestSize = null;
      if(sizes != null) {
         Iterator iterator = sizes.iterator();

         while(iterator.hasNext()) {
            Camera.Size size = (Camera.Size)iterator.next();
            // A size replaces the current best only if it meets both minimums and is smaller in at
            // least one dimension. With minimum 640x480 and sizes 1024x768, 800x600, 1280x720:
            // 1024x768 is taken, 800x600 replaces it, and 1280x720 is skipped, giving 800x600. The
            // result is null when nothing meets the minimums.
            if(size.width < minWidth || size.height < minHeight
                  || bestSize != null && size.width >= bestSize.width && size.height >= bestSize.height) {
               size = bestSize;
            }

            bestSize = size;
         }
      }

      return bestSize;
   }

   private static List sizesToStrings(List sizes) {
      ArrayList result = new ArrayList();
      Iterator iterator = sizes.iterator();

      while(iterator.hasNext()) {
         Camera.Size size = (Camera.Size)iterator.next();
         // Produces strings in the form setCameraPictureSize parses, e.g. 1024 by 768 becomes
         // "1024x768", so they can be matched against entry values.
         result.add(String.format("%dx%d", new Object[]{Integer.valueOf(size.width), Integer.valueOf(size.height)}));
      }

      return result;
   }

   private void initPreferences(PreferenceGroup group) {
      ListPreference timeLapseInterval = group.findPreference("pref_video_time_lapse_frame_interval_key");
      ListPreference pictureSize = group.findPreference("pref_camera_picturesize_key");
      ListPreference whiteBalance = group.findPreference("pref_camera_whitebalance_key");
      ListPreference sceneMode = group.findPreference("pref_camera_scenemode_key");
      ListPreference flashMode = group.findPreference("pref_camera_flashmode_key");
      ListPreference exposure = group.findPreference("pref_camera_exposure_key");
      // Order of pruning: sizes the camera lacks, then the fixed 320x240 option, then the
      // imageSize filter. Any of these steps may remove the whole preference.
      if(pictureSize != null) {
         List supportedSizes = this.parameters.getSupportedPictureSizes();
         filterUnsupportedOptions(group, pictureSize, sizesToStrings(supportedSizes));
         ArrayList excludedSizes = new ArrayList();
         excludedSizes.add("320x240");
         removeOptions(group, pictureSize, excludedSizes);
         filterPictureSizes(group, pictureSize, this.imageSize);
      }

      if(whiteBalance != null) {
         filterUnsupportedOptions(group, whiteBalance, this.parameters.getSupportedWhiteBalance());
      }

      if(sceneMode != null) {
         filterUnsupportedOptions(group, sceneMode, this.parameters.getSupportedSceneModes());
      }

      if(flashMode != null) {
         filterUnsupportedOptions(group, flashMode, this.parameters.getSupportedFlashModes());
      }

      if(exposure != null) {
         // Exposure is rebuilt rather than filtered, because its options come from the camera's
         // numeric compensation range.
         this.buildExposureEntries(group, exposure);
      }

      if(timeLapseInterval != null) {
         // The time-lapse interval is not checked against the parameters; only a stored value
         // missing from its entries is reset.
         resetIfInvalid(timeLapseInterval);
      }

   }

   public final PreferenceGroup getPreferenceGroup(int preferenceRes) {
      // The inflated root is cast to PreferenceGroup, so the resource's root element must inflate
      // to a group.
      PreferenceGroup group = (PreferenceGroup)(new PreferenceInflater(this.context)).inflate(preferenceRes);
      this.initPreferences(group);
      return group;
   }

   @TargetApi(8)
   private void buildExposureEntries(PreferenceGroup group, ListPreference preference) {
      if(Build.VERSION.SDK_INT >= 8) {
         int maxCompensation = this.parameters.getMaxExposureCompensation();
         int minCompensation = this.parameters.getMinExposureCompensation();
         // A zero range means the camera offers no compensation, so the preference is dropped.
         if(maxCompensation == 0 && minCompensation == 0) {
            removePreference(group, preference.getPreferenceKey());
         } else {
            float step = this.parameters.getExposureCompensationStep();
            // Turns the step-count range into whole EV units, rounding inward so every label stays
            // inside the supported range. E.g. max 6, min -6, step 0.5 gives 3 and -3, so seven
            // entries.
            int maxValue = (int)FloatMath.floor((float)maxCompensation * step);
            int minValue = (int)FloatMath.ceil((float)minCompensation * step);
            CharSequence[] entries = new CharSequence[maxValue - minValue + 1];
            CharSequence[] entryValues = new CharSequence[maxValue - minValue + 1];

            // entries are listed from the highest value down
            for(int value = minValue; value <= maxValue; ++value) {
               // Values hold the step index passed to the camera, and labels hold EV units. With
               // step 0.5, value 3 sits at index 0 with value "6" and label "+3"; value -3 sits at
               // index 6 with "-6" and "-3".
               entryValues[maxValue - value] = Integer.toString(Math.round((float)value / step));
               StringBuilder builder = new StringBuilder();
               // Only positive values get an explicit plus sign; negatives already carry their
               // minus from append.
               if(value > 0) {
                  builder.append('+');
               }

               entries[maxValue - value] = builder.append(value).toString();
            }

            preference.setEntries(entries);
            preference.setEntryValues(entryValues);
         }
      }

   }

   public final void setImageSize(ImageUtil.ImageSize imageSize) {
      // Read only while a preference group is being built; a later change does not refilter a
      // group already returned.
      this.imageSize = imageSize;
   }

   private static void filterUnsupportedOptions(PreferenceGroup group, ListPreference preference, List supported) {
      // A null list or a single supported option leaves nothing to choose, so the preference is
      // removed outright.
      if(supported != null && supported.size() > 1) {
         preference.retainEntries(supported);
         if(preference.getEntries().length <= 1) {
            removePreference(group, preference.getPreferenceKey());
         } else {
            // A stored value that was filtered out falls back to the first remaining entry.
            resetIfInvalid(preference);
         }
      } else {
         removePreference(group, preference.getPreferenceKey());
      }

   }

   private static void removeOptions(PreferenceGroup group, ListPreference preference, List excluded) {
      // A null exclusion list leaves the preference untouched.
      if(excluded != null) {
         preference.removeEntries(excluded);
         if(preference.getEntries().length <= 1) {
            removePreference(group, preference.getPreferenceKey());
         } else {
            resetIfInvalid(preference);
         }
      }

   }

   private static void filterPictureSizes(PreferenceGroup group, ListPreference preference, ImageUtil.ImageSize imageSize) {
      // Entries are narrowed by filterBySize with the requested size, and then the same one-entry
      // rule as the other filters applies.
      preference.filterBySize(imageSize);
      if(preference.getEntries().length <= 1) {
         removePreference(group, preference.getPreferenceKey());
      } else {
         resetIfInvalid(preference);
      }

   }
}
