package com.evernote.food.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.EdamUsageTracker;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosActivityTest {

  /**
   * Initialised anew for each test instance, so each test uses the application Robolectric set up
   * for it.
   */
  Application app = RuntimeEnvironment.getApplication();

  @Before
  public void signInWithAGallery() {
    AccountManager2.initialize(app);
    AccountManager2.getInstance().addAccount(new LoginInfo(false, "ann", "tok", "localhost", null, null, 80));
    AccountStore.setUsageTracker(new EdamUsageTracker(app));
    // Queries and inserts on the MediaStore authority go to host.MediaStoreStandIn, which holds
    // the rows added below.
    Robolectric.setupContentProvider(host.MediaStoreStandIn.class, MediaStore.AUTHORITY);
  }

  @Test
  public void picksTwoPhotosAndReturnsTheirPathsInGalleryOrder() {
    // Thumbnail requests return this 8×8 bitmap, so grid cells get an image without real files.
    ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    // Inserted in the order a, b, c, which is the gallery order the result is compared with.
    for (String name : new String[] {"a", "b", "c"}) {
      ContentValues v = new ContentValues();
      v.put(MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/" + name + ".jpg");
      v.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
      app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    // As MealActivity.openPhotoSelector sends it.
    Intent intent = new Intent(app, SelectPhotosActivity.class)
        .putStringArrayListExtra("EXTRA_PRE_SELECTED_IMAGE_PATHS", new ArrayList<String>());
    ActivityController<SelectPhotosActivity> controller = Robolectric.buildActivity(SelectPhotosActivity.class, intent).setup();
    SelectPhotosActivity activity = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    GridView grid = (GridView) activity.findViewById(R.id.select_photos_grid);
    // One grid child per inserted image.
    assertEquals(3, grid.getChildCount());

    // Taps select c, then a, then b, and the second tap on b deselects it; the result is a then c,
    // in gallery order and not the c-first tap order.
    grid.getChildAt(2).performClick();
    grid.getChildAt(0).performClick();
    grid.getChildAt(1).performClick();
    grid.getChildAt(1).performClick();

    // onCreatePanelMenu fills the RoboMenu, so menu_ok exists as an item the activity can be sent.
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_ok));

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
        shadowOf(activity).getResultIntent().getStringArrayListExtra("EXTRA_IMAGE_PATHS"));
  }

  @Test
  public void deviceGalleryExplainedOnceAndItsPickPassedOnWithCode10() {
    SelectPhotosActivity activity = Robolectric.buildActivity(SelectPhotosActivity.class).setup().get();
    View button = activity.findViewById(R.id.go_to_device_gallery);
    button.performClick();
    // The first click shows an explanation dialog; its positive button leads on to the picker
    // intent.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());

    // Clearing the latest dialog lets the null check below prove that the second click showed
    // none.
    ShadowAlertDialog.reset();
    button.performClick();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

    Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
    // Delivers the gallery's answer to the pick request started on the first click.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
    assertEquals(10, shadowOf(activity).getResultCode());
    // assertSame proves the very intent received is passed back, not a copy.
    assertSame(picked, shadowOf(activity).getResultIntent());
    assertTrue(activity.isFinishing());
  }
}
