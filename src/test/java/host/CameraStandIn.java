/*
 * Replaces Robolectric's Camera behaviour for the app's camera screens. install declares the
 * camera feature and one back camera at index 0. autoFocus reports success only when the main
 * looper later runs the posted task. takePicture calls the shutter callback and then hands the
 * jpeg callback a freshly drawn 640x480 JPEG whose colour changes with a static shot counter. The
 * raw and postview callbacks are never called.
 */
package host;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Stands in for the device's camera: Robolectric's camera, whose autofocus completes on the main thread
 * (as a device reports it) and whose four-callback takePicture hands a JPEG, each shot another colour
 * (host.Start and the camera tests). */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
  /**
   * The Camera instance this shadow stands for; it is passed back to the autofocus and picture
   * callbacks.
   */
  @RealObject Camera camera;
  /**
   * Shared by every camera in the JVM and incremented before use, so the first picture is shot 1.
   */
  private static int shots;

  /** The device has a camera: the feature and one back camera, turned 90 degrees. */
  public static void install(Application app) {
    Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
    ShadowCamera.addCameraInfo(0, info);
  }

  @Implementation
  protected void autoFocus(Camera.AutoFocusCallback callback) {
    super.autoFocus(callback);
    // hasRequestedAutoFocus is checked when the posted task runs, not when it is posted. A request
    // cleared in between therefore gets no callback.
    new Handler(Looper.getMainLooper()).post(() -> {
      if (hasRequestedAutoFocus()) invokeAutoFocusCallback(true, camera);
    });
  }

  @Implementation
  protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
      Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
    shutter.onShutter();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    // OR-ing in 0xff000000 keeps the colour opaque whatever the product is. Shot 1, for example,
    // gives 0xff2f4f6f.
    picture.eraseColor(0xff000000 | (++shots * 0x2f4f6f));
    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    jpeg.onPictureTaken(out.toByteArray(), camera);
  }
}
