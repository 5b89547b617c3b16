/*
 * Writes a 200×160 JPEG, registers PhotoProcessorService's binder with Robolectric, and binds to
 * it. It resizes through the binder first with PhotoServiceProxy and custom sizes, then in a loop
 * with PhotoServiceStub.asInterface and PhotoSizer.getSizes(). Each mode must give a square output
 * file, and a reported size, equal to that mode's configured value.
 */
package com.evernote.food.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoProcessorServiceTest {

  @Test
  public void resizesThroughTheBoundServiceToEachModesSize() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File photo = new File(app.getFilesDir(), "photo.jpg");
    FileOutputStream out = new FileOutputStream(photo);
    Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    out.close();

    Intent intent = new Intent(app, PhotoProcessorService.class);
    // Registering the service's binder for its component makes bindService deliver that binder to
    // the connection.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhotoProcessorService.class),
        Robolectric.buildService(PhotoProcessorService.class, intent).create().get().onBind(intent));
    // A one-element array lets the anonymous connection hand the binder back to the test method.
    final IBinder[] bound = new IBinder[1];
    app.bindService(intent, new ServiceConnection() {
      @Override public void onServiceConnected(ComponentName name, IBinder service) { bound[0] = service; }
      @Override public void onServiceDisconnected(ComponentName name) {}
    }, Context.BIND_AUTO_CREATE);
    // Idling runs onServiceConnected, so bound[0] is set before it is used.
    shadowOf(Looper.getMainLooper()).idle();

    PhotoSizes sizes = new PhotoSizes();
    sizes.fullImageSize = 152;
    sizes.mediumImageSize = 120;
    sizes.smallImageSize = 40;
    sizes.fitWidthSize = 128;
    sizes.thumbnailSize = 64;
    sizes.wideThumbnailSize = 96;
    // The first call crosses the binder as parcels: the sizes it carries are the ones the service keeps.
    String large = new PhotoServiceProxy(bound[0]).resizePhoto(photo.getPath(), ResizeMode.Large.ordinal(), new ParcelablePoint(), sizes);
    // Large gives a width of 152, the fullImageSize sent in this call.
    assertEquals(152, PhotoSizer.readBounds(new File(large)).outWidth);

    // Expected sizes are indexed by ResizeMode ordinal, so their order must follow the enum's
    // declaration order.
    int[] expected = {152, 120, 40, 128, 64, 96};
    PhotoService service = PhotoServiceStub.asInterface(bound[0]);
    for (ResizeMode mode : ResizeMode.values()) {
      // A fresh, empty point is passed each time; the service fills x and y with the size it
      // produced.
      ParcelablePoint size = new ParcelablePoint();
      String path = service.resizePhoto(photo.getPath(), mode.ordinal(), size, PhotoSizer.getSizes());
      BitmapFactory.Options bounds = PhotoSizer.readBounds(new File(path));
      // The 200×160 source gives a square output in every mode: width, height and reported size
      // all equal the mode's size.
      assertEquals(mode.name(), expected[mode.ordinal()], bounds.outWidth);
      assertEquals(mode.name(), expected[mode.ordinal()], bounds.outHeight);
      assertEquals(mode.name(), expected[mode.ordinal()], size.x);
      assertEquals(mode.name(), expected[mode.ordinal()], size.y);
      assertEquals(true, path.endsWith(".jpg"));
    }
  }
}
